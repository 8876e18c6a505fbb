/*
 * Callback interface that receives a component, an event code and a parameter object.
 */
package unnamed;

public interface ResultCallback {

    public void onCommandEvent( Component component, int event, Object param );

}
