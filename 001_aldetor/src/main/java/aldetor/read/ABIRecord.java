package aldetor.read;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Calendar;

/**
 * Represents a record from an ABI file. Gives the extent of the record in the
 * file and provides methods for extracting the record data and relevant info
 * about the record.
 */

public class ABIRecord {
	
	/**
	 * Static type int used mostly for A,C,G,T signal intensities, could be
	 * many other things including quality scores, machine information, etc.
	 */
	
	public final static byte TYPE_INT = 0;
	/**
	 * Static type char, used for storing sequences (edited and not), names
	 * (machine, view, user, etc.).
	 */
	
	public final static byte TYPE_CHAR = 1;
	/**
	 * Static type date, used for storing run dates.
	 */
	
	public final static byte TYPE_DATE = 2;
	/**
	 * size is the element count. pointer is the raw 4-byte data field, which holds either an
	 * offset into the buffer or up to four bytes of inline data.
	 */
	private int size, pointer;
	private short type;
	private ByteBuffer bb;
	private char[] dataChar;
	private Calendar dataDate;
	private int[] dataInt;

	/**
	 * Creates an ABIRecord and immediately reads the header and data.
	 * 
	 * @param position
	 *            position in ByteBuffer where header starts.
	 * @param bb
	 *            bytebuffer to read header and data from.
	 */

	public ABIRecord(int position, ByteBuffer bb) {
		this.bb = bb;
		// The header is read first because type, size and pointer decide how the data below is
		// decoded.
		read(position); // after this we have the actual data elem
		// retrieve the element
		switch (type) {
		// Inline data are the four bytes of pointer in file order; pointer 0x41424300 yields the
		// bytes 0x41, 0x42, 0x43, 0x00.
		case 2: // 1 byte elements
			// The extent is checked only when pointer is an offset; inline data use no offset.
			if (size > 4) {
				checkExtent(size, 1);
			}
			dataChar = new char[size];
			if (size <= 4) {
				// data stored in pointer element of header (up to 4
				// bytes)
				ByteBuffer temp = ByteBuffer.allocate(4).putInt(0, pointer);
				for (int i = 0; i < size; i++) {
					dataChar[i] = (char) (temp.get() & 0xFF);
				}
			} else {
				// is stored at pointer, size is total # of bytes
				this.bb.position(pointer);
				for (int i = 0; i < size; i++) {
					dataChar[i] = (char) (this.bb.get() & 0xFF);
				}
			}
			break;
		case 4: // 2 byte elements stored as shorts
			// is stored at pointer
			this.bb.position(pointer);
			checkExtent(size, 2);
			dataInt = new int[size]; // size is # of shorts
			for (int i = 0; i < size; i++) {
				// getShort is signed, so stored values above 32767 come out negative.
				dataInt[i] = this.bb.getShort();
			}
			break;
		case 10: // date
			// date is held in the pointer field of the header
			this.bb.position(position + 12);
			short year = this.bb.getShort();
			byte month = this.bb.get();
			byte day = this.bb.get();
			dataDate = Calendar.getInstance();
			// Calendar months start at 0, hence month - 1. The time of day stays whatever
			// getInstance returned.
			dataDate.set(year, month - 1, day);
			break;
		// The first byte holds the character count. Inline, that byte is skipped and size - 1
		// bytes are kept. At pointer, the count byte sets the length instead of size.
		case 18: // 1 byte elements stored as chars
			if (size <= 4) {
				// data stored in pointer element of header (up to 4
				// bytes)
				byte[] bytes = ByteBuffer.allocate(4).putInt(0, pointer).array();
				byte[] tmp = new byte[size - 1];
				// first element is # of entries
				System.arraycopy(bytes, 1, tmp, 0, tmp.length);
				// one less since first byte is # of entries
				dataChar = new char[tmp.length];
				for (int i = 0; i < tmp.length; i++) {
					dataChar[i] = (char) (tmp[i] & 0xFF);
				}
			} else {
				// store at pointer, first element is # of entries
				this.bb.position(pointer);
				int length = this.bb.get() & 0xFF;
				dataChar = new char[length];
				for (int i = 0; i < length; i++) {
					dataChar[i] = (char) (this.bb.get() & 0xFF);
				}
			}
			break;
		case 20: // a name, not the record name
			// name is held in the pointer field of the header
			this.bb.position(position + 12);
			dataChar = new char[4];
			for (int i = 0; i < 4; i++) {
				dataChar[i] = (char) (this.bb.get() & 0xFF);
			}
			break;
		case 21: // an int data type stored as a short
			this.bb.position(position + 12);
			dataInt = new int[1];
			dataInt[0] = this.bb.getShort();
			break;
		default:
			break;
		}
	}

	/*
	 * Reads the header information from the ByteBuffer given a starting point
	 * 
	 * @param position byte position to start at
	 */

	private void read(int position) {
		// The header layout from position is: 2-byte type, 2-byte element size (skipped), 4-byte
		// count, 4 skipped bytes, then the 4-byte data field at position + 12.
		bb.position(position);
		type = bb.getShort();
		bb.position(bb.position() + 2); // skip size of element
		size = bb.getInt(); // number of elements
		bb.position(bb.position() + 4);
		pointer = bb.getInt();
		// handle 4 byte names held in the header
		if ((type == 2) && (size == 4)) {
			type = 20;
		}
		// handle short integers
		if ((type == 4) && (size == 1)) {
			type = 21;
		}
	}

	/*
	 * Ensures that count elements of bytesEach bytes at pointer lie within the
	 * buffer.
	 */

	private void checkExtent(long count, int bytesEach) {
		// count * bytesEach is computed as long, so a large count cannot wrap around int before
		// the limit test.
		if (count < 0 || pointer < 0
				|| pointer + count * bytesEach > bb.limit()) {
			throw new BufferUnderflowException();
		}
	}

	/**
	 * Gets number of data elements.
	 * 
	 * @return number of data elements stored in this record
	 */

	public int getSize() {
		return size;
	}

	/**
	 * Gets offset for data element. If data is stored @ pointer, the value is
	 * the offset of the data in the file. Otherwise it holds the data itself.
	 * 
	 * @return offset of data in file
	 */

	public int getPointer() {
		return pointer;
	}

	/**
	 * Returns data for requested type or null for unsupported type.
	 * 
	 * @param type
	 *            data type of record
	 * @return type Object that can be cast to its class for that data type.
	 */

	public Object getData(byte type) {
		// Only the field matching the record's own type is filled; asking for another type returns
		// null.
		Object data = null;
		switch (type) {
		case TYPE_INT:
			data = dataInt;
			break;
		case TYPE_CHAR:
			data = dataChar;
			break;
		case TYPE_DATE:
			data = dataDate;
			break;
		default:
			break;
		}
		return data;
	}
}
