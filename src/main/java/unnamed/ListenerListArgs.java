package unnamed;

/**
 * Marker type of the {@link ListenerList} constructor used by {@link DisplayManager}.
 */
public class ListenerListArgs {}
