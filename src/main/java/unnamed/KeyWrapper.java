package unnamed;

import java.security.SecureRandom;

/**
 * Creates a random 128 bit RC4 session key, wraps it with RSA (PKCS #1 type 2
 * padding, public exponent 65537) and runs the RC4 keystream over data.
 */
public class KeyWrapper
{
    private static final String RSA_ID = "0x28a1ae9f";

    // RSA modulus as 32 big-endian words.
    private static final int MODULUS_WORDS[] = new int[] {
        0x840fae2f, 0xef2c41db, 0xf2f37802, 0x4d762301,
        0xc6338bbb, 0x9bffdddd, 0xe71e0f59, 0x1b426468,
        0xbe8a4553, 0xf6580700, 0x37621239, 0x69afeedc,
        0xfb0044b3, 0x98a57b60, 0x09ede9ff, 0x47a44d78,
        0xfaef0ae3, 0xc814ae38, 0x2f9d158e, 0x989f6498,
        0xbc0923d3, 0x54a7c634, 0x95fe38bd, 0x0a0fd596,
        0xfebe5f5c, 0xf28953b5, 0x45c4c0a3, 0xd6564253,
        0xfa33aa49, 0x05f6b8d1, 0x188a6c5b, 0x8536c6f5 };

    private static final long MODULUS_N0 = 0x175acaa3L;

    // Montgomery conversion factor for the modulus, 32 big-endian words.
    private static final int R_SQUARED_WORDS[] = new int[] {
        0x2a214079, 0xff9701d8, 0x06998b6c, 0x0a7ca09a,
        0xa92a28ef, 0x978b56e2, 0xe482fc60, 0xc293444c,
        0x35d5b06b, 0x853f6b1a, 0x48e79e89, 0x4bb45551,
        0xf1178113, 0xcba6cc27, 0x785bbcd9, 0x8cff56a7,
        0x6cde1245, 0x53f4339e, 0xf6721304, 0xc88dadb7,
        0xaf01c385, 0x9f838156, 0x628ded85, 0xdf8aa03a,
        0xaa92582a, 0xe7a3f99a, 0x11fe610a, 0x79d35878,
        0xb9263e36, 0x05bbcec3, 0xcdc6209c, 0x4124d56c };

    private byte[] encryptedKey = null;

    private byte[] sBox = null;
    private int streamI = 0;
    private int streamJ = 0;

    private byte[] keyBytes = null;

    private SecureRandom random = null;

    public KeyWrapper()
    {
        random = new SecureRandom();
        keyBytes = new byte[16];
        encryptedKey = new byte[128];
    }

    /**
     * A fixed identifier for the key pair that wraps the session key.
     */
    public static String getRsaId()
    { return RSA_ID; }

    /**
     * Each byte takes the low 8 bits of a random int. The wrapped key is rebuilt at once, so
     * getEncryptedKey always matches the current key.
     */
    public void generateKey()
    {
        for ( int i = 0; i < 16; i++ )
        { keyBytes[ i ] = ( byte ) random.nextInt(); }

        encryptKey();
    }

    /**
     * Runs the RC4 key schedule over the 16 key bytes, cycling the key index 0..15. crypt needs
     * this first, since sBox is still null before it. Calling it again restarts the keystream from
     * its first byte.
     */
    public void resetState()
    {
        streamI = 0;
        streamJ = 0;

        if ( sBox == null )
        { sBox = new byte[ 256 ]; }

        for ( int i = 0; i < 256; i++ )
        { sBox[ i ] = ( byte ) i; }

        int temp = 0;
        int key = 0;
        int a = 0;

        for ( int i = 0; i < 256; i++ )
        {
            // sBox bytes are signed, but masking with 0xff keeps the sum correct mod 256.
            a = ( a + ( keyBytes[ key ] & 0xff ) + sBox[ i ] ) & 0xff;
            temp = sBox[ i ];
            sBox[ i ] = sBox[ a ];
            sBox[ a ] = ( byte ) temp;

            key = ( key + 1 ) % 16;
        }
    }

    /**
     * Encrypting and decrypting are the same XOR. The keystream position carries across calls, so
     * both sides must process bytes in the same order and amounts.
     */
    public void crypt( byte[] data, int nSource, byte[] result, int nDest, int nNumBytes )
        throws ArrayIndexOutOfBoundsException
    {
        int temp = 0;

        for ( int i = 0; i < nNumBytes; i++ )
        {
            streamI = ( streamI + 1 ) & 0xff;
            streamJ = ( sBox[ streamI ] + streamJ ) & 0xff;
            temp = sBox[ streamI ];
            sBox[ streamI ] = sBox[ streamJ ];
            sBox[ streamJ ] = ( byte ) temp;

            result[ i + nDest ] = ( byte ) ( data[ i + nSource ] ^ sBox[ ( sBox[ streamI ] + sBox[ streamJ ] ) & 0xff ] );
        }
    }

    public void cryptInPlace( byte[] data, int nSource, int nNumBytes )
    { crypt( data, nSource, data, nSource, nNumBytes ); }

    /**
     * Builds the PKCS #1 type 2 block 00 02, nonzero random bytes, 00, data. With a 16-byte key,
     * bytes 2..110 are random, byte 111 is the 00 separator and bytes 112..127 hold the key.
     */
    private byte[] padBlock( byte[] block )
    {
        byte[] padded = new byte[ 128 ];
        padded[ 0 ] = 0;
        padded[ 1 ] = 2;

        for ( int i = 2; i < padded.length - block.length - 1; i++ )
        {
            // A zero byte would be taken as the separator, so zero draws are repeated.
            while ( padded[ i ] == 0 )
            { padded[ i ] = ( byte ) random.nextInt(); }
        }
        padded[ padded.length - block.length - 1 ] = 0;

        System.arraycopy( block, 0, padded, padded.length - block.length, block.length );
        return padded;
    }

    private void encryptKey()
    {
        int[] tempData = toIntArray( padBlock( keyBytes ) );
        int[] encrypted = modPow( tempData, MODULUS_WORDS, MODULUS_N0, R_SQUARED_WORDS );

        encryptedKey = toBytes( encrypted, 128 );
    }

    public byte[] getEncryptedKey()
    { return encryptedKey; }

    /**
     * Writes the words big-endian from the last byte backwards, four bytes per word. Once the
     * words run out, the shifted carry leaves the remaining high bytes zero.
     */
    private byte[] toBytes( int[] x, int length )
    {
        byte[] result = new byte[ length ];

        int count = 4;
        int carry = 0;

        int j = x.length - 1;
        for ( int i = result.length - 1; i >= 0; i-- )
        {
            if ( count == 4 && j >= 0 )
            {
                carry = x[ j-- ];
                count = 1;
            }
            else
            {
                carry = carry >>> 8;
                count++;
            }

            result[ i ] = ( byte ) carry;
        }

        return result;
    }

    /**
     * Drops leading zero bytes and packs the rest big-endian into ints; the first int takes the
     * leftover bytes. For example, 5 significant bytes give 2 ints, the first holding 1 byte. An
     * all-zero input gives an empty array.
     */
    private int[] toIntArray( byte[] x )
    {
        int firstNonzeroInt = 0;

        while ( ( firstNonzeroInt < x.length ) && ( x[ firstNonzeroInt ] == 0 ) )
        { firstNonzeroInt++; }

        if ( firstNonzeroInt >= x.length )
        { return new int[ 0 ]; }

        int xLen = ( ( x.length - firstNonzeroInt ) + 3 ) / 4;
        int firstLen = ( ( x.length - firstNonzeroInt) % 4 );
        if ( firstLen == 0 )
        { firstLen = 4; }

        int result[] = new int[ xLen ];

        int k = 0;
        int i = 0;
        int j = 0;

        for ( j = firstNonzeroInt; j < x.length; )
        {
            i = 0;

            while ( --firstLen >= 0 )
            {
                i = ( i << 8 ) | ( x[ j++ ] & 0xff );
            }

            firstLen = 4;

            result[ k++ ] = i;
        }

        if ( k < result.length )
        { result[ k ] = i; }

        return result;
    }

    /**
     * Compares unsigned big-endian magnitudes from the given start words, ignoring leading zero
     * words.
     */
    private int compareMagnitude( int xStart, int[] x, int yStart, int[] y )
    {
        while ( ( xStart != x.length ) && ( x[ xStart ] == 0 ) )
        { xStart++; }

        while ( ( yStart != y.length ) && ( y[ yStart ] == 0 ) )
        { yStart++; }

        if ( ( x.length - xStart ) < ( y.length - yStart ) )
        { return -1; }

        if ( ( x.length - xStart ) > ( y.length - yStart ) )
        { return 1; }

        while ( xStart < x.length )
        {
            long xValue = x[ xStart++ ] & 0xffffffffL;
            long yValue = y[ yStart++ ] & 0xffffffffL;

            if ( xValue < yValue )
            { return -1; }

            if ( xValue > yValue )
            { return 1; }
        }

        return 0;
    }

    /**
     * Subtracts y from x in place, big-endian; nSource and nDest are the lowest indices of x and y
     * used. x must not be smaller than y. Once y is used up, the borrow runs into x's higher words
     * only while it lasts.
     */
    private int[] subtractMagnitude( int nSource, int[] x, int nDest, int y[] )
    {
        int xStart = x.length - 1;
        int yStart = y.length - 1;
        long difference = 0;
        int borrow = 0;

        do
        {
            difference = ( x[ xStart-- ] & 0xffffffffL ) - ( y[ yStart-- ] & 0xffffffffL ) + borrow;
            x[ xStart + 1 ] = ( int ) difference;

            borrow = ( difference < 0 ? -1 : 0 );
        } while ( yStart >= nDest );

        while ( xStart >= nSource )
        {
            difference = ( x[ xStart-- ] & 0xffffffffL ) + borrow;
            x[ xStart + 1 ] = ( int ) difference;

            if ( difference >= 0 )
            { break; }
            else
            { borrow = -1; }
        }

        return x;
    }

    /**
     * Sets x to x*y*R^-1 mod n, with R = 2^(32*nLen) and words big-endian. t is scratch and needs
     * nLen+1 words. n0 must satisfy n0*n = -1 mod 2^32 so that each step clears the low word. x
     * and y may be the same array, because x is only written at the end.
     */
    public void montgomeryMultiply( int[] t, int[] x, int[] y, int[] n, long n0 )
    {
        int nLen = n.length;

        int x_nLen = nLen - 1;

        long x_i = 0;
        long y_j = y[ nLen - 1 ] & 0xffffffffL;
        long n_j = 0;
        long m_i = 0;

        long xy = 0;
        long mn = 0;
        long tmp = 0;
        long tLen = 0;

        for ( int i = 0; i <= nLen; i++ )
        { t[ i ] = 0; }

        for ( int i = nLen; i > 0; i-- )
        {
            x_i = x[ i - 1 ] & 0xffffffffL;

            tLen = ( t[ nLen ] & 0xffffffffL ) + ( ( x_i * y_j ) & 0xffffffffL );
            m_i = ( tLen & 0xffffffffL ) * n0 & 0xffffffffL;

            // Products are split into 32 bit halves so that no carry is lost.
            xy = x_i * y_j;
            mn = m_i * ( n[ nLen - 1 ] & 0xffffffffL );
            tLen = ( xy >>> 32 ) + ( mn >>> 32 ) + ( ( t[ nLen ] & 0xffffffffL ) + ( xy & 0xffffffffL ) + ( mn & 0xffffffffL ) >>> 32 );

            for ( int j = x_nLen; j > 0; j-- )
            {
                xy = x_i * ( y[ j - 1 ] & 0xffffffffL );
                n_j = n[ j - 1 ] & 0xffffffffL;
                mn = m_i * n_j;
                tmp = ( t[ j ] & 0xffffffffL ) + ( xy & 0xffffffffL ) + ( mn & 0xffffffffL ) + ( tLen & 0xffffffffL );
                tLen = ( ( tLen >>> 32 ) + ( xy >>> 32 ) + ( mn >>> 32 ) + ( tmp >>> 32 ) );
                t[ j + 1 ] = ( int ) tmp;
            }

            tLen = tLen + ( t[ 0 ] & 0xffffffffL );
            t[ 1 ] = ( int ) tLen;
            t[ 0 ] = ( ( int ) ( tLen >>> 32 ) );
        }
        // The sum can reach n or more, so one subtraction brings it below n.
        if ( compareMagnitude( 0, t, 0, n ) >= 0 )
        { subtractMagnitude( 0, t, 0, n ); }

        for ( int i = 0; i < nLen; i++ )
        { x[ i ] = t[ i + 1 ]; }
    }

    // RSA public-key operation (e = 65537): 16 Montgomery squarings and one multiply.
    private int[] modPow( int[] base, int[] n, long n0, int[] rSquared )
    {
        int nLen = n.length;

        int[] tmp = new int[ nLen + 1 ];
        int[] tmp2 = new int[ nLen ];
        int[] baseCopy = new int[ nLen ];

        System.arraycopy( base, 0, baseCopy, 0, nLen );

        // Multiplying by R^2 mod n puts the base into Montgomery form, base*R.
        montgomeryMultiply( tmp, baseCopy, rSquared, n, n0 );

        System.arraycopy( baseCopy, 0, tmp2, 0, nLen );
        // 16 squarings give base^65536 in Montgomery form; the next multiply makes it base^65537.
        for ( int i = 0; i < 16; i++ )
        { montgomeryMultiply( tmp, tmp2, tmp2, n, n0 ); }
        montgomeryMultiply( tmp, tmp2, baseCopy, n, n0 );

        for ( int i = 0; i < nLen; i++ )
        { baseCopy[ i ] = 0; }

        // Multiplying by plain 1 removes the factor R and leaves the ordinary result in tmp2.
        baseCopy[ baseCopy.length - 1 ] = 1;

        montgomeryMultiply( tmp, tmp2, baseCopy, n, n0 );

        return tmp2;
    }
}
