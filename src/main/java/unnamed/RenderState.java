/*
 * Turns each position fix given to updateNavigation into guidance values for display and voice.
 * When the fix matches the trip, updateGuidance drives RouteCursor, GuidanceController and
 * HintEmitter; otherwise resetPosition and snapToRoute measure distance to the destination or the
 * nearest route point. The state code changes only through setState's transition table, and a
 * shared cooldown, counted down on moving fixes, holds back turn states, events and voice output
 * after changes. Event codes are queued by accept into a small byte buffer that callers read with
 * getEventBuffer and getEventCount and empty with clearEventCount. setTrip must come first, since
 * updates are ignored without a trip, and release must come last.
 */
package unnamed;

/**
 * Contains internal data related to navigation interface state.
 */
public class RenderState implements ProfileTable, ItemSink, Observer
{
    private int state;
    private Corridor trip;
    private TileMap segment;
    private int course;
    private int targetBearing;
    private int targetX;
    private int targetY;
    private SatelliteRecord lastStop;
    private String announcement;
    private String secondaryText;
    private SatelliteRecord target;
    private RouteCursor routePlanner;
    /**
     * Counts consecutive guided fixes. Once its old value exceeds 10, on the 12th such fix, slowed
     * becomes true.
     */
    private int stepCount;
    private boolean turnActive;
    private int turnMode;
    private int turnAngle;
    private int turnIcon;
    private int segmentDistance;
    private int distanceToTurn;
    private int bestDistance;
    private int destinationDistance;
    private int segmentIndex;
    private int remainingTime;
    private int guidanceCode;
    /**
     * Fixed 8-slot queue of event codes. Codes arriving when it is full are dropped until
     * clearEventCount runs.
     */
    private byte[] eventBuffer;
    private int eventCount;
    /**
     * -1 means no page has been requested. A change sets recalcPending, which stops snapping until
     * handle clears it.
     */
    private int neededPage;
    private boolean arrived;
    private int previousDistance;
    private boolean halfwayReached;
    private boolean pendingAnnounce;
    private boolean rerouteSuppressed;
    /**
     * Decremented once per moving fix. While above 0, states 3 and 8 are refused, accept drops
     * codes other than 39 and 17, and voice updates are skipped.
     */
    private int cooldown;
    private boolean slowed;
    /**
     * Indexed by segmentIndex - 1, so getLayerCount must give 1 to 8 here. The three tables supply
     * the constant term of b, turnRange and warningRange respectively.
     */
    private int[] speedLimits;
    private int[] distanceLimits;
    private int[] timeLimits;
    private int snapX;
    private int snapY;
    private int bestDistSq;
    private int warningRange;
    private int turnRange;
    private GuidanceController guidance = new GuidanceController(this);
    private HintEmitter voice = new HintEmitter(this);
    /**
     * Starts at 50 per trip. updatePosition enters state 9 when destinationDistance is above 0 and
     * below this value.
     */
    private int snapRange;
    /**
     * Set on the first unmatched fix while slowed. State 2 follows once cooldown has run down to
     * 0.
     */
    private boolean rerouteWaiting;
    private boolean recalcPending;
    private int offsetValue;

    public RenderState()
    {
        state = 0;
        eventBuffer = new byte[8];
        neededPage = -1;
        routePlanner = new RouteCursor();
        bestDistance = Integer.MAX_VALUE;
        speedLimits = new int[8];
        this.speedLimits[0] = 850;
        this.speedLimits[1] = 750;
        this.speedLimits[2] = 650;
        this.speedLimits[3] = 300000;
        this.speedLimits[4] = 300000;
        this.speedLimits[5] = 300000;
        this.speedLimits[6] = 300000;
        this.speedLimits[7] = 300000;
        this.distanceLimits = new int[8];
        this.distanceLimits[0] = 200;
        this.distanceLimits[1] = 200;
        this.distanceLimits[2] = 200;
        this.distanceLimits[3] = 200;
        this.distanceLimits[4] = 200;
        this.distanceLimits[5] = 200;
        this.distanceLimits[6] = 200;
        this.distanceLimits[7] = 200;
        this.timeLimits = new int[8];
        this.timeLimits[0] = 30;
        this.timeLimits[1] = 30;
        this.timeLimits[2] = 30;
        this.timeLimits[3] = 30;
        this.timeLimits[4] = 30;
        this.timeLimits[5] = 30;
        this.timeLimits[6] = 30;
        this.timeLimits[7] = 30;
    }


    public synchronized void release()
    {
        state = 0;

        // The listener setTrip registered is removed, so the trip no longer holds this instance.
        if (this.trip != null) this.trip.removeListener(this);
        this.trip = null;
        this.segment = null;
        this.lastStop = null;
        // Must be the last call. guidance, voice, routePlanner and the limit tables end up null,
        // and the update and setTrip paths use them directly.
        this.guidance.clearSegments();
        this.guidance = null;

        this.voice.release();
        this.voice = null;

        this.routePlanner.reset();
        this.routePlanner = null;

        this.target = null;

        this.eventBuffer = null;

        this.speedLimits = null;
        this.distanceLimits = null;
        this.timeLimits = null;

        this.rerouteSuppressed = false;
        this.rerouteWaiting = false;
    }


    /**
     * Invoked by the trip this instance listens to. Only Corridor payloads count: its current page
     * re-derives snapRange, and both recalcPending and suppression are cleared so snapping and
     * rerouting resume.
     */
    public void handle(Observable observable, Object obj)
    {
        if ((obj != null) && ((obj instanceof Corridor))) {
            TileMap page = ((Corridor) obj).getCurrentPage();

            this.recalcPending = false;
            this.rerouteSuppressed = false;
            updateRouteLimit(page);
        }
    }


    /**
     * Update interface state.
     */
    public void updateNavigation(RouteBlock route, long x, long y, int speed, int source, boolean moving) {
        if (this.trip == null) {
            return;
        }

        // Only moving fixes count down, so a stationary device keeps its cooldown.
        if ((moving) &&
                (this.cooldown > 0)) {
            this.cooldown--;
        }

        // In state 10 only the straight-line distance to the destination area is tracked.
        if (this.state == 10) {
            resetPosition(x, y);
            return;
        }

        this.course = source;

        // A new matched target moves the trip index to its page and takes offsetValue from that
        // page's getMinor.
        if ((route.matched) && (!isOffRoute())) {
            if (route.current != this.target) {
                this.target = route.current;
                this.trip.setIndex(this.target.getPageIndex());
                TileMap page = this.trip.getPage(this.target.getPageIndex());
                if ((page != null) && (this.segment != page)) {
                    if (this.segment != null) {
                    }

                    this.segment = page;
                }
                if (page != null) {
                    this.offsetValue = page.getMinor();
                }
            }
        } else {
            this.target = null;
        }

        if (this.target == null) {
            if ((isOffRoute()) || (this.state == 9)) {
                resetPosition(x, y);
            } else {
                this.guidance.reset();

                // Trace while slowed and not suppressed: the first unmatched fix sets
                // rerouteWaiting and cooldown 3. The next three moving fixes count it to 0, and on
                // the third of them state 2 is entered.
                if ((!this.slowed) || (this.rerouteSuppressed)) {
                    setState(1);
                } else if (this.state != 2) {
                    if (!this.rerouteWaiting) {
                        this.rerouteWaiting = true;
                        this.cooldown = 3;
                    } else if (this.cooldown == 0) {
                        this.rerouteWaiting = false;

                        setState(2);
                    }
                }
                updatePosition(x, y);

                // Reset so the distance tracking in updateGuidance starts fresh once a target is
                // matched again.
                this.bestDistance = Integer.MAX_VALUE;

                if (this.cooldown == 0) this.stepCount = 0;
            }
        } else { updateGuidance(route, speed, source);

            // A target with flag 9 also clears suppression and any pending reroute wait.
            if (this.stepCount++ > 10) {
                this.slowed = true;

                if (this.target.hasFlag9()) {
                    this.rerouteSuppressed = false;
                    this.rerouteWaiting = false; } }
        }
    }


    private void updateGuidance(RouteBlock route, int speed, int input)
    {
        SatelliteRecord current = route.current;
        TileMap page = this.trip.getPage(current.getPageIndex());

        if ((current == null) || (page == null)) {
            return;
        }

        // Must run first, because the part distances, next index, steps and needed page read below
        // come from this update.
        this.routePlanner.update(current, page, this.trip, route);

        this.segmentIndex = current.getLayerCount();

        boolean slowFlag = current.hasFlag4();

        if (route.previous != null) {
            this.bestDistance = Integer.MAX_VALUE;

            this.guidance.onSegmentEntered(route.previous);
        }

        if (route.takePending()) {
            this.bestDistance = Integer.MAX_VALUE;

            RoadNameResolver.clearNames();
        }

        // Integer scaling truncates: speed 1000 gives 360, and speed 2 gives 0.
        int kmh = speed * 360 / 1000;
        int a = 0;

        byte profile = SettingsStore.getInstance().getSecondarySound();

        // Quadratic in kmh, using the profiles row chosen by the secondary-sound setting. Elements
        // 12 to 17 are coefficient/divisor pairs, so divisors must be non-zero. Outside the slow
        // branch, 3000 is replaced by the speedLimits entry.
        int b = profiles[profile][12] * kmh * kmh / profiles[profile][13]
        + profiles[profile][14] * kmh / profiles[profile][15] + profiles[profile][16] * 3000 / profiles[profile][17];

        // a is subtracted from the distance to the step and widens the early-hint window below. It
        // is 300 unless the record has flag 800 or flag 40.
        if (slowFlag) {
            a = (current.hasFlag800()) || (current.hasFlag40()) ? 0 : 300;

            this.warningRange = (profiles[profile][0] * kmh * kmh / profiles[profile][1] + profiles[profile][2] * kmh / profiles[profile][3] + profiles[profile][4] * 30 / profiles[profile][5]);

            this.turnRange = 1149;
        } else {
            this.warningRange = (profiles[profile][0] * kmh * kmh / profiles[profile][1] + profiles[profile][2] * kmh / profiles[profile][3] + profiles[profile][4] * this.timeLimits[(this.segmentIndex - 1)] / profiles[profile][5]);

            this.turnRange = (profiles[profile][6] * kmh * kmh / profiles[profile][7] + profiles[profile][8] * kmh / profiles[profile][9] + profiles[profile][10] * this.distanceLimits[(this.segmentIndex - 1)] / profiles[profile][11]);

            b = profiles[profile][12] * kmh * kmh / profiles[profile][13] + profiles[profile][14] * kmh / profiles[profile][15] + profiles[profile][16] * this.speedLimits[(this.segmentIndex - 1)] / profiles[profile][17];
        }

        int partDistance = this.routePlanner.computeDistanceToPartEnd();
        this.segmentDistance = current.computeLength(page);

        // Remaining length of the current part plus the planner's distance beyond it.
        int distanceToStep = partDistance + this.routePlanner.getDistanceAfterPart();

        boolean earlyHint = current.hasFlag400();
        int offsetToStep = this.routePlanner.getNextIndex();

        // A hint point ahead is kept only if it lies within 300 + a of the step's end. In that
        // case turnRange moves to just past it.
        if ((offsetToStep >= 0) || (earlyHint)) {
            offsetToStep += partDistance;

            if (distanceToStep - offsetToStep > 300 + a) {
                earlyHint = false;
            }
        }

        if (earlyHint)
        this.turnRange = (offsetToStep + 1);

        // With a = 300, a distanceToStep of 1000 gives 700.
        int distanceLeft = distanceToStep - a;

        // bestDistance follows distanceLeft, except when it did not grow while on the
        // planner's current step. Then it becomes MAX_VALUE, so the next call takes the first
        // branch. It is set before the clamp, so it can hold a negative value.
        if (distanceLeft > this.bestDistance)
        this.bestDistance = distanceLeft;
        else if (current == this.routePlanner.getCurrentStep())
        this.bestDistance = Integer.MAX_VALUE;
        else {
            this.bestDistance = distanceLeft;
        }

        if (distanceLeft < 0) {
            distanceLeft = 0;
        }

        SatelliteRecord step = this.routePlanner.getCurrentStep();
        // The changed step is marked with 8192 once distanceLeft drops below b.
        if ((this.routePlanner.isStepChanged()) && (step != null) && (distanceLeft < b))
        {
            step.setFlagMask(8192);
        }

        // The ranges are handed over before update, so the status reflects this fix's speed.
        this.guidance.setTurnRange(this.warningRange, this.turnRange);

        this.guidance.update(current, step, distanceLeft, input,
        FixedTrig.toInt(route.getFootX()),
        FixedTrig.toInt(route.getFootY()));

        boolean onRoad = this.guidance.isOnRoute();

        // While on road, distanceToTurn halves each call, for example 800, 400, 200. Otherwise it
        // equals the clamped distanceLeft.
        if (onRoad) {
            this.distanceToTurn /= 2;
        } else {
            this.distanceToTurn = distanceLeft;
        }

        SatelliteRecord nextStep = this.routePlanner.getNextPart();

        this.destinationDistance = partDistance;

        // Example without a next part: a distance to destination of 5000, a length of 1200 and a
        // partDistance of 300 give 4100. A record that ends at the destination keeps partDistance
        // alone.
        if (!current.endsAtDestination()) {
            if (nextStep != null) {
                this.destinationDistance += nextStep.getDistanceToDestination();
            }
            else {
                this.destinationDistance = current.getDistanceToDestination() - current.computeLength(page) + partDistance;
            }
        }

        int time = current.getTimeToDestination();

        // Interpolates toward the next record's value by progress. Example: values 100 and 40,
        // segmentDistance 1000, partDistance 250 gives 100 - 60*750/1000 = 55. The > 0 check
        // avoids division by zero.
        if ((time != 0) && (nextStep != null)) {
            if (this.segmentDistance > 0) {
                time -= (time - nextStep.getTimeToDestination()) * (this.segmentDistance - partDistance) / this.segmentDistance;
            }
        }

        this.remainingTime = time;

        // Cleared on every call and set again at the end only if the planner reports arrival.
        this.pendingAnnounce = false;

        int nextPage = this.routePlanner.findNeededPage(partDistance);
        if ((nextPage >= 0) && (nextPage != this.neededPage)) {
            this.neededPage = nextPage;
            this.recalcPending = true;
        }

        // Road names are refreshed only off road, so the last name stays shown on road.
        if (!onRoad) {
            updateRoadName(partDistance);
        }

        boolean specialSegment = this.guidance.isOnSpecialSegment();
        boolean hideTurn = (specialSegment) && (current.hasFlag80());
        hideTurn = (hideTurn) && (!current.isStep());
        // Turn data is copied from the step unless the record has flag 40, the step has mode 0,
        // the turn is hidden or the fix is on road. Getters report it only while turnActive is
        // set, which happens at status 3.
        if ((!current.hasFlag40()) && (step != null) &&
                (step.getMode() != 0) && (!hideTurn) && (!onRoad))
        {
            this.turnMode = step.getMode();
            this.turnAngle = step.getBitmask();
            this.turnIcon = step.getSubMode();
            this.turnActive = (this.guidance.getStatus() == 3);
        }

        if ((!current.hasFlag40()) && (!onRoad)) {
            // Status 8 shows fixed turn values. Otherwise state 0 asks for 8, which setState
            // refuses while cooldown is above 0.
            if (this.guidance.getStatus() == 8)
            {
            this.turnMode = 0;
            this.turnAngle = 136;
            this.turnIcon = 4;
            this.turnActive = true;
            }
            else if (this.state == 0) {
                setState(8); } }

        if ((step != null) && (!onRoad))
        {
        this.guidanceCode = RoadNameResolver.computeSideCode(this.routePlanner, partDistance, this.distanceToTurn, this.turnRange);

        this.voice.setRanges(this.warningRange, 150, this.turnRange, b);

        // Voice hints wait for the cooldown, matching accept's rule for ordinary events.
        if (this.cooldown == 0) {
            this.voice.update(current == step, step, this.distanceToTurn, this.routePlanner.getPendingStep());
        }
        }

        // Status 3 re-arms the long-distance check below.
        if (this.guidance.getStatus() == 3) {
            this.arrived = false;
            this.halfwayReached = false;
        }

        // Example: 20000 is recorded at a step change, and a later value of 19400 has dropped by
        // 600, more than 500, so event 40 is queued. arrived then blocks repeats until status 3.
        if ((this.slowed) && (!onRoad) && (this.distanceToTurn > 15000) && (!this.arrived))
        {
            if ((this.routePlanner.isStepChanged()) && (!this.halfwayReached)) {
                this.previousDistance = this.distanceToTurn;
                this.halfwayReached = true;
            }
            if (this.previousDistance - this.distanceToTurn > 500) {
                this.arrived = true;

                accept(40);
            }
        }

        if ((current != null) && (current.endsAtDestination()) && (this.destinationDistance < 15)) {
            // The event is queued before setState so it lands while still outside state 5, where
            // accept would drop it. It is emitted only on entering the state.
            if (this.trip.hasAlternateMode()) {
                if (this.state != 5)
                accept(39);
                setState(5);
            } else {
                if (this.state != 6)
                accept(17);
                setState(6);
            }
            this.remainingTime = 0;
            this.distanceToTurn = 0;
            this.destinationDistance = 0;
        }

        // setState decides whether the status applies. From 5 only a request for 0 is accepted, so
        // an arrival is not overwritten by a later status.
        if (step != null) {
            setState(this.guidance.getStatus());
        } else {
            setState(8);
        }

        if (this.routePlanner.isArrived()) {
            this.pendingAnnounce = true;
        }
    }

    /**
     * Update road name
     */
    private void updateRoadName(int partDistance) {
        // Fills RoadNameResolver's static fields, so they must be read right after this call.
        RoadNameResolver.updateDisplay(this.routePlanner, partDistance, this.trip);

        this.announcement = RoadNameResolver.displayName;
        this.secondaryText = RoadNameResolver.detailText;
    }


    public void accept(int code)
    {
        // 39 and 17 bypass the cooldown but are still dropped in states 5 and 10 or when the
        // buffer is full.
        boolean force = (code == 39) || (code == 17);

        if (((force) || (this.cooldown == 0)) && (this.state != 5) && (this.state != 10) && (this.eventCount < this.eventBuffer.length))
        {
        this.eventBuffer[(this.eventCount++)] = ((byte) code);
        }
    }

    /**
     * A null record gives null. Otherwise the lookup uses the record's next-record index across
     * the trip.
     */
    public SatelliteRecord getSuccessor(SatelliteRecord record) { return record != null ? this.trip.findPageEntry(record.getNextRecordIndex()) : null; }

    /**
     * Update position.
     */
    private void updatePosition(long x, long z) {
        boolean failed = false;
        TileMap page = null;

        if (this.trip == null) {
            failed = true;
        } else {
            page = this.trip.getCurrentPage();
        }

        if (page == null) {
            failed = true;
        }

        if (this.state == 10) {
            failed = true;
        }

        if (this.recalcPending) {
            failed = true;
        }

        // Runs even when snapping is skipped, so straight-line destination values are always in
        // place. A successful snap then overrides them.
        resetPosition(x, z);

        // Example with snapRange 50: a destinationDistance of 30 enters state 9 and skips
        // snapping. A value of 0 does not.
        if ((this.destinationDistance > 0) && (this.destinationDistance < this.snapRange)) {
            setState(9);
            return;
        }

        if (!failed) snapToRoute(x, z, page);
    }

    /**
     * Snap to road.
     */
    private void snapToRoute(long x, long z, TileMap page) {
        int px = FixedTrig.toInt(x);
        int pz = FixedTrig.toInt(z);

        int lastX = px;
        int lastZ = pz;
        int bestDistSq = Integer.MAX_VALUE;
        SatelliteRecord closest = null;

        page.buildCells();

        int cell = page.cellIndex(px, pz);
        // The fix itself is the starting best point and MAX_VALUE the starting best distance.
        // These fields are the running minimum shared across all findNearestLink calls below.
        this.snapX = lastX;
        this.snapY = lastZ;
        this.bestDistSq = bestDistSq;

        SatelliteRecord newEdge = findNearestLink(px, pz, cell);
        if (newEdge != null) closest = newEdge;

        // Search the surrounding cells too, skipping repeated ones
        int lastCell = cell;
        for (int dir = 0; dir <= 7; dir++) {
            int neighbor = page.neighborCell(cell, dir);

            // Only the centre cell and the neighbour just scanned are skipped. A cell reached
            // again returns null, because the strict comparison cannot improve on the best already
            // found.
            if ((neighbor != cell) && (neighbor != lastCell)) {
                SatelliteRecord result = findNearestLink(px, pz, neighbor);

                // A non-null result always beats every earlier cell, so the last non-null result
                // is the overall nearest edge.
                if (result != null) closest = result;
                lastCell = neighbor;
            } }

        int x2 = this.snapX;
        int z2 = this.snapY;

        int dist;

        // Distance from the raw fix to the snapped point. An ArithmeticException counts as 0.
        try
        {
            dist = FixedTrig.distanceMetres(x, z, x2, z2);
        }
        catch (ArithmeticException e1) {
            dist = 0;
        }

        setSnapResult(closest, px, pz, x2, z2, dist);
    }

    /**
     * Searching for nearest link.
     */
    private SatelliteRecord findNearestLink(int px, int pz, int cell) {
        // Walks the cell's edges through nextCell (true only on the first call) until null.
        // Squared distances use an x delta scaled by scaleByCosine, and ties keep the earlier
        // point. End points are checked only for flag 4000 or for edges without flag 1.
        SatelliteRecord closest = null;

        TileMap page = this.trip.getCurrentPage();
        boolean newCell = true;
        SatelliteRecord edge;
        do {
            edge = page.nextCell(cell, newCell);
            newCell = false;
            if (edge != null)
            {
                int ofs1 = edge.getStartPoint();
                int x1 = page.getPointX(ofs1);
                int z1 = page.getPointY(ofs1);
                int dx1 = FixedTrig.scaleByCosine(x1 - px, pz);
                int dz1 = z1 - pz;
                int d1 = dx1 * dx1 + dz1 * dz1;

                if (d1 < this.bestDistSq) {
                    this.bestDistSq = d1;
                    this.snapX = x1;
                    this.snapY = z1;
                    closest = edge;
                }
                if ((edge.endsAtDestination()) || (!edge.hasFlag1()))
                {
                    int ofs = edge.getEndPoint();
                    int x2 = page.getPointX(ofs);
                    int z2 = page.getPointY(ofs);
                    int dx2 = FixedTrig.scaleByCosine(x2 - px, pz);
                    int dz2 = z2 - pz;
                    int d2 = dx2 * dx2 + dz2 * dz2;

                    if (d2 < this.bestDistSq) {
                        this.bestDistSq = d2;
                        this.snapX = x2;
                        this.snapY = z2;
                        closest = edge;
                    }
                }
            }
        } while (edge != null);

        // Null when no point in this cell came closer than the best carried in from earlier cells.
        return closest;
    }

    /**
     * Reset position
     */
    private void resetPosition(long x, long z) {
        // A fix of (0, 0) is treated as no position and leaves every value unchanged.
        if ((x == 0L) && (z == 0L))
            return;
        // Cleared so the next successful snap reloads the street name even for the same edge.
        this.lastStop = null;

        CoverageArea destination = this.trip.getDestination();

        this.remainingTime = 0;
        this.destinationDistance = 0;

        // With a destination area, the straight-line distance to it is computed, and state 5 is
        // entered below 15. If distanceMetres throws, distance stays 0 and also enters state 5.
        if ((destination != null) && (destination.getAreaType() != -1)) {
            int px = FixedTrig.toInt(x);
            int pz = FixedTrig.toInt(z);

            this.targetX = FixedTrig.toInt(destination.getLongitude());
            this.targetY = FixedTrig.toInt(destination.getLatitude());

            this.targetBearing = FixedTrig.bearing(px, pz, this.targetX, this.targetY);

            int distance = 0;

            try { distance = FixedTrig.distanceMetres(x, z, this.targetX, this.targetY);
            } catch (ArithmeticException e) {}

            if (distance < 15) {
                if (this.state != 5)
                accept(39);
                setState(5);
            }

            this.distanceToTurn = distance;

            this.destinationDistance = distance;
            this.secondaryText = destination.getStreet();
        } else {
            // Without a destination area, the target bearing falls back to the last course.
            this.targetBearing = this.course;
            this.targetX = (this.targetY = 0);
            this.secondaryText = null;
        }
    }

    /**
     * Set nearest snap point result.
     */
    private void setSnapResult(SatelliteRecord newEdge, int px, int pz, int nx, int nz, int distance) {
        // With no edge found, the values from resetPosition stay. With an edge, the destination
        // distance becomes the edge's remaining distance plus the gap to the snap point.
        if (newEdge != null) {
            this.targetBearing = FixedTrig.bearing(px, pz, nx, nz);
            this.targetX = nx;
            this.targetY = nz;
            this.remainingTime = newEdge.getTimeToDestination();
            this.distanceToTurn = distance;

            this.destinationDistance = (newEdge.getDistanceToDestination() + distance);

            if (newEdge != this.lastStop) {
                this.lastStop = newEdge;

                TileMap page = this.trip.getCurrentPage();

                short gain = newEdge.getPrimaryNameIndex();

                // A negative name index leaves secondaryText as resetPosition set it.
                if (gain >= 0) {
                    int f = page.findExtra(gain);
                    this.secondaryText = this.trip.readDisplayNameAt(f);
                }
            }
        }
    }

    /**
     * Set current route
     */
    public void setTrip(Corridor newTrip, int preset) {
        // Passing the current trip again changes nothing, including the preset.
        boolean stopped = (preset == 11) || (preset == 12);

        if (newTrip != this.trip) {
            this.slowed = false;

            this.neededPage = -1;

            // 0 is accepted from every state in setState's table, so a request for 10 always
            // starts from 0 and succeeds.
            setState(0);
            if (stopped) setState(10);

            // Set directly because setState(0) returns early when the state is already 0.
            this.cooldown = 3;

            this.guidance.setRoute(newTrip);

            this.rerouteSuppressed = false;

            this.recalcPending = false;

            this.announcement = null;

            // The listener moves to the new trip so handle hears only the active trip.
            if (this.trip != null) this.trip.removeListener(this);
            this.trip = newTrip;

            this.snapRange = 50;

            if (this.trip != null) {
                this.trip.addListener(this);
                this.destinationDistance = this.trip.getDistance();
                this.remainingTime = this.trip.getDuration();
                updateRouteLimit(this.trip.getCurrentPage());
            } else {
                this.segment = null;
                this.lastStop = null;

                this.routePlanner.reset();

                this.target = null;
            }
            this.secondaryText = null;

            this.stepCount = 0;
            this.turnActive = false;
            this.segmentDistance = (this.distanceToTurn = 0);
            this.bestDistance = Integer.MAX_VALUE;

            this.eventCount = 0;

            this.arrived = false;
            this.pendingAnnounce = false;

            this.slowed = false;
            this.offsetValue = 0;
        }
    }

    /**
     * Derives the snap range from the distance between the route's final
     * point and the destination area.
     */
    private void updateRouteLimit(TileMap page) {
        // Trips in alternate mode keep the default range.
        if ((this.trip == null) || (this.trip.hasAlternateMode())) {
            return;
        }

        if (page == null) {
            return;
        }

        int start = page.getFirstIndex();
        int end = start + page.getItemCount();

        SatelliteRecord last = null;

        // Follows next-record links for flag 1 records, otherwise steps by one, until a record
        // ends at the destination or a lookup returns null.
        for (int i = start; i < end; ) {
            last = page.getItem(i);

            if (last.endsAtDestination()) {
                break;
            }
            if (last.hasFlag1())
                i = last.getNextRecordIndex();
            else {
                i++;
            }
            last = this.trip.findPageEntry(i);
            if (last == null) {
                break;
            }
        }
        if ((last == null) || (!last.endsAtDestination())) {
            return;
        }

        int ofs = last.getEndPoint();

        int x1 = page.getPointX(ofs);
        int z1 = page.getPointY(ofs);

        CoverageArea secondary = this.trip.getDestination();

        if ((secondary == null) || (secondary.getAreaType() == -1))
        {
            return;
        }

        // Example: a gap of 80 gives 96, and a gap of 30 is raised to 50 and gives 60. An
        // ArithmeticException keeps 50, giving 60.
        int endDistance = 50;

        try {
            endDistance = FixedTrig.distanceMetres(secondary.getLongitude(), secondary.getLatitude(), x1, z1);

            if (endDistance < 50) endDistance = 50;
        }
        catch (ArithmeticException e1) {}

        this.snapRange = (endDistance * 120 / 100);
    }

    /**
     * Returns the current segment kind from the guidance controller.
     */
    public int getSegmentKind() { return this.guidance.getSegmentKind(); }

    public int getState()
    {
        return this.state;
    }

    public String getAnnouncement() { return this.announcement; }

    public String getSecondaryText()
    {
        return this.secondaryText;
    }

    public int getGuidanceCode() { return this.guidanceCode; }

    /**
     * Turn values are reported only while turnActive is set. Otherwise they are 0, 0 and -1.
     */
    public int getTurnMode()
    {
        return this.turnActive ? this.turnMode : 0;
    }

    public int getTurnAngle() { return this.turnActive ? this.turnAngle : 0; }

    public int getTurnIcon()
    {
        return this.turnActive ? this.turnIcon : -1;
    }

    public int getCourse() { return this.course; }

    public int getTargetBearing()
    {
        return this.targetBearing;
    }

    /**
     * Returns the smaller of distanceToTurn and destinationDistance.
     */
    public int getNearestDistance() { return this.distanceToTurn > this.destinationDistance ? this.destinationDistance : this.distanceToTurn; }

    public int getRemainingDistance()
    {
        return this.destinationDistance;
    }

    public int getRemainingTime() { return this.remainingTime; }

    public int getSegmentIndex()
    {
        return this.segmentIndex;
    }

    public SatelliteRecord getTarget() { return this.target; }

    /**
     * Only the first getEventCount bytes are valid. The caller empties the queue with
     * clearEventCount after reading.
     */
    public byte[] getEventBuffer()
    {
        return this.eventBuffer;
    }

    public int getEventCount() { return this.eventCount; }

    public void clearEventCount()
    {
        this.eventCount = 0;
    }


    public int getNeededPage() { return this.neededPage; }

    public RenderState getPayload() { return this; }

    public SatelliteRecord getLastStop()
    {
        return this.lastStop;
    }

    public int getTargetX() { return this.targetX; }

    public int getTargetY()
    {
        return this.targetY;
    }

    public int getIndexOffset() { return this.offsetValue; }

    public boolean isRerouteNeeded()
    {
        // No reroute at or near the destination or in state 10.
        if ((this.state == 5) || (this.state == 9) || (this.state == 6) || (this.state == 10))
            return false;
        // Needs slowed and no suppression, and either a planner arrival or state 1, state 2 or a
        // waiting reroute with the cooldown at 0.
        return ((this.pendingAnnounce) || ((((this.state == 2) || (this.rerouteWaiting) || (this.state == 1)) &&
                (this.cooldown == 0)))) && (!this.rerouteSuppressed) && (this.slowed);
    }

    /**
     * Also used by updateNavigation to stop taking route targets while in these states.
     */
    public boolean isOffRoute() { return (this.state == 5) || (this.state == 6); }

    public void suppressReroute()
    {
        this.rerouteSuppressed = true;
    }

    private void setState(int newState)
    {
        if (newState == this.state) {
            return;
        }

        // turn states are not entered while the cooldown is running
        if (((newState == 3) || (newState == 8)) && (this.cooldown > 0)) {
            return;
        }

        // Leaving state 0 or 1 restarts the cooldown. State 3 refuses 4, state 5 accepts only 0,
        // state 6 accepts 0 or 5, and state 10 accepts 5 or 0. For example, from 6 a request for 3
        // is ignored. A current state missing from the switch never changes.
        switch (this.state) {
            case 0:
                this.state = newState;
                this.cooldown = 3;
                break;
            case 1:
                this.state = newState;
                this.cooldown = 3;
                break;
            case 2:
                this.state = newState;
                break;
            case 3:
                if (newState != 4) {
                    this.state = newState;
                }
                break;
            case 4:
                this.state = newState;
                break;
            case 5:
                if (newState == 0) {
                    this.state = newState;
                }
                break;
            case 6:
                if ((newState == 0) || (newState == 5)) {
                    this.state = newState;
                }
                break;
            case 8:
                this.state = newState;
                break;
            case 9:
                this.state = newState;
                break;
            case 10:
                if ((newState == 5) || (newState == 0))
                    this.state = newState;
                break;
        }

        // This runs even when the switch refused the change, so requesting 1 from a locked state
        // still resets the cooldown and turnMode.
        if (newState == 1) {
            this.cooldown = 3;
            this.turnMode = 0;
        } else if (newState == 2) {
            this.turnMode = 0;
        }
    }
}
