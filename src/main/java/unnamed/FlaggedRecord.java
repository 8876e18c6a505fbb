package unnamed;

public class FlaggedRecord extends ProgressiveDataSink
{

public FlaggedRecord( BitReader reader )
{
    super( (short) 5, (short) 19, false );

    this.reader = reader;
    destinations = null;
    arrayB = null;
    this.byteSource = reader.getByteSource();
}

public void release()
{
    //Cleanup
    if ( reader != null )
    {
        reader.close();
        // Clearing the reader makes a second release skip the close.
        reader = null;
    }

    CoverageArea.recycleAll( destinations );
    CoverageArea.recycleAll( arrayB );
}

public int process()
    throws ParseException
{
    // The first 32 bits are a flag word; only bits 24 and 23 are tested below.
    flags = (int) reader.readBits( 32 );

    if ( reader.readBoolean() )
    { Codec.skipText( reader ); }

    // Bit 24 (16777216) gates arrayB. Its areas come before the destinations in the stream, so
    // these two blocks must stay in this order.
    if ( ( flags & 16777216 ) != 0 )
    {
        // The 5-bit count allows 0 to 31 areas; a count of 0 leaves the array null.
        int i = (int) reader.readBits( 5 );

        if ( ( i > 0 ) )
        {
            arrayB = new CoverageArea[ i ];
            for ( int j = 0; j < i; j++ )
            { arrayB[ j ] = CoverageArea.fromStream( reader ); }
        }
    }

    // Bit 23 (8388608) gates destinations.
    if ( ( flags & 8388608 ) != 0 )
    {
        int i = (int) reader.readBits( 5 );

        if ( ( i > 0 ) )
        {
            destinations = new CoverageArea[ i ];

            for ( int j = 0; j < i; j++ )
            { destinations[ j ] = CoverageArea.fromStream( reader ); }
        }
    }

    ready = true;
    return 0;
}

public int getFlags()
{ return flags; }

public CoverageArea[]getDestinations()
{ return destinations; }

public CoverageArea[] getArrayB()
{ return arrayB; }

private BitReader reader;
private int flags;
private CoverageArea destinations[];
private CoverageArea arrayB[];

}
