/*
 * Abstract InteractionManager subtype that declares no members of its own.
 */
package unnamed;

public abstract class CorridorSource extends InteractionManager
{
}
