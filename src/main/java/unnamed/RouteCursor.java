package unnamed;

import java.util.Vector;

public class RouteCursor implements ProfileTable {

	/**
	 * Internal flag indicating a long-distance corridor navigation (as opposed
	 * to short-range navigation).
	 */
	private boolean               longRange;

	/**
	 * Turn flags taken from the current part's mode while tracking is enabled.
	 */
	private boolean               turnLeft, turnRight;

	/**
	 * First part in the remaining route.
	 */
	private SatelliteRecord           currentPart;

	/**
	 * Next part in the route after the current part. May be null.
	 */
	private SatelliteRecord           nextPart;

	/** Query associated with this object. */
	private RouteBlock         query;

	/** Corridor containing all parts in the route. */
	private Corridor           context;

	/** Map containing the current part's coordinates. */
	private TileMap                      route;

	/** True if turn tracking is enabled for the current route part. */
	private boolean               trackingEnabled;

	/** True if the current part is itself a step (see currentStep). */
	private boolean               forward;

	/**
	 * Collects the parts that start where the current part ends.
	 */
	private Vector                pendingParts;

	/**
	 * Current step: the first part from the current part on that has flag 2
	 * set.
	 */
	private SatelliteRecord           currentStep;

	/** Pending step after the current step. */
	private SatelliteRecord           pendingStep;

	/** Next maneuver after the current part. */
	private SatelliteRecord           maneuverStep;

	/** Per-segment values of the current part's polyline. */
	private int[]                 segmentLengths;

	/**
	 * Distance from the end of the current part to the current step, computed lazily; -1 while
	 * not computed.
	 */
	private int                   distanceAfterPart;

	/** Score of the current part on its map. */
	private int                   partLength;

	/** Distance until the next maneuver. */
	private int                   distanceToTarget;

	/** Distance to the next maneuver. */
	private int                   maneuverDistance;

	/** Index of the first maneuver on the next part. */
	private int                   nextIndex;

	/** Distance scanned until a sample count was found or the range ended. */
	private int                   neededPageDistance;

	/**
	 * Distance to the end of the route. Negative if the end was not reached
	 * while scanning.
	 */
	private int                   arrivalDistance;

	/**
	 * Page named by the part found while scanning; -1 if none.
	 */
	private int                   neededPage;

	/** True once the segment values of the current part are computed. */
	private boolean               computed;

	/** True if the current part changed with the last update. */
	private boolean               stepChanged;

	/**
	 * Clears all internal state, resets fields to null.
	 */
	public void reset() {
		currentPart = null;
		nextPart = null;
		route = null;
		context = null;
		query = null;
		currentStep = null;
		pendingStep = null;
		maneuverStep = null;
		segmentLengths = null;
		if (pendingParts != null) {
			pendingParts.removeAllElements();
			pendingParts.trimToSize();
		}
		longRange = false;
		forward = false;
		computed = false;
		partLength = 0;
		distanceAfterPart = 0;
		neededPageDistance = 0;
		arrivalDistance = 0;
		distanceToTarget = 0;
		maneuverDistance = 0;
		nextIndex = 0;
		neededPage = 0;
		stepChanged = false;
		trackingEnabled = false;
		turnLeft = false;
		turnRight = false;
	}

	/**
	 * Sets all internal state.
	 * 
	 * @param part The route part to navigate.
	 * @param map  Map containing the route part's coordinates.
	 * @param area Corridor containing all parts that make up the route.
	 * @param q    The query.
	 */
	public void update(SatelliteRecord part, TileMap map, Corridor area, RouteBlock q) {

		query = q;
		/* Save the last step before running. */
		SatelliteRecord temp = currentStep;
		/* If we're on a new route part, build all vectors again. */
		if (currentPart != part) {
			currentStep = null;
			stepChanged = true;
			trackingEnabled = q.successorSteps > 0;
			// The old pending step is kept so that, if it becomes the new current step, it is
			// marked with 0x4000 below.
			SatelliteRecord oldPending = pendingStep;
			// Runs before currentPart is replaced, so the turn flags come from the part being
			// left, and from trackingEnabled as just set by the new query.
			updateTurnFlags();
			currentPart = part;
			route = map;
			context = area;
			nextPart = context.findPageEntry(part.getNextRecordIndex());
			longRange = part.hasFlag4();
			forward = part.isStep();
			segmentLengths = null;
			computed = false;
			// A step starts with a known distance of 0; otherwise -1 makes getDistanceAfterPart
			// compute it on first use.
			distanceAfterPart = forward ? 0 : -1;
			neededPageDistance = -1;
			arrivalDistance = -1;
			distanceToTarget = -1;
			maneuverDistance = -1;
			nextIndex = -1;
			neededPage = -1;
			// A part that is itself a step is the current step at once; scanRoute then only looks
			// for the following steps.
			currentStep = forward ? currentPart : null;
			pendingStep = null;
			maneuverStep = null;
			/* Scan route part for flags. */
			scanRoute(part);
			/* Check whether the pending step can be kept. */
			findPendingStep();
			/* Collect the parts following the current part. */
			if (pendingParts != null)
				pendingParts.removeAllElements();
			collectParts(context.getSelectedPage());
			collectParts(context.getPreviousPage());
			/* True if the old step was left and lies far ahead. */
			boolean isImpatient = temp != currentStep && isFarAhead(temp);
			/* Update the flag masks of the old and new steps. */
			if (currentStep != temp && temp != null) {
				// The step that was left loses its mask so only the current step carries one.
				temp.setFlagMask(0);
			}
			if (oldPending == currentStep && oldPending != null) {
				currentStep.setFlagMask(0x4000);
			}
			if (currentStep != null && (turnLeft || turnRight)) {
				if (isImpatient) {
					// 0x8000 marks a turn onto a step left in compressed mode with a short
					// following part; 0x4000 is used otherwise.
					currentStep.setFlagMask(0x8000);
				} else {
					currentStep.setFlagMask(0x4000);
				}
			}
		} else
			stepChanged = false;
	}

	/** Computes the remaining value up to the query's position on the current part. */
	public int computeDistanceToPartEnd() {
		int total = 0, x = 0, y = 0, a = 0, b = 0;
		if (!computed) {
			/* Calculate delay for this part. */
			partLength = currentPart.computeLength(route);
			/* Store the value of each segment of the current part. */
			DeltaPolyline ks = route.getFeature(currentPart.getFeatureIndex());
			if (ks != null) {
				int count = ks.getCount();
				segmentLengths = new int[count];
				// Legacy parts are walked from their end time, others from their start time; the
				// same choice is made in the second loop so both index the same segments.
				int time = currentPart.isReversed() ? currentPart.getEndPoint() : currentPart.getStartPoint();
				a = route.getPointX(time);
				b = route.getPointY(time);
				for (int i = 0; i < count; i++) {
					x = ks.getX(i, a, false);
					y = ks.getY(i, b, false);
					// Each entry is the distance from the previous vertex to vertex i, so
					// segmentLengths[0] starts at the part's anchor point.
					segmentLengths[i] = FixedPointMath.toIntegerPart(FixedTrig.greatCircleDistance(FixedTrig.toFixed(a), FixedTrig.toFixed(b),
							FixedTrig.toFixed(x), FixedTrig.toFixed(y)));
					a = x;
					b = y;
				}
			}
			computed = true;
		}
		long footX = query.getFootX();
		long footY = query.getFootY();
		DeltaPolyline ks = route.getFeature(currentPart.getFeatureIndex());
		if (ks == null) {
			int time = currentPart.getEndPoint();
			a = route.getPointX(time);
			b = route.getPointY(time);
			/* Current route section only consists of a startPoint and a endPoint. */
			total = FixedPointMath.toIntegerPart(FixedTrig.greatCircleDistance(footX, footY, FixedTrig.toFixed(a), FixedTrig.toFixed(b)));
		} else {
			boolean legacy = currentPart.isReversed();
			int time = legacy ? currentPart.getEndPoint() : currentPart.getStartPoint();
			a = route.getPointX(time);
			b = route.getPointY(time);
			/* Current route section has multiple segments. Add up their values. */
			int count = ks.getCount();
			for (int i = 0; i < count; i++) {
				x = ks.getX(i, a, false);
				y = ks.getY(i, b, false);
				// Segments before the query index are summed from the cache; the segment holding
				// the query adds only the distance from its start to the query position.
				if (i < query.pieceIndex) {
					total += segmentLengths[i];
				} else if (i == query.pieceIndex) {
					total += FixedPointMath.toIntegerPart(FixedTrig.greatCircleDistance(FixedTrig.toFixed(a), FixedTrig.toFixed(b), footX,
							footY));
				}
				a = x;
				b = y;
			}
			// An index equal to count means the query lies past the last vertex, so the tail from
			// that vertex is added.
			if (query.pieceIndex == count) {
				total += FixedPointMath.toIntegerPart(FixedTrig.greatCircleDistance(FixedTrig.toFixed(a), FixedTrig.toFixed(b), footX,
						footY));
			}
			// For non-legacy parts the walked distance is subtracted from the part's score to give
			// what remains.
			if (!legacy)
				total = partLength - total;
		}
		/* Report zero while the query's offset is negative. */
		if (query.score < 0)
			total = 0;
		return total;
	}

	/**
	 * Returns the distance from the end of the current part to the current step:
	 * 0 if the current part is a step, else its delay minus its score on the map.
	 */
	public int getDistanceAfterPart() {
		// A negative value means not yet computed; the result is cached until the next part
		// change.
		if (distanceAfterPart < 0) {
			distanceAfterPart = 0;
			if (!forward) {
				distanceAfterPart = currentPart.getDistanceToTurn() - currentPart.computeLength(route);
			}
		}
		return distanceAfterPart;
	}

	/**
	 * Returns the needed page found while scanning, or -1 if none was found,
	 * its tile map is loaded, or it lies beyond the range limit.
	 */
	public int findNeededPage(int range) {
		int maxTurnDistance = longRange ? 10000 : 5000;
		// A match whose tile map is already loaded no longer counts and is cleared for good.
		if (neededPage >= 0 && context.getPage(neededPage) != null)
			neededPage = -1;
		// Example: with range 300 and neededPageDistance 4800 on short range, 5100 exceeds 5000
		// and -1 is returned.
		return (range + neededPageDistance) > maxTurnDistance ? -1 : neededPage;
	}

	/**
	 * Returns the current record (the part to be navigated).
	 */
	public SatelliteRecord getCurrentPartRef() {
		return currentPart;

	}

	/**
	 * Returns the current step.
	 */
	public SatelliteRecord getCurrentStep() {
		return currentStep;
	}

	public SatelliteRecord getNextPart() {
		return nextPart;
	}

	/**
	 * Returns the distance left to the turn on this stretch.
	 */
	public int getPendingStepDistance() {
		return distanceToTarget;
	}

	/**
	 * Returns the pending step, or null.
	 */
	public SatelliteRecord getPendingStep() {
		return pendingStep;
	}

	/**
	 * Returns the distance to the next maneuver. Returns -1 if not applicable.
	 */
	public int getManeuverDistance() {
		return maneuverDistance;
	}

	/**
	 * Returns the next maneuver after the current part, or null.
	 */
	public SatelliteRecord getManeuverStep() {
		return maneuverStep;
	}

	/**
	 * Returns the index of the first maneuver on the next part. Returns -1 if
	 * not applicable.
	 */
	public int getNextIndex() {
		return nextIndex;
	}

	/**
	 * Returns true if the end of the route was found while scanning.
	 */
	public boolean isArrived() {
		return arrivalDistance >= 0;
	}

	/**
	 * Returns true if the current part changed with the last update.
	 */
	public boolean isStepChanged() {
		return stepChanged;
	}

	/**
	 * Returns true if the specified step is in compressed mode and the part
	 * after it has a delay below 50.
	 */
	private boolean isFarAhead(SatelliteRecord step) {
		boolean impatient = false;
		if (step != null && step.isCompressedMode()) {
			SatelliteRecord next = context.findPageEntry(step.getNextRecordIndex());
			if (next != null) {
				impatient = next.getDistanceToTurn() < 50;
			}
		}
		return impatient;
	}

	/**
	 * Updates the turnLeft and turnRight fields based on given turn order.
	 */
	private void updateTurnFlags() {
		if (!trackingEnabled || currentPart == null) {
			turnLeft = false;
			turnRight = false;
			return;
		}
		// Modes 1 and 4 clear both flags; modes 2, 5 and 3 only set one flag and leave the other
		// as it was.
		if (currentPart.isStep())
			switch (currentPart.getMode()) {
			case 1:
			case 4:
				turnLeft = false;
				turnRight = false;
				break;
			case 2:
			case 5:
				turnRight = true;
				break;
			case 3:
				turnLeft = true;
				break;
			}
	}

	/**
	 * Scans the route from the given part on to find the navigation info:
	 * current step, pending step, maneuver, match index and route end.
	 */
	private void scanRoute(SatelliteRecord top) {
		/* Bit flags for the values still to be found. */
		int flags = 0x11;
		// Bits: 1 sample count, 2 route end, 4 current step, 8 maneuver, 0x10 pending step, 0x20
		// end of a 0x400 run.
		if (!forward)
			flags |= 0x24;
		if (longRange)
			flags |= 8;
		if (!top.hasFlag1())
			flags |= 2;
		// A turn step of its own needs no pending step.
		if (forward && isTurnStep(top))
			flags &= ~0x10;
		/* Load other fields. */
		int scanning = longRange ? 10000 : 5000;
		short rangeIndex = top.getPageIndex();
		TileMap map = context.getPage(rangeIndex);
		int iterations = 0;
		// Starts at minus the first part's score so the first loop iteration adds it back to 0.
		int dist = -top.computeLength(map);
		int index = 0,
		previousDistance = 0;
		boolean impatient = false;
		/* Scan the parts for route info. */
		while (top != null && map != null
				&& flags != 0) // stop when all flags are cleared
		{
			/* Failsafe limit for the number of scanned parts. */
			if (++iterations >= 50)
				break;
			/* Increase the distance to mark the target point. */
			dist += top.computeLength(map);
			/* Find the end of a run of parts with flag 0x400. */
			if ((flags & 0x20) != 0)
			{
				if (!impatient && top.hasFlag400())
					impatient = true;
				else if (impatient && !top.hasFlag400())
				{
					flags &= ~0x20;
					nextIndex = previousDistance;
					impatient = false;
				}
			}
			/* Find the current step. */
			if ((flags & 4) != 0
					&& top.isStep())
			{
				currentStep = top;
				flags &= ~(4 | 0x20);
				getDistanceAfterPart();
				// If the step is reached inside a 0x400 run, the step's total time stands in for
				// the run end.
				if (impatient && nextIndex < 0)
					nextIndex = distanceAfterPart;
				if (isTurnStep(top))
					flags &= ~0x10;
			}
			/* Find the pending step after the current step. */
			if ((flags & 0x10) != 0
					&& currentStep != null && top != currentStep) {
				if (top.isStep()
						&& !top.hasFlag40())
				{
					pendingStep = top;
					distanceToTarget = dist;
					flags &= ~0x10;
				} else if (dist - distanceAfterPart > 150) {
					distanceToTarget = dist;
					flags &= ~0x10;
				}
			}
			/* Find a part with a sample count. */
			if ((flags & 1) != 0) {
				neededPage = top.getSampleCount();
				if (neededPage >= 0) {
					neededPageDistance = dist;
					flags &= ~1;
				} else if (dist > scanning) {
					neededPageDistance = dist;
					flags &= ~1;
				}
			}
			/* Find the end of the route. */
			if ((flags & 2) != 0) {
				if (top.hasFlag1()) {
					flags &= ~2;
				}
				if (top.hasFlag100())
				{
					arrivalDistance = dist;
					flags &= ~2;
				}
			}
			/* Find the next maneuver. */
			if ((flags & 8) != 0)
			{
				if (top.hasFlag4() &&
						!top.isStep()) 
				{
					if (top.hasFlag10())
					{
						this.maneuverDistance = previousDistance;
						this.maneuverStep = top;
						flags &= ~8;
					}
				} else {
					// The first part that is not a long-range non-step part ends the maneuver
					// search.
					flags &= ~8;
				}
			}

			/* Load all relevant fields before proceeding to next loop. */
			top = context.findPageEntry(top.getNextRecordIndex());
			if (top != null && rangeIndex != top.getPageIndex()) {
				rangeIndex = top.getPageIndex();
				map = context.getPage(rangeIndex);
			}
			// previousDistance lags one part behind, holding the distance before the next part's
			// score is added.
			if (top != null && map != null)
				previousDistance = dist;
		}
	}

	/**
	 * Returns true if the specified step has mode 1 or 4 and sub mode 0.
	 */
	private boolean isTurnStep(SatelliteRecord step) {
		return (step.getMode() == 1 || step.getMode() == 4) && step.getSubMode() == 0;
	}

	/**
	 * Drops the pending step unless it is close enough and no step between the
	 * current step and the pending step rules it out.
	 */
	private void findPendingStep() {
		/* Nothing to check without a pending step. */
		if (pendingStep == null)
			return;
		else if (distanceToTarget - distanceAfterPart > 150) {
			pendingStep = null;
			return;
		}
		boolean localize = true;
		/* Only steps of mode 1 or 4 are kept. */
		byte stepType = pendingStep.getMode();
		byte subType = pendingStep.getSubMode();
		if (stepType != 1 && stepType != 4) localize = false;
		if (pendingStep.hasFlag80())  localize = false;
		/* Bitmask of the steps in between that rule out the pending step. */
		int exclude = 0;
		// Sub modes below 4 are ruled out by steps with bits 0x70, above 4 by bits 0x07; sub modes
		// 0 and 4 are never kept.
		if (subType == 0 || subType == 4) localize = false;
		else if (subType < 4) exclude = 0x70;
		else if (subType > 4) exclude = 0x07;

		/* Walk the steps after the current step up to the pending step. */
		SatelliteRecord step = currentStep;
		short range = step.getPageIndex();
		// The return value is unused; the call only loads the tile map for the following records.
		context.getPage(range);
		while (localize
				&& step != null) {
			step = context.findPageEntry(step.getNextRecordIndex());
			if (step == pendingStep) // reached the pending step without problems
				break;
			if (step != null && range != step.getPageIndex()) {
				range = step.getPageIndex();
				context.getPage(range);
			}

			if (step != null) switch (step.getMode()) {
			case 1:
			case 4:
				if ((step.getBitmask() & exclude) != 0) {
					localize = false;
					step = null;
				}
				break;
			case 2:
			case 3:
			case 5:
				localize = false;
				step = null;
				break;
			}
		}
		if (!localize) { 
			distanceToTarget = -1;
			pendingStep = null;
		}
	}

	/**
	 * Adds the parts of the specified map tiles that start where the current
	 * part ends to the pendingParts vector, except the next part.
	 */
	private void collectParts(TileMap mapTiles) {
		if (mapTiles == null)
			return;
		if (pendingParts == null)
			pendingParts = new Vector(8);
		SatelliteRecord part;
		int endTime = currentPart.getEndPoint();
		int start = mapTiles.getFirstIndex(), count = mapTiles.getItemCount(), i;
		for (i = 0; i < count; i++) {
			part = mapTiles.getItem(i + start);
			// The next part is skipped so only branching parts are collected.
			if (part == nextPart || part == null)
				continue;
			if (part.getStartPoint() == endTime)
				pendingParts.addElement(part);
		}
	}

}
