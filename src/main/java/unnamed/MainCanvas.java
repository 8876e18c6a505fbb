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
	
	private NavigationView inputHandler;
	private ScreenInfo layout = null;	
	private TextBar headerBar;
	private TextBar hintBar;
	
	private BorderPainter indexPanel;
	private SignalBarsDrawer infoPanel;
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
	
	private final TextStyle titleBar;
	
	/**
	 * Create the canvas parts, lay them out and create the offscreen image.
	 */
	public MainCanvas() {
		super();

		headerBar = new TextBar(0);
		inputHandler = new NavigationView();
		indexPanel = new BorderPainter();
		infoPanel = new SignalBarsDrawer();
		hintBar = new TextBar(1);
		
		titleBar = new DefaultTheme();
		statusLine = new TruncatingLabel(titleBar);
		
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
		headerBar.setSize(width, layout.getLowLimit());
		inputHandler.configure(layout);	
		indexPanel.setSize(layout.getSpare(), layout.getRemainder());	
		infoPanel.setSize(layout.getFree(), layout.getHighLimit());
		hintBar.setSize(width, layout.getLowLimit());
		statusLine.setSize(width, layout.getLowLimit());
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
		if (inputHandler.isDirty() || redrawPending) {
			graphics.translate(0, layout.getLowLimit());
			inputHandler.draw(graphics, redrawPending);
			// Every translate is undone after drawing so the next part's offset is computed from
			// the origin.
			graphics.translate(0, -layout.getLowLimit());
		}
		
		// first the content list
		if (indexPanel.isDirty() || redrawPending) {
			graphics.translate(layout.getMidLimit(),
					layout.getLowLimit());
			indexPanel.paintIfDirty(graphics, redrawPending);
			graphics.translate(-layout.getMidLimit(),
					-layout.getLowLimit());
		}
		
		// now paint the info panel
		if (infoPanel.isDirty() || redrawPending) {
			// The info panel sits below the index panel, at header height plus panel height.
			graphics.translate(layout.getMidLimit(),
					(layout.getLowLimit() + layout.getRemainder()));
			infoPanel.repaint(graphics, redrawPending);
			graphics.translate(-layout.getMidLimit(),
					(-layout.getLowLimit() - layout.getRemainder()));
		}
		
		// paint the button bar
		if (hintBar.isDirty() || redrawPending) {
			// The hint bar is drawn one header height plus the gap down, and the status line one
			// header height further.
			graphics.translate(0, (layout.getLowLimit() + layout.getUsableSize()));
			hintBar.render(graphics, redrawPending);
			graphics.translate(0, (-layout.getLowLimit() - layout.getUsableSize()));
		}
		
		// paint the status line
		if (statusLine.isDirty() || redrawPending) {
			graphics.translate(0,
					(2 * layout.getLowLimit()) + layout.getUsableSize());
			// Colors are reapplied before each paint, so theme changes show on the next redraw.
			statusLine.setColors(ThemeColors.getFgColor1(),
					ThemeColors.getBgColor1());
			statusLine.paint(graphics, redrawPending);
			graphics.translate(0,
					(-2 * layout.getLowLimit()) - layout.getUsableSize());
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
		return inputHandler.update(type, x, y, repeated);
	}
	
	/**
	 * set the current index value.
	 * @param i new index value
	 */
	public void setIndex(int i) {
		indexPanel.setMode(i);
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
	public void setHighlight(boolean connected, int strength) {
		infoPanel.setSignalState(connected, strength);
	}
	
	/**
	 * Request a redraw
	 */
	public void requestRedraw() {
		redrawPending = true;
	}
}
