package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class BitStreamTest {

	@Test
	public void writesMostSignificantBitFirstMaskedToWidthAndZeroPadded() {
		// 1914 is 11101111010 in binary, and its low six bits 111010 are written.
		BitWriter w = new BitWriter("t");
		w.writeBits(6, 1914);   // 111010
		w.writeBits(4, -1);     // 1111
		w.writeBits(8, -1);     // 11111111
		w.writeBits(0, 5);      // nothing
		w.writeBoolean(true);   // 1
		// The 19 bits are 11101011 11111111 111. The last byte is padded with zeros to 11100000.
		assertArrayEquals(new byte[] {(byte) 0xEB, (byte) 0xFF, (byte) 0xE0}, w.toByteArray());
	}

	@Test
	public void widthsAtTheirEdges() throws ParseException {
		// The widths written add up to 1+31+32+32+32+26 = 154 bits.
		BitWriter w = new BitWriter("t");
		w.writeBits(1, 1);
		w.writeBits(31, -1);
		w.writeBits(32, 0x80000001);
		w.writeBits(32, -1);
		// Only the low 32 bits of 0x1FFFFFFFE are written, so 0xFFFFFFFE is read back.
		w.writeLongBits(32, 0x1FFFFFFFEL);
		w.writeBits(26, -5);
		BitReader r = new BitReader(w.toByteArray(), "t");
		// A zero-width read returns 0 and does not move the position.
		assertEquals(0, r.readBits(0));
		assertEquals(0, r.readSignedBits(0));
		assertEquals(0, r.bitPosition());
		// A single set bit read as signed is -1.
		assertEquals(-1, r.readSignedBits(1));
		assertEquals(0x7FFFFFFFL, r.readBits(31));
		assertEquals(0x80000001L, r.readBits(32));
		assertEquals(-1, r.readSignedBits(32));
		assertEquals(0xFFFFFFFEL, r.readBits(32));
		assertEquals(-5, r.readSignedBits(26));
		assertEquals(154, r.bitPosition());
	}

	@Test
	public void endOfData() throws ParseException {
		BitReader r = new BitReader(new byte[] {(byte) 0xA5, 0x0F}, "t");
		assertTrue(r.hasBitsAvailable(16));
		assertFalse(r.hasBitsAvailable(17));
		// 0xA5 is 10100101, and its top three bits 101 are 5.
		assertEquals(5, r.readBits(3));
		assertTrue(r.hasBitsAvailable(13));
		assertFalse(r.hasBitsAvailable(14));
		try {
			r.skipBits(14);
			fail();
		} catch (ParseException e) {
			// A skip past the end still throws, but the position is left at the end, 16.
			assertEquals(16, r.bitPosition());
		}
		try {
			r.readBoolean();
			fail();
		} catch (ParseException e) {
		}
		try {
			r.seekToBit(17);
			fail();
		} catch (ParseException e) {
		}
		// After the failed calls, seeking within the data works again.
		r.seekToBit(8);
		assertEquals(0x0F, r.readBits(8));
	}

	/** The start of a route message as Corridor reads it: header, label, data blocks, one page. */
	static byte[] routeStart() {
		BitWriter w = new BitWriter("t");
		w.writeBoolean(false);          // no header extension
		w.writeBits(32, 0x12345678);    // route id
		w.writeBits(10, 100);
		w.writeBits(10, 200);
		w.writeBoolean(false);
		Codec.writeString(w, "Ziel");
		w.writeBits(3, 0);
		w.writeBoolean(false);
		w.writeBits(3, 1);
		w.writeBoolean(false);
		w.writeBits(2, 0);
		w.writeBoolean(false);
		w.writeBits(8, 1);              // page count
		return w.toByteArray();
	}

	@Test
	public void corridorHeaderArrivingInPieces() throws Exception {
		byte[] data = routeStart();
		// The header arrives over a ByteQueue one byte at a time. The rest is appended later with
		// writeBytes.
		BitReader r = new BitReader(new ByteQueue(new ByteReader(data, 1)), "t");
		Corridor c = new Corridor(r, 0);
		// With only the first byte at hand, process returns 1. Once the whole header is there, it
		// returns 5.
		assertEquals(1, c.process());
		byte[] rest = new byte[data.length - 1];
		System.arraycopy(data, 1, rest, 0, rest.length);
		r.writeBytes(rest, rest.length);
		assertEquals(5, c.process());
		assertEquals(0x12345678L, c.getRouteId());
		assertEquals("Ziel", c.getLabel());
		assertEquals(1, c.getPageCount());
	}

	@Test
	public void corridorIndexAtThePageCountIsIgnored() throws Exception {
		Corridor c = new Corridor(new BitReader(routeStart(), "t"), 0);
		assertEquals(5, c.process());
		// Index 1 equals the page count of 1, so nothing is found for it.
		c.setIndex(1);
		c.setLoaded();
		assertNull(c.getCurrentPage());
		assertNull(c.findPageEntry(0));
	}

	/** Corridor: skip to the end, append the next page, parse it from there and jump back. */
	@Test
	public void positionsAcrossAppendedAndClearedChunks() throws ParseException {
		BitReader r = new BitReader(new ByteQueue(new ByteReader(new byte[] {1, 2, 3, 4, 5}, 3)), "t");
		r.skipBits(4);
		r.markPosition();
		// From bit 4, bytes 0x01 0x02 give 0001 0000, which is 0x10.
		assertEquals(0x10, r.readBits(8));
		r.restorePosition();
		assertEquals(4, r.bitPosition());
		// Skipping stops with the exception at the end of what is at hand. Bit 24 is where the
		// appended bytes begin.
		try {
			while (true) r.skipBits(7);
		} catch (ParseException e) {
		}
		// Only the first 2 of the 3 bytes are appended.
		r.writeBytes(new byte[] {(byte) 0xC3, 0x3C, 0}, 2);
		assertEquals(24, r.bitPosition());
		assertTrue(r.hasBitsAvailable(16));
		assertFalse(r.hasBitsAvailable(17));
		assertEquals(0xC33C, r.readBits(16));
		r.seekToBit(20);
		// Bits 20 to 27 are the low nibble of 0x03 and the high nibble of 0xC3, giving 0x3C.
		assertEquals(0x3C, r.readBits(8));
		// Positions stay absolute after a chunk is released: bit 32 is still the second appended
		// byte.
		r.releaseChunkAt(0);
		r.seekToBit(32);
		assertEquals(0x3C, r.readBits(8));
		// The released chunk's bits can no longer be read.
		r.seekToBit(0);
		try {
			r.readBits(1);
			fail();
		} catch (ParseException e) {
		}
	}
}
