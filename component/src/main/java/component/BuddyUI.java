package component;

import java.awt.BorderLayout;
import java.awt.Image;

import uiutil.TransparentPanel;

/**
 * The buddy list area of the main window: the BuddyDisplay tree filling the panel.
 */
public class BuddyUI extends TransparentPanel {

	private BuddyDisplay display;

	public BuddyUI(BuddyCore core, Image[] classIcons, Image[] logIcons) {
		super(new BorderLayout());
		add("Center", display = new BuddyDisplay(core, 1, classIcons, logIcons));
	}

	BuddyDisplay getDisplay() {
		return display;
	}

	public String getSelectedNickname() {
		return display.getSelectedNickname();
	}
}
