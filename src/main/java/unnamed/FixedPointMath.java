/*
 * Arithmetic on signed long fixed-point values, plus integer helpers. multiply and divide work on
 * magnitudes and restore the sign at the end. The compound methods start from a table entry and
 * grow by a fixed fraction for each remaining year. log2Floor supplies the starting guess for
 * integerSqrt.
 */
package unnamed;

/**
 * Fixed point arithmetic with 39 fractional bits (0x8000000000L is 1.0).
 */
public class FixedPointMath {
	public static final long multiply(long in1, long in2) {
		if((in1 == 0) || (in2 == 0)) return 0;

		if (in1 == 0x8000000000L) return in2; /* 1.0 */
		if (in2 == 0x8000000000L) return in1; /* 1.0 */

		boolean resSign=true; /* positive result? */
		if (in1<0) {
			in1=-in1;
			resSign=!resSign;
			}
		if (in2<0) {
			in2=-in2;
			resSign=!resSign;
			}

		long s1,s2;
		if (in1>in2) {
			s1=in1;
			s2=in2;
			}
		else	{
			s1=in2;
			s2=in1;
			}

		int ss2=toIntegerPart(s2);

		// s2 is the smaller magnitude. If it has no fraction bits the product is an integer
		// multiple: for s2 = 3.0, ss2 is 3 and the result is s1*3 at once.
		if (ss2*0x8000000000L==s2) /* is this multiply by an integer? */
			return resSign?s1*ss2:-(s1*ss2);

		long result=s1*ss2;

		// Each fraction bit of s2, from 0.5 downward, adds s1 shifted right once more. For s2 =
		// 2.5 the result is 2*s1 plus s1>>1. Bits shifted out of s1 are dropped, so the product
		// truncates.
		for (long k=0x4000000000L; k>0; k>>>=1) {
			s1>>=1;
			if((k & s2) != 0) result+=s1;
		}
		
		return resSign ? result : -result;
	}
    
	public static final long multiplyByInt(long in1, int in2) {
		return in1*in2;
	}
    
    public static long divide(long in1, long in2) {
		if (in2 == 0x8000000000L) return in1; /* we divide by 1.0 */

		// Evaluating 1/0 throws ArithmeticException, so a zero divisor ends in that exception.
		if (in2 == 0) return (1/0); /* we divide by 0 */

		/* is the divisor an integer? */

		if((in2 & 0x7fffffffffL) == 0) {
			long div=in2>>39;
			return in1/div;
		}

		boolean negative = ((in1<0) && (in2>0)) || ((in1>0) && (in2<0));

		if(in1<0) in1=-in1;
		if(in2<0) in2=-in2;
		
		int shiftLeft=39;
		// Both operands are halved until the larger is below 2^(63-shiftLeft), so shifting in1
		// left by shiftLeft cannot overflow. Example: a larger operand of 2^25 is halved once,
		// leaving shiftLeft at 38, and the quotient is shifted left by 1 afterwards.
		while(max(in1, in2) >= (1L<<(63-shiftLeft))) {
			in1 >>= 1;
			in2 >>= 1;
			shiftLeft--;
		}

		/* calculate: result = in1/in2 << 39 */

		in1 <<= shiftLeft;
		long result=in1 / in2;
		result <<= (39-shiftLeft);		

		/* OK, cleanup and return: */

		return negative?-result:result;
    }
    
    public static long max(long a, long b) {
    	return (a>=b)?a:b;
    }
    
    /**
     * Grows 1.0 by res/100 per year, and each step truncates. Years from 50 up first jump to the
     * table entry for the largest matching multiple of 50, at most 1000, and that amount is
     * subtracted. Zero or negative years return 1.0.
     */
    public static long compound1Percent(int years) {
    	long res=549755813888L; // 1.0
    	if(years >= 1000) {
    		res=11522417666071512L;
    		years-=1000;
    	} else if(years>=950) {
    		res=7006077295253313L;
    		years-=950;
    	} else if(years >= 900) {
    		res=4259967004285760L;
    		years-=900;
    	} else if(years >= 850) {
    		res=2590225330499619L;
    		years-=850;
    	} else if(years >= 800) {
    		res=1574957565636535L;
    		years-=800;
    	} else if(years >= 750) {
    		res=957635347144608L;
    		years-=750;
    	} else if(years >= 700) {
    		res=582279470958402L;
    		years-=700;
    	} else if(years >= 650) {
    		res=354048525162050L;
    		years-=650;
    	} else if(years >= 600) {
    		res=215275249122389L;
    		years-=600;
    	} else if(years >= 550) {
    		res=130895709460998L;
    		years-=550;
    	} else if(years >= 500) {
    		res=79589673337492L;
    		years-=500;
    	} else if(years >= 450) {
    		res=48393611433506L;
    		years-=450;
    	} else if(years >= 400) {
    		res=29425194618482L;
    		years-=400;
    	} else if(years >= 350) {
    		res=17891660752066L;
    		years-=350;
    	} else if(years >= 300) {
    		res=10878824375419L;
    		years-=300;
    	} else if(years >= 250) {
    		res=6614747587228L;
    		years-=250;
    	} else if(years>=200) {
    		res=4022023348552L;
    		years-=200;
    	} else if(years>=150) {
    		res=2445546349725L;
    		years-=150;
    	} else if(years>=100) {
    		res=1486987128209L;
    		years-=100;
    	} else if(years>=50) {
    		res=904145905764L;
    		years-=50;
    	}

    	while(years>0) {
    			res+=res/100;
    			years--;
    	};
    	
        return res;
    	}
    
    /**
     * Same scheme as compound1Percent, but with its own table and res/80 per year.
     */
    public static long compound1_25Percent(int years) {
    	long res=549755813888L; // 1.0
    	if(years >= 1000) {
    		res=136521709438486850L;
    		years-=1000;
    	} else if(years>=950) {
    		res=73358446076200513L;
    		years-=950;
    	} else if(years >= 900) {
    		res=39418357950898394L;
    		years-=900;
    	} else if(years >= 850) {
    		res=21181023135783844L;
    		years-=850;
    	} else if(years >= 800) {
    		res=11381390915305378L;
    		years-=800;
    	} else if(years >= 750) {
    		res=6115665817301986L;
    		years-=750;
    	} else if(years >= 700) {
    		res=3286186079297184L;
    		years-=700;
    	} else if(years >= 650) {
    		res=1765796116134210L;
    		years-=650;
    	} else if(years >= 600) {
    		res=948831212997383L;
    		years-=600;
    	} else if(years >= 550) {
    		res=509844065536306L;
    		years-=550;
    	} else if(years >= 500) {
    		res=273959127399940L;
    		years-=500;
    	} else if(years >= 450) {
    		res=147208938103040L;
    		years-=450;
    	} else if(years >= 400) {
    		res=79101111406991L;
    		years-=400;
    	} else if(years >= 350) {
    		res=42504116301970L;
    		years-=350;
    	} else if(years >= 300) {
    		res=22839121606220L;
    		years-=300;
    	} else if(years >= 250) {
    		res=12272351977343L;
    		years-=250;
    	} else if(years>=200) {
    		res=6594413990719L;
    		years-=200;
    	} else if(years>=150) {
    		res=3543436169471L;
    		years-=150;
    	} else if(years>=100) {
    		res=1904026635996L;
    		years-=100;
    	} else if(years>=50) {
    		res=1023107869648L;
    		years-=50;
    	}

    	while(years>0) {
    		res+=res/80;
    		years--;
    	};
    	
        return res;
    }
    
    public static int toIntegerPart(long fpVal) {
    	// Long division truncates toward zero, so -1.5 gives -1, not -2.
    	return (int)(fpVal / 0x8000000000L);
    }

    /**
     * Each test on the upper part of the remaining value adds that part's width and shifts it
     * down. Example: 1000 (0x3E8) has bits in 0xff00, so base becomes 8 and numA becomes 3. Bit 2
     * is then set, giving 9.
     */
    public static int log2Floor(int numA) {
    	if(numA<0) throw new IllegalArgumentException();
        if(numA <= 1)
            return 0;

        int base=0;

        if((numA & 0xffff0000) != 0) {
            base=16;
            numA>>=16;
        }

        if((numA & 0xff00) != 0) {
            base+=8;
            numA>>=8;
        }

        if((numA & 0xf0) != 0) {
            base+=4;
            numA>>=4;
        }

        if((numA & 0xc) != 0) {
            base+=2;
            numA>>=2;
        }

        if((numA & 2) != 0)
            return base+1;

        return base;
    }
    
    public static int integerSqrt(int n) {
    	if(n<0) throw new IllegalArgumentException();
    	if(n <= 1)
    		return n;
    	// start near the root and adjust:
    	int x0=1;
    	// For n = 1000 the guess is 2^((9+1)/2) = 32. Its square, 1024, exceeds 1000, so the
    	// second loop steps down to 31.
    	x0=x0<<((log2Floor(n)+1)/2);
    	// The squares are taken as long, since roots above 46340 square past the int range.
    	while((long)x0*x0<n) x0++;
    	while((long)x0*x0>n) x0--;
    	return x0;
    }

    /**
	 * Returns whether both values are equal apart from their lowest 12 bits.
	 */
	public static boolean nearlyEqual(long p1, long p2) {
		// Values in the same aligned block of 4096 match: 0 and 4095 are equal, 4095 and 4096 are
		// not.
		return (p1 & 0xfffffffffffff000L)==(p2 & 0xfffffffffffff000L);
	}

}
