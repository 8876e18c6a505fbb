/*
 * Declares process, taking a ResultListener, and finish, both able to throw NaviException.
 */
package unnamed;

public interface ResponseHandler
{
	public void process(ResultListener listener) throws NaviException;

	public void finish() throws NaviException;
}
