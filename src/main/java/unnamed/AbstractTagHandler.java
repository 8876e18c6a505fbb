/*
 * Abstract handler that subclasses give addresses and a title; on completion it passes the
 * superclass a copy of the CoverageArea value, or null.
 */
package unnamed;

public abstract class AbstractTagHandler extends InteractionManager
{

    public AbstractTagHandler()
    {
    }

    public abstract void setAddresses(CoverageArea areas[], boolean showHome, boolean showRouteOptions);

    public abstract void setTitle(String title);

    public void complete(int id, Object value)
    {
        super.complete(id, value == null ? null : ((CoverageArea)value).copy());
    }
}
