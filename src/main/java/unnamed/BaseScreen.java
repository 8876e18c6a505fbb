/*
 * A full-screen component that lays out a title strip, a body supplied by subclasses through
 * getBody, two pop-up option menus and a softkey bar, all configured by the FormLayout it owns.
 * paint draws these layers in order and sizes the children only on a pass where painted is false.
 * handleEvent routes each action to a menu, the body or the listener set through setListener.
 * Commands chosen in a menu come back through onCommandEvent, and children hand back events they
 * ignore through onUnhandledEvent. The flags bodyFocused, leftMenuOpen, rightMenuOpen and painted
 * are shared between painting and event handling.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public abstract class BaseScreen extends Component implements PointerListener, ResultCallback {

	/**
	 * Body erhaelt die Tastenereignisse
	 */
	public boolean bodyFocused = false;
	
	/**
	 * Linkes Optionsmenue ist geoeffnet
	 */
	public boolean leftMenuOpen = false;
	
	/**
	 * Rechtes Optionsmenue ist geoeffnet
	 */
	public boolean rightMenuOpen = false;
	
	/**
	 * Erst nach dem initialen Zeichnen wahr
	 */
	public volatile boolean painted = false;

	/**
	 * Drawn between the two labels in split mode; its checked state records a press with bits 1
	 * and 0x800 until the matching release reports command 2.
	 */
	private CheckBoxItem menuHandler = null;

	/**
	 * Holds title, labels, menus, margins and the listener; getSoftKeys hands it out so callers
	 * can configure it.
	 */
	private FormLayout softKeys = new FormLayout();
	/**
	 * Reused on every paint as the body's clip, so no rectangle is allocated per frame.
	 */
	private Rectangle clip = new Rectangle();

	/**
	 * Registering as listener of both menus routes their commands back through onCommandEvent.
	 */
	public BaseScreen() {
		softKeys.getPrimaryMenu().setListener(this);
		softKeys.getSecondaryMenu().setListener(this);
		menuHandler = FormLayout.createMenuHandler();
	}

	/**
	 * Looks up the command of whichever menu sent the event and forwards it with index 0 for the
	 * primary menu, 1 for the secondary; events from any other component are dropped.
	 */
	public void onCommandEvent(Component component, int type, Object data) {
		int index = -1;
		Command cmd = null;
		if(component == softKeys.getPrimaryMenu()) {
			cmd = softKeys.getPrimaryCommand(type);
			index = 0;
		} else
		if(component == softKeys.getSecondaryMenu()) {
			cmd = softKeys.getSecondaryCommand(type);
			index = 1;
		}
		if(index != -1) {
			ResultCallback listener = softKeys.getListener();
			if(listener != null) listener.onCommandEvent(this, index, cmd);
		}
	}

	public int computeContentHeight(boolean withTitle, boolean withSoftKeys) {
		// The screen height less the title strip, the softkey bar and the margins.
		int height = DisplayManager.getInstance().getScreenHeight();
		if(withTitle) height -= softKeys.getTitleFontHeight();
		if(withSoftKeys) height -= softKeys.getSoftKeyBarHeight();
		// Clamped at 0 so a small display or wide margins never yield a negative height.
		return Math.max(height - softKeys.getMarginTop() - softKeys.getMarginBottom(), 0);
	}
	
	public int getContentHeight() {
		// The title strip height is subtracted only when a title exists, the softkey bar height
		// only when the mode is not -113.
		return computeContentHeight(softKeys.getTitle() != null, softKeys.getLayoutMode() != -113);
	}
	
	/**
	 * Example: screen width 240 with margins 5 and 5 gives 230; wide margins clamp to 0.
	 */
	public int getContentWidth() {
		return Math.max(DisplayManager.getInstance().getScreenWidth() - softKeys.getMarginLeft() - softKeys.getMarginRight(), 0);
	}

	public int getPreferredHeight() {
		return DisplayManager.getInstance().getScreenHeight();
	}
	
	public int getPreferredWidth() {
		return DisplayManager.getInstance().getScreenWidth();
	}

	public final FormLayout getSoftKeys() {
		return softKeys;
	}

	/**
	 * A child returned an event it did not use: closing the menu and repainting erases it, while
	 * for the body only the focus is dropped so later events stop going there.
	 */
	public void onUnhandledEvent(Component component, int event, int keyCode) {
		if(component == softKeys.getPrimaryMenu()) {
			leftMenuOpen = false;
			repaint();
		} else
		if(component == softKeys.getSecondaryMenu()) {
			rightMenuOpen = false;
			repaint();
		} else
		if(component == getBody()) {
			bodyFocused = false;
		}
	}

	public void paint(Painter g) {
		int x, y;
		
		// A changed layout clears painted so this pass resizes title, menus and labels, and a
		// further repaint is queued.
		if(softKeys.isDirty()) {
			softKeys.markClean();
			painted = false;
			repaint();
		}
		
		// The background is filled only when this component is dirty or lies in the repaint area,
		// leaving other regions as they are.
		boolean dirty = isDirty() || g.overlapsRepaintArea(getWidth(), getHeight());
		if(dirty) {
			g.addRepaintArea(getWidth(), getHeight());
			g.setColor(getBackgroundColor());
			g.fillRect(0, 0, getWidth(), getHeight());
		}

		int yTop = 0; // oberere Zeile; Höhe des Titelstreifens
		WrappedText txt = softKeys.getTitle();
		if(txt != null) yTop = txt.getPreferredHeight();

		// Im Modus -111 belegt die Softkey-Leiste den unteren Rand
		int cy = getHeight();
		if(softKeys.getLayoutMode() == -111) {
			cy -= softKeys.getPrimaryLabel().getPreferredHeight();
		}

		// Titelstreifen
		if(txt != null) {
			// The size is set only on a pass where painted is false.
			if(! painted) txt.setSize(getWidth(), txt.getPreferredHeight());
			txt.setColors(ThemeColors.getFgColor1(), -1, ThemeColors.getBgColor1(), -1);
			txt.paint(g);
		}

		// Body zentriert zwischen Titelstreifen und Softkey-Leiste
		Component body = getBody();
		if(body != null) {
			int w = body.getWidth();
			int h = body.getHeight();
			if(w > getContentWidth())  w = getContentWidth();
			// Clamps the body to the free space. Example: height 300, title 20, margins 4 and 4
			// give 272, so a body 300 high shrinks to 272.
			if(h > cy - yTop - softKeys.getMarginTop() - softKeys.getMarginBottom()) {
				h = Math.max(cy - yTop - softKeys.getMarginTop() - softKeys.getMarginBottom(), 0);
			}
			body.setSize(w, h);
			// Centres the body. Example: content width 230, body 200, left margin 5 gives x = 5 +
			// 15 = 20.
			x = softKeys.getMarginLeft() + ((getContentWidth() - w) >> 1);
			y = softKeys.getMarginTop() + ((cy - yTop - softKeys.getMarginTop() - softKeys.getMarginBottom() - h) >> 1) + yTop;
			g.translate(x, y);
			// The clip covers only the content area below the title, so the body cannot draw over
			// the title or the softkey bar.
			clip.setBounds(softKeys.getMarginLeft(), softKeys.getMarginTop() + yTop, getContentWidth(), Math.max(cy - yTop - softKeys.getMarginTop() - softKeys.getMarginBottom(), 0));
			Rectangle clipBefore = g.getClip();
			g.setClip(clip, true);
			body.paint(g);
			g.translate(-x, -y);
			// The previous clip is restored, then reset to the whole screen for the menus and
			// labels.
			g.setClip(clipBefore, true);
			g.setClip(0, 0, getWidth(), getHeight());
		}

		// Optionsmenü
		TitledPanel panel = softKeys.getPrimaryMenu();
		// A menu takes at most 80% of the width and 90% of the height between title and bar; the
		// left menu is anchored bottom-left at cy, the right one bottom-right.
		int sizeX = Math.min(getWidth() * 8/10, panel.getPreferredWidth());
		int sizeY = Math.min((cy - yTop) * 9/10, panel.getPreferredHeight());
		if(! painted) panel.setSize(sizeX, sizeY);
		if(leftMenuOpen) {
			g.translate(0, cy - sizeY);
			g.setClip(0, 0, sizeX, sizeY);
			panel.paint(g);
			g.translate(0, sizeY - cy);
		}
		panel = softKeys.getSecondaryMenu();
		sizeX = Math.min(getWidth() * 8/10, panel.getPreferredWidth());
		sizeY = Math.min((cy - yTop) * 9/10, panel.getPreferredHeight());
		if(! painted) panel.setSize(sizeX, sizeY);
		if(rightMenuOpen) {
			g.translate(getWidth() - sizeX, cy - sizeY);
			g.setClip(0, 0, sizeX, sizeY);
			panel.paint(g);
			g.translate(sizeX - getWidth(), sizeY - cy);
		}

		// Softkey-Labels ganz unten
		boolean split = softKeys.isSplitMode();
		g.translate(0, cy);
		MultiLineLabel leftLabel = softKeys.getPrimaryLabel();
		MultiLineLabel rightLabel = softKeys.getSecondaryLabel();
		// Odd widths give the extra pixel to the left: 241 yields left 121, right 120. Split mode
		// takes 10 from each to leave the 20-pixel gap for menuHandler.
		int rSize = getWidth() >> 1;
		int lSize = rSize;
		if(rSize << 1 < getWidth()) lSize++;
		if(split) {
			lSize -= 10;
			rSize -= 10;
		}
		if(! painted) {
			// Both labels and menuHandler take the left label's height.
			leftLabel.setSize(lSize, leftLabel.getHeight());
			rightLabel.setSize(rSize, leftLabel.getHeight());
			menuHandler.setSize(20, leftLabel.getHeight());
		}
		int mode = softKeys.getLayoutMode();
		// && binds tighter than ||, so labels always show in mode -111 but in mode -112 only while
		// a menu is open.
		boolean drawLabels = mode == -111 || mode == -112 && (leftMenuOpen || rightMenuOpen);
		if(drawLabels) {
			g.setClip(0, 0, lSize, leftLabel.getHeight());
			leftLabel.setColors(ThemeColors.getFgColor1(), -1, ThemeColors.getBgColor1(), -1);
			leftLabel.paint(g);
			// In split mode the right label starts after the left label plus the 20-pixel gap.
			g.translate(split ? lSize + 20 : lSize, 0);
			g.setClip(0, 0, rSize, leftLabel.getHeight());
			rightLabel.setColors(ThemeColors.getFgColor1(), -1, ThemeColors.getBgColor1(), -1);
			rightLabel.paint(g);
			g.translate(split ? -lSize - 20 : -lSize, 0);
			g.setClip(0, 0, getWidth(), getHeight());
			if(split) {
				g.translate(lSize, 0);
				menuHandler.setColors(ThemeColors.getFgColor1(), -1, ThemeColors.getBgColor1(), -1);
				menuHandler.paint(g);
				g.translate(-lSize, 0);
			}
		}
		g.translate(0, -cy);

		// Later passes skip all sizing until invalidateLayout or a dirty FormLayout clears this
		// flag.
		painted = true;
	}

	/**
	 * The checks run in a fixed order. Mode -113 sends events only to a focused body. The
	 * split-mode press and release come next, then bit 0x8000, which closes an open menu or
	 * reports command 3. Bits 0x20 and 0x40 come after that: each closes its own menu, or fires
	 * command 0 or 1 directly when the command state is -112, or opens the menu when it is -113.
	 * Whatever is left goes to the open menu, else to a focused body.
	 */
	public void handleEvent(PointerListener context, int action, int key) {
		if(softKeys.getLayoutMode() == -113) {
			if(bodyFocused) getBody().handleEvent(this, action, key);
			return;
		}
		if(softKeys.isSplitMode()) {
			if((action & 1) != 0 && (action & 0x800) != 0
				&& ! rightMenuOpen && ! leftMenuOpen) {
				menuHandler.setChecked(true);
				repaint();
				return;
			}
			if((action & 2) != 0 && (action & 0x800) != 0
				&& ! rightMenuOpen && ! leftMenuOpen && menuHandler.isChecked()) {
				menuHandler.setChecked(false);
				ResultCallback listener = softKeys.getListener();
				if(listener != null) listener.onCommandEvent(this, 2, null);
				repaint();
				return;
			}
		}
		if((action & 1) != 0 && (action & 0x8000) != 0) {
			if(leftMenuOpen) {
				softKeys.getPrimaryMenu().setFocused(false);
				leftMenuOpen = false;
				repaint();
				return;
			}
			if(rightMenuOpen) {
				softKeys.getSecondaryMenu().setFocused(false);
				rightMenuOpen = false;
				repaint();
				return;
			}
			ResultCallback listener = softKeys.getListener();
			if(listener != null) listener.onCommandEvent(this, 3, null);
			return;
		}
		if((action & 1) != 0 && (action & 0x20) != 0 && ! rightMenuOpen) {
			if(leftMenuOpen) {
				softKeys.getPrimaryMenu().setFocused(false);
				leftMenuOpen = false;
				repaint();
				return;
			}
			if(softKeys.getPrimaryCommandState() == -112) {
				ResultCallback listener = softKeys.getListener();
				if(listener != null) listener.onCommandEvent(this, 0, softKeys.getPrimaryCommand(0));
			} else if(softKeys.getPrimaryCommandState() == -113) {
				softKeys.getPrimaryMenu().setFocused(true);
				leftMenuOpen = true;
				repaint();
			}
			return;
		}
		if((action & 1) != 0 && (action & 0x40) != 0 && ! leftMenuOpen) {
			if(rightMenuOpen) {
				softKeys.getSecondaryMenu().setFocused(false);
				rightMenuOpen = false;
				repaint();
				return;
			}
			if(softKeys.getSecondaryCommandState() == -112) {
				ResultCallback listener = softKeys.getListener();
				if(listener != null) listener.onCommandEvent(this, 1, softKeys.getSecondaryCommand(0));
			} else if(softKeys.getSecondaryCommandState() == -113) {
				softKeys.getSecondaryMenu().setFocused(true);
				rightMenuOpen = true;
				repaint();
			}
			return;
		}
		// Actions carrying 0x20 or 0x40 without bit 1 reach no one.
		if((action & 0x20) == 0 && (action & 0x40) == 0) {
			if(leftMenuOpen) {
				softKeys.getPrimaryMenu().handleEvent(this, action, key);
			} else if(rightMenuOpen) {
				softKeys.getSecondaryMenu().handleEvent(this, action, key);
			} else if(bodyFocused) {
				getBody().handleEvent(this, action, key);
			}
		}
	}

	/**
	 * The listener lives in FormLayout and is read from there by both onCommandEvent and
	 * handleEvent.
	 */
	public void setListener(ResultCallback listener) {
		softKeys.setListener(listener);
	}

	/**
	 * May return null; paint then skips the body, but handleEvent calls into it whenever
	 * bodyFocused is set.
	 */
	public abstract Component getBody();

	/**
	 * Clearing painted makes the next paint resize title, menus and labels.
	 */
	public void invalidateLayout() {
		painted = false;
		super.invalidateLayout();
	}

}
