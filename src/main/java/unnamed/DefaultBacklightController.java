/*
 * Registers with the DisplayManager and drives light 0 through DeviceControl: the current level
 * when active, and off when inactive.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;

public class DefaultBacklightController extends BacklightController
{
	public DefaultBacklightController()
	{
		DisplayManager.getInstance().addListener(this);
	}

	public int getModeMask()
	{
		return 7;
	}

	public void onModeActive()
	{
		DeviceControl.setLights(0, this.getLevel());
	}

	public void onModeInactive()
	{
		DeviceControl.setLights(0, 0);
	}

	public void refreshBacklight(int maxLevel)
	{
		boolean done = false;

		// Restarts the 10-second timeout. If rescheduling fails, the id is reset and the loop
		// schedules a fresh timer.
		do {
			if (this.backlightTimerId == Integer.MIN_VALUE) {
				this.backlightTimerId = TimeoutScheduler.schedule(10000l, this, "Backlight");
				done = true;
			} else {
				done = TimeoutScheduler.reschedule(this.backlightTimerId, 10000l);

				if (!done)
					this.backlightTimerId = Integer.MIN_VALUE;
			}
		} while (!done);

		this.onModeActive();
	}
}
