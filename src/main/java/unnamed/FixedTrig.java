/*
 * Fixed-point trigonometry and distance helpers built on FixedPointMath. Per-degree tangent and
 * sine tables drive two lookups: atanDegrees searches the tangent table for a whole degree, and
 * sineFixed interpolates linearly between sine entries after folding the angle into the table's
 * range. bearing scales the longitude difference by scaleByCosine, takes the arctangent of the
 * latitude ratio and turns it into a compass angle by quadrant. greatCircleDistance combines the
 * two deltas with sqrtFixed.
 */
package unnamed;

public class FixedTrig extends FixedPointMath {
    // Tangent of each whole degree from 0 to 90, used for bearing calculations
    private static final long[] arcTable = {0L, 9596023426L, 19197896054L, 28811481354L, 38442671412L, 48097401423L,
            57781664402L, 67501526212L, 77263140966L, 87072766898L, 96936782790L, 106861705054L, 116854205558L,
            126921130313L, 137069519128L, 147306626366L, 157639942926L, 168077219616L, 178626492051L, 189296107288L,
            200094752370L, 211031485003L, 222115766616L, 233357498060L, 244767058258L, 256355346131L, 268133826187L,
            280114578183L, 292310351355L, 304734623727L, 317401667137L, 330326618647L, 343525559132L, 357015599943L,
            370814978651L, 384943165059L, 399420978808L, 414270720123L, 429516315479L, 445183480243L, 461299900671L,
            477895438050L, 495002358201L, 512655590142L, 530893018356L, 549755813888L, 569288810464L, 589540932968L,
            610565687004L, 632421719983L, 655173466250L, 678891891359L, 703655353735L, 729550605976L, 756673962909L,
            785132669799L, 815046511883L, 846549716460L, 879793211506L, 914947321357L, 952205001410L, 991785741992L,
            1033940308657L, 1078956535799L, 1127166457145L, 1178955147473L, 1234771774660L, 1295143534773L,
            1360693387543L, 1432162859011L, 1510441684871L, 1596606814759L, 1691974417869L, 1798170243382L,
            1917226365938L, 2051716629186L, 2204950136442L, 2381254044603L, 2586397754878L, 2828248480140L,
            3117820152532L, 3471021602637L, 3911715872843L, 4477401799097L, 5230577174158L, 6283737706487L,
            7861874417099L, 10489965829670L, 15742946730252L, 31495489483930L};

    // Sine of each whole degree from 0 to 90
    private static final long[] sineTable = {0L, 9594561905L, 19186201214L, 28771996220L, 38349026997L, 47914376289L,
            57465130398L, 66998380072L, 76511221390L, 86000756648L, 95464095243L, 104898354550L, 114300660802L,
            123668149966L, 132997968613L, 142287274790L, 151533238885L, 160733044488L, 169883889248L, 178982985730L,
            188027562260L, 197014863774L, 205942152651L, 214806709554L, 223605834252L, 232336846447L, 240997086588L,
            249583916682L, 258094721097L, 266526907359L, 274877906944L, 283145176055L, 291326196403L, 299418475970L,
            307419549768L, 315326980593L, 323138359765L, 330851307863L, 338463475447L, 345972543778L, 353376225520L,
            360672265441L, 367858441096L, 374932563506L, 381892477826L, 388736063997L, 395461237397L, 402065949474L,
            408548188367L, 414905979524L, 421137386301L, 427240510550L, 433213493202L, 439054514826L, 444761796192L,
            450333598806L, 455768225444L, 461064020665L, 466219371319L, 471232707036L, 476102500705L, 480827268941L,
            485405572533L, 489836016885L, 494117252441L, 498247975095L, 502226926590L, 506052894898L, 509724714591L,
            513241267199L, 516601481545L, 519804334075L, 522848849169L, 525734099439L, 528459206010L, 531023338787L,
            533425716711L, 535665607994L, 537742330344L, 539655251171L, 541403787780L, 542987407552L, 544405628098L,
            545658017417L, 546744194018L, 547663827040L, 548416636356L, 549002392652L, 549420917500L, 549672083415L,
            549755813888L};

    // Convert integer to fixed-point representation
    public static long toFixed(int value) {
        // The int is widened to long before multiplying, so no int overflow occurs; toFixed(3) is
        // 12582912.
        return value * 0x400000L;
    }

    // Convert fixed-point to integer
    public static int toInt(final long l) {
    			  		 // Long division truncates toward zero, so any fractional part is dropped.
    			  		 return((int) ((l/toFixed(1))));
    		}
    
    // Whole units (metres for a distance) of a fixed-point value
    public static int toSteps(long l) {
        return toIntegerPart(l);
    }

    // Divide two integers and return fixed-point result
    public static long fixedDivide(int numerator, int denominator)
    {
    	long num = toFixed(numerator);
    	// The extra 17-bit shift gives the quotient more fractional bits than toFixed;
    	// fixedDivide(1, 2) is 274877906944. A zero denominator throws ArithmeticException.
    	return (num << 17) / denominator;
    }
    
    // Calculate bearing (angle in degrees) from the first point to the second
    public static int bearing(int lon1, int lat1, int lon2, int lat2)
    {
    	int returnValue = -1;
    	int lonCosRatio = scaleByCosine(lon2 - lon1, lat2);
    	// With no east-west offset the bearing is straight up (0) or down (180).
    	if(lonCosRatio == 0)
    		return lat2 >= lat1? 0 : 180;
    	
    	int deltaLat = lat2 - lat1;
    	if(deltaLat == 0)
    	{
    		return lon2 > lon1 ? 90: 270;
    	}
    	    	
    	// Quadrant codes: 0 for east and north, 1 for west and north, 3 for east and south, 2 for
    	// west and south.
    	int quadrant = 0;
    	if(lonCosRatio < 0)
    	{
    		lonCosRatio = -lonCosRatio;
    		quadrant = 1;
    	}
    	if(deltaLat < 0)
    	{
    		deltaLat = -deltaLat;
    		if(quadrant == 0) 
    			quadrant = 3;
    		else
    			quadrant = 2;
    	}

		// The arctangent of the latitude over the scaled longitude gives the angle above the
		// east-west axis; the switch turns it into a clockwise compass angle. With result 30,
		// quadrant 0 gives 60, 1 gives 300, 2 gives 240 and 3 gives 120.
		int result = atanDegrees(divide(toFixed(deltaLat), toFixed(lonCosRatio)));
		switch(quadrant)
		{
			case 0:
				result = 90 - result;
				break;
			case 1:
				result = 270 + result;
				break;
			case 2:
				result = 270 - result;
				break;
			case 3:
				result = 90 + result;
				break;
			default:
				break;
		}
    	return result;
    }
    
    
    // Whole degree whose tangent matches the given value
    public static int atanDegrees(long value)
	{
		// Values at or beyond either end of the table clamp to its first or last index, so the
		// search only sees interior keys.
		if(value <= arcTable[0])
			return 0;
		if(value >= arcTable[arcTable.length - 1])
			return arcTable.length - 1;

		return FixedTrig.searchTable(arcTable, value);
	}

    // Distance between two points as an integer
    public static int distanceMetres(long lat1, long lon1, int lat2, int lon2)
    {
		// The first point is already fixed-point; the second is converted here, and the result
		// keeps only its integer part.
		return toIntegerPart(greatCircleDistance(lat1, lon1, toFixed(lat2), toFixed(lon2)));
    }

    // Approximate distance between two points using an equirectangular projection
    public static long greatCircleDistance(long lat1, long lon1, long lat2, long lon2)
    {
 	   	// Values above 98956046499840 are shifted down by 197912092999680, the range sineFixed
 	   	// normalises by, so they become negative.
 	   	if(lat2 > 98956046499840L)
 	   		lat2 -= 197912092999680L;
		if(lat1 > 98956046499840L)
 	   		lat1 -= 197912092999680L;
 	   
 	   	long deltaLat = lat2 - lat1;

 	   	if(deltaLat > 98956046499840L)
 	   		deltaLat = 197912092999680L - deltaLat;

 	   	long positive = FixedTrig.multiply(deltaLat, FixedTrig.cosineFixed(lon2));
 	   	long deltaLon = lon2 - lon1;
 	   	// Root of the sum of the squared deltas, then multiplied by a constant scale factor.
 	   	return FixedTrig.multiply(sqrtFixed(FixedTrig.multiply(positive, positive) + FixedTrig.multiply(deltaLon, deltaLon)), 61083979320888888L);
 	}

     // Fixed-point square root calculation using Newton-Raphson method
     private static long sqrtFixed(long x)
     {
 		if(x < 0)
 			throw new ArithmeticException("Bad Input");
 		
 		// Returns early for zero, because the iteration would divide by a zero estimate.
 		if(x == 0) return 0;
 		long error;
     	long result = x;
     	do 
     	{
     		error = result;
     		// Newton step: average the estimate with x divided by it, stopping once two estimates
     		// differ by no more than 54975.
     		result = (result + FixedTrig.divide(x, result)) >> 1;
     	}
     	while(Math.abs(error - result) > 54975L);

     	if(result < 0)
     		throw new ArithmeticException("Overflow");

     	return result;
     }
     
     // Calculate cosine using sine function with 90-degree phase shift
     public static long cosineFixed(long angle)
     {
     	return sineFixed(angle + 49478023249920L);
     }

     // Calculate sine using fixed-point lookup table and interpolation
    public static long sineFixed(long angle)
    {
    	boolean sign = false;
    	
    	//1. normalise
		while(angle < 0)
			angle += 197912092999680L;
		// Brings the angle into one full range by repeated adding or subtracting, which takes one
		// pass per range for large inputs.
		while(angle >= 197912092999680L)
			angle -= 197912092999680L;
		 		
		//2. find reflection and invert sign if required
		if(angle > 98956046499840L) 
		{
			sign = true;
			angle -= 98956046499840L;
		}
		// Angles past the peak are mirrored around it, so only the rising quarter of the table is
		// used.
		if(angle > 49478023249920L)
		{
			angle = (98956046499840L - angle);
		}
		// Near the peak the top table value is returned directly, since interpolating there would
		// read sineTable[index + 1].
		if(nearlyEqual(angle, 49478023249920L))
			return sign ? -549755813888L : 549755813888L;
		
		//3. interpolate
		int index = toIntegerPart(angle);
		long lower = sineTable[index];
		long upper = sineTable[index + 1];
		// Linear interpolation: the table step times the angle's fraction past the whole degree,
		// the fraction being the angle minus index times 549755813888.
		long delta = multiply(upper - lower, angle - multiplyByInt(549755813888L, index));
		
		return (lower + delta) * (sign? -1: 1);
    }
	
    // Multiply value by the cosine of the given angle, looked up in whole degrees
	public static int scaleByCosine(int value, int angle)
	{
		// Cosine is even, so a negative angle is mirrored; whole degrees come from dividing by
		// 0x20000, and cos of d is read as sineTable[90 - d].
		if(angle < 0) 
			angle = -angle;
		int index = angle / 0x20000;
		// At 90 or more degrees the value is returned unscaled instead of being read past the
		// table.
		if(index >= 90)
			return value;
		return (int)(FixedPointMath.toIntegerPart(
				FixedPointMath.multiplyByInt(sineTable[90 - index], value)));
	}

	// Search table for value using binary search algorithm
    private static int searchTable(long[] aTable, long aKey)
	{
		int lowerBound = 0;
		int upperBound = aTable.length - 1;
		int currentIndex;
		// Binary search over the sorted table; an entry that nearlyEqual matches returns at once.
		while( lowerBound < upperBound ) {
			currentIndex = (lowerBound + upperBound) / 2;
			if(nearlyEqual(aTable[currentIndex], aKey))
			{
				return(currentIndex);
			}
			else if(aTable[currentIndex] > aKey)
			{
				upperBound = currentIndex - 1;
			} else {
				lowerBound = currentIndex + 1;
			}
		}
		// With no close match, the index where the bounds met is returned, which is next to the
		// key's position in the table.
		return((lowerBound + upperBound) / 2);
	}
}
