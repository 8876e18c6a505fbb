package unnamed;

public interface RouteModel {
    void setMode(int value);
    void setSelection(int value);
    void setRoute(int routeType, CoverageArea destination) throws InvalidStateException;

    void clear();

    int getMode();
    int getCount();
    boolean isValid(int index);
    int getOffset(int index) throws InvalidStateException;
    void select(int anIndex);
    int getIndex() throws InvalidStateException;
    void setIndex(int value);
    int update(int index, CoverageArea newPlace, boolean suppressNotification);
    int load(boolean ignoreExisting) throws InvalidStateException;
    int getLength();
    int getTotal();

    void refreshView();
    void reload();

    int getCurrent();

    void addListener(IntListener aListener);
    void setLimit(int delta);
    void setStep(int value);
    void flush();
}
