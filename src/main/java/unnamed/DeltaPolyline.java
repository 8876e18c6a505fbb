/*
 * Decodes a bit-packed list of per-point x/y offsets and returns each one added to a base point
 * the caller supplies. The list can also be read backwards, in which case each offset is negated.
 */
package unnamed;

public class DeltaPolyline {

  private int count;

  private short[] xs;

  private short[] ys;

  public DeltaPolyline(int u, BitReader bs) throws ParseException {

    try {

      // 12 bits allow up to 4095 points; with a count of zero the arrays stay null, so getX and
      // getY must not be called.
      count = (int) bs.readBits(12);

      if (count > 0)
      {

        xs = new short[count];

        ys = new short[count];
      }

      for (int i = 0; i < count; ++i) {

        // the 2-bit unit selects the bit width of both deltas
        int unit = (int) bs.readBits(2);

        int len = 8;

        switch (unit) {

          case 1:

            len = 10;
            break;

          case 2:

            len = 12;
            break;

          case 3:

            len = 16;
            break;

          default:
            break;
        }

        // Both deltas of a point share the width chosen above; at 16 bits a value fills the short
        // exactly.
        xs[i] = (short) bs.readSignedBits(len);
        ys[i] = (short) bs.readSignedBits(len);
      }

    } catch (ParseException exc) {

      // Dropping the arrays before rethrowing leaves no half-filled point list reachable.
      release();
      throw exc;
    }
  }

  public void release() {

    xs = null;
    ys = null;
  }

  public int getCount() {

    return (count);
  }

  public int getY(int idx, int y0, boolean reversed) {

    // Reversed, index 0 reads the last delta negated: with 3 points, idx 0 gives y0 - ys[2].
    return (y0 + (reversed ? -ys[ys.length - idx - 1] : ys[idx]));
  }

  public int getX(int idx, int x0, boolean reversed) {

    return (x0 + (reversed ? -xs[xs.length - idx - 1] : xs[idx]));
  }
}
