/*
 * Puts the four-byte Annex B start code 00 00 00 01 in front of a NAL unit.
 */
package unnamed;

public final class NalUtils {
    public static byte[] withStartCode(byte[] nal) {
        byte[] out = new byte[nal.length + 4];
        out[3] = 1;
        System.arraycopy(nal, 0, out, 4, nal.length);
        return out;
    }
}
