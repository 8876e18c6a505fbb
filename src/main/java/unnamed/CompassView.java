/*
 * Draws a horizontal compass strip. It shows about 100 degrees centered on the heading, with minor
 * ticks, numeric labels and compass-point letters. It also marks the target bearing, or draws a
 * side arrow when the target is off the strip. invalidateLayout derives the sizes from the
 * component width and font height. The setters and paint are synchronized, so a paint sees one
 * consistent heading and target.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class CompassView extends Component {
  private Font plainFont = GpsViewFonts.titleFont;
  private Font diagonalFont = GpsViewFonts.smallFont;
	private Font numberFont = GpsViewFonts.boldFont;
	
  /**
   * width is capped at 240. dialSize is the strip height.
   */
  private int width, dialSize;
  /**
   * Degrees between numeric labels, either 15 or 30.
   */
  private int tickStep;
  private int centerY;
  private int heading;
  
  /**
   * A value of -1 suppresses the side arrows. It is compared against scale angles in the range
   * 0..359.
   */
  private int targetBearing;
  private int arrowSize, arrowOffset;
  /**
   * Starts true, so only the message is drawn until setGpsLost(false).
   */
  private boolean gpsLost = true;

  public CompassView() {
    // Two and a half font heights, e.g. height 16 gives 40.
    dialSize = (plainFont.getHeight() * 250) / 100;
    invalidateLayout();
  }

  public int getPreferredHeight() {
    return dialSize;
  }

  public int getPreferredWidth() {
    return 240;
  }

  public synchronized void paint(Painter g) {
    g.setColor(ThemeColors.getMainBgColor());
    g.fillRect(0, 0, width, dialSize);
    g.setClip(0, 0, width, dialSize);
    // Without a GPS signal only the message is drawn.
    if (gpsLost) {
       g.setColor(ThemeColors.getBgColor1());
       g.setFont(plainFont);
       g.drawString("Kein GPS-Signal ", width/2, centerY, Graphics.HCENTER | Graphics.VCENTER);
       // boundary lines
       g.setColor(ThemeColors.getMainFgColor());
       g.drawRect(0, 0, width - 1, dialSize - 1);
    	 return;
    }
    // heading minus target, wrapped to 0..359. For heading 10 and target 30 it gives 340, so the
    // target lies on the strip to the right.
    int angDiff = heading - targetBearing;
    if (targetBearing != -1) {
    	if (angDiff < 0) angDiff += 360;
    	// Values 50..179 put the target left of the strip. For heading 100 and target 30 it gives
    	// 70, so the left arrow is drawn.
    	if ((angDiff >= 50) && (angDiff < 180)) {
    		// arrow left
    		g.setColor(ThemeColors.getBgColor1());
    		g.fillTriangle(arrowSize, centerY-arrowSize, arrowSize, centerY+arrowSize, 0, centerY);
    	}
    	if ((angDiff >= 180) && (angDiff <= 310)) {
    		// arrow right
    		g.setColor(ThemeColors.getBgColor1());
    		g.fillTriangle(width-arrowSize, centerY-arrowSize, width-arrowSize, centerY+arrowSize, width, centerY);
    	}
    }
    int lastAngle = 0;
    if ((angDiff > 310) || (angDiff < 50)) {
      // x runs 50 pixels past each edge. With z = heading - 50 + angle, the middle pixel shows the
      // heading, and a degree is drawn only where angle steps up, so each degree is drawn once.
      for (int x = -50; x < width+50; x++) {
        int angle = scaleAngle(x, width, 100);
        if (lastAngle < angle) {
          int z = -50 + heading + angle;
          while (z >= 360) {
            z -= 360;
          }
          while (z < 0) {
            z += 360;
          }
          // The marker goes at the first pixel of the target degree, then the scan stops.
          if (z == targetBearing) {
            g.setColor(ThemeColors.getBgColor1());
            // compass target arrows
            g.fillTriangle(x, centerY-arrowSize, x, centerY+arrowSize, x-arrowOffset, (dialSize/2));
            g.fillTriangle(x, centerY-arrowSize, x, centerY+arrowSize, x+arrowOffset, (dialSize/2));
            // vertical line
            g.drawLine(x, 0, x, dialSize);
            g.setColor(ThemeColors.getMainFgColor());
            break;
          }
        }
        lastAngle = angle;
      }
    }
    
    // heading triangles
    int center = width/2;
    g.setColor(ThemeColors.getFgColor2());
    g.fillTriangle(center-5, 0, center+5, 0, center, (dialSize/2) - 5);
    g.fillTriangle(center - 5, dialSize, center+5, dialSize, center, (dialSize/2) + 5);
    // center line
    g.drawLine(center, (dialSize/2) - 5, center, (dialSize/2) + 5);
    g.setColor(ThemeColors.getMainFgColor());
    // compass scale
    lastAngle = 0;
    for (int x = -50; x < width+50; x++) {
      int angle = scaleAngle(x, width, 100);
      if (lastAngle < angle) {
        int z = -50 + heading + angle;
        while (z >= 360) {
          z -= 360;
        }
        while (z < 0) {
          z += 360;
        }
        String caption = null;
        Font f = plainFont;
        // Multiples of tickStep get a bold number. Other multiples of 3 get short 7-pixel ticks.
        if ((z % tickStep) == 0) {
        	f = numberFont;
        	caption = Integer.toString(z);
        } else if ((z % 3) == 0) {
        	g.drawLine(x, 0, x, 7);
          g.drawLine(x, dialSize, x, dialSize - 7); 
        }
        // Compass points replace the number and its font. For example, 90 shows "E" even when it
        // is a label step.
        switch (z) {
          case 0: 
          case 360: 
        	f = plainFont;
            caption  = "N";
            break;
          case 45:
          	f = diagonalFont;
            caption = "NE";
            break;
          case 90:
          	f = plainFont;
            caption  = "E";
            break;
          case 135:
          	f = diagonalFont;
            caption = "SE";
            break;
          case 180: 
          	f = plainFont;
            caption = "S";
            break;
          case 225:
          	f = diagonalFont;
            caption  = "SW";
            break;
          case 270: 
          	f = plainFont;
            caption = "W";
            break;
          case 315:
          	f = diagonalFont;
            caption  = "NW";
            break;
        }
        if (caption != null) {
          g.drawLine(x, 0, x, 10);
          g.drawLine(x, dialSize, x, dialSize - 10); 
          g.setFont(f);
          g.drawString(caption,  x, centerY, Graphics.HCENTER | Graphics.VCENTER);
        }
      }
      lastAngle = angle;
    }
    
    // boundary lines
    g.setColor(ThemeColors.getMainFgColor());
    g.drawRect(0, 0, width - 1, dialSize - 1);
  }

  // maps x within width onto 0..scale using fixed-point arithmetic (2^39 = one)
  private int scaleAngle(int x, int width, int scale) {
    // For example, x = 120 of width 240 gives 50.
    return FixedPointMath.toIntegerPart(
        FixedPointMath.divide(x * 549755813888L, width * 549755813888L) * scale);
  }

  public void invalidateLayout() {
  	this.width = Math.min(getWidth(), 240);
    // For width 240, each label gets 40 pixels, and if "8888" is wider than that, labels go every
    // 30 degrees.
    if ((width / 6) < numberFont.stringWidth("8888")) {
      this.tickStep = 30;
    } else {
      this.tickStep = 15;
    }
    // For dialSize 40 this gives arrowSize 8, arrowOffset 6 and centerY 20.
    arrowSize = dialSize * 2/10;
    arrowOffset = dialSize * 15/100;
    this.centerY = dialSize / 2;
  }

  public synchronized void setHeading(int heading) {
    this.heading = heading;
  }

  public synchronized void setTargetBearing(int targetBearing) {
    this.targetBearing = targetBearing;
  }

  public boolean setFocused(boolean cyclic) {
	return false;
  }

  public void setGpsLost(boolean gpsLost) {
  	this.gpsLost = gpsLost;
  }
}
