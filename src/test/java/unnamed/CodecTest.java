package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class CodecTest {

	/** A destination as the server sends it, kept in RMS through AddressSerializer (RecentPlaceStore). */
	@Test
	public void destinationSurvivesTheStoreUnchanged() throws Exception {
		BitWriter w = new BitWriter("server");
		w.writeBoolean(true);
		w.writeBits(2, 2);
		w.writeBits(4, 0);
		w.writeBits(26, -3 << 16);      // lon -1.5 degrees (2^17 per degree)
		w.writeBits(26, 105 << 16);     // lat 52.5
		w.writeBits(2, 1);              // level: named place
		w.writeBits(8, 7);              // category
		Codec.writeString(w, "Aral 2,3 km");
		w.writeBits(2, 3);
		Codec.writeString(w, "Brandenburg");
		Codec.writeString(w, "Hauptstra\u00dfe#12a");
		Codec.writeOptional(w, "Berlin");
		Codec.writeOptional(w, "10115");
		Codec.writeOptional(w, "D");
		Codec.writeString(w, "Info");
		w.writeBoolean(true);
		Codec.writeExtra(w, "030 1234");
		w.writeBoolean(true);
		w.writeBits(32, -2);
		byte[] wire = w.toByteArray();

		// The bytes are parsed as the server wrote them. The coordinate is stored as
		// FixedTrig.toFixed of the raw value.
		CoverageArea place = CoverageArea.fromStream(new BitReader(wire, "t"));
		assertEquals(FixedTrig.toFixed(-3 << 16), place.getLongitude());
		// "Aral 2,3 km" is split at the last space into name and unit.
		assertEquals("Aral 2,3", place.getName());
		assertEquals("km", place.getUnit());
		// "Hauptstraße#12a" is split at '#' into street and house number.
		assertEquals("Hauptstra\u00dfe", place.getStreet());
		assertEquals("12a", place.getHouseNumber());

		CoverageArea typed = new CoverageArea();   // as StreetAddressForm.buildAddress fills it
		typed.setLevel((short) 0, (short) -1, null);
		typed.setCountryCode("D");
		typed.setPostalCode("");
		typed.setCity("Berlin");
		typed.setStreet("Unter den Linden");
		typed.setHouseNumber("1");

		AddressSerializer serializer = new AddressSerializer();
		// One stored place must give back exactly the bytes the server sent.
		assertArrayEquals(wire, serializer.serialize(new CoverageArea[] {place}));
		// The null entry is dropped, so three entries come back as two.
		byte[] stored = serializer.serialize(new CoverageArea[] {place, null, typed});
		CoverageArea[] back = (CoverageArea[]) serializer.deserialize(stored);
		assertEquals(2, back.length);
		assertEquals(place, back[0]);
		assertEquals("Unter den Linden", back[1].getStreet());
		assertEquals("1", back[1].getHouseNumber());
		assertEquals("Berlin", back[1].getCity());
		// An empty postal code is stored as absent and comes back null.
		assertNull(back[1].getPostalCode());
		assertEquals(-1, back[1].getAreaType());

		// With the last two bytes cut, the second area cannot be read and only the first is
		// returned.
		byte[] cut = new byte[stored.length - 2];
		System.arraycopy(stored, 0, cut, 0, cut.length);
		assertEquals(1, ((CoverageArea[]) serializer.deserialize(cut)).length);
		try {
			// Anything but a CoverageArea array is refused with StoreException.
			serializer.serialize("x");
			fail();
		} catch (StoreException e) {
		}
	}

	@Test
	public void texts() throws ParseException {
		BitWriter w = new BitWriter("t");
		Codec.writeString(w, null);
		Codec.writeString(w, "");
		Codec.writeString(w, "\u00e4b");
		Codec.writeOptional(w, null);
		Codec.writeOptional(w, "");
		w.writeBits(2, 2);              // Latin-1
		w.writeBits(10, 1);
		w.writeBits(8, 0xE4);
		w.writeBits(2, 3);              // binary: skipped, not read
		w.writeBits(10, 2);
		w.writeBits(16, 0);
		Codec.writeExtra(w, "030 1234");
		w.writeBits(5, 1);              // BCD digits
		w.writeBits(3, 0);
		w.writeBits(8, 3);
		w.writeBits(12, 0x429);
		w.writeBits(8, 0);
		w.writeBits(8, 1);
		w.writeBits(4, 10);
		BitReader r = new BitReader(w.toByteArray(), "t");
		assertNull(Codec.readText(r));
		assertNull(Codec.readText(r));
		// Null and "" both come back as null, and each takes 2 bits.
		assertEquals(4, r.bitPosition());
		assertEquals("\u00e4b", Codec.readText(r));
		// "äb" takes 2+10 bits of header plus 3 UTF-8 bytes, or 36 bits, so it ends at 4+36 = 40.
		assertEquals(40, r.bitPosition());
		assertNull(Codec.readOptional(r));
		assertNull(Codec.readOptional(r));
		// Encoding 2 reads one byte per character, so 0xE4 is "ä".
		assertEquals("\u00e4", Codec.readText(r));
		r.markPosition();
		try {
			// Encoding 3 is refused by readText. After restorePosition, skipText can still pass
			// over it.
			Codec.readText(r);
			fail();
		} catch (ParseException e) {
		}
		r.restorePosition();
		Codec.skipText(r);
		assertEquals("030 1234", Codec.readExtra(r));
		// The three BCD digits 4, 2 and 9 are packed in 12 bits as 0x429.
		assertEquals("429", Codec.readExtra(r));
		try {
			// The fields written after that do not form a valid extra, so it throws.
			Codec.readExtra(r);
			fail();
		} catch (ParseException e) {
		}
	}

	/** A text past the 1023 bytes the length field holds is cut at a whole character. */
	@Test
	public void overlongTextKeepsTheFollowingFields() throws ParseException {
		StringBuffer a = new StringBuffer();
		for (int i = 0; i < 1022; i++) a.append('a');
		BitWriter w = new BitWriter("t");
		// 1022 a's, then the 2-byte ä, then 1022 more: 2046 bytes. ä would end at byte 1024, so
		// the text stops after the first 1022 a's.
		Codec.writeString(w, a + "\u00e4" + a);
		Codec.writeString(w, "next");
		BitReader r = new BitReader(w.toByteArray(), "t");
		// "next" still reads correctly, so the length written matches the bytes actually written.
		assertEquals(a.toString(), Codec.readText(r));
		assertEquals("next", Codec.readText(r));
	}

	@Test
	public void typeCodesAndDisplayNames() throws ParseException {
		String[] in = {"S12a", "A05", "SS3", "IC16383", "A0", "S", "B7x", "N16384"};
		// "A05" is read back as "A5", because the number loses its leading zero. All the others
		// come back as written.
		String[] out = {"S12a", "A5", "SS3", "IC16383", "A0", "S", "B7x", "N16384"};
		BitWriter w = new BitWriter("t");
		for (int i = 0; i < in.length; i++) {
			Codec.writeTypeCode(w, in[i]);
		}
		w.writeBits(2, 3);
		Codec.writeTypeCode(w, "A9");
		Codec.writeString(w, "Main");
		BitReader r = new BitReader(w.toByteArray(), "t");
		for (int i = 0; i < out.length; i++) {
			assertEquals(out[i], Codec.readTypeCode(r));
		}
		// The eight codes take 248 bits.
		assertEquals(22 * 4 + 4 * 4 + 12 * 4 + 8 * 12, r.bitPosition());
		r.markPosition();
		// A type code followed by a string is shown as "code/string".
		assertEquals("A9/Main", Codec.readDisplayName(r));
		int end = r.bitPosition();
		r.restorePosition();
		// Skipping must end exactly where reading ends.
		Codec.skipOptionalFields(r);
		assertEquals(end, r.bitPosition());
	}

	@Test
	public void timestampAndCoordinates() throws ParseException {
		BitWriter w = new BitWriter("t");
		// That is one day plus 3723000 ms, which is 1 h 2 min 3 s.
		Codec.writeTimestamp(w, 86400000L + 3723000L);
		Codec.writeCoordinates(w, FixedTrig.toFixed(-5), FixedTrig.toFixed(7));
		w.writeBits(1, 1);
		BitReader r = new BitReader(w.toByteArray(), "t");
		r.markPosition();
		Codec.skipTimestamp(r);
		assertEquals(32, r.bitPosition());
		r.restorePosition();
		// The timestamp is 6+9+5+6+6 = 32 bits. The last three fields are hour, minute and second.
		assertEquals(1914 & 63, r.readBits(6));
		r.skipBits(9);
		assertEquals(1, r.readBits(5));
		assertEquals(2, r.readBits(6));
		assertEquals(3, r.readBits(6));
		assertEquals(2, r.readBits(2));
		assertEquals(0, r.readBits(4));
		// Coordinates use the same 2+4 bit prefix as a destination, then two signed 26-bit values.
		assertEquals(-5, r.readSignedBits(26));
		assertEquals(7, r.readSignedBits(26));
		assertTrue(r.readBoolean());
	}
}
