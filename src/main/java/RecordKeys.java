/**
 * Names of the record stores for scores, sound and game data, plus the two stored sound values.
 */
public class RecordKeys {
    public static final String SCORE_KEY = "SCORE";    
    public static final String SOUND_KEY = "SOUND";    
    public static final String RECORD_KEY = "GAMERECORD";    
    public static final byte SOUND_OFF = 0;
    public static final byte SOUND_ON = 1;
}
