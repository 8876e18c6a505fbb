/*
 * Serializes and parses fields of a bit-packed format through BitWriter and BitReader: text with a
 * 2-bit class and a 10-bit byte length, optional text behind a 1-bit flag, compact type codes with
 * a text fallback, addresses as Latin-1 or BCD digits, a 32-bit time of day, and 58-bit
 * coordinates. Each write method has a read or skip counterpart. That counterpart must consume
 * exactly the same bit layout in the same order, because the stream has no field boundaries and a
 * reader that drifts by one bit misreads every later field. The class holds no state, and two
 * helpers turn decoded integers into durations and distances through FixedPointMath.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public class Codec {

  private Codec() {
      // nothing - static class
  }

  // Encoding of variable length text
  public static void writeString(BitWriter bw, final String text) {
      // If string is empty or null we encode class field only (no text)
      if ( text==null || text.length() ==0 ) {
          // Class 0 carries no length and no bytes, so readText returns null for both null and
          // empty input, and an empty string does not come back as empty.
          bw.writeBits(2, 0);
          return;
      }

      int encoding_utf8_ok = 0;
      byte[] buffer = null;

      try {
          buffer = text.getBytes("UTF-8");
          encoding_utf8_ok = 1;
      } catch (UnsupportedEncodingException e) {
      }
      // When UTF-8 is unavailable the text is dropped and class 0 is written, so the reader sees
      // null rather than an error.
      if (encoding_utf8_ok!=0) {
          bw.writeBits(2, 1);
          // The 10-bit field counts UTF-8 bytes, from 0 to 1023, not chars. "äb" has 2 chars but
          // writes 3 bytes. A longer text is cut to the whole characters within 1023 bytes.
          int size = buffer.length;
          if (size > 1023) {
              size = 1023;
              while ((buffer[size] & 0xC0) == 0x80) size--;
          }
          bw.writeBits(10, size);
          // Each byte goes out as 8 bits, and the reader takes them back with readBytes(size), so
          // the count in the 10-bit field must match the number of bytes sent.
          for (int i = 0; i < size; i++) bw.writeBits(8, buffer[i]);
      } else {
          bw.writeBits(2, 0);
      }
  }

  public static String readText(BitReader br) throws ParseException {
      String text = null;
      // The 2-bit class picks the layout: 0 is null with nothing following, 1 and 2 carry a 10-bit
      // byte count and then that many bytes, and 3 is rejected.
      int encoding = (int) br.readBits(2);
      switch (encoding) {

          case 0:     // flag for empty or null
              break;
          case 1:
              int size;
              byte[] buffer = null;
              size = (int) br.readBits(10);
              buffer = br.readBytes(size);
              try {
                  text = new String(buffer, 0, buffer.length, "UTF-8");
              } catch (UnsupportedEncodingException e) {
                  throw new ParseException("ADP text UTF8 not available?");
              }
              break;
          // writeString never writes class 2, but it is still read, with the bytes decoded as
          // ISO-8859-1.
          case 2:
              size = (int) br.readBits(10);
              buffer = br.readBytes(size);
              try {
                  text = new String(buffer, 0, buffer.length, "ISO-8859-1");
              } catch (UnsupportedEncodingException e) {
                  throw new ParseException("ADP text ISO-8859-1 not available?");
              }
              break;
          case 3:
              // Class 3 is refused here, but skipText still steps over it by its length, so a
              // caller that only skips can pass over such a field.
              throw new ParseException("ADP text==binary");
      }
      return text;
  }

  /**
   * Consumes the same bits readText would, without decoding them. Every class except 0 is a 10-bit
   * length followed by that many bytes, so a 5-byte text moves the reader 2 + 10 + 40 = 52 bits.
   */
  public static void skipText(BitReader br) throws ParseException {
      int encoding = (int) br.readBits(2);
      switch (encoding) {

          case 0:     // flag for empty or null
              break;
          case 1:
          case 2:
          case 3:
              int size = (int) br.readBits(10);
              br.skipBits(size * 8);
              break;
      }
  }

  // Encoding of variable length text with null as indicator flag
  public static void writeOptional(BitWriter bw, final String text) {
      // An empty string still sets the flag and then writes class 0, so readOptional returns null
      // for both null and empty input.
      boolean flag = text != null;
      bw.writeBoolean(flag);
      if (flag) writeString(bw, text);
  }

  public static String readOptional(BitReader br) throws ParseException {
      String text = null;
      boolean flag = br.readBoolean();
      if (flag) text = readText(br);
      return text;
  }

  // Encoding of ISO Type Code
  public static void writeTypeCode(BitWriter bw, String type) {
      // encoded as type:4 / count:14 / mod:4
      // decide on type
      int type_code = -1;
      // start ends up at the index where the digits begin: 1 after a one-letter prefix, and 2
      // after IP, IC, SS or SP.
      int start = -1;
      int suffix = -1;
      int count = -1;
      try {

          switch (type.charAt(0)) {
              case 'R':
                  type_code = 9;
                  start = 1;
                  break;
              case 'U':
                  type_code = 5;
                  start = 1;
                  break;
              case 'E':
                  type_code = 6;
                  start = 1;
                  break;
              case 'I':
                  // After I, only P or C gives a code; any other second letter leaves type_code at
                  // -1, and the whole string is written as text.
                  char c = type.charAt(1);
                  start = 2;
                  if (c == 'P') type_code = 13;
                  else
                  if (c == 'C') type_code = 14;
                  break;
              case 'N':
                  type_code = 8;
                  start = 1;
                  break;
              case 'L':
                  type_code = 2;
                  start = 1;
                  break;
              case 'B':
                  type_code = 1;
                  start = 1;
                  break;
              case 'A':
                  type_code = 0;
                  start = 1;
                  break;
              case 'K':
                  type_code = 4;
                  start = 1;
                  break;
              case 'S':
                  c = type.charAt(1);
                  // After S, a digit selects the one-letter form (code 3, digits from index 1),
                  // while S or P select the two-letter forms. Any other character leaves type_code
                  // at -1.
                  if (Character.isDigit(c)) {
                      type_code = 3;
                      start = 1;
                  } else if (c == 'S') {
                      type_code = 11;
                      start = 2;
                  } else if (c == 'P') {
                      type_code = 12;
                      start = 2;
                  }
                  break;
              case 'M':
                  type_code = 7;
                  start = 1;
                  break;
              case 'D':
                  type_code = 10;
                  start = 1;
                  break;
          }
          if (type_code >= 0) {
              // extract digits
              int i = start;
              while ((i < type.length()) && (Character.isDigit(type.charAt(i)))) i++;
              if (i > start) {
                  count = Integer.parseInt(type.substring(start, i));
                  // The count must be positive and fit the 14-bit field, so 0 or anything over
                  // 16383 falls back to text. Leading zeros are lost, so S012 is read back as S12.
                  if ((count > 0) && (count <= 16383)) {
                      start = i;
                      // end of string or qualifier character
                      if (start == type.length()) {
                          suffix = 0;
                      } else if (start == type.length() - 1) {
                          // Exactly one trailing qualifier letter is allowed, mapped to suffix 1
                          // to 4. Two or more trailing characters, or any other letter, send the
                          // string to the text fallback.
                          switch (type.charAt(start)) {
                              case 'a':
                                  suffix = 1;
                                  break;
                              case 'b':
                                  suffix = 2;
                                  break;
                              case 'n':
                                  suffix = 3;
                                  break;
                              case 'r':
                                  suffix = 4;
                                  break;
                              default:
                                  type_code = -1;
                          }
                      } else {
                          type_code = -1;
                      }
                  } else {
                      type_code = -1;
                  }
              } else {
                  type_code = -1;
              }
          }
      } catch (IndexOutOfBoundsException e) {
          // string ends prematurely -> invalid string format
          type_code = -1;
      }
      // Worked example: S12a gives type_code 3, count 12 and suffix 1, written as 4 + 14 + 4 = 22
      // bits, and readTypeCode rebuilds S, 12 and a. An invalid string such as X7 writes code 15
      // and then the text.
      if (type_code >= 0) {
          bw.writeBits(4, type_code);
          bw.writeBits(14, count);
          bw.writeBits(4, suffix);
      } else {
          // write marker for binary and write string
          bw.writeBits(4, 15);
          writeString(bw, type);
      }
  }

  public static String readTypeCode(BitReader br) throws ParseException {
      String type = null;
      int type_code = (int) br.readBits(4);
      // decode to string
      // code 15: type is encoded as text
      char c0=' ';
      char c1=' ';
      switch( type_code ) {
          case 9: c0 = 'R'; break;
          case 5: c0 = 'U'; break;
          case 6: c0 = 'E'; break;
          case 13:c0 = 'I'; c1 = 'P'; break;
          case 14:c0 = 'I'; c1 = 'C'; break;
          case 8: c0 = 'N'; break;
          case 2: c0 = 'L'; break;
          case 1: c0 = 'B'; break;
          case 0: c0 = 'A'; break;
          case 4: c0 = 'K'; break;
          case 11:c0 = 'S'; c1 = 'S'; break;
          case 12:c0 = 'S'; c1 = 'P'; break;
          case 3: c0 = 'S'; break;
          case 7: c0 = 'M'; break;
          case 10:c0 = 'D'; break;
          case 15:break;
      }
      // Codes 0 to 14 set c0 and are followed by the 14-bit count and the 4-bit suffix. Code 15
      // leaves c0 blank, so the type is read as text instead.
      if( c0 != ' ' ) {
          int count = (int) br.readBits(14);
          int suffix = (short) br.readBits(4);
          StringBuffer buffer = new StringBuffer(20);
          buffer.append(c0);
          if(c1 != ' ') buffer.append(c1);
          buffer.append(count);
          // Suffix values above 4 add no letter.
          switch( suffix ) {
              case 0: break;
              case 1: buffer.append('a'); break;
              case 2: buffer.append('b'); break;
              case 3: buffer.append('n'); break;
              case 4: buffer.append('r'); break;
          }
          type = buffer.toString();
      } else {
          type = readText(br);
      }
      return type;
  }

  // Encoding of Optional Fields
  public static void skipOptionalFields(BitReader br) throws ParseException {
      int fieldFlags = (int) br.readBits(2);
      // fields present
      if ((fieldFlags & 1) != 0) {
          // Mirrors writeTypeCode: code 15 is followed by a text field, and any other code by the
          // fixed 14 + 4 bits.
          if( (int) br.readBits(4) == 15 ) {
              skipText(br);
          } else {
              // count:14 / mod:4
              br.skipBits(18);
          }
      }
      // fields present
      if ((fieldFlags & 2) != 0) {
          skipText(br);
      }
  }
  public static String readDisplayName(BitReader br) throws ParseException {
      // Name: type code and/or text, separated by '/'
      StringBuffer name = new StringBuffer(80);
      String s;
      // Bit 1 of the flags marks a type code and bit 2 a text, read in that order. With both set,
      // type S12a and text Main give S12a/Main. With neither set, or with only a null text, the
      // result is an empty string.
      int fieldFlags = (int) br.readBits(2);
      // fields present
      if( (fieldFlags & 1) != 0 ) {
          s = readTypeCode(br);
          name.append(s);
      }
      // fields present
      if( (fieldFlags & 2) != 0 ) {
          s = readText(br);
          if( s != null ) {
              if(name.length() > 0) name.append('/');
              name.append(s);
          }
      }
      return name.toString();
  }

  // Encoding of CID_TelephoneNumber, CID_PostalAddress
  public static void writeExtra(BitWriter bw, String addr) {
      // The first 5 and 2 bits are fixed header values that readExtra reads and discards. The set
      // bit makes readExtra take its Latin-1 branch instead of BCD digits.
      bw.writeBits(5, 1);
      bw.writeBits(2, 0);
      bw.writeBits(1, 1);   // address is extended character set
      byte[] buffer = null;
      int encoding_latin1_ok = 0;
      try {
          buffer = addr.getBytes("ISO-8859-1");
          encoding_latin1_ok = 1;
      }
      catch(UnsupportedEncodingException e) {
      }
      if(encoding_latin1_ok!=0) {
          bw.writeBits(8, buffer.length);
      } else {
          // Without Latin-1 a zero length and no bytes are written, and readExtra returns that
          // as null.
          bw.writeBits(8, 0);
          return;
      }
      bw.writeBytes(buffer);
  }
  public static String readExtra(BitReader br) throws ParseException {
      String addr = null;
      // These 7 header bits are read only to advance the reader and are not checked.
      int dummy = (int) br.readBits(5);
      dummy = (int) br.readBits(2);
      boolean binary = br.readBoolean();
      short len = (short) br.readBits(8);
      // not BCD - but extended character set
      if( binary && len != 0 ) {
          byte[] data = br.readBytes(len);
          try {
              addr = new String(data, 0, data.length, "ISO-8859-1");
          }
          catch(UnsupportedEncodingException e) {
              throw new ParseException("Address ISO-8859-1 not available?");
          }
      }
      // BCD digits
      else {
          if( len == 0 ) return null;
          StringBuffer  strAddr = new StringBuffer(len);
          for( int i=0; i<len; i++ ) {
              short addr_digit = (short) br.readBits(4);
              if( addr_digit > 9 ) throw new ParseException("Address has illegal BCD digit");
              strAddr.append((int)addr_digit);
          }
          addr = strAddr.toString();
      }
      return addr;
  }

  // Encoding of Timestamps
  public static void writeTimestamp(BitWriter bw, long time) {
      // ms holds the seconds within a day of the millisecond value: time 3723000 gives 3723, and
      // then hours 1, minutes 2 and seconds 3.
      int ms = (int)(time/1000 % 86400);
      // The date fields are constants, so only the time of day depends on time. The six fields
      // total 32 bits, which is exactly what skipTimestamp steps over.
      bw.writeBits(6,1914); // fixed date: year
      bw.writeBits(4,7);    // month
      bw.writeBits(5,5);    // day
      bw.writeBits(5,ms/3600); // Hours
      bw.writeBits(6,(ms/60)%60); // Minutes
      bw.writeBits(6,ms%60); // Seconds
  }

  public static void skipTimestamp(BitReader br) throws ParseException {
      br.skipBits(32);
  }

  // Encoding of Map Coordinates
  public static void writeCoordinates(BitWriter bw, long lon, long lat) {
      // Writes 2 + 4 header bits, then two 26-bit values, longitude first: 58 bits in all.
      bw.writeBits(2, 2);
      bw.writeBits(4, 0);
      // Each value passes through FixedTrig.toInt and is written as 26 bits, longitude before
      // latitude, so a reader must take them in the same order.
      bw.writeBits(26, FixedTrig.toInt(lon));
      bw.writeBits(26, FixedTrig.toInt(lat));
  }

  /**
   * Subtracts a fixed offset from the compound1Percent result, scales by 100 and keeps the integer
   * part. decodeDistance does the same with 40.
   */
  public static int decodeDuration(int decoded) {
      return FixedPointMath.toIntegerPart(FixedPointMath.multiplyByInt(
          FixedPointMath.compound1Percent( decoded ) - 549755813888L, 100 ));
  }

  public static int decodeDistance(int decoded) {
      return FixedPointMath.toIntegerPart(FixedPointMath.multiplyByInt(
             FixedPointMath.compound1_25Percent( decoded ) - 549755813888L, 40 ));
  }

}
