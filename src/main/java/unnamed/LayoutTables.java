/*
 * Integer coordinate tables: four values per arrow bar row and six per arrow head row.
 */
package unnamed;

public interface LayoutTables {

  public static final int[][] arrowBars = {
    { 5, 25, 30, 75 },
    { 33, 25, 34, 30 },
    { 65, 25, 30, 75 },
    { 33, 25, 34, 30 }
  };

  public static final int[][] arrowHeads = {
    { 67, 0, 67, 80, 100, 40 },
    { 33, 0, 33, 80, 0, 40 }
  };
}
