package unnamed;

import java.util.Vector;

/**
 * Reads bit fields, most significant bit first, from the chunks of a ByteQueue. Positions are bit
 * offsets from the start of the first chunk; a cleared chunk keeps its length, so they stay valid.
 */
public class BitReader {

	private ByteQueue queue;
	private String name;
	private int mark;

	public BitReader(ByteQueue queue, String name) {
		this.queue = queue;
		this.name = name;
	}

	public BitReader(byte[] data, String name) {
		this(new ByteQueue(new ByteReader(data)), name);
	}

	private int readBit() throws ParseException {
		ByteQueue q = this.queue;
		// Skips chunks with no bytes left; with no chunk after this one there is nothing more to
		// read.
		while (q.currentSize <= 0) {
			if (q.chunkIndex + 1 >= q.chunks.chunks.size()) {
				throw new ParseException(this.name + ": end of data");
			}
			q.nextChunk();
		}
		byte[] chunk = q.getCurrentChunk();
		if (chunk == null) {
			throw new ParseException(this.name + ": chunk released");
		}
		// The byte is bitOffset / 8 within the chunk, and bitIndex counts 7 down to 0, high bit
		// first. bitOffset 10 reads byte 1 at bitIndex 5.
		int bit = (chunk[q.bitOffset >> 3] >> q.bitIndex) & 1;
		++q.bitOffset;
		// After bit 0 the next byte starts at bit 7, and one byte fewer is left in the chunk.
		if (--q.bitIndex < 0) {
			q.bitIndex = 7;
			--q.currentSize;
		}
		return bit;
	}

	/**
	 * With n above 64 the earliest bits are shifted out; n 0 returns 0.
	 */
	public long readBits(int n) throws ParseException {
		long value = 0;
		for (int i = 0; i < n; i++) {
			value = (value << 1) | readBit();
		}
		return value;
	}

	/**
	 * Two's complement: 4 bits 1111 give -1, 0111 gives 7.
	 */
	public long readSignedBits(int n) throws ParseException {
		long value = readBits(n);
		// A set sign bit subtracts 2^n: 1111 is 15 - 16. For n 64 the long is already signed.
		if (n > 0 && n < 64 && (value >> (n - 1)) != 0) {
			value -= 1L << n;
		}
		return value;
	}

	public boolean readBoolean() throws ParseException {
		return readBit() != 0;
	}

	public byte[] readBytes(int n) throws ParseException {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++) {
			// Bytes need not be aligned; each takes the next 8 bits.
			b[i] = (byte) readBits(8);
		}
		return b;
	}

	/**
	 * With fewer than n bits left, the position moves to the end of the data, where the next
	 * appended chunk will start, and ParseException is thrown.
	 */
	public void skipBits(int n) throws ParseException {
		int pos = bitPosition() + n;
		int end = totalBits();
		if (pos > end) {
			moveTo(end);
			throw new ParseException(this.name + ": end of data");
		}
		moveTo(pos);
	}

	public int bitPosition() {
		Vector lengths = this.queue.chunks.chunkLengths;
		int pos = this.queue.bitOffset;
		// Bits of all earlier chunks plus the offset in the current one. With chunks of 4 and 6
		// bytes, index 1 and offset 3 give 35.
		for (int i = 0; i < this.queue.chunkIndex && i < lengths.size(); i++) {
			pos += ((Integer) lengths.elementAt(i)).intValue() * 8;
		}
		return pos;
	}

	public void seekToBit(int pos) throws ParseException {
		// pos equal to totalBits is allowed; it is the end of the data.
		if (pos < 0 || pos > totalBits()) {
			throw new ParseException(this.name + ": no bit " + pos);
		}
		moveTo(pos);
	}

	public void markPosition() {
		this.mark = bitPosition();
	}

	/**
	 * Goes back to the bit saved by markPosition, or to bit 0 if it was never called.
	 */
	public void restorePosition() {
		moveTo(this.mark);
	}

	private int totalBits() {
		Vector lengths = this.queue.chunks.chunkLengths;
		int bits = 0;
		for (int i = 0; i < lengths.size(); i++) {
			bits += ((Integer) lengths.elementAt(i)).intValue() * 8;
		}
		return bits;
	}

	/**
	 * Sets the queue's chunk, byte and bit position to pos. The end of the data is the start of a
	 * chunk past the last one, which the next append fills (truncatePending).
	 */
	private void moveTo(int pos) {
		ByteQueue q = this.queue;
		Vector lengths = q.chunks.chunkLengths;
		int i = 0;
		int len = 0;
		int rest = 0;
		for (; i < lengths.size(); i++) {
			len = ((Integer) lengths.elementAt(i)).intValue();
			// Stops at the chunk that holds pos; pos is then the offset inside it.
			if (pos < len * 8) {
				break;
			}
			pos -= len * 8;
		}
		q.truncatePending = i >= lengths.size();
		if (q.truncatePending) {
			len = 0;
		}
		for (int j = i; j < lengths.size(); j++) {
			rest += ((Integer) lengths.elementAt(j)).intValue();
		}
		q.chunkIndex = i;
		q.bitOffset = pos;
		// pos 10 in a 4 byte chunk gives bitIndex 5 and currentSize 3.
		q.bitIndex = 7 - (pos & 7);
		q.currentSize = len - (pos >> 3);
		q.currentChunkSize = len;
		// remaining counts the bytes of this chunk and of all later ones.
		q.remaining = rest;
	}

	public boolean hasBitsAvailable(int n) {
		return this.queue.hasBitsAvailable(n);
	}

	public void releaseChunkAt(int bitPos) {
		this.queue.clearAt(bitPos);
	}

	public ByteReader getByteSource() {
		return this.queue.chunks;
	}

	public void writeBytes(byte[] data, int len) {
		this.queue.append(data, len);
	}

	public void writeBytesAt(byte[] data, int len, int index) {
		this.queue.insert(index, data, len);
	}

	public void close() {
		this.queue.close();
	}
}
