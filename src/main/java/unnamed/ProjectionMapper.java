/*
 * Scales coordinates from a range of the given units onto a width (x) and a height (y), using
 * fixed-point helpers from FixedPointMath. All three scales use the same constant multiplier, so
 * mapX divides x times the width by the units and mapY does the same with the height. The constant
 * added before taking the integer part is exactly half of that multiplier.
 */
package unnamed;

/**
 * 2-D mathematical projection helper.
 */
public final class ProjectionMapper {

    private long unitScale = 0;
    private long halfUnit = 0;
    private long xScale = 0;
    private long yScale = 0;

    public ProjectionMapper(int units, int width, int height) {
        this.unitScale = 549755813888L * units;
        this.halfUnit = units >>> 1;
        this.xScale = 549755813888L * width;
        this.yScale = 549755813888L * height;
    }

    public int mapX(int x) {
        return FixedPointMath.toIntegerPart(FixedPointMath.divide(x * this.xScale + this.halfUnit, this.unitScale) + 274877906944L);
    }

    public int unmapX(int x) {
        // The inverse direction for x: the input is multiplied by the units and divided by the
        // width.
        return FixedPointMath.toIntegerPart(FixedPointMath.divide(x * this.unitScale, this.xScale) + 274877906944L);
    }

    public int mapY(int y) {
        return FixedPointMath.toIntegerPart(FixedPointMath.divide(y * this.yScale + this.halfUnit, this.unitScale) + 274877906944L);
    }

    public int[] mapArray(int[] pairs) {
        if (pairs == null) {
            return null;
        }
        int[] result = new int[pairs.length];
        for (int i = 0; i < pairs.length; i++) {
            // Even indices are treated as x and odd ones as y, so the array is read as x, y, x, y,
            // and an odd-length array ends with an x.
            if (i % 2 == 0) {
                result[i] = mapX(pairs[i]);
            } else {
                result[i] = mapY(pairs[i]);
            }
        }
        return result;
    }
}
