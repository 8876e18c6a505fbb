/*
 * Three fixed rows of eighteen ints; the first and third are identical.
 */
package unnamed;

public interface ProfileTable {
    int[][] profiles = new int[][] {
        new int[] { 1, 100, 7, 10, 1, 1, 0, 1, 3, 1, 1, 1, 0, 1, 0, 10, 1, 1 },
        new int[] { 1, 100, 10, 10, 1, 1, 0, 1, 4, 1, 1, 1, 0, 1, 0, 10, 1, 1 },
        new int[] { 1, 100, 7, 10, 1, 1, 0, 1, 3, 1, 1, 1, 0, 1, 0, 10, 1, 1 }
    };
}
