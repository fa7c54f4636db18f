/**
 * Byte state codes that Hero implements and switches on.
 */
public interface StateCodes {
	byte STATE_IDLE=0;
	byte STATE_MOVE=1;
	byte STATE_WAIT=2;
	byte STATE_JUMP=3;
	byte STATE_FALL=4;
	byte STATE_HURT=5;
	byte STATE_CLIMB=6;
	byte STATE_SLIDE=7;
	byte STATE_STUN=8;

}
