/*
 * Builds a navigation screen of labelled text fields around a compass and refills them from GPS
 * data when a result arrives or the screen resumes. While paused, results, refreshes and command
 * events are dropped. The UI is built in that state, so the labels show only their prefixes until
 * execute() resumes the screen, refreshes target and fields and makes the screen modal. onResult
 * and refreshFields synchronize on the instance, so a result callback and a resume refresh never
 * format the labels at the same time.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;

/**
 * Screen showing GPS time, position, speed and target data; paused is true until execute()
 * shows it.
 */
public final class GpsInfoScreen extends CommandScreen
    implements ResultCallback {
  private Command backCommand = new Command("Zurück",
      Command.BACK, 0);
  private CompassView compassView = null;
  private NavigationScreen screen = null;
  private MultiLineLabel timeField = null;
  private MultiLineLabel bearingField = null;
  private MultiLineLabel distanceField = null;
  private Font speedFont = GpsViewFonts.bodyFont;
  private MultiLineLabel latitudeField = null;
  private MultiLineLabel longitudeField = null;
  private Font targetFont = GpsViewFonts.smallFont;
  /**
   * Volatile because callbacks may read it on a thread other than the one calling onSuspendChanged.
   */
  private volatile boolean paused = true;
  private Font dataFont = GpsViewFonts.boldFont;
  private MultiLineLabel speedField = null;
  
  public GpsInfoScreen() {
    super();

    buildUi();
  }

  /**
   * Ignored while paused; an event whose source is the navigation screen ends the interaction with
   * result code 1 and no value.
   */
  public void onCommandEvent(Component aComponent, int aParam1, Object aParam2) {
    if (paused) {
      return;
    }

    if (aComponent == screen) {
      complete(1, null);
    }
  }

  /**
   * Runs on each GPS result and asks the display manager to redraw after the labels are updated.
   */
  public synchronized void onResult(Object anObject) {
    if (paused) {
      return;
    }

    refreshFields();
    DisplayManager.getInstance().repaint();
  }
  
  /**
   * Resuming refreshes target and fields and hands the screen to the display manager as modal;
   * pausing only sets the flag and leaves the labels as they are.
   */
  public void onSuspendChanged(boolean aBool) {
    paused = aBool;
    
    if (!aBool) {
      refreshTarget();
      refreshFields();
      DisplayManager.getInstance().setModal(screen, true);
    }
  }
  
  /**
   * execute clears the paused flag and shows the screen, and cleanup sets it.
   */
  public void execute() {
    onSuspendChanged(false);
  }
  
  public void cleanup() {
    onSuspendChanged(true);
  }
  
  private void buildUi() {
    screen = new NavigationScreen();
    screen.setShowFocus(false);

    FormLayout screenLayout = screen.getSoftKeys();
    
    screenLayout.setTitleText("GPS-Info");
    screenLayout.setListener(this);
    screenLayout.setMargins(2, 2, 1, 1);
    screenLayout.setLayoutMode(-111);
    screenLayout.addPrimaryCommand(backCommand);

    // Items are added in this order: time, compass, speed, target distance, target bearing,
    // longitude, latitude.
    timeField = new MultiLineLabel("GPS-Zeit: ", dataFont,
        1);
    screen.addItem(timeField);
    
    compassView = new CompassView();
    screen.addItem(compassView);    

    speedField = new MultiLineLabel("Geschw.: ",
        speedFont, 1);
    screen.addItem(speedField);
    
    distanceField = new MultiLineLabel("Zielentf.: ",
        targetFont, 1);
    screen.addItem(distanceField);
    
    bearingField = new MultiLineLabel("Zielricht.: ",
        targetFont, 1);
    screen.addItem(bearingField);
    
    longitudeField = new MultiLineLabel("Länge: ", dataFont,
        1);
    screen.addItem(longitudeField);
    
    latitudeField = new MultiLineLabel("Breite: ", dataFont,
        1);
    screen.addItem(latitudeField);
    
    // Returns at once because paused is still true here, so the labels keep only their prefixes.
    refreshFields();
  }

  /**
   * Reuses one buffer, cleared before each label; each label keeps its prefix and gets a value
   * only when hasGpsData() is true, so without a fix the screen shows bare prefixes.
   */
  private synchronized void refreshFields() {
    if (paused) {
      return;
    }

    StringBuffer buffer = new StringBuffer();
    boolean noPosition = !hasGpsData();

    buffer.append("GPS-Zeit: ");

    if (!noPosition) {
      buffer.append(FormatUtil.formatDateTime(
          getGpsTime(), false));
    }

    timeField.setText(buffer.toString());

    buffer.delete(0, buffer.length());
    buffer.append("Länge: ");

    if (!noPosition) {
      buffer.append(FormatUtil.formatCoordinate(
          getLongitude(), true));
    }

    longitudeField.setText(buffer.toString());

    buffer.delete(0, buffer.length());
    buffer.append("Breite: ");

    if (!noPosition) {
      buffer.append(FormatUtil.formatCoordinate(
          getLatitude(), false));
    }

    latitudeField.setText(buffer.toString());

    buffer.delete(0, buffer.length());
    buffer.append("Geschw.: ");

    if (!noPosition) {
      buffer.append(Integer.toString(getSpeedKmh()));
      buffer.append(" km/h");
    }
    
    speedField.setText(buffer.toString());
    
    buffer.delete(0, buffer.length());
    buffer.append("Zielricht.: ");
    
    // A bearing of -1 leaves both the bearing and the distance label blank; otherwise a bearing of
    // 270 shows as "Zielricht.: 270°".
    if (!noPosition && (getTargetBearing() != -1)) {
      buffer.append(Integer.toString(getTargetBearing()));
      buffer.append('\u00b0');
    }
    
    bearingField.setText(buffer.toString());
    
    buffer.delete(0, buffer.length());
    buffer.append("Zielentf.: ");
    
    if (!noPosition && (getTargetBearing() != -1)) {
      buffer.append(FormatUtil.formatDistance(getTargetDistance()));
    }
    
    distanceField.setText(buffer.toString());
    
    // The compass gets its lost-signal state, course and target bearing on every refresh,
    // including a bearing of -1.
    compassView.setGpsLost(!hasGpsData());
    compassView.setHeading(getCourse());
    compassView.setTargetBearing(getTargetBearing());
  }
}
