/*
 * Derives two navigation texts, displayName for the current road and detailText for the upcoming
 * target, plus a side code, all kept in static state shared by every caller. updateDisplay runs
 * updateRoadText and then updateTargetText for a cursor on a route. Each name is cached with the
 * encoded key it came from, and route text is read again only when that key changes. clearNames
 * drops only the target-side caches, while resetAll clears everything so the next update reads
 * every name afresh.
 */
package unnamed;

public class RoadNameResolver implements ProfileTable {
  /**
   * Prefixes removed from a destination name before it is joined to the road name.
   */
  private static final String[] prefixes = { "AS ", "AK ", "AD " };
  public static String displayName = null;
  private static int lastRoadIndex = -1;
  private static String roadName = null;
  private static int lastDestIndex = -1;
  private static String destName = null;
  private static String roadLabel = null;
  public static String detailText = null;
  private static int lastTargetIndex = -1;
  private static String targetName = null;
  private static int lastSecondaryIndex = -1;
  private static String secondaryName = null;
  private static String fullTargetName = null;
  private static int lastNextIndex = -1;
  private static String nextName = null;
  private static int lastStreetIndex = -1;
  private static String streetName = null;
  private static int lastNameIndex = -1;
  private static String nameText = null;
  private static int resultCode = 0;
  
  private RoadNameResolver() {
    super();
  }
  
  /**
   * aDistance only affects the road text; the target text depends on the cursor's current part and
   * step.
   */
  public static void updateDisplay(RouteCursor aPosition, int aDistance,
      Corridor aRoute) {
    updateRoadText(aPosition, aDistance, aRoute);
    updateTargetText(aRoute, aPosition.getCurrentPartRef(),
        aPosition.getCurrentStep());
  }
  
  /**
   * Clears target-side caches only; road caches, displayName and detailText keep their values.
   */
  public static void clearNames() {
    targetName = null;
    lastTargetIndex = -1;
    lastSecondaryIndex = -1;
    secondaryName = null;
    fullTargetName = null;
    lastNextIndex = -1;
    nextName = null;
    lastStreetIndex = -1;
    streetName = null;
    lastNameIndex = -1;
    nameText = null;
  }

  private static void updateRoadText(RouteCursor aPosition,
      int aDistance, Corridor aRoute) {
    SatelliteRecord startNode = aPosition.getCurrentPartRef();
    short pageIndex = startNode.getPageIndex();
    TileMap profile = aRoute.getPage(pageIndex);
    
    int distToNext = aPosition.getManeuverDistance();
    
    if (distToNext >= 0) {
      // Turns the maneuver distance into a distance ahead; a negative value means none and is kept
      // as is.
      distToNext += aDistance;
    }
    
    int newRoadIndex = -1;
    int newDestIndex = -1;
    boolean nameChanged = false;
    SatelliteRecord node1 = null;
    SatelliteRecord node2 = startNode;
    
    // The road/destination pair is tried only when the part hasFlag4 and either hasFlag10 or
    // distToNext is at most 1000; a maneuver distance of 600 with aDistance 300 gives 900 and
    // qualifies, and a negative distance also passes.
    if (node2.hasFlag4() &&
        (node2.hasFlag10() || (distToNext <= 1000))) {
      // The destination comes from the part itself when it hasFlag10, otherwise from the maneuver
      // step, which may be null.
      node1 = node2.hasFlag10() ? node2 :
        aPosition.getManeuverStep();
        
      if (node1 != null) {
        short streetIdx = startNode.getPrimaryNameIndex();
        
        if (streetIdx >= 0) {
          nameChanged = true;
          newRoadIndex = profile.encodeKey(streetIdx);
          
          if (newRoadIndex != lastRoadIndex) {
            roadName = aRoute.readDisplayNameAt(profile.findExtra(streetIdx));
            
            if (destName != null) {
              // Joins the new road name with the cached destination; with no destination cached,
              // roadLabel keeps its old value.
              roadLabel = roadName + "/" + stripPrefix(destName);
            }
          }
        }
        
        streetIdx = node1.getTertiaryNameIndex();
        
        if (streetIdx >= 0) {
          TileMap destProfile = aRoute.getPage(node1.getPageIndex());
          
          if (destProfile != null) {
            nameChanged = true;
            newDestIndex = destProfile.encodeKey(streetIdx);
            
            if (newDestIndex != lastDestIndex) {
              destName = aRoute.readTextAt(destProfile.findTable(streetIdx));
              // Cleared first so that, with no road name cached, no earlier label survives.
              roadLabel = null;
              
              if (roadName != null) {
                roadLabel = roadName + "/" + stripPrefix(destName);
              }
            }
          }
        }
      }
    }

    // Without a road/destination pair, walks forward from the current part to the first record
    // with a primary name, reloading the page whenever the page index changes; a found name sets
    // the destination key to -1 so the road name is shown alone.
    if (!nameChanged) {
      node2 = startNode;
      
      while (node2 != null) {
        short streetIdx = node2.getPrimaryNameIndex();
        
        if (node2.getPageIndex() != pageIndex) {
          pageIndex = node2.getPageIndex();
          profile = aRoute.getPage(pageIndex);
        }

        if (streetIdx >= 0) {
          newRoadIndex = profile.encodeKey(streetIdx);
          newDestIndex = -1;
          
          if (newRoadIndex != lastRoadIndex) {
            roadName = aRoute.readDisplayNameAt(profile.findExtra(streetIdx));
          }
          
          break;
        }
        
        node2 = aRoute.findPageEntry(node2.getNextRecordIndex());
      }
    }

    // displayName changes only when a key changed: no destination gives roadName, a destination
    // without a road gives destName, and both give roadLabel.
    if ((newRoadIndex != lastRoadIndex) ||
        (newDestIndex != lastDestIndex)) {
      if (newDestIndex < 0) {
        displayName = roadName;
      } else if (newRoadIndex < 0) {
        displayName = destName;
      } else {
        displayName = roadLabel;
      }
      lastRoadIndex = newRoadIndex;
      lastDestIndex = newDestIndex;
    }
  }
  
  private static void updateTargetText(Corridor route,
      SatelliteRecord startNode, SatelliteRecord node) {
    // With hasFlag20 and a target already cached, the cached target text is reused without reading
    // the route.
    if (startNode.hasFlag20() && (targetName != null)) {
      detailText = (fullTargetName != null) ? fullTargetName : targetName;
      
      return;
    }
    
    short pageIndex = startNode.getPageIndex();
    TileMap districtMap = route.getPage(pageIndex);
    SatelliteRecord node1 = startNode;
    
    // A part ending at the destination shows its own street name when it has one.
    if (startNode.endsAtDestination()) {
      short streetIdx = startNode.getPrimaryNameIndex();
  
      if (streetIdx >= 0) {
        int newIndex = districtMap.encodeKey(streetIdx);
  
        if (newIndex != lastStreetIndex) {
          lastStreetIndex = newIndex;
          streetName = route.readDisplayNameAt(districtMap.findExtra(streetIdx));
        }
        
        detailText = streetName;
        
        return;
      }
    }
    
    if (node != null) {
      if (node.getPageIndex() != pageIndex) {
        pageIndex = node.getPageIndex();
        districtMap = route.getPage(pageIndex);
      }
      
      short streetIdx = node.getAltNameIndex();
      
      // Falls back to the primary name only when the step hasFlag100.
      if ((streetIdx < 0) && node.hasFlag100()) {
        streetIdx = node.getPrimaryNameIndex();
      }
      
      if (streetIdx >= 0) {
        // node1 is cleared whenever any name is found; if it is still non-null at the end,
        // detailText becomes null.
        node1 = null;
        
        int newIndex = districtMap.encodeKey(streetIdx);
        
        if (newIndex != lastTargetIndex) {
          lastTargetIndex = newIndex;
          targetName = route.readDisplayNameAt(districtMap.findExtra(streetIdx));
          // A new target invalidates the cached secondary name and the combined text, which is
          // rebuilt only if the new step has a secondary name.
          lastSecondaryIndex = -1;
          fullTargetName = null;
        }
      } else {
        // No target name on this step drops the target, secondary and combined caches together.
        lastTargetIndex = -1;
        targetName = null;
        lastSecondaryIndex = -1;
        secondaryName = null;
        fullTargetName = null;
      }
      
      streetIdx = node.getSecondaryNameIndex();
      
      if (streetIdx >= 0) {
        int newIndex = districtMap.encodeKey(streetIdx);
        
        if (newIndex != lastSecondaryIndex) {
          lastSecondaryIndex = newIndex;
          secondaryName = route.readTextAt(
              districtMap.findRange(streetIdx));
              
          if (secondaryName != null) {
            // Target and secondary are joined with '>', e.g. "A>B"; a null secondary text leaves
            // the target alone.
            fullTargetName = targetName + ">" + secondaryName;
          } else {
            fullTargetName = targetName;
          }
        }
      }

      SatelliteRecord node2 = node;
      SatelliteRecord node0 = null;
      streetIdx = -1;
      
      // Walk the following records until a name is found
      while ((targetName == null) && (streetIdx < 0)) {
        if ((node2 = route.findPageEntry(node2.getNextRecordIndex())) == null) {
          break;
        }
        
        if (node2.getPageIndex() != pageIndex) {
          pageIndex = node2.getPageIndex();
          districtMap = route.getPage(pageIndex);
        }
        
        streetIdx = node2.getTertiaryNameIndex();
        
        if ((streetIdx >= 0) &&
            !node2.hasFlag4()) {
          int newIndex = districtMap.encodeKey(streetIdx);
          
          if (newIndex != lastNameIndex) {
            lastNameIndex = newIndex;
            nameText = route.readTextAt(districtMap.findTable(streetIdx));
          }
          
          detailText = nameText;
          
          return;
        }
        
        node0 = node2;
        streetIdx = node0.getPrimaryNameIndex();
        
        if (streetIdx >= 0) {
          node1 = null;
          
          int newIndex = districtMap.encodeKey(streetIdx);
          
          if (newIndex != lastNextIndex) {
            lastNextIndex = newIndex;
            nextName = route.readDisplayNameAt(districtMap.findExtra(streetIdx));
          }
        }
      } // Loop
    } // if next exists
    
    if (node1 != null) {
      detailText = null;
    } else {
      // A target name takes precedence over the name of a following record.
      if (targetName != null) {
        detailText = (fullTargetName != null) ? fullTargetName : targetName;
      } else {
        detailText = nextName;
      }
    }
  }

  public static int computeSideCode(RouteCursor aLocation,
      int aDistance, int anArrowDistance, int anArrowIndex) {
    // Reset on each call, so a failed match returns 0 and not an earlier code.
    resultCode = 0;
    
    // A direct match ends the call even when it yields code 0, so the pending step is then not
    // tried.
    if (tryDirectCode(aLocation, anArrowDistance, anArrowIndex)) {
      return resultCode;
    }

    int nextDist = aLocation.getPendingStepDistance();
    SatelliteRecord turnFlag = aLocation.getPendingStep();
    
    // Uses the pending step when it lies within anArrowIndex + 150 and nextDist + aDistance -
    // anArrowDistance is below 150; nextDist 200, aDistance 50 and anArrowDistance 150 give 100,
    // which passes.
    if ((nextDist >= 0) &&
        (turnFlag != null) &&
        (nextDist <= anArrowIndex + 150) &&
        (nextDist + aDistance - anArrowDistance < 150)) {
      resultCode = sideCodeFor(turnFlag, false);
    }
    
    return resultCode;
  }

  private static boolean tryDirectCode(RouteCursor aLocation,
      int anArrowDistance, int anArrowIndex) {
    boolean result = false;

    // The current step qualifies only within a cap (7000 when the part hasFlag4, 2000 otherwise),
    // beyond anArrowIndex and without bit 0x4000.
    if (aLocation.getCurrentPartRef().hasFlag4()) {
      SatelliteRecord record = aLocation.getCurrentStep();
      
      if ((record != null) &&
          (anArrowDistance <= 7000) &&
          (anArrowDistance > anArrowIndex) &&
          !record.testFlagMask(0x4000)) {
        result = true;
        resultCode = sideCodeFor(record, true);
      }
    } else {
      SatelliteRecord record = aLocation.getCurrentStep();
      
      if ((record != null) &&
          (anArrowDistance <= 2000) &&
          (anArrowDistance > anArrowIndex) &&
          !record.testFlagMask(0x4000)) {
        result = true;
        resultCode = sideCodeFor(record, true);
      }
    }
    
    return result;
  }

  // Maps the record's mode and sub mode to a code of 0, 1 or 2
  private static int sideCodeFor(SatelliteRecord record, boolean flag) {
    int code = 0;

    if (record != null) {
      byte subMode = record.getSubMode();

      // Modes 1 and 4: sub modes 1-3 give 1, 5-7 give 2, others 0; mode 3: sub modes 0-3 give 2,
      // all others 1; other modes give 0.
      switch (record.getMode()) {
        case 1:
        case 4:
          if ((subMode >= 1) && (subMode <= 3)) {
            code = 1;
          } else if ((subMode >= 5) && (subMode <= 7)) {
            code = 2;
          }
          break;
        case 3:
          if ((subMode >= 0) && (subMode <= 3)) {
            code = 2;
          } else {
            code = 1;
          }
          break;
        default:
          code = 0;
      }
    }

    return code;
  }

  /**
   * Removes the first matching prefix, then cuts at the first '/', so "AK X/Y" gives "X"; null
   * stays null.
   */
  private static String stripPrefix(String aName) {
    if (aName == null) {
      return null;
    }

    String result = aName;

    for (int i = 0; i < prefixes.length; i++) {
      String prefix = prefixes[i];

      if (aName.startsWith(prefix)) {
        result = aName.substring(prefix.length());
        break;
      }
    }

    int x = result.indexOf('/');

    if (x >= 0) {
      result = result.substring(0, x);
    }

    return result;
  }
  
  /**
   * Clears the road caches, both output texts and the side code, and the target caches through
   * clearNames.
   */
  public static void resetAll() {
    displayName = null;
    lastRoadIndex = -1;
    roadName = null;
    lastDestIndex = -1;
    destName = null;
    roadLabel = null;
    detailText = null;
    clearNames();
    resultCode = 0;
  }
} // RoadNameResolver
