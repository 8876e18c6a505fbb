/*
 * Static helpers turn places, distances, durations, coordinates and times into display strings,
 * and cut text to a pixel width for a given font. Place formatting reads fields from a
 * CoverageArea, category labels from PoiCategories and country names from CountryTable. Numeric
 * fields are padded through padNumber. formatLocalTime goes through localCalendar, which calls
 * dstOffset. dstOffset caches the daylight saving bounds in the two static fields and is
 * synchronized.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Font;

public class FormatUtil {
   /**
    * Daylight saving start and end in UTC milliseconds; Long.MIN_VALUE means not yet computed, and
    * dstOffset sets both together.
    */
   private static long dstStart = Long.MIN_VALUE;
   private static long dstEnd = Long.MIN_VALUE;

   /**
    * Builds two lines: a label line, then country code, postal code and city. At level 0 the first
    * line holds only street and house number, so it may be empty. Otherwise it holds a category
    * label (or the fixed text used when the area type is -1), then the name with an optional unit
    * in brackets, then the street. E.g. country "A", postal "1234" and city "Town" give "A-1234
    * Town" on the second line.
    */
   public static String formatPlace(CoverageArea place) {
      if (place == null) {
         return null;
      } else {
         StringBuffer buffer = new StringBuffer();
         if (place.getLevel() == 0) {
            if (place.getStreet() != null && !place.getStreet().equals("")) {
               buffer.append(place.getStreet());
               if (place.getHouseNumber() != null && !place.getHouseNumber().equals("")) {
                  buffer.append(' ').append(place.getHouseNumber());
               }
            }

            buffer.append('\n');
         } else {
            short categoryIndex = place.getCategory();
            // Area type -1 picks the fixed label and also suppresses the name below.
            boolean hasArea = place.getAreaType() != -1;
            if (!hasArea) {
               buffer.append("Umkreis um");
            } else if (categoryIndex >= 0 && categoryIndex < PoiCategories.CATEGORY_NAMES.length) {
               buffer.append(PoiCategories.CATEGORY_NAMES[categoryIndex] == null ? "Sonderziel" : PoiCategories.CATEGORY_NAMES[categoryIndex]);
            } else {
               buffer.append("Sonderziel");
            }

            if (hasArea && place.getName() != null && !place.getName().equals("")) {
               if (buffer.length() > 0) {
                  buffer.append(' ');
               }

               buffer.append(place.getName());
               if (place.getUnit() != null) {
                  buffer.append(" [");
                  buffer.append(place.getUnit());
                  buffer.append(']');
               }
            }

            if (place.getStreet() != null && !place.getStreet().equals("")) {
               if (buffer.length() > 0) {
                  buffer.append(' ');
               }

               buffer.append(place.getStreet());
               if (place.getHouseNumber() != null && !place.getHouseNumber().equals("")) {
                  buffer.append(' ').append(place.getHouseNumber());
               }
            }

            buffer.append('\n');
         }

         boolean hasCountry = false;
         if (place.getCountryCode() != null && !place.getCountryCode().equals("")) {
            buffer.append(place.getCountryCode());
            hasCountry = true;
         }

         if (place.getPostalCode() != null && !place.getPostalCode().equals("")) {
            // The dash is written only after a country code, so a lone postal code has no leading
            // dash.
            buffer.append(hasCountry ? "-" : "").append(place.getPostalCode());
         }

         if (place.getCity() != null && !place.getCity().equals("")) {
            buffer.append(' ').append(place.getCity());
         }

         return buffer.toString();
      }
   }

   /**
    * Builds a multi-line block: name with unit, category, street with house number, postal code
    * with city, then the full country name. pendingNewline records that the current line has text
    * and still needs its terminator, so empty fields add no blank lines.
    */
   public static final String formatPlaceDetailed(CoverageArea place) {
      if (place == null) {
         return null;
      } else {
         boolean pendingNewline = false;
         StringBuffer buffer = new StringBuffer();
         if (place.getLevel() == 0) {
            if (place.getStreet() != null && !place.getStreet().equals("")) {
               buffer.append(place.getStreet());
               if (place.getHouseNumber() != null && !place.getHouseNumber().equals("")) {
                  buffer.append(' ');
                  buffer.append(place.getHouseNumber());
               }

               pendingNewline = true;
            }
         } else {
            if (place.getName() != null && !place.getName().equals("")) {
               buffer.append(place.getName());
               if (place.getUnit() != null) {
                  buffer.append(" [");
                  buffer.append(place.getUnit());
                  buffer.append(']');
               }

               pendingNewline = true;
            }

            short categoryIndex = place.getCategory();
            StringBuffer category = new StringBuffer();
            if (categoryIndex >= 0 && categoryIndex < PoiCategories.CATEGORY_NAMES.length) {
               if (pendingNewline) {
                  buffer.append('\n');
                  pendingNewline = false;
               }

               category.append(PoiCategories.CATEGORY_NAMES[categoryIndex] == null ? "Sonderziel" : PoiCategories.CATEGORY_NAMES[categoryIndex]);
            } else {
               category.append("Sonderziel");
            }

            if (category.length() > 0) {
               buffer.append(category);
               buffer.append('\n');
            }

            if (place.getStreet() != null && !place.getStreet().equals("")) {
               pendingNewline = true;
               buffer.append(place.getStreet());
               if (place.getHouseNumber() != null && !place.getHouseNumber().equals("")) {
                  buffer.append(' ').append(place.getHouseNumber());
               }
            }
         }

         if (pendingNewline) {
            buffer.append('\n');
            pendingNewline = false;
         }

         if (place.getPostalCode() != null && !place.getPostalCode().equals("")) {
            buffer.append(place.getPostalCode()).append(' ');
            pendingNewline = true;
         }

         if (place.getCity() != null && !place.getCity().equals("")) {
            buffer.append(place.getCity());
            pendingNewline = true;
         }

         if (pendingNewline) {
            buffer.append('\n');
         }

         String countryCode = place.getCountryCode();

         // Linear search for the country code; a null or unknown code adds no country line, and a
         // found name gets no trailing newline.
         for(int i = 0; i < CountryTable.countryCodes.length; i++) {
            if (CountryTable.countryCodes[i].equals(countryCode)) {
               buffer.append(CountryTable.countryNames[i]);
               break;
            }
         }

         return buffer.toString();
      }
   }

   /**
    * Takes meters and picks one of three forms. Below 975 it rounds to 25 m steps up to 100 m and
    * to 50 m steps above that, e.g. 80 gives "75 m" and 130 gives "150 m". Below 9950 it shows one
    * decimal. From there on it shows whole kilometers rounded to nearest, e.g. 12600 gives "13
    * km". Negative input counts as 0.
    */
   public static final String formatDistance(int distance) {
      if (distance < 0) {
         distance = 0;
      }

      int meters = distance * 1 / 1;
      int meterLimit = 975;
      int kmLimit = 9950;
      StringBuffer buffer = new StringBuffer();
      // Limits 975 and 9950 sit where rounding would reach the next unit, so 980 m shows as "1.0
      // km", not "1000 m".
      if (meters < meterLimit) {
         int step;
         if (meters <= 100) {
            step = 25;
         } else {
            step = 50;
         }

         meters += step / 2;
         meters = meters / step * step;
         buffer.append(meters).append(" m");
      } else if (meters < kmLimit) {
         int whole = (meters + 50) / 1000;
         // The +50 rounds to the nearest tenth with the whole part; e.g. 1470 gives 1 and 5, "1.5
         // km".
         int tenths = (meters - whole * 1000 + 50) * 10 / 1000;
         buffer.append(whole).append(".").append(tenths).append(" km");
      } else {
         buffer.append((meters + 500) / 1000).append(" km");
      }

      return buffer.toString();
   }

   /**
    * Always one decimal, truncated rather than rounded, e.g. 1999 gives "1.9 km"; negative input
    * gives "0.0 km".
    */
   public static final String formatKilometers(int meters) {
      if (meters < 0) {
         meters = 0;
      }

      meters = meters * 1 / 1;
      StringBuffer buffer = new StringBuffer();
      int whole = meters / 1000;
      int tenths = (meters - meters / 1000 * 1000) / 100;
      buffer.append(whole).append(".").append(tenths).append(" km");
      return buffer.toString();
   }

   /**
    * Splits minutes into hours and minutes, e.g. 135 gives "02:15"; hours of 100 or more lose
    * their leading digits in padNumber.
    */
   public static final String formatHoursMinutes(int totalMinutes) {
      int minutes = totalMinutes % 60;
      int hours = (totalMinutes - minutes) / 60;
      StringBuffer buffer = new StringBuffer();
      buffer.append(padNumber(hours, 2)).append(":");
      buffer.append(padNumber(minutes, 2));
      return buffer.toString();
   }

   // The value is fixed point with 2^39 units per degree.
   public static final String formatCoordinate(long value, boolean isLongitude) {
      // Long.MAX_VALUE marks a missing coordinate.
      if (value == Long.MAX_VALUE) {
         return "n/a";
      } else {
         boolean negative = value < 0L;
         if (negative) {
            value = -value;
         }

         // Each field scales to its unit before dividing, then keeps the remainder within the next
         // larger unit. Tenths take tenths of seconds within the minute minus ten times the
         // seconds, leaving one digit. E.g. 1.5 degrees of latitude gives "N 01°30'00.0''".
         long seconds = value * 3600L / 549755813888L % 60L;
         long tenths = value * 36000L / 549755813888L % 600L - 10L * seconds;
         long minutes = value * 60L / 549755813888L % 60L;
         long degrees = value / 549755813888L;
         StringBuffer buffer = new StringBuffer();
         if (isLongitude) {
            buffer.append(negative ? "W " : "E ").append(padNumber(degrees, 3));
         } else {
            buffer.append(negative ? "S " : "N ").append(padNumber(degrees, 2));
         }

         buffer.append("\u00b0").append(padNumber(minutes, 2)).append("\'").append(padNumber(seconds, 2)).append(".").append(tenths).append("\'\'");
         return buffer.toString();
      }
   }

   /**
    * Writes day.month.year and a space when withDate is set, then hour:minute:second; only the
    * year is unpadded.
    */
   public static final String formatDateTime(long time, boolean withDate) {
      StringBuffer buffer = new StringBuffer();
      // Fields are read in UTC with no zone shift.
      Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
      calendar.setTime(new Date(time));
      if (withDate) {
         buffer.append(padNumber(calendar.get(Calendar.DAY_OF_MONTH), 2)).append('.');
         // Calendar months are zero based, hence the +1.
         buffer.append(padNumber(calendar.get(Calendar.MONTH) + 1, 2)).append('.');
         buffer.append(calendar.get(Calendar.YEAR)).append(' ');
      }

      buffer.append(padNumber(calendar.get(Calendar.HOUR_OF_DAY), 2)).append(':');
      buffer.append(padNumber(calendar.get(Calendar.MINUTE), 2)).append(':');
      buffer.append(padNumber(calendar.get(Calendar.SECOND), 2));
      return buffer.toString();
   }

   // Shifts the UTC time by the default zone's raw offset plus daylight saving time.
   private static Calendar localCalendar(long time) {
      // Adding the offset to the instant and reading it with a UTC calendar makes the UTC fields
      // show the local clock.
      long offset = dstOffset(new Date(time)) + TimeZone.getDefault().getRawOffset();
      Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
      calendar.setTime(new Date(time + offset));
      return calendar;
   }

   public static final String formatLocalTime(long time) {
      StringBuffer buffer = new StringBuffer();
      Calendar calendar = localCalendar(time);
      buffer.append(padNumber(calendar.get(Calendar.HOUR_OF_DAY), 2)).append(':');
      buffer.append(padNumber(calendar.get(Calendar.MINUTE), 2));
      return buffer.toString();
   }

   /**
    * Prepends width zeros, then drops leading characters until width remain. So 7 with width 2
    * gives "07", and 123 gives "23".
    */
   private static final String padNumber(long value, int width) {
      StringBuffer buffer = new StringBuffer();

      for(int i = 0; i < width; i++) {
         buffer.append('0');
      }

      buffer.append(value);

      while(buffer.length() > width) {
         buffer.deleteCharAt(0);
      }

      return buffer.toString();
   }

   // Daylight saving time runs from the last Sunday of March to the last Sunday of October.
   private static final synchronized long dstOffset(Date date) {
      // The bounds are computed once, in the year of the first date passed, and every later call
      // compares against those same instants.
      if (dstStart == Long.MIN_VALUE) {
         Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
         calendar.setTime(date);
         calendar.set(Calendar.MONTH, Calendar.MARCH);
         calendar.set(Calendar.DAY_OF_MONTH, 31);
         calendar.set(Calendar.HOUR_OF_DAY, 1);
         calendar.set(Calendar.MINUTE, 0);
         calendar.set(Calendar.SECOND, 0);
         calendar.set(Calendar.MILLISECOND, 0);
         // Sunday is 1 in DAY_OF_WEEK, so 32 minus the weekday of the 31st steps back to the last
         // Sunday; a Wednesday 31st (4) gives the 28th.
         calendar.set(Calendar.DAY_OF_MONTH, 32 - calendar.get(Calendar.DAY_OF_WEEK));
         dstStart = calendar.getTime().getTime();
         calendar.set(Calendar.MONTH, Calendar.OCTOBER);
         calendar.set(Calendar.DAY_OF_MONTH, 31);
         // Only the hour changes from the March setting; minutes, seconds and milliseconds stay
         // zero.
         calendar.set(Calendar.HOUR_OF_DAY, 2);
         calendar.set(Calendar.DAY_OF_MONTH, 32 - calendar.get(Calendar.DAY_OF_WEEK));
         dstEnd = calendar.getTime().getTime();
      }

      long time = date.getTime();
      // One hour in milliseconds inside [dstStart, dstEnd), otherwise zero.
      return dstStart <= time && dstEnd > time ? 3600000L : 0L;
   }

   /**
    * Caps text at 63 characters and returns strings shorter than 4 unchanged. Otherwise, if the
    * text is wider than maxWidth, it drops one character at a time until the prefix plus "..."
    * fits, ending at just "..." if nothing fits. A null text returns null before font is used.
    */
   public static final synchronized String truncateToWidth(String text, int maxWidth, Font font) {
      if (text == null) {
         return null;
      } else {
         String result;
         result = text.length() > 63 ? text.substring(0, 63) : text;
         if (result.length() >= 4) {
            if (font.stringWidth(result) > maxWidth) {
               int length;
               for(length = result.length(); length > 0 && font.stringWidth(new StringBuffer().append(result.substring(0, length)).append("...").toString()) > maxWidth; length--) {
                  ;
               }

               result = new StringBuffer().append(result.substring(0, length)).append("...").toString();
            }

            return result;
         } else {
            return result;
         }
      }
   }
}
