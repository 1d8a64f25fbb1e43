/*
 * Property sheet that turns proxy use on or off and picks one proxy from a list of names, keeping
 * that proxy's settings tab in the setup folders visible while it is chosen. The login key
 * bindings hold either "false" or the chosen proxy name under USE_PROXY_KEY; setValues loads that
 * into the checkbox and list, and save writes it back. Item events from the checkbox or list swap
 * the shown tab and mark the sheet, and through it the setup UI, as changed.
 */
package main;

import component.Folders;
import component.SetupUI;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.List;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import uiutil.ACheckbox;
import uiutil.PropertySheet;
import uiutil.Spacer;
import uiutil.TransparentPanel;

import util.JUtil;
import util.KeyBindings;

public class ProxyProps extends PropertySheet implements ItemListener {
	private ACheckbox proxyCheck;
	private List proxyList;
	/**
	 * List positions match indices here because the list is filled in this order; every index
	 * lookup depends on that.
	 */
	private Vector proxyNames;
	private boolean changed = false;
	/**
	 * Name of the proxy tab this sheet last showed, or null; it is hidden before another is shown,
	 * so at most one is visible at a time.
	 */
	private String proxyTab;
	private KeyBindings config;
	private SetupUI setupUI;

	public ProxyProps(SetupUI setupUI, Vector proxyNames) {
		this.setupUI = setupUI;
		this.proxyNames = proxyNames;
		config = Oscar.config.getKeyBindingsOrAdd(LoginCore.LOGIN_KEY);
		setLayout(new BorderLayout());
		add("North", new Spacer(20));
		add("West", new Spacer(30));
		add("South", new Spacer(20));
		add("East", new Spacer(30));

		Container p;
		add("Center", p = new TransparentPanel(new GridLayout(0, 1, 0, 0)));
		p.add(p = new TransparentPanel(new BorderLayout()));

	
		p.add("North", proxyCheck = new ACheckbox("Use a proxy to connect"));
		proxyCheck.addItemListener(this);

		p.add("Center", proxyList = new List());
		proxyList.addItemListener(this);
		for (int i = 0; i < proxyNames.size(); i++) {
			proxyList.add((String) proxyNames.elementAt(i));
		}
		// Called after the list is filled, since it selects an entry by index.
		setValues();
	}

	/**************************************************************
	 * Communication with SetupUI
	 **************************************************************/
	public boolean changed() {
		return changed;
	}

	public void itemStateChanged(ItemEvent e) {
		Folders folders = setupUI.getFolders(null);
		if (e.getSource() == proxyCheck) {
			proxyList.setEnabled(proxyCheck.getState());
			if (proxyTab != null) folders.hideTab(proxyTab);
			// Unchecking leaves proxyTab null; checking again shows the tab of the current
			// selection, if any.
			proxyTab = null;

			if (proxyCheck.getState()) {
				int i = proxyList.getSelectedIndex();
				if (i != -1) {
					proxyTab = (String) proxyNames.elementAt(i);
					folders.showTab(proxyTab);
				}
			}

		} else if (e.getSource() == proxyList && e.getStateChange() == ItemEvent.SELECTED) {
			if (proxyTab != null) folders.hideTab(proxyTab);

			// For an AWT List, the event's item is the Integer index of the entry.
			int i = ((Integer) e.getItem()).intValue();
			proxyTab = (String) proxyNames.elementAt(i);
			folders.showTab(proxyTab);
		}
		// Any item event, deselection included, marks the sheet changed.
		setChanged(true);
	}

	public boolean help() {
		return false;
	}

	/**************************************************************
	 * Setup
	 **************************************************************/
	public void removeNotify() {
		removeAll();

		setupUI = null;
		setLayout(null);

		super.removeNotify();
	}


	public boolean save() {
		if (proxyCheck.getState()) {
			int i = proxyList.getSelectedIndex();
			// Checked with nothing selected is stored as "false", and the checkbox and list are
			// reset to match.
			if (i == -1) {
				config.setValue(LoginCore.USE_PROXY_KEY, "false");
				proxyCheck.setState(false);
				proxyList.setEnabled(false);

			} else {
				config.setValue(LoginCore.USE_PROXY_KEY, (String) proxyNames.elementAt(i));
			}
		} else {
			config.setValue(LoginCore.USE_PROXY_KEY, "false");
		}
		setChanged(false);
		return true;
	}

	private void setChanged(boolean b) {
		changed = b;
		if (b) setupUI.setChanged(true);
	}

	public void setValues() {
		// A missing key defaults to "false", meaning no proxy.
		String value = config.getValueDefault(LoginCore.USE_PROXY_KEY, "false");
		if (JUtil.isFalse(value)) {
			proxyCheck.setState(false);
			proxyList.setEnabled(false);

		} else {
			int s = proxyNames.size();
			String proxyName;
			for (int i = 0; i < s; i++) {
				proxyName = (String) proxyNames.elementAt(i);
				// A stored name matching no list entry, say "X" with none named "X", falls through
				// to the lines below and turns the proxy off.
				if (value.equals(proxyName)) {
					proxyList.setEnabled(true);
					proxyList.select(i);
					proxyCheck.setState(true);
					// Records the tab name without calling showTab at this point.
					proxyTab = proxyName;
					return;
				}
			}
		}
		proxyList.setEnabled(false);
		proxyCheck.setState(false);
	}

}
