package unnamed;

/**
 * Support for time-based key handling shared by the editors. EditBox keeps a slot for it and
 * times its multi-tap keys itself, so nothing is called on it.
 */
public class SharedKeyHandler {
}
