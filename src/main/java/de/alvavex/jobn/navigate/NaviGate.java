package de.alvavex.jobn.navigate;

import javax.microedition.midlet.MIDlet;

import unnamed.AppController;
import unnamed.ExecutionFramework;
import unnamed.ViewActions;

/**
 * MIDlet entry point; all lifecycle calls are forwarded to the view actions set up on the first
 * start.
 */
public class NaviGate extends MIDlet {
   private ViewActions viewActions;
	private boolean first = true;
	
	public NaviGate() {
	}
	
	/**
	 * Called by the system to start the MIDlet. Normally, this method is called only once.
	 */
	public void startApp() {
		// startApp is also called on resume after pauseApp, so the application is launched only
		// once and later calls go to resume().
		if (first) {
			first = false;
			//create main application logic.
			ExecutionFramework.launch(new AppController(this));
			//allow the main application logic/view to initialize itself.
			viewActions = ExecutionFramework.getInstance().initialize();
			viewActions.start();
		} else {
			viewActions.resume();
		}
	}

	/**
	 * Invoked by the system to save (persist) the internal state of the MIDlet. If the MIDlet depends
	 * on any long running threads or has non-volatile temporary states, the MIDlet can perform cleanup 
	 * and saving of such state at this point. 
	 *  
	 * @see MIDlet#pauseApp()
	 */
	public void pauseApp() {
		// pauseApp assumes startApp has run first, since viewActions is only set there.
		viewActions.pause();
	}
	
	/**
	 * Invoked by a system to shut down the MIDlet. After the call to this method, the MIDlet
	 * should be in a dead state and therefore, it should free all resources associated with it.
	 * 
	 * @param unconditional whether to release resources unconditionally
	 */
	public void destroyApp(boolean unconditional) {
      ExecutionFramework.getInstance().exit();
	}

}
