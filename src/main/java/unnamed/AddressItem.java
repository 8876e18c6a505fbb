/*
 * Shows one address as a list row. The constructor splits the formatted place text into a title
 * line and a detail line. paint draws both lines in colours and a font chosen by focus.
 * handleEvent turns matching event bits into a fired event or hands them to the parent.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class AddressItem extends Component {
	private CoverageArea address=null;
	private String titleLine=null;
	private String detailLine=null;
	private Font font=null;
	
	public AddressItem(CoverageArea addr) {
		address=addr;
		String detailed=FormatUtil.formatPlace(addr);
		// Only the first newline splits the text: "A\nB\nC" gives title "A" and detail "B\nC".
		// With no newline the title is empty and the whole text becomes the detail line.
		int sep=detailed.indexOf('\n');
		if(sep==-1) {
			titleLine="";
			detailLine=detailed;
		}
		else	{
			titleLine=detailed.substring(0,sep);
			detailLine=detailed.substring(sep+1);
		}
	}
	
	/**
	 * @return the address represented by this component.
	 */
	public final CoverageArea getAddress() {
		return address;
	}

	/**
	 * @see Component#getPreferredHeight()
	 */
	public int getPreferredHeight() {
		return DisplayFonts.lineSpacing;
	}

	/**
	 * @see Component#getPreferredWidth()
	 */
	public int getPreferredWidth() {
		return 240;
	}

	/**
	 * @see Component#paint(Painter)
	 */
	public void paint(Painter painter) {
		final int myWidth=getWidth();
		final int myHeight=getHeight();
		int bgColor=0;
		int fgColor=0;
		
		// The font is chosen again on every paint, so the field holds whichever font the last
		// paint used.
		if(focused) {
			fgColor=ThemeColors.getFgColor1();
			bgColor=ThemeColors.getBgColor1();
			font=DisplayFonts.bodyFont;
		} else {
			bgColor=ThemeColors.getMainBgColor();
			fgColor=ThemeColors.getMainFgColor();
			font=DisplayFonts.titleFont;
		}
			
		painter.setColor(bgColor);
		painter.fillRect(0,0,myWidth,myHeight);
		
		painter.setColor(fgColor);
		painter.setFont(font);
		
		// A left-edge line and a line on the last pixel row of one line spacing, 240 pixels wide,
		// frame the row in the foreground colour.
		painter.drawLine(0,0,0,DisplayFonts.lineSpacing);
		painter.drawLine(0,DisplayFonts.lineSpacing-1,240,DisplayFonts.lineSpacing-1);
		
		painter.drawString(FormatUtil.truncateToWidth(titleLine,235,font),2,2,
				Graphics.TOP | Graphics.LEFT);
		
		painter.drawString(FormatUtil.truncateToWidth(detailLine,235,font),2,2+font.getHeight(),
				Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * @see Component#handleEvent(PointerListener, int, int)
	 */
	public void handleEvent(PointerListener parent, int eventID, int eventCode) {
		// The two checks are independent, so an ID matching both 0x801 and 0x201 fires an event
		// and is also passed to the parent.
		if((eventID & 0x801)==0x801)
				fireEvent(0, this);
		if(((eventID & 0x201)==0x201)
				|| ((eventID & 0x401)==0x401)) {
			parent.onUnhandledEvent(this, eventID, eventCode);
		}
	}
}
