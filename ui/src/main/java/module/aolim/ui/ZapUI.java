package module.aolim.ui;

import component.PermitProps;
import component.SLCommandHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import main.Oscar;

import tool.icbm.IcbmTool;

import uiutil.ACheckbox;
import uiutil.ChoiceUI;
import uiutil.IUtil;
import uiutil.ImagePanel;
import uiutil.MultiLineLabel;
import uiutil.OFrame;
import uiutil.SuperLayout;

import util.RefRegistry;

/**
 * A class for the zap user interface.
 */
class ZapUI extends OFrame implements ActionListener {
	/** Format width of labels */
	private static int FORMAT_WIDTH = 38;

	/** UI bean that implements protocol for this UI */
	private UiBean uibean;
	/** Parent UI of this UI */
	private ImUI ui;
	/** Screenname of the buddy to zap */
	private String nickname;
	// Interactive components
	/** Evil button */
	private Component evilButton;
	/** Block button */
	private Component blockButton;
	/** Anonymous checkbox */
	private ACheckbox anonymousCheck;


	/**
	 * Creates new <code>ZapUI</code> with specified <code>UiBean</code>
	 * implementation, parent UI and zapped nickname.
	 * 
	 * @param uibean the UI bean implementation
	 * @param ui the parent UI
	 * @param nickname the nickname of the screenname to evil
	 */
	public ZapUI(final UiBean uibean, final ImUI ui, final String nickname) {
		this.uibean = uibean;
		this.ui = ui;
		this.nickname = nickname;

		setTitle("Zap " + nickname);
		setBackground(Oscar.backgroundColor);
		setLayout(new BorderLayout());

		final Container interfacePanel;
		add("Center", interfacePanel = new ImagePanel());
		final SuperLayout layout = new SuperLayout(interfacePanel, uibean);
		interfacePanel.setLayout(layout);
		final Component zapTextLabel =
			new MultiLineLabel(IUtil.format(
				"Warnings are used to express disapproval "
					+ "of a member who contacted you (by using IM, for example). "
					+ "The more you warn another member, "
					+ "the more the system slows down for that member. "
					+ "Warnings wears off over time. "
					+ "You may choose to use an anonymous (but less powerful) warning.",
				FORMAT_WIDTH));
		interfacePanel.add("WarnT", zapTextLabel);
		interfacePanel.add("Anonymous", anonymousCheck = new ACheckbox());
		final String anonymousParam = Oscar.config.getValue(IcbmTool.IM_KEY + "." + IcbmTool.ANONYMOUS_KEY);
		if (anonymousParam != null) {
			// Only a case-insensitive "true" checks the box. Any other stored value unchecks it,
			// and a missing key leaves the checkbox's default.
			anonymousCheck.setState(anonymousParam.equalsIgnoreCase("true"));
		}

		final Component blockTextLabel =
			new MultiLineLabel(IUtil.format(
				"When you block a member, that member can no longer contact you or see you online. "
					+ "Likewise, you will not be able to contact or see that member either. "
					+ "If you want to stop blocking a member, you may change your privacy preferences under Setup.",
				FORMAT_WIDTH));
		interfacePanel.add("IgnoreT", blockTextLabel);
		// Load the layout only after the named labels and checkbox have been added. The "Warn" and
		// "Ignore" buttons come from the layout itself, so they can only be looked up after this
		// call.
		layout.loadLayout("zapwindow.lay");

		evilButton = layout.getLayoutComponent("Warn");
		SLCommandHandler.addActionListener(evilButton, this);
		blockButton = layout.getLayoutComponent("Ignore");
		SLCommandHandler.addActionListener(blockButton, this);

		pack();
		setVisible(true);
	}

	/**
	 * Called when event happens on this UI.
	 * 
	 * @param ae the <code>ActionEvent</code> object
	 */
	public void actionPerformed(final ActionEvent ae) {
		final Object select = ae.getSource();
		boolean kill = false;
		// Hidden at once, so the dialogs that follow do not take this closing window as their
		// parent (a dialog goes when its parent is disposed).
		if (select == evilButton || select == blockButton) {
			setVisible(false);
		}
		if (select == evilButton) {
			final boolean isAnon = anonymousCheck.getState();
			uibean.sendEvil(nickname, isAnon);
			if (isAnon) {
				// Store the anonymous choice under the same key read in the constructor, so the
				// next zap window opens with it.
				Oscar.config.setValue(IcbmTool.IM_KEY + "." + IcbmTool.ANONYMOUS_KEY, "true");
			}
			else {
				Oscar.config.setValue(IcbmTool.IM_KEY + "." + IcbmTool.ANONYMOUS_KEY, "false");
			}
			Oscar.saveConfiguration();
			kill = true;
			IUtil.playSound(uibean, "Strike");
		}
		else if (select == blockButton) {
			uibean.block(nickname);
			IUtil.playSound(uibean, "Ignore");
			ChoiceUI.newChoiceUI("Block " + nickname, "You have blocked " + nickname + ".");
			kill = true;
			// Refresh the privacy settings view only if one is registered. The registered object
			// is assumed to be a PermitProps.
			final Object update = RefRegistry.getReference("component.PermitProps");
			if (update != null) {
				((PermitProps) update).setValues();
			}
		}

		// The window closes only after a warn or block. Any other event source leaves it open.
		if (kill) {
			dispose();
		}
	}

	/**
	 * Called when this UI is removed.
	 */
	public void removeNotify() {
		// Notify the parent before the references are cleared, because the call needs ui.
		ui.zapRemove();
		ui = null;
		uibean = null;
		super.removeNotify();
	}

	/**
	 * Sets enables flag of this UI's components.
	 * 
	 * @param e <code>true</code>, if components enabled, <code>false</code> otherwise
	 */
	public void setEnabled(final boolean e) {
		// Only these three controls are toggled, and the frame's own enabled state is not changed.
		evilButton.setEnabled(e);
		blockButton.setEnabled(e);
		anonymousCheck.setEnabled(e);
	}
}
