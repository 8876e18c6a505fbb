/*
 * Collects byte arrays as numbered chunks and joins them into one array on demand. Each chunk is
 * stored as a private copy, with its length in a parallel vector. toBytes can trim the tail by
 * what a ByteQueue still holds.
 */
package unnamed;

import java.util.Vector;

public class ByteReader
{
	public Vector chunks = new Vector(2, 2);
	public Vector chunkLengths = new Vector(2, 2);

	public ByteReader()
	{
	}

	public ByteReader(byte[] bytes)
	{
		this.append(bytes, bytes.length);
	}

	public ByteReader(byte[] bytes, int len)
	{
		this.append(bytes, len);
	}

	public void append(byte[] bytes, int len)
	{
		if (len > bytes.length)
			throw new ArrayIndexOutOfBoundsException("AdpChain: chunk too short");

		byte[] b = new byte[len];
		System.arraycopy(bytes, 0, b, 0, len);

		this.chunks.addElement(b);
		this.chunkLengths.addElement(new Integer(len));
	}

	public void setChunk(int chunk, byte[] bytes, int len)
	{
		if (len > bytes.length)
			throw new ArrayIndexOutOfBoundsException("AdpChain: chunk too short");

		// Writing past the end grows both vectors with null slots, and toBytes returns null until
		// every gap is filled.
		this.chunks.ensureCapacity(chunk + 1);
		this.chunkLengths.ensureCapacity(chunk + 1);

		if (this.chunks.size() < chunk + 1) {
			this.chunks.setSize(chunk + 1);
			this.chunkLengths.setSize(chunk + 1);
		}

		byte[] b = new byte[len];
		System.arraycopy(bytes, 0, b, 0, len);

		this.chunks.setElementAt(b, chunk);
		this.chunkLengths.setElementAt(new Integer(len), chunk);
	}

	public byte[] toBytes(ByteQueue queue)
	{
		byte[] ret = null;
		int length = 0;

		for (int i = 0; i < this.chunks.size(); i++) {
			byte[] tmp = (byte[])this.chunks.elementAt(i);

			if (tmp == null)
				return null;

			length += tmp.length;
		}

		// Bytes the queue still has available are cut from the end, and one byte is added back
		// when bitIndex is not 7. For chunks of 10 and 6 bytes, with 4 available and bitIndex 3,
		// length is 13: the first chunk is copied whole and only 3 bytes of the second.
		if (queue != null) {
			length -= queue.getAvailable();

			if (queue.bitIndex != 7)
				++length;
		}

		// No chunks, or a trimmed length of zero or less, gives null rather than an empty array.
		if (length > 0) {
			ret = new byte[length];
			int pos = 0;

			for (int i = 0; i < this.chunks.size(); i++) {
				byte[] tmp = (byte[])this.chunks.elementAt(i);

				if (pos + tmp.length > length) {
					System.arraycopy(tmp, 0, ret, pos, length - pos);
					pos += length - pos;
				} else {
					System.arraycopy(tmp, 0, ret, pos, tmp.length);
					pos += tmp.length;
				}
			}
		}

		return ret;
	}

	public void clear()
	{
		if (this.chunks != null) {
			this.chunks.removeAllElements();
			this.chunks = null;
		}

		if (this.chunkLengths != null) {
			this.chunkLengths.removeAllElements();
			this.chunkLengths = null;
		}
	}
}
