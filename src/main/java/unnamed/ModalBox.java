package unnamed;

/**
 * Marks a component that DisplayManager shows as a modal box over the current one.
 */
public interface ModalBox {
}
