package unnamed;

/**
 * Matches a position and a heading against the segments of the loaded tile maps.
 */
public class RouteFinder implements ProfileTable
{
  private TileMap       primaryMap;
  private TileMap       secondaryMap;
  private int           searchId           = 1234;
  private RouteBlock    bestRoute          = new RouteBlock(true);
  private RouteBlock    altRoute           = new RouteBlock(false);
  private int           startX;
  private int           startY;
  private int           lastX;
  private int           lastY;
  private int           penalty;

  public void release()
  {
    this.primaryMap = null;
    this.secondaryMap = null;
    this.bestRoute.reset();
    this.altRoute.reset();
    this.bestRoute = null;
    this.altRoute = null;
  }

  /**
   * A map with id 0 always becomes the primary one; any other map fills the secondary slot.
   */
  public void setMap(TileMap talmat, int talmatId)
  {
    if (talmat == null)
    {
      return;
    }
    if (this.primaryMap == null || talmatId == 0)
    {
      this.primaryMap = talmat;
    }
    else if (this.primaryMap != talmat)
    {
      this.secondaryMap = talmat;
    }
  }

  public boolean hasMap()
  {
    return this.primaryMap != null;
  }

  /**
   * Looks for the segment matching the given position and heading. If a last segment is given, the search follows its
   * successors first and falls back to a search of the whole map.
   */
  public RouteBlock findRoute(SatelliteRecord last, long difX, long difY, int type, int direction)
  {
    SatelliteRecord Route = null;
    // A new search id marks segments visited in this search, so each one is scored at most once.
    this.searchId++;
    // With no type, or a low type and no heading, the previous result is returned unchanged.
    if (type == -1 || (type < 16 && direction == -1))
    {
      return this.bestRoute;
    }

    int lastXCopy = FixedTrig.toInt(difX);
    int lastYCopy = FixedTrig.toInt(difY);
    this.startX = lastXCopy;
    this.startY = lastYCopy;

    if (last == null)
    {
      this.bestRoute.matched = false;
      if (this.primaryMap != null)
      {
        Route = searchPath(lastXCopy, lastYCopy, type, direction);
      }
      // The secondary map is searched by swapping it in; it stays primary only if it matched.
      if (Route == null && this.secondaryMap != null)
      {
        TileMap tmp = this.primaryMap;
        this.primaryMap = this.secondaryMap;
        Route = searchPath(lastXCopy, lastYCopy, type, direction);
        if (Route != null)
        {
          this.secondaryMap = tmp;
        }
        else
        {
          this.primaryMap = tmp;
        }
      }
    }
    else
    {
      // The penalty is read before searchFrom, which may set a new one, so only an older penalty
      // is counted down.
      boolean isPenalty = (this.penalty != 0);
      Route = searchFrom(last, lastXCopy, lastYCopy, type, direction);
      if (Route == null)
      {
        // When following successors fails, the whole map is searched.
        return findRoute(null, difX, difY, type, direction);
      }
      if (isPenalty)
      {
        this.penalty--;
      }
    }
    return this.bestRoute;
  }

  public void reset()
  {
    this.primaryMap = null;
    this.secondaryMap = null;
    this.bestRoute.matched = false;
    this.altRoute.matched = false;
    this.penalty = 0;
  }

  private SatelliteRecord searchPath(int difX, int difY, int type, int direction)
  {
    SatelliteRecord res = null;
    this.penalty = 0;
    this.primaryMap.buildCells();
    this.bestRoute.clear();
    this.altRoute.clear();
    SatelliteRecord root = this.primaryMap.getItem(0);
    if (root != null)
    {
      relaxNode(root, difX, difY, type, direction);
    }
    int startCell = this.primaryMap.cellIndex(difX, difY);
    res = searchFrom(difX, difY, type, direction, startCell);
    if (res == null)
    {
      // search the neighbouring cells
      int previous = startCell;
      // Visits the 8 neighbour cells, skipping the start cell and repeats of the previous cell.
      for (int i = 0; i <= 7; i++)
      {
        int cell = this.primaryMap.neighborCell(startCell, i);
        if (cell != startCell && cell != previous)
        {
          searchFrom(difX, difY, type, direction, cell);
          previous = cell;
        }
      }
      res = this.bestRoute.current;
    }
    return res;
  }

  private SatelliteRecord searchFrom(int difX, int difY, int type, int direction, int fromCell)
  {
    boolean firstCall = true;
    SatelliteRecord next;
    do
    {
      next = this.primaryMap.nextCell(fromCell, firstCall);
      firstCall = false;
      if (next != null)
      {
        relaxNode(next, difX, difY, type, direction);
      }
    }
    while (next != null);
    return this.bestRoute.current;
  }

  private void relaxNode(SatelliteRecord Route, int difX, int difY, int type, int direction)
  {
    if (Route == null || Route.getSearchId() == this.searchId)
    {
      return;
    }
    Route.setSearchId(this.searchId);
    // Null pointer and index errors from incomplete map data mark the segment as unusable.
    int actX = -1073741824;
    try
    {
      if (!isPassable(Route, type))
      {
        return;
      }
      boolean cf = Route.hasFlag200();
      boolean frc = Route.isReversed();

      // A set legacy flag reverses the segment, so start and end points are swapped.
      int fra = frc ? Route.getEndPoint() : Route.getStartPoint();
      int frAx = this.primaryMap.getPointX(fra);
      int frAy = this.primaryMap.getPointY(fra);
      int fraEnd = frc ? Route.getStartPoint() : Route.getEndPoint();
      int frCx = this.primaryMap.getPointX(fraEnd);
      int frCy = this.primaryMap.getPointY(fraEnd);

      // intermediate points of the segment
      DeltaPolyline range = this.primaryMap.getFeature(Route.getFeatureIndex());
      int i = -1;
      if (range != null)
      {
        int cnt = range.getCount();
        int curX = frAx;
        int curY = frAy;
        for (i = 0; i < cnt; i++)
        {
          int nextX = range.getX(i, curX, false);
          int nextY = range.getY(i, curY, false);
          int mayEnter = 0;
          // While penalty is positive, or with no heading, every piece may be entered without a
          // heading check.
          if (direction >= 0 && this.penalty <= 0)
          {
            if (type >= 16)
            {
              mayEnter = turnPenalty(cf, frc, direction, curX, curY, nextX, nextY);
              // Pieces that fit the heading in neither direction are skipped; the position still
              // moves on along the polyline.
              if (mayEnter == 0)
              {
                curX = nextX;
                curY = nextY;
                continue;
              }
            }
          }
          else
          {
            mayEnter = 1;
          }
          int difference = distanceSq(curX, curY, nextX, nextY, difX, difY);
          if (mayEnter != -1)
          {
            // Pieces pointing the opposite way are scored into altRoute, not bestRoute.
            updateBest(this.bestRoute, Route, difference, i, mayEnter);
          }
          else
          {
            updateBest(this.altRoute, Route, difference, i, mayEnter);
          }
          curX = nextX;
          curY = nextY;
        }
        frAx = curX;
        frAy = curY;
      }
      int mayEnter = (direction >= 0 && this.penalty <= 0) ? turnPenalty(cf, frc, direction, frAx, frAy, frCx, frCy) : 1;
      if (mayEnter == 0)
      {
        return;
      }
      int best = distanceSq(frAx, frAy, frCx, frCy, difX, difY);
      if (mayEnter == 1)
      {
        updateBest(this.bestRoute, Route, best, i, mayEnter);
      }
      else
      {
        updateBest(this.altRoute, Route, best, i, mayEnter);
      }
    }
    catch (NullPointerException e)
    {
    }
    catch (ArrayIndexOutOfBoundsException e)
    {
    }
    return;
  }

  /**
   * Negative scores mean the point lies off the segment's ends; a non-negative score always
   * replaces a negative one, and smaller is better among non-negative scores.
   */
  private void updateBest(RouteBlock best, SatelliteRecord Route, int difference, int idx, int route)
  {
    boolean final_ = false;
    boolean better = false;
    if (best.score < 0)
    {
      if (difference > best.score)
      {
        better = true;
      }
    }
    else if (difference >= 0)
    {
      if (difference < best.score)
      {
        better = true;
      }
    }
    // The match only counts as found within 1500 squared units, or 5000 for segments with flag
    // 1000.
    int absMaxDistance = 1500;
    if (Route.hasFlag1000())
    {
      absMaxDistance = 5000;
    }
    if (Math.abs(difference) < absMaxDistance)
    {
      final_ = better;
    }
    if (better)
    {
      best.matched = final_;
      best.current = Route;
      best.score = difference;
      best.pieceIndex = idx;
      best.setFootPoint(this.lastX, this.lastY);
      best.headingFit = route;
      if (final_)
      {
        best.setFixPosition(this.startX, this.startY);
      }
    }
  }

  // returns 1 if the heading fits the segment, -1 if it points the opposite way, else 0
  private int turnPenalty(boolean cf, boolean frc, int dld, int x1, int y1, int x2, int y2)
  {
    int res = 0;
    int direction = FixedTrig.bearing(x1, y1, x2, y2);
    if (frc)
    {
      // Reversed segments are measured against the opposite bearing.
      direction = (direction + 180) % 360;
    }
    int deld = Math.abs(direction - dld);
    if (deld < 45)
    {
      res = 1;
    }
    else
    {
      if (360 - deld < 45)
      {
        res = 1;
      }
      else
      {
        if (Math.abs(180 - deld) < 45)
        {
          if (cf)
          {
            res = 0;
          }
          else
          {
            res = -1;
          }
        }
      }
    }
    return res;
  }

  private boolean isPassable(SatelliteRecord Route, int typeOfFight)
  {
    // Types up to 333 pass every segment; higher types need flag 4.
    if (typeOfFight <= 333 || Route.hasFlag4())
    {
      return true;
    }
    return false;
  }

  // squared distance of the point to the segment; negative if the nearest point lies outside the segment
  private int distanceSq(int startX, int startY, int endX, int endY, int difX, int difY)
  {
    int largheadX;
    int largheadY;
    if (endX == startX)
    {
      this.lastX = startX;
      this.lastY = difY;
      largheadX = FixedTrig.scaleByCosine(difX - startX, startY);
      largheadY = largheadX * largheadX;
      if ((difY >= startY) && (difY <= endY))
      {
        return largheadY;
      }
      if ((difY >= endY) && (difY <= startY))
      {
        return largheadY;
      }
      return -Math.min(squaredDistance(startX, startY, difX, difY), squaredDistance(endX, endY, difX, difY));
    }
    if (endY == startY)
    {
      this.lastX = difX;
      this.lastY = startY;
      largheadX = difY - startY;
      largheadY = largheadX * largheadX;
      if ((difX >= startX) && (difX <= endX))
      {
        return largheadY;
      }
      if ((difX >= endX) && (difX <= startX))
      {
        return largheadY;
      }
      return -Math.min(squaredDistance(startX, startY, difX, difY), squaredDistance(endX, endY, difX, difY));
    }
    largheadX = endX - startX;
    largheadY = endY - startY;

    // Both slopes are needed, so this path runs only when the segment is neither vertical nor
    // horizontal.
    long slope = FixedTrig.fixedDivide(largheadY, largheadX);
    long inverseSlope = FixedTrig.fixedDivide(largheadX, largheadY);

    // projection of the point onto the line through the segment
    long offset = FixedTrig.toFixed(startY) - FixedPointMath.multiply(slope, FixedTrig.toFixed(startX));
    long footX = FixedPointMath.divide(FixedTrig.toFixed(difY) + FixedPointMath.multiply(inverseSlope, FixedTrig.toFixed(difX))
                                  - offset, inverseSlope + slope);
    long footY = offset + FixedPointMath.multiply(slope, footX);

    this.lastX = FixedTrig.toInt(footX);
    this.lastY = FixedTrig.toInt(footY);
    int distY = difY - this.lastY;
    int distX = FixedTrig.scaleByCosine(difX - this.lastX, startY);
    int result = distY * distY + distX * distX;

    if ((result >= 0) && ((!withinRange(this.lastY, startY, endY)) || (!withinRange(this.lastX, startX, endX))))
    {
      int startDistX = FixedTrig.scaleByCosine(difX - startX, startY);
      int startDistY = difY - startY;
      int startDist = startDistX * startDistX + startDistY * startDistY;
      int endDistX = FixedTrig.scaleByCosine(difX - endX, startY);
      int endDistY = difY - endY;
      return -Math.min(startDist, endDistX * endDistX + endDistY * endDistY);
    }
    return result;
  }

  private int squaredDistance(int startX, int startY, int endX, int endY)
  {
    int encodeX = startX - endX;
    int encodeY = startY - endY;
    int enencode = FixedTrig.scaleByCosine(encodeX, startY);
    int encodeZ = enencode * enencode + encodeY * encodeY;
    return encodeZ;
  }

  private boolean withinRange(int x, int u, int l)
  {
    int tmp;
    if (u > l)
    {
      tmp = u;
      u = l;
      l = tmp;
    }
    // Allows a tolerance of 2 units beyond either end.
    return (x >= u - 2 && x <= l + 2);
  }

  // follows the successors of the given segment until one matches the position
  private SatelliteRecord searchFrom(SatelliteRecord Route, int difX, int difY, int type, int direction)
  {
    if (Route == null)
    {
      return null;
    }
    byte mode = Route.getMode();
    byte subMode = Route.getSubMode();

    this.bestRoute.clear();
    this.altRoute.clear();
    relaxNode(Route, difX, difY, type, direction);
    // A match on the given segment itself is accepted down to a score of -30.
    if ((this.bestRoute.matched) && (this.bestRoute.score >= -30))
    {
      return Route;
    }
    int val = 0;
    boolean globalSearch = false;
    SatelliteRecord toRet = null;
    int i = 1;
    do
    {
      this.bestRoute.clear();
      this.altRoute.clear();
      int time = Route.getNextRecordIndex();
      Route = this.primaryMap.getItem(time);
      if ((Route == null) && (this.secondaryMap != null))
      {
        Route = this.secondaryMap.getItem(time);
        if (!globalSearch && Route != null)
        {
          globalSearch = true;
          // swap maps
          TileMap tmp = this.primaryMap;
          this.primaryMap = this.secondaryMap;
          this.secondaryMap = tmp;
        }
      }
      // The heading is negated until the search has moved to the secondary map.
      relaxNode(Route, difX, difY, type, globalSearch ? direction : -direction);
      if ((this.bestRoute.matched) && (this.bestRoute.score >= 0))
      {
        if (globalSearch)
        {
          // After switching maps the cells of the new primary map are rebuilt.
          this.primaryMap.buildCells();
        }
        setPenaltyForClass(mode, subMode);
        this.bestRoute.previous = toRet;
        this.bestRoute.successorSteps = i;
        return Route;
      }
      if (Route == null)
      {
        break;
      }
      if (Route.isStep())
      {
        toRet = Route;
      }
      i++;
      val += Route.computeLength(this.primaryMap);
      mode = Route.getMode();
      subMode = Route.getSubMode();
    }
    while (val < 200);

    // The maps are swapped back when no match was found.
    if (globalSearch)
    {
      // swap maps
      TileMap tmp = this.primaryMap;
      this.primaryMap = this.secondaryMap;
      this.secondaryMap = tmp;
    }
    this.bestRoute.markPending();
    this.bestRoute.successorSteps = -1;
    this.bestRoute.previous = toRet;
    return null;
  }

  /**
   * Sets how many of the following searches skip the heading check.
   */
  private void setPenaltyForClass(int mode, int subMode)
  {
    switch (mode)
    {
      case 1:
      case 4:
        switch (subMode)
        {
          case 0:
            this.penalty = 10;
            break;
          case 1:
            this.penalty = 5;
            break;
          case 2:
            this.penalty = 3;
            break;
          case 3:
            this.penalty = 1;
            break;
          case 4:
            this.penalty = 0;
            break;
          case 5:
            this.penalty = 1;
            break;
          case 6:
            this.penalty = 3;
            break;
          case 7:
            this.penalty = 5;
            break;
        }
        break;
      case 2:
        this.penalty = 1;
        break;
      case 3:
        this.penalty = 1;
        break;
      case 5:
        this.penalty = 1;
    }
  }

  public void setListener(Observer instancePath)
  {
    if (this.bestRoute != null)
    {
      this.bestRoute.addObserver(instancePath);
    }
  }

  public void stop()
  {
    if (this.bestRoute != null)
    {
      this.bestRoute.clearObservers();
    }
  }

  public void update(Object segment)
  {
    if (this.bestRoute != null)
    {
      if (segment == null)
      {
        this.bestRoute.setChanged();
      }
      this.bestRoute.notifyObservers(segment);
    }
  }
}
