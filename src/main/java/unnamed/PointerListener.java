package unnamed;

public interface PointerListener {

    void onPointer(Component item, int action, int eventData);
}
