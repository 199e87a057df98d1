/*
 * Loads a whole input stream into memory once and serves every read from a ByteBuffer over those
 * bytes. Relative reads, seek and skipBytes share one position; reads taking pos use that absolute
 * index and leave it unchanged. Multi-byte values use the buffer's default big-endian order.
 */
package com.aldetor.io;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;

public class StreamResource implements ReadResource {

    private String fileName;
    private String absoluteFileName;
    private ByteBuffer bb;

    public StreamResource(InputStream in, String fileName) throws IOException {
        absoluteFileName = fileName;
        // Keeps the text after the last '/'; with no slash, lastIndexOf gives -1 and the whole
        // name is kept.
        this.fileName = absoluteFileName.substring(absoluteFileName.lastIndexOf("/") + 1);
        DataInputStream dis = new DataInputStream(in);
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        byte[] b = new byte[1024];
        int r= 0;

        // Copies chunks of up to 1024 bytes until read returns -1 at end of stream.
        while ((r = dis.read(b)) != -1) {
            out.write(b,0,r);
        }

        dis.close();
        bb = ByteBuffer.wrap(out.toByteArray());
    }

    public void seek(int pos) {
        bb.position(pos);
    }

    public long position() {
        return bb.position();
    }

    public void skipBytes(int pos) {
        bb.position(bb.position() + pos);
    }

    public void get(byte[] buffer) {
        bb.get(buffer);
    }

    public byte getByte() {
        return bb.get();
    }

    public byte getByte(int pos) {
        return bb.get(pos);
    }

    public short getShort() {
        return bb.getShort();
    }

    public short getShort(int pos) {
        return bb.getShort(pos);
    }

    public int getInt() {
        return bb.getInt();
    }

    public int getInt(int pos) {
        return bb.getInt(pos);
    }

    public float getFloat() {
        return bb.getFloat();
    }

    public float getFloat(int pos) {
        return bb.getFloat(pos);
    }

    public String getLine() {
        StringBuffer sb = new StringBuffer();

        byte b = -1;
        boolean stop = false;

        // A line ends at '\r', '\n' or a 0xFF byte, and that byte is consumed; for "\r\n" the next
        // call meets '\n' at once and returns an empty string.
        while (!stop && bb.hasRemaining()) {
            switch (b = bb.get()) {
                case '\r':
                case '\n':
                case -1:
                    stop = true;
                    break;
                default:
                    sb.append((char) b);
            }
        }
        // b stays -1 when no byte was left to read, so null marks the end of data.
        if (b == -1 && sb.length() == 0) {
            return null;
        }
        return sb.toString();
    }

    public void close() {
        // nothing to do here
    }

    public String getFileName() {
        return fileName;
    }

    public String getAbsoluteFileName() {
        return absoluteFileName;
    }

    public InputStream getInputStream() {
        InputStream is = null;

        // Reopens the full name as a URL, giving null if that fails.
        try {
            is = (new URL(absoluteFileName)).openStream();
        } catch (IOException ioe) {
        }
        return is;
    }
}
