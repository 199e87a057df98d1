package testutil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds small chromatogram files for the tests: synthetic traces with one Gaussian peak per
 * called base, written as SCF (version 3) or as ABIF records.
 */
public class Chromat {
    public static final int SPACING = 12;

    /** Peak position of base i (0-based). */
    public static int pos(int i) {
        return SPACING * (i + 1);
    }

    /**
     * Traces in A, C, G, T order. Each base gets a peak of 1000 in its channel; extra[i], when not
     * 0, is a letter whose channel gets a secondary peak of 600 at base i.
     */
    public static int[][] traces(String seq, char[] extra) {
        int[][] t = new int[4][SPACING * (seq.length() + 2)];
        for (int i = 0; i < seq.length(); i++) {
            peak(t, seq.charAt(i), pos(i), 1000);
            if (extra != null && extra[i] != 0) peak(t, extra[i], pos(i), 600);
        }
        return t;
    }

    private static void peak(int[][] t, char base, int at, int height) {
        int c = "ACGT".indexOf(Character.toUpperCase(base));
        if (c >= 0) gauss(t[c], at, height);
    }

    /** An SCF version 3.00 file with two-byte samples and a NAME comment. */
    public static File scf(File f, String seq, char[] extra, String name) throws IOException {
        int[][] t = traces(seq, extra);
        int n = seq.length(), samples = t[0].length;
        byte[] comment = ("NAME=" + name + "\n\0").getBytes("ISO-8859-1");
        int baseOffset = 128 + samples * 8, commentOffset = baseOffset + n * 12;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes(".scf");
        for (int v : new int[] {samples, 128, n, 0, 0, baseOffset, comment.length, commentOffset}) out.writeInt(v);
        out.writeBytes("3.00");
        out.writeInt(2);
        out.write(new byte[128 - 44]);
        for (int[] channel : t) {
            // two rounds of differences, as SCF 3 stores samples
            int[] d = channel.clone();
            for (int round = 0; round < 2; round++)
                for (int i = d.length - 1; i > 0; i--) d[i] -= d[i - 1];
            for (int v : d) out.writeShort(v);
        }
        for (int i = 0; i < n; i++) out.writeInt(pos(i));
        for (int i = 0; i < 4 * n; i++) out.writeByte(30);
        out.writeBytes(seq);
        out.write(new byte[3 * n]);
        out.write(comment);
        Files.write(f.toPath(), bytes.toByteArray());
        return f;
    }

    /**
     * An SCF version 2.00 file with one-byte samples: A C G T interleaved per sample point, then a
     * 12-byte record per base.
     */
    public static byte[] scf2(int[][] acgt, int[] positions, String seq) throws IOException {
        int samples = acgt[0].length, n = seq.length();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = oneByteScfHeader(b, samples, n, "2.00");
        for (int i = 0; i < samples; i++)
            for (int[] channel : acgt) o.writeByte(channel[i]);
        for (int i = 0; i < n; i++) {
            o.writeInt(positions[i]);
            o.write(new byte[] {10, 20, 30, 40});
            o.writeByte(seq.charAt(i));
            o.write(new byte[3]);
        }
        return b.toByteArray();
    }

    /** An SCF version 3.00 file with one-byte samples, each channel delta coded twice in turn. */
    public static byte[] scf3(int[][] acgt, int[] positions, String seq) throws IOException {
        int n = seq.length();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = oneByteScfHeader(b, acgt[0].length, n, "3.00");
        for (int[] channel : acgt) {
            int[] d = channel.clone();
            for (int round = 0; round < 2; round++)
                for (int i = d.length - 1; i > 0; i--) d[i] -= d[i - 1];
            for (int v : d) o.writeByte(v);
        }
        for (int p : positions) o.writeInt(p);
        o.write(new byte[4 * n]);
        o.writeBytes(seq);
        o.write(new byte[3 * n]);
        return b.toByteArray();
    }

    /** The 128-byte SCF header of one-byte samples, with the bases right after the samples. */
    private static DataOutputStream oneByteScfHeader(ByteArrayOutputStream b, int samples, int n, String version) throws IOException {
        DataOutputStream o = new DataOutputStream(b);
        int baseOffset = 128 + 4 * samples;
        o.writeBytes(".scf");
        for (int v : new int[] {samples, 128, n, 0, 0, baseOffset, 0, baseOffset + 12 * n}) o.writeInt(v);
        o.writeBytes(version);
        o.writeInt(1);
        o.write(new byte[84]);
        return o;
    }

    /** An ABIF record: tag, number, type, element size and the data bytes. */
    public static class Record {
        final String tag;
        final int number, type, elementSize;
        final byte[] data;

        public Record(String tag, int number, int type, int elementSize, byte[] data) {
            this.tag = tag;
            this.number = number;
            this.type = type;
            this.elementSize = elementSize;
            this.data = data;
        }
    }

    public static byte[] shorts(int... values) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        for (int v : values) out.writeShort(v);
        return b.toByteArray();
    }

    public static byte[] pascal(String s) {
        byte[] b = new byte[s.length() + 1];
        b[0] = (byte) s.length();
        System.arraycopy(s.getBytes(), 0, b, 1, s.length());
        return b;
    }

    /** Writes the records as an ABIF file; data of 4 bytes or fewer sits in the directory entry. */
    public static File abif(File f, List<Record> records) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        ByteArrayOutputStream dir = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(dir);
        for (Record r : records) {
            d.writeBytes(r.tag);
            d.writeInt(r.number);
            d.writeShort(r.type);
            d.writeShort(r.elementSize);
            d.writeInt(r.data.length / r.elementSize);
            d.writeInt(r.data.length);
            if (r.data.length <= 4) {
                byte[] inline = new byte[4];
                System.arraycopy(r.data, 0, inline, 0, r.data.length);
                d.write(inline);
            } else {
                d.writeInt(128 + body.size());
                body.write(r.data);
            }
            d.writeInt(0);
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(file);
        out.writeBytes("ABIF");
        out.writeShort(101);
        out.writeBytes("tdir");
        out.writeInt(1);
        out.writeShort(1023);
        out.writeShort(28);
        out.writeInt(records.size());
        out.writeInt(28 * records.size());
        out.writeInt(128 + body.size());
        out.write(new byte[128 - 30]);
        body.writeTo(out);
        dir.writeTo(out);
        Files.write(f.toPath(), file.toByteArray());
        return f;
    }

    /**
     * An ABI sequencing file holding every record part 001's ABIRead reads: traces in DATA9-12
     * under FWO_1 "GATC", called bases PBAS2/PLOC2 and, unless edited is null, the edited copy
     * PBAS1/PLOC1. Confidences, when given, go to PCON2 and PCON1.
     */
    public static File abi(File f, String seq, char[] extra, String edited, byte... confidences) throws IOException {
        int[][] acgt = traces(seq, extra);
        List<Record> r = new ArrayList<>();
        String order = "GATC";
        for (int i = 0; i < 4; i++) {
            int[] t = acgt["ACGT".indexOf(order.charAt(i))];
            r.add(new Record("DATA", 9 + i, 4, 2, shorts(t)));
            r.add(new Record("DATA", 1 + i, 4, 2, shorts(Arrays.stream(t).map(v -> v / 2 + 100).toArray())));
        }
        int[] ploc = new int[seq.length()];
        for (int i = 0; i < ploc.length; i++) ploc[i] = pos(i);
        r.add(new Record("FWO_", 1, 2, 1, order.getBytes()));
        r.add(new Record("PBAS", 2, 2, 1, seq.getBytes()));
        r.add(new Record("PLOC", 2, 4, 2, shorts(ploc)));
        if (edited != null) {
            r.add(new Record("PBAS", 1, 2, 1, edited.getBytes()));
            r.add(new Record("PLOC", 1, 4, 2, shorts(ploc)));
        }
        if (confidences.length > 0) {
            r.add(new Record("PCON", 2, 2, 1, confidences));
            r.add(new Record("PCON", 1, 2, 1, confidences));
        }
        r.add(new Record("SPAC", 1, 7, 4, new byte[] {0x41, 0x48, 0, 0}));
        r.add(new Record("SMPL", 1, 18, 1, pascal("sample-7")));
        r.add(new Record("MCHN", 1, 18, 1, pascal("bench-3")));
        r.add(new Record("PDMF", 1, 18, 1, pascal("KB.mob")));
        r.add(new Record("TUBE", 1, 18, 1, pascal("A01")));
        r.add(new Record("CMNT", 1, 18, 1, pascal("a run comment longer than 127 characters. ".repeat(4))));
        r.add(new Record("S/N%", 1, 4, 2, shorts(10, 20, 30, 40)));
        r.add(new Record("RUND", 1, 10, 4, new byte[] {0x07, (byte) 0xEA, 3, 4}));
        r.add(new Record("RUND", 2, 10, 4, new byte[] {0x07, (byte) 0xEA, 3, 5}));
        r.add(new Record("RUNT", 1, 11, 4, new byte[] {9, 30, 0, 0}));
        r.add(new Record("RUNT", 2, 11, 4, new byte[] {16, 15, 0, 0}));
        r.add(new Record("ASPt", 1, 4, 2, shorts(pos(0))));
        r.add(new Record("LANE", 1, 4, 2, shorts(3)));
        r.add(new Record("NLNE", 1, 4, 2, shorts(16)));
        return abif(f, r);
    }

    /** GS500 fragment sizes, the standard on dye 4 of fsa(). */
    public static final int[] GS500 = {35, 50, 75, 100, 139, 150, 160, 200, 250, 300, 340, 350, 400, 450, 490, 500};

    /** Data point of a fragment of the given size: mobility is not linear in size. */
    public static int point(double size) {
        return (int) Math.round(100 + 6 * size - 0.003 * size * size);
    }

    /**
     * An FSA file: four dyes of 2500 points, the GS500 standard on dye 4 (named in StdF1), and
     * fragments of the given sizes on dye 1.
     */
    public static File fsa(File f, double... sizes) throws IOException {
        int[][] dyes = new int[4][2500];
        // a small ripple on the baseline, as real traces have, bounds each peak
        for (int[] dye : dyes)
            for (int i = 0; i < dye.length; i++) dye[i] = (int) (20 + 20 * Math.sin(i * Math.PI / 20));
        for (double size : sizes) gauss(dyes[0], point(size), 1500);
        for (int size : GS500) gauss(dyes[3], point(size), 1000);
        List<Record> r = new ArrayList<>();
        for (int d = 0; d < 4; d++) {
            int[] raw = dyes[d].clone();
            for (int i = 0; i < raw.length; i++) raw[i] = raw[i] + 50;
            r.add(new Record("DATA", 1 + d, 4, 2, shorts(raw)));
            r.add(new Record("DATA", 9 + d, 4, 2, shorts(dyes[d])));
        }
        r.add(new Record("Dye#", 1, 4, 2, shorts(4)));
        String[] names = {"6-FAM", "VIC", "NED", "ROX"};
        for (int d = 0; d < 4; d++) r.add(new Record("DyeN", d + 1, 18, 1, pascal(names[d])));
        r.add(new Record("StdF", 1, 18, 1, pascal("GS500")));
        r.add(new Record("SMPL", 1, 18, 1, pascal("frag-01")));
        r.add(new Record("TUBE", 1, 18, 1, pascal("B02")));
        r.add(new Record("LANE", 1, 4, 2, shorts(3)));
        r.add(new Record("NLNE", 1, 4, 2, shorts(16)));
        return abif(f, r);
    }

    private static void gauss(int[] t, int at, int height) {
        for (int x = Math.max(0, at - 15); x < Math.min(t.length, at + 16); x++)
            t[x] += (int) (height * Math.exp(-Math.pow(x - at, 2) / (2 * 2.5 * 2.5)));
    }
}
