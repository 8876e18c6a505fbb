package unnamed;

public class FlaggedRecord extends ProgressiveDataSink
{

public FlaggedRecord( BitReader reader )
{
    super( (short) 5, (short) 19, false );

    this.reader = reader;
    arrayA = null;
    arrayB = null;
    this.byteSource = reader.getByteSource();
}

public void execute()
{
    //Cleanup
    if ( reader != null )
    {
        reader.close();
        reader = null;
    }

    CoverageArea.recycleAll( arrayA );
    CoverageArea.recycleAll( arrayB );
}

public int process()
    throws ParseException
{
    flags = (int) reader.readBits( 32 );

    if ( reader.readBoolean() )
    { Codec.skipText( reader ); }

    if ( ( flags & 16777216 ) != 0 )
    {
        int i = (int) reader.readBits( 5 );

        if ( ( i > 0 ) )
        {
            arrayB = new CoverageArea[ i ];
            for ( int j = 0; j < i; j++ )
            { arrayB[ j ] = CoverageArea.fromStream( reader ); }
        }
    }

    if ( ( flags & 8388608 ) != 0 )
    {
        int i = (int) reader.readBits( 5 );

        if ( ( i > 0 ) )
        {
            arrayA = new CoverageArea[ i ];

            for ( int j = 0; j < i; j++ )
            { arrayA[ j ] = CoverageArea.fromStream( reader ); }
        }
    }

    ready = true;
    return 0;
}

public int getFlags()
{ return flags; }

public CoverageArea[]getArrayA()
{ return arrayA; }

public CoverageArea[] getArrayB()
{ return arrayB; }

private BitReader reader;
private int flags;
private CoverageArea arrayA[];
private CoverageArea arrayB[];

}
