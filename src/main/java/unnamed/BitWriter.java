package unnamed;

/**
 * Writes bit fields, most significant bit first. Each value is masked to its width, so 1914 in 6
 * bits writes 58 and -1 in 4 bits writes 1111.
 */
public class BitWriter {

	private String name;
	private byte[] buffer = new byte[64];
	private int bitCount;

	public BitWriter(String name) {
		this.name = name;
	}

	public void writeBits(int n, int value) {
		writeLongBits(n, value);
	}

	public void writeLongBits(int n, long value) {
		for (int i = n - 1; i >= 0; i--) {
			// Doubles the buffer when the next bit falls past it: 64, 128, 256 bytes.
			if ((this.bitCount >> 3) >= this.buffer.length) {
				byte[] b = new byte[this.buffer.length * 2];
				System.arraycopy(this.buffer, 0, b, 0, this.buffer.length);
				this.buffer = b;
			}
			if (((value >> i) & 1) != 0) {
				// New bytes are zero, so only 1 bits are set; the first bit of a byte is 0x80.
				this.buffer[this.bitCount >> 3] |= (byte) (0x80 >> (this.bitCount & 7));
			}
			++this.bitCount;
		}
	}

	public void writeBoolean(boolean flag) {
		writeLongBits(1, flag ? 1 : 0);
	}

	public void writeBytes(byte[] data) {
		for (int i = 0; i < data.length; i++) {
			// A negative byte is sign extended, but only its low 8 bits are written.
			writeLongBits(8, data[i]);
		}
	}

	/**
	 * The bits written so far, the last byte padded with zero bits.
	 */
	public byte[] toByteArray() {
		// 13 bits give 2 bytes, the last 3 bits zero.
		byte[] b = new byte[(this.bitCount + 7) >> 3];
		System.arraycopy(this.buffer, 0, b, 0, b.length);
		return b;
	}

	public void close() {
		this.buffer = null;
	}
}
