/*
 * Full-screen 240 by 320 splash screen. It fills the background and draws a 40-pixel header band
 * holding a greeting or a farewell, chosen by the constructor flag, with two blocks of centred
 * text below it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class WelcomeScreen extends Component
{
    private boolean isWelcome = true;
    
    public WelcomeScreen(boolean isWelcome) {
        this.isWelcome = isWelcome;
    }

    public int getPreferredWidth() {
    	return 240;
    }
    
    public int getPreferredHeight() {
    	return 320;
    }
    
    public void paint(Painter g) {
        g.setColor(ThemeColors.getMainBgColor());
        g.fillRect(0,0,getWidth(),getHeight());
        g.setColor(ThemeColors.getBgColor1());
        g.fillRect(0,0,getWidth(),40);
        g.setColor(ThemeColors.getFgColor1());
        g.setFont(WelcomeFonts.fontRegular);
        // The header text is centred on y = 20, the middle of the 40-pixel band drawn above.
        if (isWelcome)
            TextDrawer.drawWrappedText(g,"Willkommen",getWidth()/2,20,Graphics.HCENTER | Graphics.VCENTER);
        else 
            TextDrawer.drawWrappedText(g,"Auf Wiedersehen",getWidth()/2,20,Graphics.HCENTER | Graphics.VCENTER);

        g.setFont(WelcomeFonts.fontBold);
        g.setColor(ThemeColors.getBgColor1());
        TextDrawer.drawWrappedText(g,"Acme Telecom Wayfinder",getWidth()/2,56,Graphics.TOP | Graphics.HCENTER);
        
        g.setFont(WelcomeFonts.fontLarge);
        g.setColor(ThemeColors.getMainFgColor());
        TextDrawer.drawWrappedText(g,"Dynamische Navigation\nvon Acme Telecom\n\n\n\u00A9 2005, 2006",
                getWidth()/2,80,Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Returns false without calling the superclass, so a focus request such as
     * DisplayManager.onUnhandledEvent does not go through this method's parent.
     */
    public boolean setFocused(boolean value) {
    	// welcome can never be focused
    	return false;
    }
}
