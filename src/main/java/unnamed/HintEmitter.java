/*
 * Turns the distance to the next route step into a sequence of integer hint codes sent to an
 * ItemSink. update is called repeatedly with the current next step and distance. It chooses the
 * near-hint path for steps with flag 4 and the normal path otherwise, and tests distance against
 * the three ranges given by setRanges. Bits 13, 14 and 15 of the step's flag mask record which
 * stage has already fired, so each stage is emitted once per step. lastDistance keeps the previous
 * call's distance so some stages fire only when a range boundary is crossed.
 */
package unnamed;

public class HintEmitter implements ProfileTable {
	/**
	 * Receives every emitted code; release sets it to null, so no update may follow release.
	 */
	private ItemSink sink;

	private int firstRangeEnd;

	private int secondRangeStart;
	private int secondRangeEnd;

	/**
	 * Distance passed on the previous update for currentNode; Integer.MAX_VALUE marks the first
	 * update for a new step, which blocks boundary-crossing stages on that call.
	 */
	private int lastDistance;

	private int thirdRangeEnd;
	
	private SatelliteRecord currentNode;

	public HintEmitter(ItemSink sink) {
		super();
		this.sink = sink;
	}

	/**
	 * Clean up resources.
	 */
	public void release() {
		sink = null;
	}

	/**
	 * Ranges are zero until this is called, so it must precede update for the hints to fire at the
	 * intended distances.
	 */
	public void setRanges(int r1, int r2start, int r2end, int r3) {
		this.firstRangeEnd = r1;

		this.secondRangeStart = r2start;
		this.secondRangeEnd = r2end;

		this.thirdRangeEnd = r3;
	}

	public void update(boolean offRoute, SatelliteRecord nextStep, int distance, SatelliteRecord afterStep) {
		if (nextStep == null) {
			return;
		}
		// Identity comparison: a different record object counts as a new step even if its contents
		// match, and resets the crossing history.
		if (nextStep != currentNode) {
			lastDistance = Integer.MAX_VALUE;
			currentNode = nextStep;
		}

		if (nextStep.hasFlag4()) {
			emitNearHints(nextStep, distance);
		} else {
			emitHints(offRoute, nextStep, distance, afterStep);
		}

		lastDistance = distance;
	}

	private void emitHints(boolean offRoute, SatelliteRecord nextStep,
			int distance, SatelliteRecord afterStep) {
		// Closest stage, once per step via bit 15: fires in the first range from 1 metre up, or at
		// any distance when off route on a flag-40 step; emits 19, this step's code in phase 0,
		// then a preview of the step after it.
		if ((((distance >= 1) && (distance <= firstRangeEnd))
				|| (offRoute && nextStep.hasFlag40()))
				&& !nextStep.testFlagMask(1 << 15)) {
			nextStep.setFlagMask(1 << 15);
			sink.accept(19);
			emitNodeCode(nextStep, false, 0);
			emitNodeCode(afterStep, true, 1);
		} else if (distance >= secondRangeStart && distance <= secondRangeEnd
		&& !nextStep.testFlagMask(1 << 14)
		&& !nextStep.hasFlag40()) {

		// Second range, once per step via bit 14 and never for flag-40 steps: distance bucket,
		// then both step codes in phase 1.
		nextStep.setFlagMask(1 << 14);
		emitDistance(distance);
		emitNodeCode(nextStep, false, 1);
		emitNodeCode(afterStep, true, 1);

		} else if (distance <= thirdRangeEnd
				&& lastDistance > thirdRangeEnd
				&& lastDistance != Integer.MAX_VALUE
				&& !nextStep.testFlagMask(1 << 13)
				&& !nextStep.hasFlag40()) {

			// Third stage fires only on the update where distance moves from above thirdRangeEnd
			// to at or below it, e.g. 520 then 480 with thirdRangeEnd 500.
			emitEarlyHint(nextStep, distance);
		}
	}

	/**
	 * Near path for flag-4 steps; unlike emitHints its second stage also needs a boundary crossing
	 * and is skipped for flag-800 steps.
	 */
	private void emitNearHints(SatelliteRecord nextStep, int distance) {
		if ((distance >= 1) && (distance <= firstRangeEnd)
				&& !nextStep.testFlagMask(1 << 15)) {

			nextStep.setFlagMask(1 << 15);
			sink.accept(19);
			emitTurnHint(nextStep, 0);
		} else if (distance <= secondRangeEnd && lastDistance > secondRangeEnd
				&& !nextStep.testFlagMask(1 << 14)
				&& !nextStep.hasFlag800()
				&& !nextStep.hasFlag40()) {

			nextStep.setFlagMask(1 << 14);
			emitDistance(distance);
			emitTurnHint(nextStep, 1);
		} else if (distance <= thirdRangeEnd && lastDistance > thirdRangeEnd
				&& lastDistance != Integer.MAX_VALUE
				&& !nextStep.testFlagMask(1 << 13)
				&& !nextStep.hasFlag40()) {

			emitEarlyHint(nextStep, distance);
		}
	}

	/**
	 * Maps distance to a bucket code; e.g. 150 gives 2 (below 169), 1000 gives 11 (below 1649),
	 * 3649 and above give 20.
	 */
	private void emitDistance(int distance) {
		int hint = -1;
		if (distance < 89) {
			hint = 1;
		} else if (distance < 169) {
			hint = 2;
		} else if (distance < 269) {
			hint = 3;
		} else if (distance < 369) {
			hint = 4;
		} else if (distance < 469) {
			hint = 5;
		} else if (distance < 569) {
			hint = 6;
		} else if (distance < 669) {
			hint = 7;
		} else if (distance < 769) {
			hint = 8;
		} else if (distance < 869) {
			hint = 9;
		} else if (distance < 969) {
			hint = 10;
		} else if (distance < 1649) {
			hint = 11;
		} else if (distance < 2649) {
			hint = 12;
		} else if (distance < 3649) {
			hint = 13;
		} else {
			hint = 20;
		}

		if (hint > 0) {
			sink.accept(hint);
		}
	}

	/**
	 * Null steps and mode 0 emit nothing. previewNode adds one 38 before the first code of a
	 * preview; it is cleared once 38 is sent so the prefix never repeats.
	 */
	private void emitNodeCode(SatelliteRecord nextStep,
			boolean previewNode, int phase) {
		if (nextStep == null || nextStep.getMode() == 0) {
			return;
		}
		byte next = nextStep.getSubMode();
		int hint = -1;

		// Outside phase 0, a flag-400 step adds 45 when its successor also has flag 400, otherwise
		// 46.
		if (nextStep.hasFlag400() && phase != 0) {
			if (previewNode) {
				sink.accept(38);
				previewNode = false;
			}
			SatelliteRecord nextnext = sink.getSuccessor(nextStep);
			if (nextnext != null && nextnext.hasFlag400()) {
				sink.accept(45);
			} else {
				sink.accept(46);
			}
		}
		// Modes 1 and 4 map the sub-mode 0 to 7 straight to a code; other sub-modes give no code.
		switch (nextStep.getMode()) {
		case 1:
		case 4:
			switch (next) {
			case 0:
				hint = 15;
				break;
			case 1:
				hint = 24;
				break;
			case 2:
				hint = 25;
				break;
			case 3:
				hint = 26;
				break;
			case 4:
				hint = 30;
				break;
			case 5:
				hint = 27;
				break;
			case 6:
				hint = 28;
				break;
			case 7:
				hint = 29;
				break;
			default:
				break;
			}
			break;
		// Mode 2 emits 41, then counts set bits from bit 0 upward over 8 minus sub-mode positions.
		// Example: sub-mode 5 checks bits 0, 1, 2; mask 0b101 gives n=2 and code 32.
		case 2: {
			if (previewNode) {
				sink.accept(38);
				previewNode = false;
			}

			sink.accept(41);
			byte mask = nextStep.getBitmask();
			int bit = 0x1;

			int n = 0;
			// count the set bits from the lowest bit up to the given position
			for (int i = 7; i >= next; --i) {
				if ((mask & bit) != 0) {
					n++;
				}
				bit <<= 1;
			}

			switch (n) {
			case 0:
			case 1:
				hint = 31;
				break;
			case 2:
				hint = 32;
				break;
			case 3:
				hint = 33;
				break;
			case 4:
				hint = 34;
				break;
			case 5:
				hint = 35;
				break;
			case 6:
				hint = 36;
				break;
			default:
				hint = 37;
			}
			break;
		}
		case 3:
			// Mode 3 counts result 0 yields no code; the positions 3 and 4 yield 4 and code 30.
			switch (countSideBits(nextStep.getBitmask(), next)) {
			case 1:
				hint = 31;
				break;
			case 2:
				hint = 32;
				break;
			case 3:
				hint = 33;
				break;
			case 4:
				hint = 30;
				break;
			default:
				break;
			}
			break;
		// Mode 5 counts from bit 6 downward over sub-mode positions; sub-mode 0 counts as 8, scans
		// bits 6 to 0 and adds one. Example: sub-mode 0, mask 0x41 gives 2+1=3, code 33.
		case 5: {
			if (previewNode) {
				sink.accept(38);
				previewNode = false;
			}

			sink.accept(41);
			byte mask = nextStep.getBitmask();
			int bit = 0x1 << 6;
			int n = 0;

			if (next == 0) {
				next = 8;
			}

			for (int i = 1; i <= next; ++i) {
				if ((mask & bit) != 0) {
					n++;
				}
				bit >>= 1;
			}
			if (next == 8) {
				n++;
			}

			switch (n) {
			case 0:
			case 1:
				hint = 31;
				break;
			case 2:
				hint = 32;
				break;
			case 3:
				hint = 33;
				break;
			case 4:
				hint = 34;
				break;
			case 5:
				hint = 35;
				break;
			case 6:
				hint = 36;
				break;
			default:
				hint = 37;
			}
			break;
		}
		default:
			break;
		}

		// 38 appears here only if the mode branches above did not already send it.
		if (hint > 0) {
			if (previewNode) {
				sink.accept(38);
			}
			sink.accept(hint);
		}
	}

	/**
	 * Bit 13 is set before any check, so the stage is spent even when no code is emitted, e.g.
	 * mode 1 with sub-mode 0 or 4.
	 */
	private void emitEarlyHint(SatelliteRecord nextStep, int distance) {
		nextStep.setFlagMask(1 << 13);

		if (nextStep.hasFlag4()) {
			if (nextStep.hasFlag1000000()) {
				emitDistance(distance);
				sink.accept(21);
			} else if (nextStep.hasFlag800000()) {
				emitDistance(distance);
				sink.accept(16);
			}
		} else {
			byte mode = nextStep.getMode();
			if (mode == 1 || mode == 4) {
				byte turn = nextStep.getSubMode();
				if (turn != 0) {
					if (turn < 4) {
						sink.accept(20);
						sink.accept(23);
					} else if (turn > 4) {
						sink.accept(20);
						sink.accept(22);
					}
				}
			}
		}
	}

	
	/**
	 * Counts the set bits on one side of the given position.
	 * @param bits
	 * @param id
	 * @return the number of set bits, or 4 for the positions 3 and 4
	 */
	private int countSideBits(byte bits, int id) {
		int n = 0;

		// Positions below 3 scan id+1 bits from bit 7 downward; above 4 scan 8-id bits from bit 0
		// upward. Example: id 1 checks bits 7 and 6.
		if (id != 4 && id != 3) {
			if (id < 3) {
				int mask = 0x1 << 7;

				for (int i = 0; i <= id; ++i) {
					if ((mask & bits) != 0) {
						n++;
					}
					mask >>= 1;

				}
			} else if (id > 4) {
				int mask = 0x1;

				for (int i = 7; i >= id; --i) {
					if ((mask & bits) != 0) {
						n++;
					}
					mask <<= 1;
				}
			}
			return n;
		}

		return 4;
	}

	/**
	 * Phase 0 with segment kind 1 or 2 sends only 43 or 42 and skips the step code. Mode 3 steps
	 * get a lead code 16, 21, 27 or 26 and a previewed step code.
	 */
	private void emitTurnHint(SatelliteRecord nextStep,
			int phase) {
		if (nextStep == null || nextStep.getMode() == 0) {
			return;
		}

		boolean showForkUnderline = nextStep.getMode() == 3;
		switch (phase) {
		case 0:
			int kind = sink.getSegmentKind();
			if (kind == 1) {
				sink.accept(43);
				break;
			} else if (kind == 2) {
				sink.accept(42);
				break;
			}
			if (showForkUnderline) {
				if (nextStep.hasFlag800000()) {
					sink.accept(16);
				} else if (nextStep.hasFlag1000000()) {
					sink.accept(21);
				} else if (nextStep.getSubMode() <= 4) {
					sink.accept(27);
				} else {
					sink.accept(26);
				}
				emitNodeCode(nextStep, true, phase);
			} else {
				emitNodeCode(nextStep, false, phase);
			}
			break;

		case 1:

			// In phase 1, a flag-800000 or flag-1000000 step sends its code and adds a step code
			// only for mode 3.
			if (nextStep.hasFlag800000()) {
				sink.accept(16);
				if (showForkUnderline) {
					emitNodeCode(nextStep, true, phase);
				}
			} else if (nextStep.hasFlag1000000()) {
				sink.accept(21);
				if (showForkUnderline) {
					emitNodeCode(nextStep, true, phase);
				}
			} else {
				if (showForkUnderline) {
					if (nextStep.getSubMode() <= 4) {
						sink.accept(27);
					} else {
						sink.accept(26);
					}
					emitNodeCode(nextStep, true, phase);
				} else {

					emitNodeCode(nextStep, false, phase);
				}
			}
			break;
		}
	}
}
