package unnamed;

public class TileMap
{

public TileMap( RecordHeader header, BitReader reader )
throws ParseException
{
    this.parent = header;
    input = reader;

    // The bit offset where this tile starts, kept for getPosition.
    position = input.bitPosition();

    // Fields are read in stream order, so their sequence here must not change.
    try
    {
        version = (short) input.readBits( 8 );

        minor = (int) input.readBits( 8 );
        itemCount = (int) input.readBits( 20 );
        firstIndex = (int) input.readBits( 20 );
        items = new SatelliteRecord[ itemCount ];

        for ( int i = 0; i < itemCount; i++ )
        { items[ i ] = new SatelliteRecord( firstIndex + i, version, input ); }

        pairCount = (int) input.readBits( 16 );
        pairBase = (int) input.readBits( 16 );

        if ( pairCount > 0 )
        {
            pointX = new int[ pairCount ];
            pointY = new int[ pairCount ];

            // The first point comes from decodeHeader and the rest from decodeUpdate; the bounds
            // are read from the decoder after all points.
            pointX[ 0 ] = PositionDecoder.decodeHeader( input );
            pointY[ 0 ] = PositionDecoder.getCurrentY();
        }

        for ( int i = 1; i < pairCount; i++ )
        {
            pointX[ i ] = PositionDecoder.decodeUpdate( input );
            pointY[ i ] = PositionDecoder.getY();
        }

        minX = PositionDecoder.getMinX();
        maxX = PositionDecoder.getMaxX();
        minY = PositionDecoder.getMinY();
        maxY = PositionDecoder.getMaxY();

        width = maxX - minX;
        height = maxY - minY;

        featureCount = (int) input.readBits( 20 );
        // This local shadows the version field. DeltaPolyline receives the parent header length,
        // not the tile version.
        int version = parent.getLength();

        if ( featureCount > 0 )
        {
            featureBase = (int) input.readBits( 20 );
            features = new DeltaPolyline[ featureCount ];

            for ( int i = 0; i < featureCount; i++ )
            { features[i] = new DeltaPolyline( version, input );  }
        }

        extraCount = (int) input.readBits( 10 );

        if ( extraCount > 0 )
        {
            extraBase = (int) input.readBits( 10 );
            extras = new int[ extraCount ];

            for ( int i = 0; i < extraCount; i++ )
            {
                // Stores each entry's bit offset and skips its body; the lookup methods return
                // these offsets.
                extras[ i ] = input.bitPosition();
                Codec.skipOptionalFields( input );
            }
        }

        listCount = (int) input.readBits( 8 );

        if ( listCount > 0 )
        {
            listBase = (int) input.readBits( 8 );
            lists = readIndices( input, listCount );
        }

        rangeCount = (int) input.readBits( 10 );

        if ( rangeCount > 0 )
        {
            rangeBase = (int) input.readBits( 10 );
            ranges = readIndices( input, rangeCount );
        }

        tableCount = (int) input.readBits( 10 );

        if ( tableCount > 0 )
        {
            tableBase = (int) input.readBits( 10 );
            tables = readIndices( input, tableCount );
        }

    }
    catch ( ParseException pe )
    {
        // Releases whatever was built before rethrowing; release tolerates null arrays.
        release();
        throw pe;
    }
}

public void release()
{
    if ( items != null )
    {
        for ( int i = 0; i < items.length; i++ )
        {
            if ( items[ i ] != null )
            {
                items[ i ].clearAngles();
                items[ i ] = null;
            }
        }

        items = null;
    }

    pointX = null;
    pointY = null;

    if ( features != null )
    {
        for ( int i = 0; i < features.length; i++ )
        {
            if ( features[i] != null )
            {
                features[i].release();
                features[i] = null;
            }
        }

        features = null;
    }

    extras = null;
    lists = null;
    ranges = null;

    if ( cellLists != null )
    {
        for ( int i = 0; i < cellLists.length; i++ )
        { cellLists[ i ] = null; }

        cellLists = null;
    }

    cellLookup = null;
}

public int getVersion()
{ return version; }

public SatelliteRecord getItem( int index )
{
    SatelliteRecord item = null;

    if ( ( items != null ) && ( index >= firstIndex ) && ( index < ( firstIndex + itemCount ) ) )
    { item = items[ index - firstIndex ]; }

    return item;
}

/**
 * No range check. An index outside pairBase..pairBase+pairCount-1 throws, and buildCells catches
 * that.
 */
public int getPointX( int index )
{ return pointX[ index - pairBase ]; }

public int getPointY( int index )
{ return pointY[ index - pairBase ]; }

public DeltaPolyline getFeature( int index )
{
    DeltaPolyline arc = null;

    if ( ( features != null ) && ( index >= featureBase ) && ( index < ( featureBase + featureCount ) ) )
    { arc = features[ index - featureBase ]; }

    return arc;
}

// Puts every item into the grid cells its path passes through.
public void buildCells()
{
    if ( ( cellLookup != null ) || ( this.items == null ) )
    { return; }

    // Grid side grows with the item count and is at least 3. For example, 1280 items give 128*2 =
    // 256, square root 16, so 17.
    gridSize = FixedPointMath.integerSqrt( ( itemCount / 10 ) * 2 ) + 1;

    if ( gridSize < 3 )
    { gridSize = 3; }

    // The +1 avoids a zero divisor when width < gridSize and keeps maxX in the last column. For
    // example, width 100 and grid 3 give cellWidth 34, so the largest column is 100/34 = 2.
    cellWidth = width / gridSize + 1;
    cellHeight = height / gridSize + 1;

    cellLists = new int[ gridSize * gridSize ][];

    for ( int i = 0; i < items.length; i++ )
    {
        SatelliteRecord item = items[i];
        if ( item == null )
        { continue; }

        int id = i + firstIndex;

        int start = item.getStartPoint();
        int end = item.getEndPoint();

        try
        {
            int x = getPointX( start );
            int y = getPointY( start );
            int cell = cellIndex( x, y );

            addCell( id, cell );

            int prev = cell;

            DeltaPolyline delta = getFeature( item.getFeatureIndex() );

            if ( delta != null )
            {
                int len = delta.getCount();

                for ( int j = 0; j < len; j++ )
                {
                    x = delta.getX( j, x, false );
                    y = delta.getY( j, y, false );

                    int next = cellIndex( x, y );

                    // The two most recent cells are skipped. A cell revisited later is still not
                    // duplicated, because addCell drops a repeat of the id just added.
                    if ( ( next != cell ) && ( next != prev ) )
                    {
                        addCell( id, next );

                        cell = prev;
                        prev = next;
                    }
                }
            }

            x = getPointX( end );
            y = getPointY( end );
            int last = cellIndex( x, y);

            if ( ( last != cell ) && ( last != prev ) )
            { addCell( id, last ); }
        }
        catch ( NullPointerException npe )
        {  }
        catch ( ArrayIndexOutOfBoundsException aioobe )
        {  }
    }

    flatten();
}

/**
 * x is a cell index; first=true starts at that cell's list, and later calls step through it. It
 * returns null at the -1 terminator or for an empty cell. buildCells must have run first.
 */
public SatelliteRecord nextCell( int x, boolean first )
{
    SatelliteRecord item = null;

    if ( ( x >= 0 ) && ( x < cellLookup.length ) )
    {
        if ( first )
        { cursor = cellLookup[ x ]; }
        else
        { cursor++; }

        if ( cursor != -1 )
        {
            int id = cellLookup[ cursor ];

            if ( id != -1 )
            { item = getItem( id ); }
        }
    }

    return item;
}

public int findExtra( int id )
{ return lookup( id, extras, extraBase, extraCount ); }

public int findRange( int id )
{ return lookup( id, ranges, rangeBase, rangeCount ); }

public int findTable( int id )
{ return lookup( id, tables, tableBase, tableCount ); }

public int getMinor()
{ return minor; }

public int cellIndex( int x, int y )
{
    int col = ( x - minX ) / cellWidth;
    int row = ( y - minY ) / cellHeight;

    return toCellIndex( col, row );
}

/**
 * Direction 0 is col-1, and the directions step clockwise through the neighbours where row-1 is
 * up. Any other value returns the same cell, and at the edge clamping can return the cell itself.
 */
public int neighborCell( int index, int direction )
{
    int col = index % gridSize;
    int row = index / gridSize;

    switch ( direction )
    {
        case 0:
            col--;
            break;
        case 1:
            col--;
            row--;
            break;
        case 2:
            row--;
            break;
        case 3:
            col++;
            row--;
            break;
        case 4:
            col++;
            break;
        case 5:
            col++;
            row++;
            break;
        case 6:
            row++;
            break;
        case 7:
            col--;
            row++;
            break;
    }

    return toCellIndex( col, row );
}

public int getFirstIndex()
{ return firstIndex; }

public int getItemCount()
{ return itemCount; }

public int getPosition()
{ return position; }

/**
 * version is read from 8 bits, so it fits the low byte; x above 2^23 overflows.
 */
public int encodeKey( int x )
{ return ( x << 8 ) + version; }

private int[] readIndices( BitReader reader, int len )
    throws ParseException
{
    int indices[] = new int[ len ];

    for ( int i = 0; i < len; i++ )
    {
        indices[ i ] = reader.bitPosition();
        Codec.skipText( reader );
    }

    return indices;
}

/**
 * Returns 0 when the section was absent or id lies outside base..base+count-1.
 */
private int lookup( int id, int[] values, int base, int count )
{
    int value = 0;

    if ( ( values != null ) && ( id >= base ) && ( id < ( base + count ) ) )
    { value = values[ id - base ]; }

    return value;
}

/**
 * cell[0] holds the count and ids follow. Capacity starts at 19 ids and doubles when full.
 */
private void addCell( int id, int index )
{
    int[] cell = cellLists[ index ];

    if ( cell == null )
    {
        cell = new int[ 20 ];
        cell[ 0 ] = 1;
        cell[ 1 ] = id;

        cellLists[ index ] = cell;
    }
    else if ( cell[ cell[ 0 ] ] != id )
    {
        if ( cell[ 0 ] == ( cell.length - 1 ) )
        {
            int[] longer = new int[ cell.length * 2 ];
            System.arraycopy( cell, 0, longer, 0, cell.length );

            cell = longer;
            cellLists[ index ] = longer;
        }

        cell[ ++cell[ 0 ] ] = id;
    }
}

// Packs the cell lists into one array: a head offset per cell, then -1 terminated id lists.
private void flatten()
{
    cellLookup = null;

    int len = cellLists.length;

    for( int i = 0; i < cellLists.length; i++ )
    {
        int[] cell = cellLists[ i ];

        if ( cell != null )
        {
             int n = cell[ 0 ];

             if ( n != 0 )
             { len += ( n + 1 ); }
        }
    }

    cellLookup = new int[ len ];

    int idx = cellLists.length;

    for ( int i = 0; i < cellLists.length; i++ )
    {
        int[] cell = cellLists[ i ];

        if ( cell != null )
        {
             int n = cell[ 0 ];

             if ( n != 0 )
             {
                 cellLookup[ i ] = idx;

                 System.arraycopy( cell, 1, cellLookup, idx, n );
                 idx += n;
                 cellLookup[ idx++ ] = -1;
             }
        }
        else
        { cellLookup[ i ] = -1; }

        cellLists[ i ] = null;
    }

    cellLists = null;
}

/**
 * Clamps to the grid, so points outside the bounds fall into edge cells.
 */
private int toCellIndex( int x, int y )
{
    if ( x < 0 )
    { x = 0; }
    else if ( x >= gridSize )
    { x = gridSize - 1; }

    if ( y < 0 )
    { y = 0; }
    else if ( y >= gridSize )
    { y = gridSize - 1; }

    return y * gridSize + x;
}

private RecordHeader parent;

private BitReader input;

private short version;
private int position;
private int minor;

private int itemCount;
private int firstIndex;
private SatelliteRecord[] items;

private int pairCount;
private int pairBase;
private int pointX[];
private int pointY[];
private int minX;
private int maxX;
private int minY;
private int maxY;

private int featureCount;
private int featureBase;
private DeltaPolyline[] features;

private int extraCount;
private int extraBase;
private int[] extras;

private int listCount;
private int listBase;
private int[] lists;

private int rangeCount;
private int rangeBase;
private int[] ranges;

private int tableCount;
private int tableBase;
private int[] tables;

private int gridSize;
private int[][] cellLists;
private int[] cellLookup;
private int cellWidth;
private int cellHeight;

private int width;
private int height;
private int cursor;

}
