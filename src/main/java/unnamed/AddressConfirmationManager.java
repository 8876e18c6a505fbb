package unnamed;

/**
 * Subclasses carry out confirmation of an address for a given operation.
 */
public abstract class AddressConfirmationManager extends InteractionManager {

    public abstract void confirm(CoverageArea data, int operation, int userData);

    public String toString() {
        return "AddressConfirmationManager";
    }

}
