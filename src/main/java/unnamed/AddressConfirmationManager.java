/*
 * Abstract interaction manager; subclasses implement confirming a coverage area with a distance
 * and a time value.
 */
package unnamed;

public abstract class AddressConfirmationManager extends InteractionManager {

    public abstract void confirm(CoverageArea place, int distance, int time);

    public String toString() {
        return "AddressConfirmationManager";
    }

}
