package unnamed;

public class ComponentFactory extends Application {
	public AddressConfirmationManager getDataManager() {
		return new RouteConfirmForm();
	}

	public AddressInputManager getPlatformInfo() {
		return new NaviMainScreen();
	}

	public AbstractTagHandler getDisplayManager() {
		return new AddressSelection();
	}

	public CorridorSource getLocationService() {
		return new DefaultCorridorSource();
	}

	public MessageDisplayManager getMessageManager() {
		return new DialogManager();
	}
	
	public MessageDisplayManager getAlertManager() {
		return new DefaultOptions();
	}
	
	public TriStateManager getTimerService() {
		return new DefaultCostModel();
	}

	public NaviDisplayManager getNaviManager() {
		return new NaviUi();
	}

	public CommandScreen getRouteService() {
		return new GpsInfoScreen();
	}
}
