/*
 * Matches a position to map segments. findRoute takes a fixed-point position, speed and heading
 * and scores candidate segments of the primary TileMap, with the secondary map as fallback,
 * leaving the result in bestRoute. With no previous segment it searches the grid cell of the
 * position and its neighbours. With one, it walks that segment's successors until their summed
 * length reaches 200 and falls back to the cell search. scoreSegment splits each segment into
 * pieces, gives each piece a heading fit and a signed squared distance from distanceSq, and
 * updateBest keeps the better candidate in bestRoute or, for opposite headings, in altRoute.
 */
package unnamed;

/**
 * Matches a position and a heading against the segments of the loaded tile maps.
 */
public class RouteFinder implements ProfileTable
{
  private TileMap       primaryMap;
  private TileMap       secondaryMap;
  /**
   * Incremented on each findRoute call and stamped onto each scored segment, so a segment is
   * scored at most once per searchId.
   */
  private int           searchId           = 1234;
  /**
   * Best candidate whose heading fits or was not checked; findRoute returns this block.
   */
  private RouteBlock    bestRoute          = new RouteBlock(true);
  /**
   * Best candidate heading the opposite way along its segment (fit -1).
   */
  private RouteBlock    altRoute           = new RouteBlock(false);
  /**
   * Integer position of the last search; copied into a RouteBlock as fix position when a match is
   * found.
   */
  private int           positionX;
  private int           positionY;
  /**
   * Foot point written by distanceSq and read by the updateBest call that follows it, so nothing
   * may run between the two.
   */
  private int           footPointX;
  private int           footPointY;
  /**
   * Number of following searches in which scoreSegment ignores the heading; set by
   * setSearchesWithoutHeading and cleared by searchPath and reset.
   */
  private int           searchesWithoutHeading;

  /**
   * After release the route blocks are null, so findRoute must not be called again; setListener,
   * stop and update then do nothing.
   */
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
   * A null map is ignored; mapId 0 or an empty primary slot makes the map primary, and any other
   * map that differs from the primary becomes secondary.
   */
  public void setMap(TileMap map, int mapId)
  {
    if (map == null)
    {
      return;
    }
    if (this.primaryMap == null || mapId == 0)
    {
      this.primaryMap = map;
    }
    else if (this.primaryMap != map)
    {
      this.secondaryMap = map;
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
  public RouteBlock findRoute(SatelliteRecord last, long x, long y, int speed, int heading)
  {
    SatelliteRecord segment = null;
    // A new searchId lets every segment be scored again in this search.
    this.searchId++;
    // With no speed, or a low speed and no heading, the previous result is returned unchanged.
    if (speed == -1 || (speed < 16 && heading == -1))
    {
      return this.bestRoute;
    }

    // From here on positions are whole units from FixedTrig.toInt.
    int px = FixedTrig.toInt(x);
    int py = FixedTrig.toInt(y);
    this.positionX = px;
    this.positionY = py;

    if (last == null)
    {
      this.bestRoute.matched = false;
      if (this.primaryMap != null)
      {
        segment = searchPath(px, py, speed, heading);
      }
      // If the primary map has no match, the secondary map is searched as primary; the swap is
      // kept only when it finds a segment.
      if (segment == null && this.secondaryMap != null)
      {
        TileMap tmp = this.primaryMap;
        this.primaryMap = this.secondaryMap;
        segment = searchPath(px, py, speed, heading);
        if (segment != null)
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
      // The count is read before searchFrom, which may set a new one, so only an older count is
      // counted down.
      boolean counting = (this.searchesWithoutHeading != 0);
      segment = searchFrom(last, px, py, speed, heading);
      if (segment == null)
      {
        // The recursive call takes another searchId and searches the whole map, so segments scored
        // during the failed walk are scored again.
        return findRoute(null, x, y, speed, heading);
      }
      if (counting)
      {
        this.searchesWithoutHeading--;
      }
    }
    return this.bestRoute;
  }

  /**
   * Forgets both maps, both matches and the skip count; the blocks, their observers and searchId
   * stay.
   */
  public void reset()
  {
    this.primaryMap = null;
    this.secondaryMap = null;
    this.bestRoute.matched = false;
    this.altRoute.matched = false;
    this.searchesWithoutHeading = 0;
  }

  /**
   * Scores item 0 first, then every segment of the position's cell; only when that leaves no
   * current best are the eight neighbour cells scored, skipping the start cell and a cell equal to
   * the one just scored.
   */
  private SatelliteRecord searchPath(int x, int y, int speed, int heading)
  {
    SatelliteRecord res = null;
    this.searchesWithoutHeading = 0;
    this.primaryMap.buildCells();
    this.bestRoute.clear();
    this.altRoute.clear();
    SatelliteRecord root = this.primaryMap.getItem(0);
    if (root != null)
    {
      scoreSegment(root, x, y, speed, heading);
    }
    int startCell = this.primaryMap.cellIndex(x, y);
    res = searchFrom(x, y, speed, heading, startCell);
    if (res == null)
    {
      // search the neighbouring cells
      int previous = startCell;
      for (int i = 0; i <= 7; i++)
      {
        int cell = this.primaryMap.neighborCell(startCell, i);
        if (cell != startCell && cell != previous)
        {
          searchFrom(x, y, speed, heading, cell);
          previous = cell;
        }
      }
      // The best candidate is returned whether or not it lies within the match distance;
      // bestRoute.matched tells which.
      res = this.bestRoute.current;
    }
    return res;
  }

  /**
   * Iterates the segments of one cell: nextCell is called with true once to start, then with false
   * until it returns null.
   */
  private SatelliteRecord searchFrom(int x, int y, int speed, int heading, int fromCell)
  {
    boolean firstCall = true;
    SatelliteRecord next;
    do
    {
      next = this.primaryMap.nextCell(fromCell, firstCall);
      firstCall = false;
      if (next != null)
      {
        scoreSegment(next, x, y, speed, heading);
      }
    }
    while (next != null);
    return this.bestRoute.current;
  }

  private void scoreSegment(SatelliteRecord segment, int x, int y, int speed, int heading)
  {
    // Segments already stamped with this searchId are skipped.
    if (segment == null || segment.getSearchId() == this.searchId)
    {
      return;
    }
    segment.setSearchId(this.searchId);
    int actX = -1073741824;
    // Null or out-of-range map data end this segment's scoring early through the catches below;
    // updates already made to the blocks stay.
    try
    {
      if (!isPassable(segment, speed))
      {
        return;
      }
      boolean cf = segment.hasFlag200();
      boolean reversed = segment.isReversed();

      // For a reversed segment the pieces are visited from its end point to its start point.
      int startPoint = reversed ? segment.getEndPoint() : segment.getStartPoint();
      int startX = this.primaryMap.getPointX(startPoint);
      int startY = this.primaryMap.getPointY(startPoint);
      int endPoint = reversed ? segment.getStartPoint() : segment.getEndPoint();
      int endX = this.primaryMap.getPointX(endPoint);
      int endY = this.primaryMap.getPointY(endPoint);

      // intermediate points of the segment
      DeltaPolyline range = this.primaryMap.getFeature(segment.getFeatureIndex());
      // i ends as the number of intermediate points, or -1 with none, and is stored as the piece
      // index of the last piece.
      int i = -1;
      if (range != null)
      {
        int cnt = range.getCount();
        int curX = startX;
        int curY = startY;
        for (i = 0; i < cnt; i++)
        {
          // Each intermediate point is read relative to the previous one, so curX and curY must
          // advance on every path through the loop.
          int nextX = range.getX(i, curX, false);
          int nextY = range.getY(i, curY, false);
          int fit = 0;
          // While searchesWithoutHeading is positive, or with no heading, every piece may be
          // entered without a heading check.
          if (heading >= 0 && this.searchesWithoutHeading <= 0)
          {
            // Below speed 16 the heading is not compared and fit stays 0, yet the piece still
            // competes in bestRoute.
            if (speed >= 16)
            {
              fit = headingFit(cf, reversed, heading, curX, curY, nextX, nextY);
              if (fit == 0)
              {
                curX = nextX;
                curY = nextY;
                continue;
              }
            }
          }
          else
          {
            fit = 1;
          }
          // distanceSq also sets the foot point that updateBest stores next.
          int difference = distanceSq(curX, curY, nextX, nextY, x, y);
          if (fit != -1)
          {
            updateBest(this.bestRoute, segment, difference, i, fit);
          }
          else
          {
            updateBest(this.altRoute, segment, difference, i, fit);
          }
          curX = nextX;
          curY = nextY;
        }
        startX = curX;
        startY = curY;
      }
      // The last piece checks the heading at any speed, and a fit of 0 drops it.
      int fit = (heading >= 0 && this.searchesWithoutHeading <= 0) ? headingFit(cf, reversed, heading, startX, startY, endX, endY) : 1;
      if (fit == 0)
      {
        return;
      }
      int best = distanceSq(startX, startY, endX, endY, x, y);
      if (fit == 1)
      {
        updateBest(this.bestRoute, segment, best, i, fit);
      }
      else
      {
        updateBest(this.altRoute, segment, best, i, fit);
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
   * Scores from distanceSq are nonnegative when the foot point lies on the piece and negative
   * otherwise. A negative best is beaten by any larger value, so any on-piece score beats an
   * off-piece one, while a nonnegative best is beaten only by a smaller nonnegative value. For
   * example best -400 and difference 900 is better, and since 900 < 1500 it is also a match with
   * the fix position set.
   */
  private void updateBest(RouteBlock best, SatelliteRecord segment, int difference, int pieceIndex, int fit)
  {
    boolean found = false;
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
    // A better candidate beyond the distance limit still replaces the best, but with matched
    // false; segments with flag 1000 allow 5000 instead of 1500.
    int absMaxDistance = 1500;
    if (segment.hasFlag1000())
    {
      absMaxDistance = 5000;
    }
    if (Math.abs(difference) < absMaxDistance)
    {
      found = better;
    }
    if (better)
    {
      best.matched = found;
      best.current = segment;
      best.score = difference;
      best.pieceIndex = pieceIndex;
      best.setFootPoint(this.footPointX, this.footPointY);
      best.headingFit = fit;
      if (found)
      {
        best.setFixPosition(this.positionX, this.positionY);
      }
    }
  }

  // returns 1 if the heading fits the segment, -1 if it points the opposite way, else 0
  private int headingFit(boolean cf, boolean reversed, int heading, int x1, int y1, int x2, int y2)
  {
    int res = 0;
    // For reversed segments the bearing is turned by 180 degrees before comparing.
    int bearing = FixedTrig.bearing(x1, y1, x2, y2);
    if (reversed)
    {
      bearing = (bearing + 180) % 360;
    }
    int delta = Math.abs(bearing - heading);
    if (delta < 45)
    {
      res = 1;
    }
    else
    {
      // Covers the wrap at north: bearing 350 and heading 10 give delta 340 and 360 - 340 = 20, a
      // fit.
      if (360 - delta < 45)
      {
        res = 1;
      }
      else
      {
        // Headings within 45 degrees of the opposite direction give -1, or 0 on segments with flag
        // 200.
        if (Math.abs(180 - delta) < 45)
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

  private boolean isPassable(SatelliteRecord segment, int speed)
  {
    // Speeds up to 333 pass every segment; higher speeds need flag 4.
    if (speed <= 333 || segment.hasFlag4())
    {
      return true;
    }
    return false;
  }

  // squared distance of the point to the segment; negative if the nearest point lies outside the segment
  private int distanceSq(int startX, int startY, int endX, int endY, int x, int y)
  {
    int u;
    int v;
    // A vertical segment has its foot at (startX, y); only the x difference is passed through
    // scaleByCosine.
    if (endX == startX)
    {
      this.footPointX = startX;
      this.footPointY = y;
      u = FixedTrig.scaleByCosine(x - startX, startY);
      v = u * u;
      if ((y >= startY) && (y <= endY))
      {
        return v;
      }
      if ((y >= endY) && (y <= startY))
      {
        return v;
      }
      return -Math.min(squaredDistance(startX, startY, x, y), squaredDistance(endX, endY, x, y));
    }
    // A horizontal segment has its foot at (x, startY); for example start (0,10), end (20,10) and
    // point (5,13) give 9, while point (25,13) gives minus the squared distance to the nearer end
    // point.
    if (endY == startY)
    {
      this.footPointX = x;
      this.footPointY = startY;
      u = y - startY;
      v = u * u;
      if ((x >= startX) && (x <= endX))
      {
        return v;
      }
      if ((x >= endX) && (x <= startX))
      {
        return v;
      }
      return -Math.min(squaredDistance(startX, startY, x, y), squaredDistance(endX, endY, x, y));
    }
    u = endX - startX;
    v = endY - startY;

    // Both slopes are finite and nonzero here, since vertical and horizontal segments returned
    // above.
    long slope = FixedTrig.fixedDivide(v, u);
    long inverseSlope = FixedTrig.fixedDivide(u, v);

    // projection of the point onto the line through the segment
    long offset = FixedTrig.toFixed(startY) - FixedPointMath.multiply(slope, FixedTrig.toFixed(startX));
    // Solves slope * fx + offset = -inverseSlope * fx + (y + inverseSlope * x) for the foot x.
    long footX = FixedPointMath.divide(FixedTrig.toFixed(y) + FixedPointMath.multiply(inverseSlope, FixedTrig.toFixed(x))
                                  - offset, inverseSlope + slope);
    long footY = offset + FixedPointMath.multiply(slope, footX);

    this.footPointX = FixedTrig.toInt(footX);
    this.footPointY = FixedTrig.toInt(footY);
    int distY = y - this.footPointY;
    int distX = FixedTrig.scaleByCosine(x - this.footPointX, startY);
    int result = distY * distY + distX * distX;

    // A foot outside the segment's box, with 2 units of slack, counts as off the segment and gives
    // the negated squared distance to the nearer end point.
    if ((result >= 0) && ((!withinRange(this.footPointY, startY, endY)) || (!withinRange(this.footPointX, startX, endX))))
    {
      int startDistX = FixedTrig.scaleByCosine(x - startX, startY);
      int startDistY = y - startY;
      int startDist = startDistX * startDistX + startDistY * startDistY;
      int endDistX = FixedTrig.scaleByCosine(x - endX, startY);
      int endDistY = y - endY;
      return -Math.min(startDist, endDistX * endDistX + endDistY * endDistY);
    }
    return result;
  }

  private int squaredDistance(int startX, int startY, int endX, int endY)
  {
    int dx = startX - endX;
    int dy = startY - endY;
    int scaledDx = FixedTrig.scaleByCosine(dx, startY);
    return scaledDx * scaledDx + dy * dy;
  }

  /**
   * Order-independent bound check with 2 units of slack; for example 21 lies within (20, 0)
   * because 21 <= 22.
   */
  private boolean withinRange(int x, int u, int l)
  {
    int tmp;
    if (u > l)
    {
      tmp = u;
      u = l;
      l = tmp;
    }
    return (x >= u - 2 && x <= l + 2);
  }

  // follows the successors of the given segment until one matches the position
  private SatelliteRecord searchFrom(SatelliteRecord segment, int x, int y, int speed, int heading)
  {
    if (segment == null)
    {
      return null;
    }
    byte mode = segment.getMode();
    byte subMode = segment.getSubMode();

    this.bestRoute.clear();
    this.altRoute.clear();
    scoreSegment(segment, x, y, speed, heading);
    // The given segment is kept if it matches with a score of at least -30, so a fix slightly past
    // its ends stays on it.
    if ((this.bestRoute.matched) && (this.bestRoute.score >= -30))
    {
      return segment;
    }
    int walked = 0;
    boolean globalSearch = false;
    SatelliteRecord lastStep = null;
    int i = 1;
    do
    {
      this.bestRoute.clear();
      this.altRoute.clear();
      // The successor index is looked up in the primary map first, then in the secondary map.
      int time = segment.getNextRecordIndex();
      segment = this.primaryMap.getItem(time);
      if ((segment == null) && (this.secondaryMap != null))
      {
        segment = this.secondaryMap.getItem(time);
        // The first hit in the secondary map swaps the maps for the rest of the walk and turns
        // globalSearch on.
        if (!globalSearch && segment != null)
        {
          globalSearch = true;
          // swap maps
          TileMap tmp = this.primaryMap;
          this.primaryMap = this.secondaryMap;
          this.secondaryMap = tmp;
        }
      }
      // On the same map the heading is negated, which turns the heading check off for positive
      // headings (a heading of 0 stays checked); after a map switch it is checked.
      scoreSegment(segment, x, y, speed, globalSearch ? heading : -heading);
      // Successors need a nonnegative score, that is a foot point on the segment.
      if ((this.bestRoute.matched) && (this.bestRoute.score >= 0))
      {
        if (globalSearch)
        {
          this.primaryMap.buildCells();
        }
        // mode and subMode come from the segment stepped from, so the skip count depends on the
        // segment before the match.
        setSearchesWithoutHeading(mode, subMode);
        this.bestRoute.previous = lastStep;
        // successorSteps counts the steps taken, 1 for the direct successor.
        this.bestRoute.successorSteps = i;
        return segment;
      }
      if (segment == null)
      {
        break;
      }
      if (segment.isStep())
      {
        lastStep = segment;
      }
      i++;
      // The walk stops once the summed segment lengths reach 200 or a successor is missing.
      walked += segment.computeLength(this.primaryMap);
      mode = segment.getMode();
      subMode = segment.getSubMode();
    }
    while (walked < 200);

    // A failed walk that switched maps swaps them back.
    if (globalSearch)
    {
      // swap maps
      TileMap tmp = this.primaryMap;
      this.primaryMap = this.secondaryMap;
      this.secondaryMap = tmp;
    }
    // Failure leaves bestRoute marked pending, with successorSteps -1 and the last step segment
    // seen.
    this.bestRoute.markPending();
    this.bestRoute.successorSteps = -1;
    this.bestRoute.previous = lastStep;
    return null;
  }

  /**
   * Sets how many of the following searches skip the heading check.
   */
  private void setSearchesWithoutHeading(int mode, int subMode)
  {
    // In modes 1 and 4, sub modes 0 to 7 give 10, 5, 3, 1, 0, 1, 3 and 5 skipped searches; modes
    // 2, 3 and 5 give 1, and any other mode or sub mode leaves the count as it is.
    switch (mode)
    {
      case 1:
      case 4:
        switch (subMode)
        {
          case 0:
            this.searchesWithoutHeading = 10;
            break;
          case 1:
            this.searchesWithoutHeading = 5;
            break;
          case 2:
            this.searchesWithoutHeading = 3;
            break;
          case 3:
            this.searchesWithoutHeading = 1;
            break;
          case 4:
            this.searchesWithoutHeading = 0;
            break;
          case 5:
            this.searchesWithoutHeading = 1;
            break;
          case 6:
            this.searchesWithoutHeading = 3;
            break;
          case 7:
            this.searchesWithoutHeading = 5;
            break;
        }
        break;
      case 2:
        this.searchesWithoutHeading = 1;
        break;
      case 3:
        this.searchesWithoutHeading = 1;
        break;
      case 5:
        this.searchesWithoutHeading = 1;
    }
  }

  /**
   * Observers are registered on bestRoute, the block that findRoute returns.
   */
  public void setListener(Observer listener)
  {
    if (this.bestRoute != null)
    {
      this.bestRoute.addObserver(listener);
    }
  }

  public void stop()
  {
    if (this.bestRoute != null)
    {
      this.bestRoute.clearObservers();
    }
  }

  /**
   * A null segment marks bestRoute as changed before notifying; PositionTracker.handle, for one,
   * clears its offsets on a null argument.
   */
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
