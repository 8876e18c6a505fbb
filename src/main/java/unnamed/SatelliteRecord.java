package unnamed;

public class SatelliteRecord {
   private static String SEPARATOR = "*****************************************";
   
   private short satelliteId;
   /**
    * Presence bits of the optional fields; bits 0xE000 are managed by setFlagMask.
    */
   private short flags;
   /**
    * -1 when the stored value is 0xFFFFF.
    */
   private int timeValue; // 20 bits
   private int timeOffset; // 32
   /**
    * Stored negated until decoded.
    */
   private int offsetA; // 10
   /**
    * Stored negated until decoded on first access.
    */
   private int delayA; // 10
   private int extraK;
   private short gainB; // 10
   private short gainC; // 10
   private short layerCount; // 3
   /**
    * Mode bitmask, see the "hasFlag" methods.
    */
   private int modeBits; // up to 32 bits (variable length)
   private int sampleCount; // 8 bits
   /**
    * Stored negated until decoded on first access.
    */
   private int delayC; // 10
   /**
    * Stored negated until decoded on first access.
    */
   private int delayB; // 10
   private short offsetF; // 10
   private short rateK;
   private short layerIndex; // 3
   private int startTime; // 16
   private int endTime; // 16
   private short primaryGain; // 10
   private short altGain; // 10
   private short refCode; // 8 bits
   private int rangeIndex; // 20
   /**
    * The angle mode [0-15].
    */
   private byte mode; // 4
   private byte bitmask; // 8
   private byte countBits; // 3
   private byte subMode; // 3
   /**
    * Angles in degrees; [0] is always read, [1..7] only where the matching bitmask bit is set.
    */
   private short[] angles;
   /**
    * Not read from the stream.
    */
   private int priority;
   /**
    * Cached result of computeScore, -1 until computed.
    */
   private int score;

   /** 
    * Reads a satellite record from the bit stream.
    * @param satelliteId the satellite id
    * @param bitStream the bit stream to read the record from
    * @throws ParseException
    */
   public SatelliteRecord(int satProperties, short satelliteId, BitReader bitStream)
   throws ParseException {

      this.satelliteId = satelliteId;
      this.flags = 0;
      this.score = -1;

      // Reads a 20-bit value, so 0xFFFFF (all ones) is the largest it can hold; it is kept as -1
      // instead.
      this.timeValue = (int)bitStream.readBits(20);
      
      if ( this.timeValue == 0xFFFFF )
         this.timeValue = -1;
      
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
      
      // Negated like offsetA. getDelayA decodes it once, when the value is below zero, and caches
      // the result. A raw 0 stays 0 and is never decoded.
      this.delayA = -(int)bitStream.readBits(10);
      // The position is taken before skipBlock, so extraK records where the skipped block starts
      // in the stream.
      this.extraK = bitStream.bitPosition();
      Codec.skipOptionalFields( bitStream );
      
      if ( bitStream.readBoolean() ) {
         this.flags |= 4;
         this.gainB = (short)bitStream.readBits(10);
      }

      if ( bitStream.readBoolean() ) {
         this.flags |= 8;
         this.gainC = (short)bitStream.readBits(10);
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
      
      // delayC is decoded with decodeWideDelay and delayB with decodeDelay, on first access. Both
      // are stored negated until then.
      this.delayC = -(int)bitStream.readBits(10);
      this.delayB = -(int)bitStream.readBits(10);
      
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
         this.rateK = (short)(bitStream.readBits(8) * 100 / 36);
      }
      if ( bitStream.readBoolean() ) {
         this.flags |= 0x100;
         // Read only to skip 20 bits; only presence bit 0x100 is kept.
         bitStream.readBits(20);
      }
      
      this.layerIndex = (short)bitStream.readBits(3);

      // Must run after every read, because it can change modeBits and the angle table depending on
      // mode.
      normalizeFlags(satProperties);
   }

   /**
    * Reads flags block for satellite
    * @param bitStream
    * @throws ParseException
    */
   private void readFlagBlock(BitReader bitStream)
   throws ParseException {
      // startTime and endTime are always present. Both are later used as arguments to getDataA and
      // getDataB in computeScore.
      this.startTime = (int)bitStream.readBits(16); // from
      this.endTime   = (int)bitStream.readBits(16); // to
      if ( bitStream.readBoolean() ) {
         this.flags |= 0x200;
         this.primaryGain = (short)bitStream.readBits(10);
      }

      if ( bitStream.readBoolean() ) {
         this.flags |= 0x400;
         this.altGain = (short)bitStream.readBits(10);
      }

      if ( bitStream.readBoolean() ) {
         this.flags |= 0x800;
         this.refCode = (short)bitStream.readBits(8);
      }

      if ( bitStream.readBoolean() ) {
         this.flags |= 0x1000;
         this.rangeIndex = (int)bitStream.readBits(20);
      }
      
      // This bit carries no value; it only sets the legacy flag, which reverses direction in
      // computeScore.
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
         this.countBits = (byte)bitStream.readBits(3);
         this.subMode = (byte)bitStream.readBits(3);
         this.angles = new short[8];

         // countBits (0..7) sets a base in 45-degree steps, and the signed 5-bit read adds a
         // correction in 5-degree steps. For example, countBits 4 with a correction of 0 gives
         // 360, which is stored as 0.
         int angle1 = (4 - countBits) * 45 + 360 - (int)bitStream.readSignedBits(5) * 5;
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

   public boolean hasLegacyFlag() {
      return (flags & 1) != 0;
   }

   public boolean hasFlag200() {
      return (modeBits & 0x200) != 0;
   }

   public boolean hasFlag1() {
      return (modeBits & 1) != 0;
   }

   public boolean hasFlag4000() {
      return (modeBits & 0x4000) != 0;
   }

   public boolean hasFlag2() {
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

   public int getStartTime() {
      return this.startTime;
   }

   public int getEndTime() {
      return this.endTime;
   }

   /**
    * Returns -1 when the field was absent, which is distinct from any 20-bit value.
    */
   public int getRangeIndex() {
      if ((flags & 0x1000) != 0) {
         return this.rangeIndex;
      }

      return -1;
   }

   public short getLayerCount() {
      return layerCount;
   }

   public short getSecondaryGain() {
      if ((flags & 4) != 0) {
         return gainB;
      }

      return -1;
   }

   /**
    * Decodes lazily and then caches. After the first call the field holds the decoded value, which
    * is assumed non-negative.
    */
   public int getDelayA() {
      int d = delayA;

      if (d < 0) {
         d = Codec.decodeDistance(-d);
         delayA = d;
      }

      return d;
   }

   public int getDelayB() {
      int d = delayB;

      if (d < 0) {
         d = Codec.decodeDistance(-d);
         delayB = d;
      }

      return d;
   }

   public int getDelayC() {
      int d = delayC;

      if (d < 0) {
         d = Codec.decodeDuration(-d);
         delayC = d;
      }

      return d;
   }

   public short getTertiaryGain() {
      return (flags & 8) != 0 ? gainC : -1;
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

   public int getTimeValue() {
      return timeValue;
   }

   public short getAltGain() {
      return (flags & 0x400) != 0 ? altGain : -1;
   }

   public short getPrimaryGain() {
      return (flags & 0x200) != 0 ? primaryGain : -1;
   }

   public int getPriority() {
      return this.priority;
   }

   public void setPriority(int priority) {
      this.priority = priority;
   }

   public short getSatelliteId() {
      return this.satelliteId;
   }

   public TileMap resolveSource(Corridor corridor) {
      if (corridor == null)
         return null;
      
      return corridor.getPage(this.satelliteId);
   }

   /**
    * The score is cached: once it is non-negative, tileMap is ignored on later calls, even if a
    * different map is passed.
    */
   public int computeScore(TileMap tileMap) {
      if (score < 0) {
         DeltaPolyline feature = null;

         if ((flags & 0x1000) != 0) {
            feature = tileMap.getFeature(rangeIndex);
         }
         // Without a feature, the score is the distance from the start point to the end point.
         if (feature == null) {
            int time1 = endTime;
            int lat1 = tileMap.getDataA(time1);
            int lon1 = tileMap.getDataB(time1);
            time1 = startTime;

            final int lat2 = tileMap.getDataA(time1);
            final int lon2 = tileMap.getDataB(time1);
            score = FixedPointMath.toIntegerPart(
                  FixedTrig.greatCircleDistance(FixedTrig.toFixed(lat2),
                                    FixedTrig.toFixed(lon2),
                                    FixedTrig.toFixed(lat1),
                                    FixedTrig.toFixed(lon1)));
         } else {
            int lat1;
            int lon1;
            int lat2;
            int lon2;

            // the legacy flag reverses the direction of travel
            if (hasLegacyFlag()) {
               lat1 = tileMap.getDataA(endTime);
               lon1 = tileMap.getDataB(endTime);
               lat2 = tileMap.getDataA(startTime);
               lon2 = tileMap.getDataB(startTime);
            } else {
               lat1 = tileMap.getDataA(startTime);
               lon1 = tileMap.getDataB(startTime);
               lat2 = tileMap.getDataA(endTime);
               lon2 = tileMap.getDataB(endTime);
            }

            score = 0;
            int dcount = feature.getCount();

            // Sums the length of each segment along the feature's points, starting from the first
            // endpoint, then adds the final leg to the second endpoint.
            for (int index = 0; index < dcount; index++) {
               int latX = feature.getX(index, lat1, false);
               int lonY = feature.getY(index, lon1, false);
               long length = FixedTrig.greatCircleDistance(FixedTrig.toFixed(lat1),
                                               FixedTrig.toFixed(lon1),
                                               FixedTrig.toFixed(latX),
                                               FixedTrig.toFixed(lonY));
               score += FixedPointMath.toIntegerPart(length);
               lat1 = latX;
               lon1 = lonY;
            }

            score += FixedPointMath.toIntegerPart(
                  FixedTrig.greatCircleDistance(FixedTrig.toFixed(lat1),
                                    FixedTrig.toFixed(lon1),
                                    FixedTrig.toFixed(lat2),
                                    FixedTrig.toFixed(lon2)));
         }
      }
      return score;
   }

   private void normalizeFlags(int satelliteProperties) {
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
