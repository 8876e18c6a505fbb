/*
 * Follows a route segment by segment and decides whether the position still matches the expected
 * path. When update sees a new segment, the current one becomes previous. A target point and
 * heading then come from that previous segment, in the map it resolves against the route given to
 * setRoute, and a squared off-route limit comes from the passed distance. Later updates test the
 * position against that target, and each drop off route clears RoadNameResolver's names.
 */
package unnamed;

public class GuidanceController implements ProfileTable {
   /**
    * True until setRoute or update runs, and again after reset; getStatus returns 1 while it is
    * set.
    */
   private boolean idle = true;
   private boolean onRoute;
   private int status;
   private Corridor route;
   private SatelliteRecord currentSegment;
   private SatelliteRecord previousSegment;
   private int targetX;
   private int targetY;
   private short targetHeading;
   private int maxOffRouteSq;
   private int turnRange;

   public GuidanceController(ItemSink sink) {
   }

   public void clearSegments() {
      this.currentSegment = null;
      this.previousSegment = null;
      this.route = null;
   }

   public void reset() {
      this.currentSegment = null;
      this.previousSegment = null;
      this.idle = true;
      this.onRoute = false;
      RoadNameResolver.clearNames();
   }

   public void onSegmentEntered(SatelliteRecord segment) {
      this.onRoute = false;
      RoadNameResolver.clearNames();
   }

   public synchronized void setRoute(Corridor newRoute) {
      this.clearSegments();
      this.route = newRoute;
      this.onRoute = false;
      RoadNameResolver.clearNames();
      this.idle = false;
      this.status = 0;
   }

   public void setTurnRange(int unused, int radius) {
      this.turnRange = radius;
   }

   public void update(SatelliteRecord position, SatelliteRecord segment, int distance, int heading, int x, int y) {
      this.idle = false;
      // On a segment change with no previous segment, the controller stays off route. With a
      // previous segment, a null target, from a mode other than 1 or 4, has the same effect.
      if (segment != this.currentSegment) {
         this.previousSegment = this.currentSegment;
         this.currentSegment = segment;
         if (this.previousSegment != null) {
            this.onRoute = true;
            TileMap target = this.resolveTarget();
            this.maxOffRouteSq = this.offRouteThreshold(distance);
            if (target == null) {
               this.onRoute = false;
               RoadNameResolver.clearNames();
            }
         } else {
            this.onRoute = false;
            RoadNameResolver.clearNames();
         }
      }

      if (this.onRoute) {
         this.checkOffRoute(position, heading, x, y);
      }

      // Off route, status becomes 3 within turnRange. Beyond it, status becomes 8 unless the
      // segment carries flag mask 16384, in which case the old status is kept. On route, only the
      // switch to 3 at turnRange happens.
      if (!this.onRoute) {
         if (distance <= this.turnRange) {
            this.status = 3;
         } else if (segment == null || !segment.testFlagMask(16384)) {
            this.status = 8;
         }
      } else if (this.status != 3 && distance <= this.turnRange) {
         this.status = 3;
      }
   }

   private int offRouteThreshold(int distance) {
      // Distance is scaled by 100/85, squared (as long, so long distances don't overflow) and
      // halved, then capped at 2000 to give a squared off-route limit.
      int scaled = distance * 100 / 85;
      // E.g. distance 34 scales to 40, giving 1600 * 50 / 100 = 800; from distance 55 upward the
      // result is 2000.
      long limit = (long) scaled * scaled * 50 / 100;
      return limit < 2000 ? (int) limit : 2000;
   }

   private TileMap loadTargetPoint() {
      TileMap map = this.previousSegment.resolveSource(this.route);
      int endTime = this.previousSegment.getEndPoint();
      this.targetX = map.getPointX(endTime);
      this.targetY = map.getPointY(endTime);
      return map;
   }

   private TileMap resolveTarget() {
      byte mode = this.previousSegment.getMode();
      if (mode == 1 || mode == 4) {
         byte subMode = this.previousSegment.getSubMode();
         this.targetHeading = this.previousSegment.getAngle(subMode);
         // Sub-mode 0 turns the heading around by 180 degrees.
         if (subMode == 0) {
            this.targetHeading = (short)((this.targetHeading + 180) % 360);
         }

         return this.loadTargetPoint();
      } else {
         return null;
      }
   }

   private void checkOffRoute(SatelliteRecord position, int heading, int x, int y) {
      // Absolute heading difference from the target. Above 10, the position may lie up to
      // maxOffRouteSq away; otherwise it must have flag 4 and be within 20000 squared units.
      heading -= this.targetHeading;
      if (heading < 0) {
         heading = -heading;
      }

      int distanceSq = this.distanceSq(x, y);
      if (heading > 10) {
         if (distanceSq > this.maxOffRouteSq) {
            this.onRoute = false;
            RoadNameResolver.clearNames();
         }
      } else if (!position.hasFlag4() || distanceSq > 20000) {
         this.onRoute = false;
         RoadNameResolver.clearNames();
      }
   }

   private int distanceSq(int x, int y) {
      int dx = FixedTrig.scaleByCosine(x - this.targetX, y);
      int dy = y - this.targetY;
      return dx * dx + dy * dy;
   }

   public int getStatus() {
      return this.idle ? 1 : this.status;
   }

   public boolean isOnSpecialSegment() {
      if (this.previousSegment != null && !this.idle) {
         byte mode = this.previousSegment.getMode();
         return mode == 3;
      } else {
         return false;
      }
   }

   public int getSegmentKind() {
      if (!this.isOnSpecialSegment()) {
         return 0;
      } else {
         // Sub-modes up to 3 give kind 2 and higher ones kind 1; 0 when not on a mode 3 segment.
         return this.previousSegment.getSubMode() <= 3 ? 2 : 1;
      }
   }

   public boolean isOnRoute() {
      return this.onRoute;
   }
}
