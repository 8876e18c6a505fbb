package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Font.getFont(face, style, size) with the MIDP codes: face 0 system, style 0 plain or 1 bold,
 * size 8 small, 0 medium, 16 large.
 */
public interface FontConstants3
{
	public static final Font plainSmallFont = Font.getFont(0, 0, 8);

	public static final Font plainMediumFont = Font.getFont(0, 0, 0);

	public static final Font plainLargeFont = Font.getFont(0, 0, 16);

	public static final Font boldSmallFont = Font.getFont(0, 1, 8);

	public static final Font boldMediumFont = Font.getFont(0, 1, 0);

	public static final Font boldLargeFont = Font.getFont(0, 1, 16);

	/**
	 * Role names alias the base fonts, so changing a base font also changes its role.
	 */
	public static final Font headingFont = FontConstants3.boldLargeFont;

	public static final Font subtitleFont = FontConstants3.boldMediumFont;

	public static final Font captionFont = FontConstants3.boldSmallFont;

	public static final Font bodyFont = FontConstants3.plainSmallFont;
}
