/*
 * Shared constants: a null placeholder and one DefaultBacklightController instance that every
 * implementor sees.
 */
package unnamed;

public interface HandlerHolder
{
    static final Object placeholder = null;
    static final BacklightController handler = new DefaultBacklightController();
}
