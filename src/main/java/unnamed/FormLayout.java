/*
 * Models a soft-key bar with a primary and a secondary command list. Each list is kept sorted by
 * insertSorted and mirrored, index for index, in a TitledPanel menu. A MultiLineLabel shows the
 * list's single label, the word "Optionen" or nothing. Margins, title, layout mode and split mode
 * are held alongside. The dirty flag is set by the mutators and cleared only by markClean.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;

public class FormLayout
{
	private static final Font menuFont = FontConstants.labelFont;

	private int marginLeft = 0;

	/**
	 * Starts true so the first check after construction reports a change.
	 */
	private volatile boolean dirty = true;

	private Vector primaryCommands = new Vector(10, 10);

	private int marginTop = 0;

	private TitledPanel primaryMenu = null;

	private MultiLineLabel primaryLabel = null;

	private ResultCallback listener = null;

	private boolean splitMode = false;

	private int layoutMode = -113;

	private Vector secondaryCommands = new Vector(10, 10);

	private int marginRight = 0;

	private TitledPanel secondaryMenu = null;

	private MultiLineLabel secondaryLabel = null;

	private WrappedText title = null;

	private int marginBottom = 0;

	public static CheckBoxItem createMenuHandler()
	{
		return new CheckBoxItem();
	}

	public FormLayout()
	{
		this.primaryLabel = new MultiLineLabel("", menuFont, 1);
		this.secondaryLabel = new MultiLineLabel("", menuFont, 2);

		this.primaryMenu = new TitledPanel("Optionen", false);
		this.secondaryMenu = new TitledPanel("Optionen", false);
	}

	public void addPrimaryCommand(Command c)
	{
		if (c == null)
			throw new NullPointerException("Command must not be null");

		// Commands already present are skipped, yet the layout is still marked dirty.
		if (!this.primaryCommands.contains(c)) {
			// The returned position is used for the menu item so the menu stays aligned with the
			// vector.
			int index = this.insertSorted(c, this.primaryCommands);
			this.primaryMenu.insertItem(index, c.getLabel(), null);
			this.updateLabel(primaryCommands, this.primaryLabel);
		}

		this.dirty = true;
	}

	public void addSecondaryCommand(Command c)
	{
		if (c == null)
			throw new NullPointerException("Command must not be null");

		if (!this.secondaryCommands.contains(c)) {
			int index = this.insertSorted(c, this.secondaryCommands);
			this.secondaryMenu.insertItem(index, c.getLabel(), null);
			this.updateLabel(secondaryCommands, this.secondaryLabel);
		}

		this.dirty = true;
	}

	public final int getMarginLeft()
	{
		return this.marginLeft;
	}

	public Command getPrimaryCommand(int index)
	{
		return (Command)this.primaryCommands.elementAt(index);
	}

	public final int getMarginTop()
	{
		return this.marginTop;
	}

	public TitledPanel getPrimaryMenu()
	{
		return this.primaryMenu;
	}

	public MultiLineLabel getPrimaryLabel()
	{
		return this.primaryLabel;
	}

	/**
	 * Returns -111 for no commands, -112 for exactly one and -113 for two or more.
	 */
	public final int getPrimaryCommandState()
	{
		if (this.primaryCommands.size() == 0)
			return -111;

		if (this.primaryCommands.size() == 1)
			return -112;

		return -113;
	}

	public final ResultCallback getListener()
	{
		return this.listener;
	}

	public int getSoftKeyBarHeight()
	{
		// One pixel is added to the menu font height.
		return 1 + FormLayout.menuFont.getHeight();
	}

	public final int getLayoutMode()
	{
		return this.layoutMode;
	}

	public Command getSecondaryCommand(int index)
	{
		return (Command)this.secondaryCommands.elementAt(index);
	}

	public final int getMarginRight()
	{
		return this.marginRight;
	}

	public TitledPanel getSecondaryMenu()
	{
		return this.secondaryMenu;
	}

	public MultiLineLabel getSecondaryLabel()
	{
		return this.secondaryLabel;
	}

	public final int getSecondaryCommandState()
	{
		if (this.secondaryCommands.size() == 0)
			return -111;

		if (this.secondaryCommands.size() == 1)
			return -112;

		return -113;
	}

	public final String getTitleText()
	{
		if (this.title == null)
			return null;

		return this.title.getText();
	}

	public final WrappedText getTitle()
	{
		return this.title;
	}

	public int getTitleFontHeight()
	{
		return 1 + WrappedText.getFont().getHeight();
	}

	public final int getMarginBottom()
	{
		return this.marginBottom;
	}

	public boolean isDirty()
	{
		return this.dirty;
	}

	public final boolean isSplitMode()
	{
		return this.splitMode;
	}

	public void removePrimaryCommand(Command c)
	{
		if (c == null)
			return;

		// Removing at the vector's index keeps the menu item positions matching.
		int index = this.primaryCommands.indexOf(c);

		if (index != -1) {
			this.primaryCommands.removeElementAt(index);
			this.primaryMenu.removeItem(index);
			this.updateLabel(primaryCommands, this.primaryLabel);
		}

		this.dirty = true;
	}

	public void removeSecondaryCommand(Command c)
	{
		if (c == null)
			return;

		int index = this.secondaryCommands.indexOf(c);

		if (index != -1) {
			this.secondaryCommands.removeElementAt(index);
			this.secondaryMenu.removeItem(index);
			this.updateLabel(secondaryCommands, this.secondaryLabel);
		}

		this.dirty = true;
	}

	public void markClean()
	{
		this.dirty = false;
	}

	public final void setListener(ResultCallback listener)
	{
		this.listener = listener;
	}

	public final void setSplitMode(boolean splitMode)
	{
		// Only a real change marks the layout dirty.
		if (this.splitMode != splitMode)
			this.dirty = true;

		this.splitMode = splitMode;
	}

	public void setMargins(int top, int right, int bottom, int left)
	{
		if (top < 0 && right < 0 && bottom < 0 && left < 0)
			throw new IllegalArgumentException("margin values must not be negative!");

		this.marginTop = top;
		this.marginRight = right;
		this.marginBottom = bottom;
		this.marginLeft = left;
	}

	public final void setLayoutMode(int layoutMode)
	{
		this.layoutMode = layoutMode;
		this.dirty = true;
	}

	public final void setTitleText(String text)
	{
		// A null text drops the title; otherwise an existing WrappedText is reused.
		if (text == null)
			this.title = null;
		else if (this.title == null)
			this.title = new WrappedText(text);
		else
			this.title.setText(text);

		this.dirty = true;
	}

	/**
	 * Orders commands by ascending priority, with EXIT-type commands after all others. A non-EXIT
	 * command goes before the first EXIT entry or the first entry of higher priority. An EXIT
	 * command skips non-EXIT entries, and ties go after existing entries. The returned index is
	 * the new position, also when appended. Example: into [help HELP 98, info SCREEN 99, exit EXIT
	 * 0], a SCREEN command of priority 100 passes help and info and lands before exit at index 2.
	 */
	private int insertSorted(Command c, Vector items)
	{
		int index = 0;

		int type = c.getCommandType();
		int priority = c.getPriority();

		boolean inserted = false;

		for (index = 0; index < items.size(); ++index) {
			Command compare = (Command)items.elementAt(index);
			int type2 = compare.getCommandType();
			int priority2 = compare.getPriority();

			if (type2 != type) {
				if (type2 == Command.EXIT) {
					inserted = true;
					items.insertElementAt(c, index);

					break;
				} else if (type == Command.EXIT) {
					continue;
				}
			}

			if (priority < priority2) {
				inserted = true;
				items.insertElementAt(c, index);

				break;
			}
		}

		if (!inserted)
			items.addElement(c);

		return index;
	}

	private void updateLabel(Vector cmds, MultiLineLabel label)
	{
		// An empty list clears the label, one command shows its own label, and several show the
		// same "Optionen" text as the menu titles.
		if (cmds.size() == 0)
			label.setText("");
		else if (cmds.size() == 1)
			label.setText(((Command)cmds.elementAt(0)).getLabel());
		else
			label.setText("Optionen");

		this.dirty = true;
	}
}
