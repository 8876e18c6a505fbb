package unnamed;

public abstract class AbstractTagHandler extends InteractionManager
{

    public AbstractTagHandler()
    {
    }

    public abstract void process(CoverageArea areas[], boolean firstFlag, boolean secondFlag);

    public abstract void handleName(String name);

    /**
     * Passes a copy of the area upward so later changes by the caller do not reach the completed
     * value; null stays null.
     */
    public void complete(int id, Object value)
    {
        super.complete(id, value == null ? null : ((CoverageArea)value).copy());
    }
}
