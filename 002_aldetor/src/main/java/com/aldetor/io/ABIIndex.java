/*
 * Reads a record directory from a ReadResource and indexes each entry by a string key. For each
 * entry it keeps the type, element count, data offset, data size and element length. Getters look
 * entries up by key, setters rewrite the offset or size, and iterator and toString follow
 * directory order.
 */
package com.aldetor.io;

import java.awt.Font;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;


public class ABIIndex  {
    
    /**
     * Maps each String key to an Integer[5] of type, element count, data offset, data size and
     * element length; LinkedHashMap keeps the order in which entries were first added.
     */
    LinkedHashMap records;
    
    /** Creates a new instance of ABIIndex */
    public ABIIndex(ReadResource rr, int dataOffset) throws IOException {
        
       	records = new LinkedHashMap();
        
		// Find start of directory
		int numRecords = rr.getInt (dataOffset + 18);
		// The directory offset is relative to dataOffset, as the seek below adds both.
		int directoryOffset = rr.getInt (dataOffset + 26);

		// Read directory

		// font used to validate record ids
    final Font f = new Font("serif", Font.PLAIN, 10);

    // One buffer is reused for every entry's four id bytes.
    byte [] id = new byte [4];
		for (int i = 0; i < numRecords; i++) {
			// Entry i starts at dataOffset + directoryOffset + 28*i, so entry 2 starts at +56.
			rr.seek (dataOffset + directoryOffset + i * 28);

      rr.get (id);
        
      // stop reading at the first record id the font cannot display
      for (int j = 0; j < id.length; j++)
          if (! f.canDisplay((char) id[j])) return;
            
			String recordID = new String(id);
			// The key joins the id text with the decimal int read next, so bytes ABCD followed by
			// 3 give ABCD3. A repeated key replaces the earlier value but keeps its original place
			// in the order.
			recordID += Integer.toString(rr.getInt());
			int type = rr.getShort();
			int elementLen = rr.getShort();
			int elementCount = rr.getInt();
			int dataSize = rr.getInt();
			int rawDataOffset = rr.getInt();

			Integer[] vals = {new Integer(type), new Integer(elementCount),new Integer(rawDataOffset), new Integer(dataSize), new Integer(elementLen)};

			records.put (recordID ,vals);
		}
    }
    
    public int getRecordType(String record) {
		Integer [] data = getRecord (record);
		// A missing key yields 0, which is the same as a real zero value; call contains to tell
		// them apart.
		if (data != null) return data[0].intValue();
		else return 0;
    }
   
    public int getRecordLength(String record) {
		Integer [] data = getRecord (record);
		if (data != null) return data[1].intValue();
		else return 0;
    }

    public int getRecordPosition(String record) {
		Integer [] data = getRecord (record);
		if (data != null) return data[2].intValue();
		else return 0;
    }
    
    /**
     * A key not in the index makes getRecord return null, and this line then throws
     * NullPointerException.
     */
    public void setRecordPosition(String record, int pos) {
        Integer [] data = getRecord(record);
        data[2] = new Integer(pos);
        
        records.put (record ,data);
    }
    
    public int getElementLength(String record) {
		Integer [] data = getRecord (record);
		if (data != null) return data[4].intValue();
		else return 0;
    }

    public int getRecordDataLength(String record) {
		Integer [] data = getRecord (record);
		if (data != null) return data[3].intValue();
		else return 0;
    }
    
    public void setRecordDataLength(String record, int length) {
        Integer [] data = getRecord(record);
        data[3] = new Integer(length);
        
        records.put (record ,data);
    }
    
    private Integer [] getRecord(String record) {
		if (records.containsKey(record))
			return (Integer []) records.get (record);
		else return null;
    }
    
    public boolean contains(String record) {
         return records.containsKey(record);
    }
    
    /**
     * Values must follow the same five-slot order the getters read.
     */
    public void setRecord(String recordName, Integer [] values) {
		records.put (recordName ,values);
    }
    
    public void removeRecord(String key) {
		records.remove (key);
    }
    
    public int getRecordCount() {
		return records.size();
    }

    public Iterator iterator() {
        return (records.keySet()).iterator();
    }
    
    public String toString() {
		String record = "";
		Iterator it = (records.keySet()).iterator();
		while (it.hasNext()) {
			String id = (String) it.next();
			Integer [] val = (Integer []) records.get (id);
			record += id + ": ";
			record += "TYPE=" + val[0].toString() + ",";
			record += "LENGTH=" + val[1].toString() + ",";
			record += "POSITION=" + val[2].toString() + ",";
			record += "DATA=" + val[3].toString();
			record += "\n";
		}

		return record;
    }
    
    
}
