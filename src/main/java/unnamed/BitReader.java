/*
 * Reads bits most significant first over the bytes as given, and the unsigned and signed
 * Exp-Golomb codes of H.264. Reading past the end throws IllegalStateException.
 */
package unnamed;

public final class BitReader {
    private final byte[] data;
    private int bitPosition = 0;

    public BitReader(byte[] data) {
        this.data = data;
    }

    public int readBits(int n) {
        if (bitPosition + n > data.length * 8) {
            throw new IllegalStateException("read past the end");
        }
        int value = 0;
        for (int i = 0; i < n; i++, bitPosition++) {
            value = (value << 1) | ((data[bitPosition >> 3] >> (7 - (bitPosition & 7))) & 1);
        }
        return value;
    }

    public void skipBits(int n) {
        readBits(n);
    }

    /**
     * ue(v): k leading zero bits, a one, then k bits added to 2^k - 1.
     */
    public int readUnsignedExpGolomb() {
        int leadingZeros = 0;
        while (readBits(1) == 0) {
            leadingZeros++;
        }
        return (1 << leadingZeros) - 1 + readBits(leadingZeros);
    }

    /**
     * se(v): the unsigned code k maps to (k + 1) / 2 for odd k and -k / 2 for even k.
     */
    public int readSignedExpGolomb() {
        int code = readUnsignedExpGolomb();
        return (code & 1) == 1 ? (code + 1) / 2 : -(code / 2);
    }
}
