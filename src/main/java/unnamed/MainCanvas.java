package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This is the main Canvas to display the UI.
 * 
 */
public class MainCanvas extends Component {

	// the width and height of the canvas.
	private int height = 0;
	private int width = 0;
	
	private NavigationView navigationView;
	private ScreenInfo layout = null;	
	private TextBar headerBar;
	private TextBar hintBar;
	
	private BorderPainter arrowPanel;
	private SignalBarsDrawer signalBars;
	private TruncatingLabel statusLine;
	
	// a flag indicating that we're performing a complete redraw.
	private volatile boolean redrawPending = false;
	
	/**
	 * the offscreen image.
	 */
	private final Image offscreen;
	
	/**
	 * the painter instance used when drawing the canvas.
	 */
	private final Painter graphics;
	
	private final TextStyle statusStyle;
	
	/**
	 * Create the canvas parts, lay them out and create the offscreen image.
	 */
	public MainCanvas() {
		super();

		headerBar = new TextBar(0);
		navigationView = new NavigationView();
		arrowPanel = new BorderPainter();
		signalBars = new SignalBarsDrawer();
		hintBar = new TextBar(1);
		
		statusStyle = new DefaultTheme();
		statusLine = new TruncatingLabel(statusStyle);
		
		// The canvas size is fixed at 240 by 320, and the screen layout is configured from it
		// before the parts are sized.
		height = 320;
		width = 240;
		
		ScreenInfo.configure(width, height);
		layout = ScreenInfo.getInstance();
		
		layoutParts();

		offscreen = Image.createImage(width, height);
		
		Graphics g = offscreen.getGraphics();
		// Undoes any translation on the image graphics so part drawing starts from the top-left
		// corner.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		
		graphics = new CanvasAdapter(g);
	}
	
	/**
	 * Set the sizes of all parts according to the screen layout.
	 */
	private void layoutParts() {
		headerBar.setSize(width, layout.getBarHeight());
		navigationView.configure(layout);	
		arrowPanel.setSize(layout.getArrowPanelWidth(), layout.getArrowPanelHeight());	
		signalBars.setSize(layout.getSignalPanelWidth(), layout.getSignalPanelHeight());
		hintBar.setSize(width, layout.getBarHeight());
		statusLine.setSize(width, layout.getBarHeight());
	}

	/**
	 * Get this class' preferred height, the canvas height.
	 * 
	 * @return the height
	 */
	public int getPreferredHeight() {
		return height;
	}

	/**
	 * Get this class' preferred width, the canvas width.
	 * 
	 * @return the width
	 */
	public int getPreferredWidth() {
		return width;
	}

	/**
	 * paint this canvas.
	 * 
	 * @param p The painter to draw into.
	 */
	public void paint(Painter p) {
		// paint the title bar
		if (headerBar.isDirty() || redrawPending) {
			headerBar.render(graphics, redrawPending);
		}
		
		// paint the content panel
		if (navigationView.isDirty() || redrawPending) {
			graphics.translate(0, layout.getBarHeight());
			navigationView.draw(graphics, redrawPending);
			// Every translate is undone after drawing so the next part's offset is computed from
			// the origin.
			graphics.translate(0, -layout.getBarHeight());
		}
		
		// first the content list
		if (arrowPanel.isDirty() || redrawPending) {
			graphics.translate(layout.getViewWidth(),
					layout.getBarHeight());
			arrowPanel.paintIfDirty(graphics, redrawPending);
			graphics.translate(-layout.getViewWidth(),
					-layout.getBarHeight());
		}
		
		// now paint the info panel
		if (signalBars.isDirty() || redrawPending) {
			// The signal bars sit below the arrow panel, at header height plus panel height.
			graphics.translate(layout.getViewWidth(),
					(layout.getBarHeight() + layout.getArrowPanelHeight()));
			signalBars.repaint(graphics, redrawPending);
			graphics.translate(-layout.getViewWidth(),
					(-layout.getBarHeight() - layout.getArrowPanelHeight()));
		}
		
		// paint the button bar
		if (hintBar.isDirty() || redrawPending) {
			// The hint bar is drawn one header height plus the gap down, and the status line one
			// header height further.
			graphics.translate(0, (layout.getBarHeight() + layout.getViewHeight()));
			hintBar.render(graphics, redrawPending);
			graphics.translate(0, (-layout.getBarHeight() - layout.getViewHeight()));
		}
		
		// paint the status line
		if (statusLine.isDirty() || redrawPending) {
			graphics.translate(0,
					(2 * layout.getBarHeight()) + layout.getViewHeight());
			// Colors are reapplied before each paint, so theme changes show on the next redraw.
			statusLine.setColors(ThemeColors.getFgColor1(),
					ThemeColors.getBgColor1());
			statusLine.paint(graphics, redrawPending);
			graphics.translate(0,
					(-2 * layout.getBarHeight()) - layout.getViewHeight());
		}
	
		// when finished paint the offscreen image to the canvas image which
		// was originally passed as a parameter to the paint
		p.drawImage(offscreen, 0, 0, Graphics.LEFT | Graphics.TOP);
		// A full redraw request lasts for a single paint.
		redrawPending = false;
	}	
	
	/**
	 * Set the status line's text
	 * 
	 * @param aText
	 *            The text to display in the status line.
	 */
	public void setStatus(String aText) {
		statusLine.setText(aText);
	}

	/**
	 * Set the text in the hint line
	 * 
	 * @param aText
	 *            The text to display in the hint line.
	 */
	public void setHint(String aText) {
		hintBar.setText(aText);
	}

	/**
	 * Set the text in the header (= first) line.
	 * 
	 * @param aText
	 *            The text to set as new.
	 */
	public void setHeader(String aText) {
		headerBar.setText(aText);
	}
	
	public boolean dispatchInput (int type, int x, int y, boolean repeated) {
		return navigationView.update(type, x, y, repeated);
	}
	
	/**
	 * set the turn arrow shown.
	 * @param i new arrow, 0 for none
	 */
	public void setTurnArrow(int i) {
		arrowPanel.setArrow(i);
	}
	
	/**
	 * Set the connected state and the signal strength which should be displayed
	 * in the user interface.
	 * 
	 * @param connected
	 *            The connection state.
	 * @param strength
	 *            The signal strength indicator.
	 */
	public void setSignalState(boolean connected, int strength) {
		signalBars.setSignalState(connected, strength);
	}
	
	/**
	 * Request a redraw
	 */
	public void requestRedraw() {
		redrawPending = true;
	}
}
