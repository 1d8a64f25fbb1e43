package component;

import java.awt.Component;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Vector;

import main.Ad;
import main.AdListener;
import main.Oscar;

/**
 * A menu with places for ads. Each place reserved by addAd stays empty until the ad server
 * fills it; the ad's text then shows as an item there, and choosing it opens the ad's URL.
 */
public class OscarMenu extends Menu implements AdListener, ActionListener {
	// the places, in the order reserved: spot, items before it that are not ads, ad, item
	private Vector spots = new Vector();
	private Vector before = new Vector();
	private Vector ads = new Vector();
	private Vector items = new Vector();

	public OscarMenu(String label) {
		super(label);
	}

	public void addAd(int spot, int group) {
		int shown = 0;
		for (int i = 0; i < items.size(); i++)
			if (items.elementAt(i) != null)
				shown++;
		spots.addElement(new Integer(spot));
		before.addElement(new Integer(getItemCount() - shown));
		ads.addElement(null);
		items.addElement(null);
		if (Oscar.adCore != null) {
			Oscar.adCore.registerSpot(spot, group);
			Oscar.adCore.spotAvailable(spot, this);
		}
	}

	public synchronized void displayAd(int spot, Ad ad) {
		int i = spots.indexOf(new Integer(spot));
		if (i < 0 || ad.text == null)
			return;
		MenuItem item = (MenuItem)items.elementAt(i);
		if (item == null) {
			int at = ((Integer)before.elementAt(i)).intValue();
			for (int j = 0; j < i; j++)
				if (items.elementAt(j) != null)
					at++;
			insert(item = new MenuItem(ad.text), at);
			item.addActionListener(this);
			items.setElementAt(item, i);
		} else {
			item.setLabel(ad.text);
		}
		ads.setElementAt(ad, i);
	}

	public void actionPerformed(ActionEvent e) {
		int i = items.indexOf(e.getSource());
		if (Oscar.adCore != null) {
			Ad ad = (Ad)ads.elementAt(i);
			Oscar.adCore.adClicked(ad, ad.url);
		}
	}

	/**
	 * A submenu that Menu.insert took out and put back offers its places again; a menu of the bar
	 * offers its own and its submenus' places each time its window shows, as signing off drops them.
	 */
	public void addNotify() {
		super.addNotify();
		offer();
		if (getParent() instanceof MenuBar)
			((Component)((MenuBar)getParent()).getParent()).addComponentListener(new ComponentAdapter() {
				public void componentShown(ComponentEvent e) {
					offer();
				}
			});
	}

	private void offer() {
		for (int i = 0; i < spots.size() && Oscar.adCore != null; i++)
			Oscar.adCore.spotAvailable(((Integer)spots.elementAt(i)).intValue(), this);
		for (int i = 0; i < getItemCount(); i++)
			if (getItem(i) instanceof OscarMenu)
				((OscarMenu)getItem(i)).offer();
	}

	public void removeNotify() {
		for (int i = 0; i < spots.size() && Oscar.adCore != null; i++)
			Oscar.adCore.spotUnavailable(((Integer)spots.elementAt(i)).intValue(), this,
				(Ad)ads.elementAt(i));
		super.removeNotify();
	}
}
