package unnamed;

/**
 * 2-D mathematical projection helper.
 */
public final class ProjectionMapper {

    private long scaleA = 0;
    private long offset0 = 0;
    private long scaleB = 0;
    private long scaleC = 0;

    public ProjectionMapper(int alpha, int beta, int gamma) {
        this.scaleA = 549755813888L * alpha;
        this.offset0 = alpha >>> 1;
        this.scaleB = 549755813888L * beta;
        this.scaleC = 549755813888L * gamma;
    }

    public int mapX(int x) {
        return FixedPointMath.toIntegerPart(FixedPointMath.divide(x * this.scaleB + this.offset0, this.scaleA) + 274877906944L);
    }

    public int mapY(int y) {
        return FixedPointMath.toIntegerPart(FixedPointMath.divide(y * this.scaleA, this.scaleB) + 274877906944L);
    }

    public int mapZ(int z) {
        return FixedPointMath.toIntegerPart(FixedPointMath.divide(z * this.scaleC + this.offset0, this.scaleA) + 274877906944L);
    }

    public int[] mapArray(int[] pairs) {
        if (pairs == null) {
            return null;
        }
        int[] result = new int[pairs.length];
        for (int i = 0; i < pairs.length; i++) {
            if (i % 2 == 0) {
                result[i] = mapX(pairs[i]);
            } else {
                result[i] = mapZ(pairs[i]);
            }
        }
        return result;
    }
}
