package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws the navigation direction (needle) in one of several display modes.
 */
public class NavigationView implements MelodyTables
{
	/** Background colour of the current colour scheme. */
	private volatile int brightColor;
	
	/** Foreground colour of the current colour scheme. */
	private volatile int darkColor;
	
	/** 
	 * Display mode; -1 draws only the background.
	 */
	private volatile int mode;
	
	/**
	 * Angle in degrees for the ring mode, otherwise a bit mask of the
	 * sectors to highlight.
	 */
	private volatile int angle;
	
	/**
	 * Current direction sector (0-7). 
	 */
	private volatile int sector;
	/**
	 * dirty is set when the state changes and cleared at the start of render, so an unchanged view
	 * is not drawn twice.
	 */
	private volatile boolean inverted, dirty;
	
	/**
	 * Maps table coordinates to screen coordinates.
	 */
	private ProjectionMapper projection = null;
	
	private int width,height,drawingWidth,drawingHeight,originX,originY;
	
	
	public NavigationView() {
		reset();
	}
	
	/**
	 * map sector to a bit mask (sector 0 is the highest bit)
	 */
	private int sectorMask(int keyNum) {
		// Sector 0 maps to 128 and sector 7 to 1; values outside 0-7 give 0, which matches no bit.
		return (keyNum >= 0 && keyNum < 8) ?  (128 >> keyNum) : 0;
	}

	/**
	 * @return true iff the update has changed the state of the widget, false if there haven't 
	 * been any changes
	 */
	public synchronized boolean update(int mode, int angle, int sector, boolean inverted) {
		// Any change in one of the four values marks the view dirty; identical calls return false
		// and change nothing.
		if (mode != this.mode || angle != this.angle || sector != this.sector || inverted != this.inverted) {
			// state has changed
			dirty = true;			
			this.mode = mode;
			this.angle = angle;
			this.sector = sector;
			this.inverted = inverted;
			return true;
		} else {
			// widget needn't be repainted
			return false;
		}
	}

	public void draw(Painter g, boolean paint) {
		// Passing true forces a full redraw even when nothing changed.
		if (paint) dirty = true;
		render(g);
	}
	
	public synchronized void render(Painter g) {
        if (!dirty)
            return;

		dirty = false;
        
        // -------------------
        // select color scheme
        // -------------------

        if (inverted) {
            // Inverted mode swaps the main foreground and background colours.
            brightColor = ThemeColors.getMainFgColor();
            darkColor = ThemeColors.getMainBgColor();
        } else {
            brightColor = ThemeColors.getMainBgColor();
            darkColor = ThemeColors.getMainFgColor();
        }

        // ----------------------------
        // draw rectangular background
        // ----------------------------
        g.setColor(brightColor);			            
        g.fillRect(0,0,width,height);
        g.setColor(ThemeColors.getNaviSecondColor());
        // Right edge line separating the view from its neighbour.
        g.drawLine(width-1,0,width-1,height - 1);
            
    	if (mode != -1) {
	        // All mode drawing is relative to the origin; the translation is undone at the end.
	        g.translate(originX,originY);
    	
        	switch (mode) {
        	case 3: 
		        drawPointer(g); 
		        break;
		        
            case 2: 
                drawCompass(g); 
                break;
                
		    case 4: 
		        drawNeedle(true,g); 
                break;
                
		    case 1: 
		        drawNeedleSimple(g); 
		        break;

        	case 100: 
        	    drawRing(g); 
        	    break;
                
        	case 5: 
        	    drawCompassFace(true,g); 
        	    break;
        	    
        	case 101: {
        		// destination reached
        		g.setColor(darkColor);
        		// Fills the 13 finish rectangles and then a text box two font lines plus 8 pixels
        		// high.
        		for (int i = 0; i < 13; i++) {
        			int[] rect = projection.mapArray(finishFlag[i]);
        			g.fillRect(rect[0],rect[1],rect[2],rect[3]);
        		}
        		g.setFont(defaultFont);
        		g.setColor(brightColor);
        		int[] box = projection.mapArray(finishTextBox);
        		int boxHeight = 2 * defaultFont.getHeight() + 8;
        		g.fillRect(box[0],box[1],box[2],boxHeight);
        		g.setColor(darkColor);
        		g.drawRect(box[0],box[1],box[2],boxHeight);
        		TextDrawer.drawWrappedText(g,"Ziel\nerreicht",box[0]+box[2]/2,
        				box[1]+boxHeight/2-defaultFont.getHeight(),Graphics.HCENTER | Graphics.TOP);
        	    break;
        	}

        	case 0: {
        		// simple needle pointing straight ahead
        		int savedAngle = angle, savedSector = sector;
        		// Draws with the angle and sector temporarily replaced by 0 and 4, and then
        		// restores them so update() still compares against the stored values.
        		angle = 0; sector = 4;
        		drawNeedleSimple(g);
        		angle = savedAngle; sector = savedSector;
        		break;
        	}
        	}
        
        	g.translate(-originX,-originY);
        }
    }

	public void reset() {
		// Mode -1 draws only the background.
		update(-1,-1,-1,false);
	}
    
    private void drawRing(Painter g) {
        // Angles outside 0-360 draw nothing.
        if (angle < 0 || angle > 360) return;
        // One table entry per 15 degrees; angles from 180 on reuse the first 12 entries mirrored,
        // e.g. 200 gives num 13, entry 1 mirrored. 360 is the same direction as 0.
        int num = angle % 360 / 15;

        int coordinates[] = projection.mapArray(ringArrows[num % 12]);
        if (num >= 12) {
            // mirror
            int mirror[] = new int[coordinates.length];
            for (int i=0;i<coordinates.length;i++) {
                // Even indices are x values and odd indices are y values, each mirrored about its
                // centre.
                mirror[i] = ((i % 2) == 0 ? drawingWidth : drawingHeight) - coordinates[i];
            }
            coordinates = mirror;
        }
        
        g.setColor(ThemeColors.getNaviSecondColor());
        g.fillTriangle(coordinates[0],coordinates[1],coordinates[2],coordinates[3],coordinates[6],coordinates[7]);
        g.setColor(darkColor);
        g.fillTriangle(coordinates[4],coordinates[5],coordinates[2],coordinates[3],coordinates[6],coordinates[7]);
        g.drawLine(coordinates[0],coordinates[1],coordinates[2],coordinates[3]);
        g.drawLine(coordinates[2],coordinates[3],coordinates[6],coordinates[7]);
        g.drawLine(coordinates[0],coordinates[1],coordinates[6],coordinates[7]);
        g.drawLine(coordinates[4],coordinates[5],coordinates[2],coordinates[3]);
        g.drawLine(coordinates[4],coordinates[5],coordinates[6],coordinates[7]);
    }
	
	private void drawNeedleSimple(Painter g) { 
		drawNeedle(false,g);
	}


    /**
     * Draws the main needle.
     * @param centered Whether the centred variant of the needle is drawn.
     * @param g Painter.
     */
	private void drawNeedle(boolean centered, Painter g) {
		// draw main arrow
		if (sector == 0) {
			// fill top
			fillPolygon(aheadParts[0],darkColor,g);
			// fill bottom
			fillPolygon(aheadParts[centered ? 2 : 1],darkColor,g);
			// draw quadrangle
			drawPolygon(aheadQuads[centered ? 1 : 0],g);
			// draw outer circle
			drawArc(centered ? projection.unmapX(drawingWidth) - aheadArc[0] : aheadArc[0],aheadArc[1],aheadArc[2],
                    darkColor,aheadArc[3],aheadArc[4],g);
			// draw central circle		
			drawArcFull(centered ? projection.unmapX(drawingWidth) - aheadCircle[0] : aheadCircle[0],aheadCircle[1],aheadCircle[2],brightColor,g);
		} else {
			/* highlight the sectors set in the angle mask */
            int offPath = 0;
			for (int i = 0; i < 8; i++) {
				int flag = sectorMask(i);
                // Highlights sectors set in the angle mask except sector 0 and the current sector;
                // even sectors use needleEvenSectors and odd sectors use needleOddSectors.
                if (i != offPath && i != sector && (angle & flag) != 0)  {
					if ((i % 2)==0) {
						fillPolygon(needleEvenSectors[i/2],ThemeColors.getNaviSecondColor(),g);							
					} else {
						fillPolygon(needleOddSectors[i/2],ThemeColors.getNaviSecondColor(),g);
					}
				}
			}
			
			/* put bottom at top of this draw queue */
			fillPolygon(needleEvenSectors[0],darkColor,g);
			
			/* put top at top of this draw queue */
			if (sector % 2 == 0) {
				fillPolygon(needleEvenSectors[sector/2],darkColor,g);
			} else {
				fillPolygon(needleOddSectors[sector/2],darkColor,g);
			}
			
			drawPolygon(centreNeedles[sector],g);
			
			if (sector < 4) {
				// Sectors 0-3 shift the circle one unit to the right.
				drawArcFull(needleCircle[0]+1,needleCircle[1],needleCircle[2],darkColor,g);
			} else {
				drawArcFull(needleCircle[0],needleCircle[1],needleCircle[2],darkColor,g);
			}					
		}
	}

    private void drawCompass(Painter g) {
    	drawCompassFace(false,g);
    }
    
	private void drawCompassFace(boolean hr, Painter g) {
		/* background */
        drawArcFull(compassCircle[0],compassCircle[1],2376,ThemeColors.getNaviSecondColor(),g);
		// draw regular sectors
        for (int i = 1; i < 8; i++) {
            int flag = sectorMask(i);
			if (i != sector && (angle & flag) != 0) 	{
				if (i % 2 == 0) {
					fillPolygon(compassEvenSectors[i / 2],ThemeColors.getNaviSecondColor(),g);
				} else {
					fillPolygon(compassOddSectors[i / 2],ThemeColors.getNaviSecondColor(),g);
				}
			}
		}
		
        if (hr)
			// arc marking the current direction
			drawArc(compassCircle[0],compassCircle[1],2376,darkColor,270,
                    angles[sector] < 360 ? angles[sector] - 360 : angles[sector],g);
        else
            // arc marking the current direction
        	drawArc(compassCircle[0],compassCircle[1],2376,darkColor,270,angles[sector],g);
		
		/* top and bottom triangles */
		fillPolygon(compassEvenSectors[0],darkColor,g);
		if (sector % 2 == 0) {
			fillPolygon(compassEvenSectors[sector/2],darkColor,g);
		} else {
			fillPolygon(compassOddSectors[sector/2],darkColor,g);
		}
		
		/* also "dock" the triangular center needle to the central circle */
		drawPolygon(centreNeedles[sector],g);
		
		/* center */
		drawArcFull(compassCircle[0],compassCircle[1],compassCircle[2],brightColor,g);
	}
   
    private void drawPointer(Painter g) { 
        // Sector and angle are changed for this drawing only and are restored at the end of the
        // method.
        int lastSector = sector;
        int lastAngle = angle;
        
		fillPolygon(pointerShapes[1],ThemeColors.getNaviSecondColor(),g);
		fillPolygon(pointerShapes[0],darkColor,g);
		
		// reduce operation by left and right section
		boolean right = sector >= 4;
		
		if (!right) {
            /* simplify to test parts */
            angle &= 240;
            // Certain combined masks collapse to 160, sectors 0 and 2; a current sector 1 inside
            // the mask is moved to 0 or 2.
            if (angle == 96 || angle == 192 || angle == 112 || angle == 208) {
                if ((angle & sectorMask(sector)) != 0 && sector == 1) {
                    sector = (angle & 96) == 96 ? 0 : 2;
                }
                angle = 160;
            }
            
			for (int i = 0; i <= 2; i++) {
                int flag = sectorMask(i);                
                if (i != sector && (angle & flag) != 0) {
                    fillPolygon(pointerShapes[i+8],ThemeColors.getNaviSecondColor(),g);
                }
            }
            
		} else {
			/* simplify to test parts */
			angle &= 15;
			
			// Mirror of the left-hand case: these masks collapse to 5, sectors 5 and 7, and sector
			// 6 moves to 5 or 7.
			if (angle == 3 || angle == 6 || angle == 11 || angle == 14) {
				if ((angle & sectorMask(sector)) != 0 && sector == 6) {
					sector = (angle & 3) == 3 ? 5 : 7;
				}
				angle = 5;
			}
						
			for (int i = 5; i <= 7; i++) {
				int flag = sectorMask(i);
				if (i != sector && (angle & flag) != 0) {
					fillPolygon(pointerShapes[i+6],ThemeColors.getNaviSecondColor(),g);							
				}
			}
		}
		
		fillPolygon(pointerShapes[right ? 5 : 4],ThemeColors.getNaviSecondColor(),g);
				
		fillPolygon(pointerArrows[right ? 1 : 0],darkColor,g);
		// Sectors that mirror each other (0/7, 1/6, 2/5, 3/4) share one shape, with the table
		// index chosen by side.
		switch (sector) {
		case 0: 
		case 7: 
			fillPolygon(pointerArrows[right ? 3 : 2],darkColor,g);
			fillPolygon(pointerShapes[right ? 13 : 8],darkColor,g);
			break;
		case 1: 
		case 6: 
			drawArcFull(pointerCircles[right ? 2 : 0][0],pointerCircles[right ? 2 : 0][1],pointerCircles[right ? 2 : 0][2],darkColor,g);
			fillPolygon(pointerShapes[right ? 12 : 9],darkColor,g);
			fillPolygon(pointerShapes[right ? 7 : 2],darkColor,g);
			break;
		case 2: 
		case 5: 
			drawArcFull(pointerCircles[right ? 3 : 1][0],pointerCircles[right ? 3 : 1][1],pointerCircles[right ? 3 : 1][2],darkColor,g);
			fillPolygon(pointerShapes[right ? 11 : 10],darkColor,g);
			fillPolygon(pointerShapes[right ? 6 : 3],darkColor,g);
			break;
		case 3: 
		case 4: 
			fillPolygon(pointerShapes[right ? 5 : 4],darkColor,g);
		}
		
		drawPolygon(pointerNeedles[sector],g);
		
		/* restore sector and angle after testing this */
		sector = lastSector;
		angle = lastAngle;
	}
	
    /**
     * Fills the triangle given by the first three mapped points
     * in the foreground colour.
     * 
     * @param coordinates Coordinates.
     * @param g Painter.
     */
	private void drawPolygon(int coordinates[], Painter g) {
		// The triangle is filled, not outlined, using only the first three mapped points.
		g.setColor(darkColor);
		coordinates = projection.mapArray(coordinates);
        g.fillTriangle(coordinates[0],coordinates[1],
                       coordinates[2],coordinates[3],
                       coordinates[4],coordinates[5]);
	}
    
    private void fillPolygon(int coordinates[], int color, Painter g) {
        g.setColor(color);
        coordinates = projection.mapArray(coordinates);
    	// 4 values are drawn as a rectangle and 8 values as a quadrilateral made of two triangles;
    	// other lengths draw nothing.
    	if (coordinates.length == 4) {
    		g.fillRect(coordinates[0],coordinates[1],coordinates[2],coordinates[3]);
    	} else if (coordinates.length == 8) {
    		g.fillTriangle(coordinates[0],coordinates[1],coordinates[2],coordinates[3],coordinates[4],coordinates[5]);
    		g.fillTriangle(coordinates[0],coordinates[1],coordinates[6],coordinates[7],coordinates[4],coordinates[5]);
    	}   		    	
    }
	
	/**
	 * Draw an arc in a color.
	 */
	private void drawArc(int x,int y,int radius,int color,int min,int angle,Painter g) {
		g.setColor(color);
        // The arc's bounding box is the mapped square around (x, y) with the given radius.
        g.fillArc(projection.mapX(x-radius),projection.mapY(y-radius),projection.mapX(radius*2),
                  projection.mapY(radius*2),min,angle);
	}


	private void drawArcFull(int x, int y, int radius, int color, Painter g) {
		drawArc(x,y,radius,color,0,360,g);
	}

	/**
	 * Are we waiting for a rendering?
	 * @return true if the view has to be repainted
	 */
	public boolean isDirty() {
		return dirty;
	}
	
	public void configure(ScreenInfo info) {
		width = info.getViewWidth();
		height = info.getViewHeight();
		drawingWidth = info.getDrawingWidth();
		drawingHeight = info.getDrawingHeight();
		originX = info.getDrawingOffsetX();
		originY = info.getDrawingOffsetY();
		dirty = true;
		
    	// Projection is rebuilt on each configure with scale 10000 and the new centre; rendering
    	// before the first configure would use a null projection.
    	projection = new ProjectionMapper(10000, info.getDrawingWidth(), info.getDrawingHeight());
    }
}
