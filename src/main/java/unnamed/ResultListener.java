/*
 * Receives named result values along with the operation code they belong to.
 */
package unnamed;

public interface ResultListener {
	public void onResults(NamedValue[] data, int opCode);
}
