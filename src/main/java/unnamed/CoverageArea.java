package unnamed;

/**
 * Contains coverage area description
 * 
 */
public class CoverageArea {

	// TYPE
	private short areaType = -1;

	/**
	 * Long.MAX_VALUE marks a bound that has not been set.
	 */
	private long longitude = Long.MAX_VALUE;

	private long latitude = Long.MAX_VALUE;

	private short level;

	private short category = 0;

	private String name;

	private String unit;

	// Region / City
	private String regionName;

	private String street;

	private String houseNumber;

	private String city;

	private String postalCode;

	private String countryCode;

	// INFO
	private String infoText;

	private String extraData;

	// Radius
	private int radius = 0;

	/**
	 * Clears the string fields
	 */
	public void clearStrings() {
		name = null;
		regionName = null;
		street = null;
		houseNumber = null;
		city = null;
		postalCode = null;
		countryCode = null;
		infoText = null;
		extraData = null;
	}

	/**
	 * Reads Coverage Area from a stream
	 * @param r
	 * @return the area, or null if it could not be parsed
	 */
	public static CoverageArea fromStream(BitReader r) {
		CoverageArea ca = new CoverageArea();
		try {
			ca.readFrom(r);
		} catch (ParseException e) {
			// A parse failure returns null instead of a half-filled area.
			ca = null;
		}
		return ca;
	}

	/**
	 * Copies every element of the array
	 * @param src
	 * @return
	 */
	public static final CoverageArea[] copyAll(CoverageArea src[]) {

		if (src == null) {
			throw new NullPointerException();
		}

		CoverageArea results[] = new CoverageArea[src.length];
		for (int i = 0; i < src.length; i++) {
			// Null entries stay null; the copies still share their strings with the originals.
			results[i] = (src[i] == null) ? null : src[i].copy();
		}
		return results;
	}

	/**
	 * Clears and removes every element of the array
	 * @param cas
	 */
	public static final void recycleAll(CoverageArea cas[]) {
		if (cas != null) {
			for (int i = 0; i < cas.length; i++) {
				if (cas[i] != null) {
					cas[i].clearStrings();
					// Clears the strings first so they are dropped even if other references keep
					// the area.
					cas[i] = null;
				}
			}
		}
	}

	/**
	 * Writes a coverage area to a stream
	 * @param w
	 */
	public void writeTo(BitWriter w) {

		/*
		 * TYPE
		 */
		w.writeBoolean((areaType != -1));
		if (areaType != -1) {
			// These constants must match readFrom, which accepts only 2 in this field and area
			// type 0.
			w.writeBits(2, 2);
			w.writeBits(4, 0);
			// Fixed-point bounds become 26-bit integers, so precision below that is lost on the
			// way out.
			w.writeBits(26, FixedTrig.toInt(longitude));
			w.writeBits(26, FixedTrig.toInt(latitude));
		}

		/*
		 * LEVEL
		 */

		w.writeBits(2, level);
		// Category and name are present only for levels 1 and 2; readFrom follows the same
		// rule. A unit split off by parseDistance is joined on again.
		if (level == 1 || level == 2) {
			w.writeBits(8, category);
			Codec.writeString(w, unit == null ? name : name + " " + unit);
		}

		/*
		 * FLAGS Region/City
		 */

		short fields = 0;

		// Empty names count as absent and are not written.
		if (regionName != null && regionName.length() > 0) {

			fields |= 0x01;
		}

		if (street != null && street.length() > 0) {
			fields |= 0x02;
		}

		w.writeBits(2, fields);

		if ((fields & 0x01) != 0) {
			Codec.writeString(w, regionName);
		}

		if ((fields & 0x02) != 0) {

			if (houseNumber != null && houseNumber.length() > 0) {
				// Street and house number travel as one "street#number" string; readFrom splits at
				// the first '#'.
				Codec
						.writeString(w, street + "#" + houseNumber);
			} else {
				Codec.writeString(w, street);
			}
		}

		Codec.writeOptional(w, city);
		Codec.writeOptional(w, postalCode);
		Codec.writeOptional(w, countryCode);

		/*
		 * Info
		 */
		Codec.writeString(w, infoText);

		/*
		 * Extra
		 */
		w.writeBoolean(extraData != null);
		if (extraData != null) {
			Codec.writeExtra(w, extraData);
		}

		/*
		 * Rest
		 */
		w.writeBoolean(radius != 0);
		if (radius != 0) {
			w.writeBits(32, radius);
		}
	}

	/**
	 * Read from a stream
	 * @param r
	 * @throws ParseException
	 */
	public void readFrom(BitReader r) throws ParseException {

		/*
		 * READ TYPE
		 */
		if (r.readBoolean()) {

			int alen = (int) r.readBits(2);

			// When this field is not 2, nothing more is read and the bounds keep their previous
			// values.
			if (alen == 2) { // Type=2

				// Read area type
				areaType = (short) r.readBits(4);
				// Only area type 0 is accepted.
				if (areaType != 0) {
					throw new ParseException("Illegal AREA Type");
				}

				// Read Lat and Long
				longitude = FixedTrig
						.toFixed((int) r.readSignedBits(26));
				latitude = FixedTrig
						.toFixed((int) r.readSignedBits(26));
			}

		} else {
			areaType = -1;
			longitude = Long.MAX_VALUE;
			latitude = Long.MAX_VALUE;
		}

		/*
		 * READ LEVEL
		 */
		level = (short) r.readBits(2);
		if (level == 1 || level == 2) {
			category = (short) r.readBits(8);
			name = Codec.readText(r);

			// Must run after name is read, because it splits the text into value and unit.
			parseDistance();

		} else {
			level = 0;
			category = 0;
			name = null;
			unit = null;
		}

		/*
		 * READ FFLAGS (Region, City)
		 */
		street = null;
		// Cleared first so details from an earlier read cannot remain when the city field is
		// absent.
		houseNumber = null;

		short flgs = (short) r.readBits(2);
		if ((flgs & 0x01) != 0) {
			regionName = Codec.readText(r);
		} else {
			regionName = null;
		}

		if ((flgs & 0x02) != 0) {
			String cn = Codec.readText(r);
			if (cn != null) {
				// house number
				int n = cn.indexOf("#");
				if (n < 0) {
					street = cn; // no house number
				} else {
					street = cn.substring(0, n);
					houseNumber = cn.substring(n + 1);
				}
			}

		} else {
			street = null;
		}

		/*
		 * Optionals
		 */
		city = Codec.readOptional(r);
		postalCode = Codec.readOptional(r);
		countryCode = Codec.readOptional(r);

		/*
		 * INFOTEXT
		 */

		infoText = Codec.readText(r);

		/*
		 * Extra
		 */
		if (r.readBoolean()) {
			extraData = Codec.readExtra(r);
		} else {
			extraData = null;
		}

		/*
		 * Rest
		 */
		if (r.readBoolean()) {
			radius = (int) r.readBits(32);
		} else {
			radius = 0;
		}
	}

	/**
	 * Parses the distance from a distance string
	 */
	private void parseDistance() {

		// parse the unit
		if (name != null && name.trim().endsWith("km")) {
			// e.g. " 12 km" is trimmed and split into "12" and unit "km".
			int x = name.trim().lastIndexOf(' ');
			// x == 0 or no space means no separate value, so the text is left whole.
			if (x > 0) {
				unit = name.trim().substring(x + 1); // unit
				name = name.trim().substring(0, x); // real value
			} else {
				unit = null;
			}
		} else {
			unit = null;
		}
	}

	/**
	 * @return the areaType
	 */
	public short getAreaType() {
		return areaType;
	}

	/**
	 * @return the city
	 */
	public String getCity() {
		return city;
	}

	/**
	 * @return the countryCode
	 */
	public String getCountryCode() {
		return countryCode;
	}

	/**
	 * @return houseNumber
	 */
	public String getHouseNumber() {
		return houseNumber;
	}

	public long getLatitude() {
		return latitude;
	}

	public long getLongitude() {
		return longitude;
	}

	public String getUnit() {
		return unit;
	}

	public short getLevel() {
		return level;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the category
	 */
	public short getCategory() {
		return category;
	}

	/**
	 * @return the street
	 */
	public String getStreet() {
		return street;
	}

	/**
	 * @return the postalCode
	 */
	public String getPostalCode() {
		return postalCode;
	}

	/**
	 * @param city
	 */
	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * @param countryCode
	 */
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	/**
	 * @param houseNumber
	 */
	public void setHouseNumber(String houseNumber) {
		this.houseNumber = houseNumber;
	}

	/**
	 * @param alevel
	 * @param acategory
	 * @param aname
	 */
	public void setLevel(short alevel, short acategory, String aname) {
		level = alevel;
		category = acategory;
		name = aname;

	}

	/**
	 * @param street
	 *            the street to set
	 */
	public void setStreet(String street) {
		this.street = street;
	}

	/**
	 * @param postalCode
	 *            the postalCode to set
	 */
	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	/**
	 * Checks if this coverage area overlaps with another
	 * @param ca
	 * @return
	 */
	public boolean overlaps(CoverageArea ca) {
		if (ca == this) {
			return true;
		} else if (ca == null) {
			return false;
		} else {  
			// We only give definitive answers for cases where the definition
			// relies solely on geolocation comparison (Areatype = 0)
			if (this.areaType == -1 || ca.areaType == -1) {   
				return false;
			} else {

				boolean result = true;
				result &= this.areaType == ca.areaType;

				// The lowest 12 bits are ignored, so bounds closer than that compare equal.
				result &= (this.longitude & 0xfffffffffffff000L) == (ca.longitude & 0xfffffffffffff000L);
				result &= (this.latitude & 0xfffffffffffff000L) == (ca.latitude & 0xfffffffffffff000L);
				return result;
			}
		}
	}

	public boolean equals(Object o) {
		if (o == this) {
			return true;
		} else if (o == null || !(o instanceof CoverageArea)) {
			return false;
		} else {
			CoverageArea ca = (CoverageArea) o;

			boolean result = true;
			result &= this.areaType == ca.areaType;
			
			if(this.areaType != -1) {

				// bounds are compared without their lowest 12 bits
				result &= (this.longitude & 0xfffffffffffff000L) == (ca.longitude & 0xfffffffffffff000L);
				result &= (this.latitude & 0xfffffffffffff000L) == (ca.latitude & 0xfffffffffffff000L);
			}

			result &= this.level == ca.level;
			result &= this.category == ca.category;
			result &= this.radius == ca.radius;
			
			// Returns early once the numeric fields differ, skipping the string comparisons.
			if (!result) return result;;

			result &= equalStrings(this.name, ca.name);
			result &= equalStrings(this.regionName, ca.regionName);
			result &= equalStrings(this.street, ca.street);
			result &= equalStrings(this.houseNumber, ca.houseNumber);
			
			if (!result) return result;;
			
			result &= equalStrings(this.city, ca.city);
			result &= equalStrings(this.postalCode, ca.postalCode);
			result &= equalStrings(this.countryCode, ca.countryCode);

			// Info
			result &= equalStrings(this.infoText, ca.infoText);
			result &= equalStrings(this.extraData, ca.extraData);

			return result;
		}

	}

	
	public int hashCode() {
		// Mixes the small fields together; with areaType -1 the product is 0.
		long x = areaType * ~areaType * -level * -~category;
		if (areaType != -1) {
			// Uses the same 12-bit masking as equals so equal areas hash equally.
			x = (x 
					^ (latitude & 0xfffffffffffff000L)) 
					^ ( ~ (longitude & 0xfffffffffffff000L));
		}
		
		x = x 
		    ^ (-radius);
		
		// Folds the high 32 bits into the low word; each null string has its own constant so null
		// and empty differ.
		return (int) ((x & 0xffffffff) ^ (x & 0xffffffff00000000L) >> 32)
				^ (name == null ? 0x12345678 : name.hashCode())
				^ (regionName == null ? 0x23456789 : regionName.hashCode())
				^ (street == null ? 0x34567890 : street.hashCode())
				^ (houseNumber == null ? 0x45678901 : houseNumber.hashCode())
				^ (city == null ? 0x56789012 : city.hashCode())
			    ^ (postalCode == null ? 0x67890123 : postalCode.hashCode())
				^ (countryCode == null ? 0x78901234 : countryCode.hashCode())
				^ (infoText == null ? 0x79012345 : infoText.hashCode())
				^ (extraData == null ? 0x70123456 : extraData.hashCode());
	}
	

	/** 
	 * Creates a shallow copy
	 * @return
	 */
	public CoverageArea copy() {
		CoverageArea ca = new CoverageArea();
		ca.areaType = this.areaType;
		
		ca.level = this.level;
		ca.category = this.category;
		
		ca.latitude = this.latitude;
	    ca.longitude = this.longitude;
		ca.radius = this.radius;
		
		// taken over
		ca.name = this.name;
		ca.regionName = this.regionName;
		ca.street = this.street;
		ca.houseNumber = this.houseNumber;
		ca.city = this.city;
		ca.postalCode = this.postalCode;
		ca.countryCode = this.countryCode;
		ca.infoText = this.infoText;
		ca.extraData = this.extraData;
		
		return ca;		
	}
	
	

	/**
	 * @param s1
	 * @param s2
	 * @return
	 */
	private static boolean equalStrings(String s1, String s2) {
		// String comparison utility
		if (s1 == null && s2 == null) {
			return true;
		} else if (s1 == null || s2 == null) {
			return false;
		} else {
			// compareTo gives the same result as equals for non-null strings.
			return s1.compareTo(s2) == 0;
		}
	}
}
