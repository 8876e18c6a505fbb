/*
 * Supplies the application's screens and dialogs. Each getter builds a new instance of one fixed
 * implementation class on every call, so callers never share an object through this factory.
 * getInfoDialog and getWaitDialog return the same interface type but different implementations.
 */
package unnamed;

public class ComponentFactory extends Application {
	public AddressConfirmationManager getConfirmScreen() {
		return new RouteConfirmForm();
	}

	public AddressInputManager getMainScreen() {
		return new NaviMainScreen();
	}

	public AbstractTagHandler getDestinationList() {
		return new AddressSelection();
	}

	public CorridorSource getDeviceSearch() {
		return new DefaultCorridorSource();
	}

	public MessageDisplayManager getInfoDialog() {
		return new DialogManager();
	}
	
	public MessageDisplayManager getWaitDialog() {
		return new DefaultOptions();
	}
	
	public TriStateManager getChoiceDialog() {
		return new DefaultCostModel();
	}

	public NaviDisplayManager getNaviScreen() {
		return new NaviUi();
	}

	public CommandScreen getGpsInfoScreen() {
		return new GpsInfoScreen();
	}
}
