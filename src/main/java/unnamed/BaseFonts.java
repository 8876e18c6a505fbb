/*
 * Shared constant set of system-face fonts: six plain or bold fonts in small, medium and large
 * sizes, plus four role names that reuse them.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public interface BaseFonts
{
	public static final Font plainSmallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public static final Font plainMediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	public static final Font plainLargeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);

	public static final Font boldSmallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

	public static final Font boldMediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

	public static final Font boldLargeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

	/**
	 * The role constants hold the same Font objects as the size constants, so heading text is bold
	 * large and body text is plain small.
	 */
	public static final Font headingFont = BaseFonts.boldLargeFont;

	public static final Font subtitleFont = BaseFonts.boldMediumFont;

	public static final Font captionFont = BaseFonts.boldSmallFont;

	public static final Font bodyFont = BaseFonts.plainSmallFont;
}
