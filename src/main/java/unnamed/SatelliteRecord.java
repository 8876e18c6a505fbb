package unnamed;

public class SatelliteRecord {
   private static String SEPARATOR = "*****************************************";
   
   private short pageIndex;
   /**
    * Presence bits of the optional fields; bits 0xE000 are managed by setFlagMask.
    */
   private short flags;
   /**
    * -1 when the stored value is 0xFFFFF.
    */
   private int nextRecordIndex; // 20 bits
   private int timeOffset; // 32
   /**
    * Stored negated until decoded.
    */
   private int offsetA; // 10
   /**
    * Stored negated until decoded on first access.
    */
   private int distanceToTurn; // 10
   private int optionalFieldsPosition;
   private short secondaryNameIndex; // 10
   private short tertiaryNameIndex; // 10
   private short layerCount; // 3
   /**
    * Mode bitmask, see the "hasFlag" methods.
    */
   private int modeBits; // up to 32 bits (variable length)
   private int sampleCount; // 8 bits
   /**
    * Stored negated until decoded on first access.
    */
   private int timeToDestination; // 10
   /**
    * Stored negated until decoded on first access.
    */
   private int distanceToDestination; // 10
   private short offsetF; // 10
   private short speed;
   private short layerIndex; // 3
   private int startPoint; // 16
   private int endPoint; // 16
   private short primaryNameIndex; // 10
   private short altNameIndex; // 10
   private short refCode; // 8 bits
   private int featureIndex; // 20
   /**
    * The angle mode [0-15].
    */
   private byte mode; // 4
   private byte bitmask; // 8
   private byte baseDirection; // 3
   private byte subMode; // 3
   /**
    * Angles in degrees; [0] is always read, [1..7] only where the matching bitmask bit is set.
    */
   private short[] angles;
   /**
    * Not read from the stream.
    */
   private int searchId;
   /**
    * Cached result of computeLength, -1 until computed.
    */
   private int length;

   /** 
    * Reads a satellite record from the bit stream.
    * @param pageIndex the index of the page holding the record
    * @param bitStream the bit stream to read the record from
    * @throws ParseException
    */
   public SatelliteRecord(int recordIndex, short pageIndex, BitReader bitStream)
   throws ParseException {

      this.pageIndex = pageIndex;
      this.flags = 0;
      this.length = -1;

      // Reads a 20-bit value, so 0xFFFFF (all ones) is the largest it can hold; it is kept as -1
      // instead.
      this.nextRecordIndex = (int)bitStream.readBits(20);
      
      if ( this.nextRecordIndex == 0xFFFFF )
         this.nextRecordIndex = -1;
      
      // The 32-bit offset is present only when this bit is set; otherwise timeOffset stays 0.
      if ( bitStream.readBoolean() )
         this.timeOffset = (int)bitStream.readBits(32);
      
      // The stream order is fixed: flag block, angle table, then the remaining fields. Reordering
      // these reads shifts every later field.
      readFlagBlock(bitStream);
      
      readAngleTable(bitStream);

      if ( bitStream.readBoolean() ) {
         this.flags |= 2;
         // Stored negated so a decoded value can be told apart from a raw one; the raw 10-bit
         // value is 0..1023, so the stored value is 0..-1023.
         this.offsetA = -(int)bitStream.readBits(10);
      }
      
      // Negated like offsetA. getDistanceToTurn decodes it once, when the value is below zero, and
      // caches the result. A raw 0 stays 0 and is never decoded.
      this.distanceToTurn = -(int)bitStream.readBits(10);
      // The position is taken before skipBlock, so optionalFieldsPosition records where the skipped
      // block starts in the stream.
      this.optionalFieldsPosition = bitStream.bitPosition();
      Codec.skipOptionalFields( bitStream );
      
      if ( bitStream.readBoolean() ) {
         this.flags |= 4;
         this.secondaryNameIndex = (short)bitStream.readBits(10);
      }

      if ( bitStream.readBoolean() ) {
         this.flags |= 8;
         this.tertiaryNameIndex = (short)bitStream.readBits(10);
      }

      // The three bits hold 0..7, so layerCount ranges from 1 to 8.
      this.layerCount = (short)(bitStream.readBits(3) + 1);
      
      // The two-bit selector picks the width of modeBits: 0 gives 8 bits, 1 gives 12, 2 gives 16
      // and 3 gives 32. Every 2-bit value is covered.
      switch( (int)bitStream.readBits(2) ) {
         case 0:
            this.modeBits = (int)bitStream.readBits(8);
            break;
         case 1:
            this.modeBits = (int)bitStream.readBits(12);
            break;
         case 2:
            this.modeBits = (int)bitStream.readBits(16);
            break;
         case 3:
            // A 32-bit value with the top bit set becomes negative after the int cast. This is
            // harmless, because modeBits is only tested bit by bit.
            this.modeBits = (int)bitStream.readBits(32);
            break;
      }

      if ( bitStream.readBoolean() ) {
         this.flags |= 0x10; // bit 4
         this.sampleCount = (int)bitStream.readBits(8);
      }
      
      // timeToDestination is decoded with decodeWideDelay and distanceToDestination with
      // decodeDelay, on first access. Both are stored negated until then.
      this.timeToDestination = -(int)bitStream.readBits(10);
      this.distanceToDestination = -(int)bitStream.readBits(10);
      
      if ( bitStream.readBoolean() ) {
         this.flags |= 0x40;
         // The 8-bit value is read only to advance the stream; only its presence bit 0x40 is kept.
         bitStream.readBits(8);
      }

      if ( bitStream.readBoolean() ) {
         this.flags |= 0x80;
         this.offsetF = (short)bitStream.readBits(10);
      }

      if ( bitStream.readBoolean() ) {
         this.flags |= 0x20;
         // The 8-bit value is scaled by 100/36 in integer arithmetic. For example, 72 becomes
         // 72*100/36 = 200, and 255 becomes 708.
         this.speed = (short)(bitStream.readBits(8) * 100 / 36);
      }
      if ( bitStream.readBoolean() ) {
         this.flags |= 0x100;
         // Read only to skip 20 bits; only presence bit 0x100 is kept.
         bitStream.readBits(20);
      }
      
      this.layerIndex = (short)bitStream.readBits(3);

      // Must run after every read, because it can change modeBits and the angle table depending on
      // mode.
      normalizeFlags(recordIndex);
   }

   /**
    * Reads flags block for satellite
    * @param bitStream
    * @throws ParseException
    */
   private void readFlagBlock(BitReader bitStream)
   throws ParseException {
      // startPoint and endPoint are always present. Both are later used as arguments to getPointX
      // and getPointY in computeLength.
      this.startPoint = (int)bitStream.readBits(16); // from
      this.endPoint   = (int)bitStream.readBits(16); // to
      if ( bitStream.readBoolean() ) {
         this.flags |= 0x200;
         this.primaryNameIndex = (short)bitStream.readBits(10);
      }

      if ( bitStream.readBoolean() ) {
         this.flags |= 0x400;
         this.altNameIndex = (short)bitStream.readBits(10);
      }

      if ( bitStream.readBoolean() ) {
         this.flags |= 0x800;
         this.refCode = (short)bitStream.readBits(8);
      }

      if ( bitStream.readBoolean() ) {
         this.flags |= 0x1000;
         this.featureIndex = (int)bitStream.readBits(20);
      }
      
      // This bit carries no value; it only sets the reversed flag, which reverses direction in
      // computeLength.
      if ( bitStream.readBoolean() )
         this.flags |= 1;
   }

   /** read the angle table for a satellite */
   private void readAngleTable(BitReader bitStream)
   throws ParseException {
      this.mode = (byte)bitStream.readBits(4);

      // With mode 0 no more bits are read and angles stays null, so getAngle must not be called.
      if ( this.mode != 0 ) {
         this.bitmask = (byte)bitStream.readBits(8);
         this.baseDirection = (byte)bitStream.readBits(3);
         this.subMode = (byte)bitStream.readBits(3);
         this.angles = new short[8];

         // baseDirection (0..7) sets a base in 45-degree steps, and the signed 5-bit read adds a
         // correction in 5-degree steps. For example, baseDirection 4 with a correction of 0 gives
         // 360, which is stored as 0.
         int angle1 = (4 - baseDirection) * 45 + 360 - (int)bitStream.readSignedBits(5) * 5;
         this.angles[0] = (short)(angle1 % 360);
         // The other seven directions start opposite angle1. Each step below adds another 45
         // degrees.
         int sum = angle1 + 180;

         int index = 1;
         
         // The mask walks bits 0x40 down to 0x01, which fills angles[1] to angles[7]. Bit 0x80 of
         // bitmask is never tested here.
         for( int mask = 0x40; mask != 0; mask >>= 1 ) {
            sum += 45;
            // read a new angle only where the bit is set in bitmask
            if ((this.bitmask & mask) != 0) {
               // The long arithmetic keeps the sum non-negative before the modulo. Note that a
               // large negative correction could still yield a negative angle.
               this.angles[index] = (short)((sum + bitStream.readSignedBits(5) * 5L) % 360L);
            } else {
               this.angles[index] = 0;
            }
            index += 1;
         }
      }
   }

   public void clearAngles() {
      angles = null;
   }

   public boolean hasFlag4() {
      return (modeBits & 4) != 0;
   }

   public boolean isReversed() {
      return (flags & 1) != 0;
   }

   public boolean hasFlag200() {
      return (modeBits & 0x200) != 0;
   }

   public boolean hasFlag1() {
      return (modeBits & 1) != 0;
   }

   public boolean endsAtDestination() {
      return (modeBits & 0x4000) != 0;
   }

   public boolean isStep() {
      return (modeBits & 2) != 0;
   }

   public boolean hasFlag10() {
      return (modeBits & 0x10) != 0;
   }

   public boolean hasFlag100() {
      return (modeBits & 0x100) != 0;
   }

   public boolean hasFlag800000() {
      return (modeBits & 0x800000) != 0;
   }

   public boolean hasFlag1000000() {
      return (modeBits & 0x1000000) != 0;
   }

   public boolean hasFlag80() {
      return (modeBits & 0x80) != 0;
   }

   public boolean hasFlag9() {
      return (modeBits & 9) != 0;
   }

   public boolean hasFlag1000() {
      return (modeBits & 0x1000) != 0;
   }

   public boolean hasFlag800() {
      return (modeBits & 0x800) != 0;
   }

   public boolean hasFlag20() {
      return (modeBits & 0x20) != 0;
   }

   public boolean hasFlag400() {
      return (modeBits & 0x400) != 0;
   }

   public boolean hasFlag40() {
      return (modeBits & 0x40) != 0;
   }

   public boolean isCompressedMode() {
      return mode == 2 || mode == 5;
   }

   public boolean testFlagMask(int flagMask) {
      // Only the three high bits 0xE000 are tested; lower presence bits in flagMask are ignored.
      return (this.flags & flagMask & 0xE000) != 0;
   }

   /**
    * The bits nest: 0x8000 sets all three bits, 0x4000 sets the lower two, and 0x2000 sets one. A
    * mask of 0 clears all three. A non-zero mask without any of these bits changes nothing, and no
    * branch ever clears a bit.
    */
   public void setFlagMask(int flagMask) {
      if (flagMask == 0)
         this.flags &= ~0xE000;
      else if ((flagMask & 0x8000) != 0)
         this.flags |= 0xE000;
      else if ((flagMask & 0x4000) != 0)
         this.flags |= 0x6000;
      else if ((flagMask & 0x2000) != 0)
         this.flags |= 0x2000;
   }

   public int getStartPoint() {
      return this.startPoint;
   }

   public int getEndPoint() {
      return this.endPoint;
   }

   /**
    * Returns -1 when the field was absent, which is distinct from any 20-bit value.
    */
   public int getFeatureIndex() {
      if ((flags & 0x1000) != 0) {
         return this.featureIndex;
      }

      return -1;
   }

   public short getLayerCount() {
      return layerCount;
   }

   public short getSecondaryNameIndex() {
      if ((flags & 4) != 0) {
         return secondaryNameIndex;
      }

      return -1;
   }

   /**
    * Decodes lazily and then caches. After the first call the field holds the decoded value, which
    * is assumed non-negative.
    */
   public int getDistanceToTurn() {
      int d = distanceToTurn;

      if (d < 0) {
         d = Codec.decodeDistance(-d);
         distanceToTurn = d;
      }

      return d;
   }

   public int getDistanceToDestination() {
      int d = distanceToDestination;

      if (d < 0) {
         d = Codec.decodeDistance(-d);
         distanceToDestination = d;
      }

      return d;
   }

   public int getTimeToDestination() {
      int d = timeToDestination;

      if (d < 0) {
         d = Codec.decodeDuration(-d);
         timeToDestination = d;
      }

      return d;
   }

   public short getTertiaryNameIndex() {
      return (flags & 8) != 0 ? tertiaryNameIndex : -1;
   }

   public byte getSubMode() {
      return subMode;
   }

   public byte getBitmask() {
      return bitmask;
   }

   public byte getMode() {
      return mode;
   }

   /**
    * Throws if mode was 0 or clearAngles was called, since angles is null then.
    */
   public short getAngle(int angleIndex) {
      return this.angles[angleIndex];
   }

   public int getSampleCount() {
      return (flags & 0x10) != 0 ? sampleCount : -1;
   }

   public int getNextRecordIndex() {
      return nextRecordIndex;
   }

   public short getAltNameIndex() {
      return (flags & 0x400) != 0 ? altNameIndex : -1;
   }

   public short getPrimaryNameIndex() {
      return (flags & 0x200) != 0 ? primaryNameIndex : -1;
   }

   public int getSearchId() {
      return this.searchId;
   }

   public void setSearchId(int searchId) {
      this.searchId = searchId;
   }

   public short getPageIndex() {
      return this.pageIndex;
   }

   public TileMap resolveSource(Corridor corridor) {
      if (corridor == null)
         return null;
      
      return corridor.getPage(this.pageIndex);
   }

   /**
    * The length is cached: once it is non-negative, tileMap is ignored on later calls, even if a
    * different map is passed.
    */
   public int computeLength(TileMap tileMap) {
      if (length < 0) {
         DeltaPolyline feature = null;

         if ((flags & 0x1000) != 0) {
            feature = tileMap.getFeature(featureIndex);
         }
         // Without a feature, the length is the distance from the start point to the end point.
         if (feature == null) {
            int point = endPoint;
            int lat1 = tileMap.getPointX(point);
            int lon1 = tileMap.getPointY(point);
            point = startPoint;

            final int lat2 = tileMap.getPointX(point);
            final int lon2 = tileMap.getPointY(point);
            length = FixedPointMath.toIntegerPart(
                  FixedTrig.greatCircleDistance(FixedTrig.toFixed(lat2),
                                    FixedTrig.toFixed(lon2),
                                    FixedTrig.toFixed(lat1),
                                    FixedTrig.toFixed(lon1)));
         } else {
            int lat1;
            int lon1;
            int lat2;
            int lon2;

            // the reversed flag reverses the direction of travel
            if (isReversed()) {
               lat1 = tileMap.getPointX(endPoint);
               lon1 = tileMap.getPointY(endPoint);
               lat2 = tileMap.getPointX(startPoint);
               lon2 = tileMap.getPointY(startPoint);
            } else {
               lat1 = tileMap.getPointX(startPoint);
               lon1 = tileMap.getPointY(startPoint);
               lat2 = tileMap.getPointX(endPoint);
               lon2 = tileMap.getPointY(endPoint);
            }

            length = 0;
            int dcount = feature.getCount();

            // Sums the length of each segment along the feature's points, starting from the first
            // endpoint, then adds the final leg to the second endpoint.
            for (int index = 0; index < dcount; index++) {
               int latX = feature.getX(index, lat1, false);
               int lonY = feature.getY(index, lon1, false);
               long legLength = FixedTrig.greatCircleDistance(FixedTrig.toFixed(lat1),
                                               FixedTrig.toFixed(lon1),
                                               FixedTrig.toFixed(latX),
                                               FixedTrig.toFixed(lonY));
               length += FixedPointMath.toIntegerPart(legLength);
               lat1 = latX;
               lon1 = lonY;
            }

            length += FixedPointMath.toIntegerPart(
                  FixedTrig.greatCircleDistance(FixedTrig.toFixed(lat1),
                                    FixedTrig.toFixed(lon1),
                                    FixedTrig.toFixed(lat2),
                                    FixedTrig.toFixed(lon2)));
         }
      }
      return length;
   }

   private void normalizeFlags(int recordIndex) {
      // A record whose angle mode is 0 cannot keep mode bit 2.
      if ((this.modeBits & 2) != 0 && this.mode == 0)
         this.modeBits &= ~2;

      // Mode bit 0x10000 without bit 2 forces a default angle setup. In that case angles holds all
      // zeros.
      if ((this.modeBits & 0x10000) != 0 && (this.modeBits & 2) == 0) {
         this.modeBits |= 2;
         this.mode = 1;
         this.bitmask = ((byte)0x88);
         this.subMode = 4;
         this.angles = new short[8];
      }
   }
}
