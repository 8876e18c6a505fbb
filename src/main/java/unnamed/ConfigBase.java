/*
 * Declares a six-row int table (two, four or six entries per row) and a play method that takes an
 * int tone.
 */
package unnamed;

public interface ConfigBase {

	public static final int TONE_DATA[][] = { new int[] { 69, 4 * 125 }, new int[] { 72, 2 * 125, 72, 2 * 125 },
			new int[] { 72, 1 * 125, 72, 1 * 125, 72, 1 * 125 }, new int[] { 69, 2 * 125, 80, 1 * 125 },
			new int[] { 80, 2 * 125, 69, 1 * 125 }, new int[] { 84, 1 * 125, 80, 1 * 125, 84, 1 * 125 }, };

	public void play(int tone);
}
