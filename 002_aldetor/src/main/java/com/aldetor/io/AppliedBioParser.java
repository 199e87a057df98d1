/*
 * Reads a tagged binary trace format and can write it back with an edited sample name, comment,
 * well ID and lane. The constructor builds an ABIIndex of named records from the resource,
 * starting at the offset getPosition returns. The typed getters look a record up by name. They
 * decode it from its 4-byte position field when its data length is at most 4, or else seek to
 * start offset plus position and read elements. Edits are cached in fields, and write(File) then
 * lays out a header, the record data and the directory, updating the index and switching the
 * resource to the new file.
 */
package com.aldetor.io;

import com.aldetor.event.ErrorHandler;
import com.aldetor.ui.Details;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Record positions held in the index are relative to getPosition(resource), so every seek and
 * every copy in write adds or strips that offset.
 */
public class AppliedBioParser extends AbstractParser implements Writer, Details
{
	/**
	 * Name-to-entry map of records such as "DATA9" or "SMPL1"; the getters read type, element
	 * length, record length, data length and position from it, and write updates lengths and
	 * positions.
	 */
	protected ABIIndex index;

	/**
	 * Cached values; null (or 0 for lane) means not read yet, so the getters consult the index,
	 * and write emits these values instead of the stored bytes.
	 */
	protected String sampleName;
	protected String comment;
	protected String wellID;
	protected int lane;

	// *********************************************************************************************
	// Data methods
	// *********************************************************************************************

	public AppliedBioParser()
	{
	}

	/**
	 * The superclass must set resource before initialize, which reads the index from it.
	 */
	public AppliedBioParser(ReadResource resource) throws IOException
	{
		super(resource);
		initialize();
	}

	protected void initialize() throws IOException
	{
		// Rebuilding the index and dropping the cached fields is what lets revert() discard
		// unsaved edits.
		index = new ABIIndex(resource, getPosition(resource));

		comment = null;
		sampleName = null;
		wellID = null;
		lane = 0;

		fileChanged = false;
	}

	public int getTraceLength()
	{
		// Analyzed trace length is the element count of DATA9; the raw trace uses DATA1.
		return index.getRecordLength("DATA9");
	}

	public int getRawTraceLength()
	{
		return index.getRecordLength("DATA1");
	}

	/**
	 * Null unless both records exist; the date comes from RUND1, and hour, minute and second are
	 * copied over from RUNT1.
	 */
	public Calendar getRunStartDate() throws IOException
	{
		if (index.contains("RUND1") && index.contains("RUNT1"))
		{
			Calendar cal = getDateRecord("RUND1");

			Calendar time = getTimeRecord("RUNT1");
			// getTimeRecord returns a calendar of the current day with the stored time, so only
			// its time fields are taken.
			cal.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
			cal.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
			cal.set(Calendar.SECOND, time.get(Calendar.SECOND));

			return cal;
		}

		return null;
	}

	public String getRunStartString() throws IOException
	{
		//2000-10-10  9:04:45 AM

		Calendar cal = getRunStartDate();

		if (cal == null)
			return "Unknown";

		// KK is a zero-padded 0-11 hour with an AM/PM marker, e.g. 21:04:45 formats as 09:04:45
		// PM.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd KK:mm:ss a");
		return df.format(cal.getTime());
	}

	/**
	 * Same combination as the run start, using RUND2 and RUNT2.
	 */
	public Calendar getRunEndDate() throws IOException
	{
		if (index.contains("RUND2") && index.contains("RUNT2"))
		{
			Calendar cal = getDateRecord("RUND2");
			Calendar time = getTimeRecord("RUNT2");
			cal.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
			cal.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
			cal.set(Calendar.SECOND, time.get(Calendar.SECOND));

			return cal;
		}

		return null;
	}

	public String getRunEndString() throws IOException
	{
		//2000-10-10  9:04:45 AM

		Calendar cal = getRunEndDate();

		if (cal == null)
			return "Unknown";

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd KK:mm:ss a");
		return df.format(cal.getTime());
	}

	public String getMachine() throws IOException
	{
		return getStringRecord("MCHN1");
	}

	public String getSampleName() throws IOException
	{
		// Reads only when nothing is cached, so a value set through setSampleName wins over the
		// file; SpNm1 is the fallback when SMPL1 is absent.
		if (sampleName == null)
		{
			if (index.contains("SMPL1"))
			{
				// Type 18 is a pascal string
				if (index.getRecordType("SMPL1") == 18)
					sampleName = getStringRecord("SMPL1").trim();
				else
					sampleName = new String(getCharacterRecord("SMPL1"));
			} else if (index.contains("SpNm1"))
				sampleName = getStringRecord("SpNm1");
		}
		// Never returns null, which getRecordLength and writeRecord rely on when measuring SMPL1.
		return sampleName == null ? "" : sampleName;
	}

	public void setSampleName(String sampleName)
	{
		// An existing SMPL1 entry is left as is, since its size is recomputed from the cached name
		// at write time; a new entry gets type 18 and text length plus the length byte, e.g. "abc"
		// gives 4.
		this.sampleName = sampleName;

		// If it doesn't exist, then we add it
		if (!index.contains("SMPL1"))
			index.setRecord("SMPL1", new Integer[]{new Integer(18),
			                                       new Integer(this.sampleName.length() + 1),
			                                       new Integer(0),
			                                       new Integer(this.sampleName.length() + 1),
			                                       new Integer(1)});

		fireFileChangedEvent();
	}

	public String getComment() throws IOException
	{
		// Empty string when CMNT1 is absent, so write never measures a null comment.
		if (comment == null && index.contains("CMNT1"))
			comment = getStringRecord("CMNT1");

		return comment == null ? "" : comment;
	}

	public void setComment(String comment)
	{
		// Same pattern as setSampleName: a new CMNT1 entry is type 18, sized by the text plus its
		// length byte.
		this.comment = comment;

		// If it doesn't exist, then we add it
		if (!index.contains("CMNT1"))
			index.setRecord("CMNT1", new Integer[]{new Integer(18),
			                                       new Integer(this.comment.length() + 1),
			                                       new Integer(0),
			                                       new Integer(this.comment.length() + 1),
			                                       new Integer(1) });

		fireFileChangedEvent();
	}

	public String getWellID()
	{
		// Unlike the other text getters this can return null, and a failed read leaves wellID null
		// so the next call reads again.
		if (wellID == null && index.contains("TUBE1"))
			try
			{
				wellID = getStringRecord("TUBE1");
			} catch (IOException e)
			{
			}
		return wellID;
	}

	public void setWellID(String wellID)
	{
		this.wellID = wellID;

		// Adds a TUBE1 entry only when missing; write takes the text from the cached field.
		if (!index.contains("TUBE1"))
			index.setRecord("TUBE1", new Integer[]{new Integer(18),
			                                       new Integer(this.wellID.length() + 1),
			                                       new Integer(0),
			                                       new Integer(this.wellID.length() + 1),
			                                       new Integer(1) });

		fireFileChangedEvent();
	}

	public int getLane()
	{
		// 0 doubles as not read, so a lane stored as 0 is read again on each call.
		if (lane == 0 && index.contains("LANE1"))
		{
			try
			{
				// First short of LANE1; an IOException leaves lane at 0.
				lane = getShortRecord("LANE1")[0];
			} catch (IOException e)
			{
			}
		}
		return lane;
	}

	public void setLane(int lane)
	{
		this.lane = lane;

		// A new LANE1 entry is type 4 with one element; write stores the lane as a short plus a
		// zero short inside the 4-byte position field.
		if (!index.contains("LANE1"))
			index.setRecord("LANE1", new Integer[]{new Integer(4),
			                                       new Integer(1),
			                                       new Integer(0),
			                                       new Integer(2),
			                                       new Integer(2) });

		fireFileChangedEvent();
	}

	// *********************************************************************************************
	// *********************************************************************************************

	public boolean contains(String name)
	{
		return index.contains(name);
	}

	/**
	 * Null when the record is absent or not type 5. start and length count elements: with record
	 * length 10, start 8 and length 3 gives 11 > 10 and throws.
	 */
	public int[] getIntegerRecord(String name, int start, int length) throws IndexOutOfBoundsException, IOException
	{
		if (index.contains(name) && index.getRecordType(name) == 5)
		{
			if (index.getRecordLength(name) < start)
				throw new IndexOutOfBoundsException(name + ": Requested start value (" +
				                                    start + ") exceeds record length (" +
				                                    index.getRecordLength(name) + ")");

			if (index.getRecordLength(name) < start + length)
				throw new IndexOutOfBoundsException(name + ": Requested length (" +
				                                    (start + length) +
				                                    ") exceeds record length (" +
				                                    index.getRecordLength(name) + ")");

			int pos = index.getRecordPosition(name);
			int[] intArray = new int[length];
			// A payload of at most 4 bytes is held in the position field itself, so only element 0
			// is filled, from that field.
			if (index.getRecordDataLength(name) <= 4)
				intArray[0] = pos;
			else
			{
				// Offset is resource start plus record position plus 4 bytes per skipped element.
				resource.seek(getPosition(resource) + pos + start * 4);

				for (int n = 0; n < length; n++)
					intArray[n] = resource.getInt();
			}
			return intArray;
		} else
			return null;
	}

	public int[] getIntegerRecord(String name) throws IOException
	{
		return getIntegerRecord(name, 0, index.getRecordLength(name));
	}

	public short[] getShortRecord(String name, int start, int length) throws IndexOutOfBoundsException, IOException
	{
		// Type 4 records, with the same bounds rules as getIntegerRecord.
		if (index.contains(name) && index.getRecordType(name) == 4)
		{
			if (index.getRecordLength(name) < start)
				throw new IndexOutOfBoundsException(name + ": Requested start value (" +
				                                    start + ") exceeds record length (" +
				                                    index.getRecordLength(name) + ")");

			if (index.getRecordLength(name) < start + length)
				throw new IndexOutOfBoundsException(name + ": Requested length (" +
				                                    (start + length) +
				                                    ") exceeds record length (" +
				                                    index.getRecordLength(name) + ")");

			int pos = index.getRecordPosition(name);
			short[] shortArray = new short[length];
			// Up to two shorts are packed in the position field; toByteArray gives its bytes most
			// significant first and ByteBuffer reads big-endian, so a field 0x00050007 yields 5,
			// then 7.
			if (index.getRecordDataLength(name) <= 4)
			{
				ByteBuffer bb = ByteBuffer.wrap(Converter.toByteArray(pos));
				for (int n = 0; n < length; n++)
					shortArray[n] = bb.getShort();
			} else
			{
				// Two bytes per skipped element.
				resource.seek(getPosition(resource) + pos + start * 2);

				for (int n = 0; n < length; n++)
					shortArray[n] = resource.getShort();
			}
			return shortArray;
		} else
			return null;
	}

	public short[] getShortRecord(String name) throws IOException
	{
		return getShortRecord(name, 0, index.getRecordLength(name));
	}

	public float[] getFloatRecord(String name, int start, int length) throws IndexOutOfBoundsException, IOException
	{
		// Type 7 records, with the same bounds rules as the integer reader.
		if (index.contains(name) && index.getRecordType(name) == 7)
		{
			if (index.getRecordLength(name) < start)
				throw new IndexOutOfBoundsException(name + ": Requested start value (" +
				                                    start + ") exceeds record length (" +
				                                    index.getRecordLength(name) + ")");

			if (index.getRecordLength(name) < start + length)
				throw new IndexOutOfBoundsException(name + ": Requested length (" +
				                                    (start + length) +
				                                    ") exceeds record length (" +
				                                    index.getRecordLength(name) + ")");

			int pos = index.getRecordPosition(name);
			float[] floatArray = new float[length];
			// As for ints, a single float is held in the position field itself.
			if (index.getRecordDataLength(name) <= 4)
				floatArray[0] = Float.intBitsToFloat(pos);
			else
			{
				resource.seek(getPosition(resource) + pos + start * 4);

				for (int n = 0; n < length; n++)
					floatArray[n] = resource.getFloat();
			}
			return floatArray;
		} else
			return null;
	}

	public float[] getFloatRecord(String name) throws IOException
	{
		return getFloatRecord(name, 0, index.getRecordLength(name));
	}

	public char[] getCharacterRecord(String name, int start, int length) throws IndexOutOfBoundsException, IOException
	{
		// Type 2 records, one byte per element, masked to 0-255 so bytes above 127 do not become
		// negative chars.
		if (index.contains(name) && index.getRecordType(name) == 2)
		{
			if (index.getRecordLength(name) < start)
				throw new IndexOutOfBoundsException(name + ": Requested start value (" +
				                                    start + ") exceeds record length (" +
				                                    index.getRecordLength(name) + ")");

			if (index.getRecordLength(name) < start + length)
				throw new IndexOutOfBoundsException(name + ": Requested length (" +
				                                    (start + length) +
				                                    ") exceeds record length (" +
				                                    index.getRecordLength(name) + ")");

			int pos = index.getRecordPosition(name);
			char[] chars = new char[length];

			if (index.getRecordDataLength(name) <= 4)
			{
				// The first bytes of the position field hold up to four characters.
				ByteBuffer bb = ByteBuffer.wrap(Converter.toByteArray(pos));
				for (int n = 0; n < length; n++)
					chars[n] = (char) (bb.get() & 0xff);
			} else
			{
				resource.seek(getPosition(resource) + pos + start);

				for (int n = 0; n < length; n++)
					chars[n] = (char) (resource.getByte() & 0xff);
			}

			return chars;
		} else
			return null;
	}

	public char[] getCharacterRecord(String name) throws IOException
	{
		return getCharacterRecord(name, 0, index.getRecordLength(name));
	}

	public Calendar getDateRecord(String name) throws IOException
	{
		// Only type 10 records small enough for the position field are decoded; anything else
		// gives null.
		if (index.contains(name) && index.getRecordType(name) == 10 && index.getRecordDataLength(name) <= 4)
		{
			int pos = index.getRecordPosition(name);
			Calendar cal = Calendar.getInstance();
			// Calendar months are 0-based, hence the minus one: field bytes 07 D0 0A 0A give year
			// 2000, month index 9 (October), day 10.
			ByteBuffer bb = ByteBuffer.wrap(Converter.toByteArray(pos));
			// year is short, month and day are bytes
			cal.set(bb.getShort(), bb.get() - 1, bb.get());
			return cal;
		} else
			return null;
	}

	public Calendar getTimeRecord(String name) throws IOException
	{
		// Type 11 records; the fourth byte of the field is not read.
		if (index.contains(name) && index.getRecordType(name) == 11 && index.getRecordDataLength(name) <= 4)
		{
			int pos = index.getRecordPosition(name);
			Calendar cal = Calendar.getInstance();
			ByteBuffer bb = ByteBuffer.wrap(Converter.toByteArray(pos));
			// hour, minute, second are bytes, 0
			byte hour = bb.get();
			byte min = bb.get();
			byte sec = bb.get();
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, min);
			cal.set(Calendar.SECOND, sec);
			return cal;
		} else
			return null;
	}

	/**
	 * Null when absent or not type 18. Inline text starts with a length byte, so the record length
	 * minus one bytes after it are copied, e.g. record length 3 takes field bytes 1 and 2.
	 */
	public String getStringRecord(String name) throws IOException
	{
		if (index.contains(name) && index.getRecordType(name) == 18)
		{
			int pos = index.getRecordPosition(name);
			if (index.getRecordDataLength(name) <= 4)
			{
				byte[] bytes = Converter.toByteArray(pos);
				byte[] b = new byte[index.getRecordLength(name) - 1];
				System.arraycopy(bytes, 1, b, 0, b.length);
				return new String(b);
			} else
			{
				// Otherwise the position points to a pascal string in the file, a length byte and
				// then that many bytes, decoded with the platform default charset.
				resource.seek(getPosition(resource) + pos);
				// Length byte of a pascal string is unsigned
				int pas = resource.getByte() & 0xff;
				byte[] b = new byte[pas];
				for (int n = 0; n < pas; n++)
					b[n] = resource.getByte();
				return new String(b);
			}
		} else
			return null;
	}

	// *********************************************************************************************
	// Details methods
	// *********************************************************************************************

	public LinkedHashMap getDetails()
	{
		// Three ordered sections: file info keyed by the file name, run information and trace
		// information. An IOException drops the rest of its own section only.
		LinkedHashMap sections = new LinkedHashMap();
		LinkedHashMap info = new LinkedHashMap();

		// Add file type
		info.put("File type", "AppliedBiosystems Binary File");

		// Header
		try
		{
			info.put("Sample name", getSampleName());
			info.put("Comments", getComment());
		} catch (IOException e)
		{
		}

		LinkedHashMap run = new LinkedHashMap();

		try
		{
			// Add run info
			run.put("Run start", getRunStartString());
			run.put("Run stop", getRunEndString());
			run.put("Machine", getMachine());

			if (index.contains("MODL1"))
				run.put("Machine model", new String(getCharacterRecord("MODL1")));

			// Shown as this lane over the lane count, e.g. "3 / 16".
			if (index.contains("LANE1") && index.contains("NLNE1"))
				run.put("Lane", getShortRecord("LANE1")[0] + " / " + getShortRecord("NLNE1")[0]);

			if (index.contains("TUBE1"))
				run.put("Position", getStringRecord("TUBE1"));

			// Add dye names (if applicable)
			if (getShortRecord("Dye#1") != null)
			{
				// Dye#1's first short is the dye count; names come from DyeN1, DyeN2 and so on,
				// and missing or empty ones become "Dye<n>", e.g. a count of 4 with no DyeN3 gives
				// "…, Dye3, …".
				StringBuffer dyenames = new StringBuffer();
				for (int n = 0; n < getShortRecord("Dye#1")[0]; n++)
				{
					String s = getStringRecord("DyeN" + (n+1));
					if (s == null || s.length() == 0)
						s = "Dye" + (n+1);
					if (n > 0)
						dyenames.append(", ");
					dyenames.append(s);
				}
				if (dyenames.length() > 0)
					run.put("Dyes", dyenames.toString());
			}
		} catch (IOException e)
		{
		}

		// Five traces when a DATA105 record exists, otherwise four.
		LinkedHashMap traces = new LinkedHashMap();

		// Trace data
		traces.put("Number of traces", index.contains("DATA105") ? "5" : "4");
		traces.put("Trace length (Analyzed)", Integer.toString(getTraceLength()));
		traces.put("Trace length (Raw)", Integer.toString(getRawTraceLength()));

		sections.put(getFileName(), info);
		sections.put("Run Information", run);
		sections.put("Trace Information", traces);

		return sections;
	}

	public String getMainSection()
	{
		return getFileName();
	}

	// *********************************************************************************************
	// IO methods
	// *********************************************************************************************

	public boolean isFileSupported(ReadResource resource)
	{
		// Accepts the resource only if the int at its start offset equals the fixed signature; any
		// read failure, such as a resource too short to hold it, counts as unsupported.
		try
		{
			if (resource.getInt(getPosition(resource)) != 0x41424946) return false;
			return true;
		} catch (Exception e)
		{
			return false;
		}
	}

	public String getDescription()
	{
		return "AppliedBio Files (*.ab1,*.abi,*.fsa)";
	}

	public String getExtensions()
	{
		return "*.ab1,*.abi,*.fsa";
	}

	// *********************************************************************************************
	// Writer methods
	// *********************************************************************************************

	public boolean isChanged()
	{
		return fileChanged;
	}

	public void revert() throws IOException
	{
		initialize();
	}

	public File getInputFile()
	{
		// Only file-backed resources have an input file; others give null.
		if (resource instanceof FileResource)
			return new File(getAbsoluteFileName());
		return null;
	}

	/**
	 * Closes the read handle before renaming, then reopens the new file or, if renaming failed,
	 * the old one; errors go to ErrorHandler rather than to the caller.
	 */
	public void renameTo(File file)
	{
		try
		{
			//Shut read handle
			resource.close();

			//Rename file
			if (getInputFile().renameTo(file))
				resource = new FileResource(file);
			else
				resource = new FileResource(getInputFile());
		} catch (FileNotFoundException e)
		{
			ErrorHandler.error("Resource file not found: " + file.getName(), e);
		} catch (Exception e)
		{
			ErrorHandler.error("Closing resource handle failed.", e);
		}
	}

	public void write() throws IOException
	{
		// Simply call write for abstract path object
		write(getInputFile());
	}

	/**
	 * Buffers the whole input in memory and closes it before opening the output, which lets file
	 * be the same path as the input.
	 */
	public void write(File file) throws IOException
	{
		DataInputStream in = new DataInputStream(resource.getInputStream());
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		byte[] buffer = new byte[1024];
		int read;
		int pos = 0;

		// Read entire file into byte array
		while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
		in.close();

		byte[] data = out.toByteArray();

		// Strip out front bytes, if applicable
		if (getPosition(resource) > 0)
		{
			// Dropping the leading bytes turns the stored relative positions into direct indexes
			// into data.
			byte[] b = new byte[data.length - getPosition(resource)];
			System.arraycopy(data, getPosition(resource), b, 0, b.length);
			data = b;
		}

		// Establish write handle
		DataOutputStream dos;
		try
		{
			dos = new DataOutputStream(new FileOutputStream(file));
		} catch (FileNotFoundException e)
		{
			throw new IOException("Unable to write to abstract path: " + file);
		}

		// Record data starts right after the 128-byte header.
		pos = 128;

		int len = -1;

		// Directory offset: the header plus every payload longer than 4 bytes. getRecordLength
		// must measure edited text the same way writeRecord writes it, or this offset would be
		// wrong.
		int dirsize = 128;

		Iterator iter = index.iterator();
		while (iter.hasNext())
		{
			String record = (String) iter.next();
			int length = getRecordLength(record);
			if (length > 4)
				dirsize += length;
		}

		// Header bytes: 4 + 1 + 5 + 4 + 2 + 2 + 4 + 4 + 4 = 30, then zero padding up to 128.
		dos.writeBytes("ABIF");
		dos.writeByte(0);

		//Write directory record
		dos.writeBytes("etdir");
		dos.writeInt(1);
		dos.writeShort(1023);
		// 28 is the size of each directory entry written in the second pass.
		dos.writeShort(28);
		dos.writeInt(index.getRecordCount());
		dos.writeInt(index.getRecordCount() * 28);
		dos.writeInt(dirsize);

		//Expand with zeroes
		for (int n = 30; n < 128; n++)
			dos.writeByte(0);

		// Write data and record positions
		iter = index.iterator();

		// First pass writes payloads in index order. Edited text comes from writeRecord; for other
		// records it returns -1, and the old bytes are copied from data at the old position,
		// before that position is overwritten below.
		while (iter.hasNext())
		{
			String record = (String) iter.next();

			len = writeRecord(record, dos);

			if (len < 0)
			{
				// Write data to end of stream
				len = index.getRecordDataLength(record);
				if (len > 4) // If small enough, will be written directly to pointer area
				{
					byte[] b = new byte[index.getRecordDataLength(record)];
					System.arraycopy(data, index.getRecordPosition(record), b, 0, b.length);
					dos.write(b);
				}
			}

			// The index now holds the new layout, e.g. a 40-byte record followed by a 12-byte one
			// get positions 128 and 168; payloads of 4 bytes or less do not advance pos.
			index.setRecordDataLength(record, len);

			if (len > 4)
			{
				index.setRecordPosition(record, pos);
				pos += len;
			}
		}

		// Second pass writes one 28-byte entry per record: tag, number, type, element length,
		// element count, data length, position or inline data, and a zero int.
		iter = index.iterator();

		int n = 0;

		// Write header
		while (iter.hasNext())
		{
			String record = (String) iter.next();

			// A name like "DATA105" splits into tag "DATA" and number 105; a name without a
			// numeric tail after four characters makes parseInt throw.
			dos.writeBytes(record.substring(0, 4));
			dos.writeInt(Integer.parseInt(record.substring(4)));
			dos.writeShort(index.getRecordType(record));
			dos.writeShort(index.getElementLength(record));
			// Element count is data length over element length, e.g. 20 bytes of 2-byte shorts
			// gives 10.
			dos.writeInt(index.getRecordDataLength(record) / index.getElementLength(record));

			dos.writeInt(index.getRecordDataLength(record));

			// Small payloads go inline: edited text or lane via writePointerRecord, otherwise the
			// old 4-byte field unchanged.
			if (index.getRecordDataLength(record) > 4)
				dos.writeInt(index.getRecordPosition(record));
			else if (!writePointerRecord(record, dos))
				dos.write(Converter.toByteArray(index.getRecordPosition(record)), 0, 4);

			dos.writeInt(0);
		}

		dos.close();

		// Reading switches to the new file, whose layout matches the updated index.
		resource.close();

		resource = new FileResource(file);

		fileChanged = false;

		fireFileSavedEvent();
	}

	/**
	 * Must agree with writeRecord: text records measure their current text plus the length byte,
	 * e.g. a 6-letter comment gives 7; other records keep their stored data length.
	 */
	protected int getRecordLength(String record) throws IOException
	{
		if (record.equals("SMPL1"))
			return getSampleName().length() + 1;

		if (record.equals("CMNT1"))
			return getComment().length() + 1;

		if (record.equals("TUBE1") && getWellID() != null)
			return getWellID().length() + 1;

		// All other records are static! Only strings can still change in size, since they can fit into pointer area
		return index.getRecordDataLength(record);
	}

	/**
	 * Returns -1 for records it does not rewrite, which tells write to copy the original bytes.
	 * Text of 4 or more characters is written here as length byte plus text; shorter text only
	 * reports its length and is stored inline in the directory.
	 */
	protected int writeRecord(String record, DataOutputStream dos) throws IOException
	{
		int len = -1;

		if (record.equals("SMPL1"))
		{
			len = getSampleName().length() + 1;

			if (len > 4)
			{
				dos.writeByte(getSampleName().length());
				dos.writeBytes(getSampleName());
			}
		} else if (record.equals("CMNT1"))
		{
			len = getComment().length() + 1;

			if (len > 4)
			{
				dos.writeByte(getComment().length());
				dos.writeBytes(getComment());
			}
		} else if (record.equals("TUBE1"))
		{
			// Without a well ID, TUBE1 keeps its stored bytes.
			if (getWellID() != null)
			{
				len = getWellID().length() + 1;

				if (len > 4)
				{
					dos.writeByte(getWellID().length());
					dos.writeBytes(getWellID());
				}
			}
		}
		return len;
	}

	/**
	 * Fills the 4-byte inline field for short edited values: length byte, text, then 3 minus
	 * length zero bytes, e.g. "A1" gives 02 'A' '1' 00. Returns false when nothing replaces the
	 * stored field.
	 */
	protected boolean writePointerRecord(String record, DataOutputStream dos) throws IOException
	{
		if (record.equals("SMPL1"))
		{
			dos.writeByte(getSampleName().length());
			dos.writeBytes(getSampleName());
			for (int n = 0; n < 3 - getSampleName().length(); n++)
				dos.writeByte(0);

			return true;
		} else if (record.equals("CMNT1"))
		{
			dos.writeByte(getComment().length());
			dos.writeBytes(getComment());
			for (int n = 0; n < 3 - getComment().length(); n++)
				dos.writeByte(0);

			return true;
		} else if (record.equals("TUBE1"))
		{
			if (getWellID() != null)
			{
				dos.writeByte(getWellID().length());
				dos.writeBytes(getWellID());
				for (int n = 0; n < 3 - getWellID().length(); n++)
					dos.writeByte(0);

				return true;
			}
		} else if (record.equals("LANE1"))
		{
			// getLane reads LANE1 when needed, so a lane stored in the file is rewritten too.
			if (getLane() != 0)
			{
				dos.writeShort(lane);
				dos.writeShort(0);

				return true;
			}
		}

		return false;
	}
}
