/*
 * Wraps one RMS record store, opened by name and created when absent, holding each string as one
 * writeUTF-encoded record. Indexes here are zero-based and shifted by one to RMS record IDs, which
 * start at 1, so index 0 is ID 1; this matches position only while no record is deleted. Errors
 * are printed and swallowed: a failed open leaves rs null and getRecordCount then reports 0.
 * Callers open an instance, read or write, then close it.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RecordStorage {
	private RecordStore rs=null; 
	
	
	public RecordStorage(String name)
	{
		try {
			rs=RecordStore.openRecordStore(name, true); 
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	public void writeRecord(String string)
	    {
	      byte[] rec =null; 
	      ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
	      DataOutputStream dos = new DataOutputStream(baos); 
	      try {
			dos.writeUTF(string); 
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	      rec = baos.toByteArray(); 
	      try {
			// The new record takes the next ID, so with no deletions it lands at index
			// getRecordCount()-1.
			rs.addRecord(rec, 0, rec.length); 
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} 
	    }

	public void close()
	    {
	      try { 
	        rs.closeRecordStore(); 
	      } catch (RecordStoreException ex2) { 
	        ex2.printStackTrace(); 
	      } 
	    }

	public int getRecordCount()
	    {
	      int number=0;
	      try {
			number=rs.getNumRecords();
		} catch (Exception e1) {
		}
	      return number;
	    }

	public String readRecord(int index)
	    {
	      ByteArrayInputStream bai=null;
	      DataInputStream dis=null;
	      byte[] rec=null;
	      try {
			rec=rs.getRecord(index+1);
		} catch (RecordStoreException e1) {
			e1.printStackTrace();
		}
	      bai = new ByteArrayInputStream(rec);
	      dis = new DataInputStream(bai);
	      String string = "";
	      try {
	        // Decodes the length-prefixed string that writeUTF produced; if decoding fails the
	        // result is "".
	        string = dis.readUTF();
	      } catch (Exception e) {
	          e.printStackTrace();
	        }
	      return string;
	    }

	public void updateRecord(String string,int index)
	   {
	      byte[] rec =null; 
	      ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
	      DataOutputStream dos = new DataOutputStream(baos); 
	      try {
			dos.writeUTF(string);
		} catch (IOException e1) {
			e1.printStackTrace();
		} 
	      rec = baos.toByteArray(); 
	      try {
			// Overwrites the record in place; the index must already exist.
			rs.setRecord(index+1, rec, 0, rec.length);
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} 
	    }

}
