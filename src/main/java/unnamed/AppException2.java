package unnamed;

/**
 * Checked exception with no added state beyond the optional message.
 */
public class AppException2 extends Exception {
  public AppException2() {
    super();
  }

  public AppException2(String name) {
    super(name);
  }
}
