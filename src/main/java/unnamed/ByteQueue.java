/*
 * Tracks a read position over the byte chunks held by a ByteReader. chunkIndex selects the chunk,
 * while bitOffset and bitIndex mark the place inside it, with bitIndex counting down from 7.
 * remaining counts bytes from the current chunk onward, so getAvailable swaps the current chunk's
 * starting size for currentSize. nextChunk advances; append and insert grow the counts; close
 * clears the reader once and releases it.
 */
package unnamed;

public class ByteQueue {
	public ByteReader chunks;
	public int chunkIndex;
	public int bitOffset;
	public int bitIndex;
	public int currentSize;
	public boolean truncatePending;
	public int size;
	
	int remaining;
	int currentChunkSize;
	private boolean closed;

	public ByteQueue(ByteReader reader) {
		this.chunks = reader;
		this.chunkIndex = 0;
		this.bitOffset = 0;
		this.bitIndex = 7;
		this.truncatePending = false;
		this.currentSize = 0;
		this.size = 0;

		byte[] chunk;
		for(int i = 0; i < reader.chunks.size(); ++i) {
			chunk = (byte[]) reader.chunks.elementAt(i);
			if(this.currentSize == 0) {
				this.currentSize = chunk.length;
			}
			this.size += chunk.length;
		}

		this.remaining = this.size;
		this.currentChunkSize = this.currentSize;
		this.closed = false;
	}

	/**
	 * Example: chunks of 40 and 60 bytes start at 100 - 40 + 40 = 100; after nextChunk remaining
	 * is 60, giving 60.
	 */
	public int getAvailable() {
		return this.remaining - this.currentChunkSize + this.currentSize;
	}

	public byte[] getCurrentChunk() {
		return this.chunkIndex >= this.chunks.chunks.size() ? null : (byte[]) this.chunks.chunks.elementAt(this.chunkIndex);
	}

	public void nextChunk() {
		++this.chunkIndex;
		this.bitIndex = 7;
		this.bitOffset = 0;
		this.currentSize = 0;
		if(this.chunkIndex < this.chunks.chunks.size()) {
			this.currentSize = ((Integer) this.chunks.chunkLengths.elementAt(this.chunkIndex)).intValue();
		}
		this.remaining -= this.currentChunkSize;
		this.currentChunkSize = this.currentSize;
	}

	public void append(byte[] data, int len) {
		this.chunks.append(data, len);
		this.remaining += len;
		this.size += len;
		// A pending truncation moves the position onto the chunk just appended.
		if(this.truncatePending) {
			this.truncatePending = false;
			this.chunkIndex = this.chunks.chunks.size() - 1;
			this.currentChunkSize = len;
			this.currentSize = len;
		}
	}

	public void insert(int ptr, byte[] data, int len) {
		this.chunks.setChunk(ptr, data, len);
		this.remaining += len;
		this.size += len;
	}

	/**
	 * ptr is a bit position. With chunk lengths 4 and 4, chunk 0 covers bits 0 to 31, so ptr 40
	 * nulls chunk 1; the counts are left unchanged.
	 */
	public void clearAt(int ptr) {
		int offset = 0;
		int i = 0;

		while(true) {
			while(i < this.chunks.chunks.size()) {
				int cnt = ((Integer) this.chunks.chunkLengths.elementAt(i)).intValue();
				int cntBits = cnt * 8;
				if(ptr >= offset && ptr < offset + cntBits) {
					this.chunks.chunks.setElementAt(null, i);
					break;
				}

				offset += cntBits;
				++i;
			}

			return;
		}
	}

	public void close() {
		if(this.chunks != null) {
			if(!this.closed) {
				this.chunks.clear();
			}

			this.chunks = null;
		}

	}

	public boolean hasBitsAvailable(int nbits) {
		int cnt = this.getAvailable();
		// Counts the available bytes minus the bits already used in the current byte against nbits.
		return cnt * 8 - 7 + this.bitIndex >= nbits;
	}
}
