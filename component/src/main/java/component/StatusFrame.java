/*
 * Shows caller-supplied content in a fixed-size window with a status strip along the bottom, made
 * of a light bar, a text label and a "More Info" button. The caller hands its content to
 * setContents, which packs and centers the window and hides the button. Later calls to setStatus
 * set the light bar's colour and mode, replace the label text and, when given a URL, show the
 * button. Pressing the button opens that URL in a UrlViewer. Closing the window disposes it, and
 * removeNotify drops every component reference.
 */
package component;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import main.Oscar;

import uiutil.ImageLabel;
import uiutil.ImagePanel;
import uiutil.LightBar;
import uiutil.OFrame;
import uiutil.TransparentPanel;
import uiutil.UIPack;
import uiutil.UrlViewer;

public class StatusFrame extends OFrame implements ActionListener,UIPack,WindowListener {
private static String[]
	UIPACK_NAMES = {"tool.statusframe"};
public static int
	STATUS_NORMAL = 0,
	STATUS_WAITING = 1,
	STATUS_SUCCESS = 2,
	STATUS_FAILURE = 3;
private ImagePanel
	mainPanel,
	statusPanel;
private int
	status;
private ImageLabel
	statusText;
private LightBar
	waitMeter;
private OscarLabelButton
	infoButton;
private String
	infoUrl;
public StatusFrame(String title) {
	super();
	addWindowListener(this);
	setResizable(false);
	setBackground(Oscar.backgroundColor);
	setTitle(title);
	setLayout(new BorderLayout());
	add("Center",mainPanel = new ImagePanel());
	Image tile = Oscar.images.getImage(this,Oscar.BG_TILE,mainPanel,true);
	mainPanel.setTile(tile);
	mainPanel.setLayout(new BorderLayout());
	add("South",statusPanel = new ImagePanel());
	statusPanel.setLayout(new BorderLayout());
	statusPanel.setTile(tile);
	waitMeter = new LightBar(6);
	waitMeter.setLightDiameter(6);
	waitMeter.setPads(5,10);
	statusPanel.add("West",waitMeter);
	statusPanel.add("Center",statusText = new ImageLabel(""));
	statusPanel.add("East",infoButton = new OscarLabelButton("More Info",this,statusPanel));
	infoButton.addActionListener(this);
}
public void actionPerformed(ActionEvent ae) {
	Object o = ae.getSource();
	// The button only opens the URL stored by the most recent setStatus call that passed a
	// non-null url.
	if(o.equals(infoButton)) {
		new UrlViewer(infoUrl);
	}
}
public String[] getUIPackNames() {
	return UIPACK_NAMES;
}
public int getStatus() {
	return status;
}
public void removeNotify() {
	removeAll();
	mainPanel = null;
	statusPanel = null;
	infoButton = null;
	infoUrl = null;
	waitMeter = null;
	statusText = null;
	setLayout(null);
	super.removeNotify();
}
public void removeStatusPanel() {
	remove(statusPanel);
}
public void setContents(TransparentPanel tp) {
	mainPanel.add("Center",tp);
	// pack runs first because getSize only returns the laid-out size after packing.
	pack();
	// center the statusframe on the screen
	Dimension screen = getToolkit().getScreenSize();
	Dimension size = getSize();
	// On a 1024x768 screen, a 400x300 frame is placed at (312,234).
	setLocation(
			(screen.width - size.width) / 2,
			(screen.height - size.height) / 2);
	// The button stays hidden until a setStatus call supplies a URL.
	infoButton.setVisible(false);
}
public void setStatus(int status) {
	setStatus(status,null,null);
}
public void setStatus(int status,String statusText) {
	setStatus(status,statusText,null);
}
public void setStatus(int status,String statusText,String url) {
	// The value is stored even when it matches none of the four STATUS constants, and in that case
	// the light bar is left as it was.
	this.status = status;
	if(status == STATUS_NORMAL) {
		waitMeter.setMode(LightBar.MODE_OFF);
	} else {
		if(status == STATUS_WAITING) {
			waitMeter.setColor(Color.yellow);
			waitMeter.setMode(LightBar.MODE_BOUNCE);
		} else {
			if(status == STATUS_SUCCESS) {
				waitMeter.setColor(Color.green);
				waitMeter.setMode(LightBar.MODE_ON);
			} else {
				if(status == STATUS_FAILURE) {
					waitMeter.setColor(Color.red);
					waitMeter.setMode(LightBar.MODE_FLASH);
				}
			}
		}
	}
	// A null text keeps the previous label rather than clearing it.
	if(statusText != null)
		this.statusText.setText(statusText);
	if(url != null) {
		infoButton.setVisible(true);
		infoUrl = url;
	} else {
		// A null url hides the button but leaves the old infoUrl in place.
		infoButton.setVisible(false);
	}
}
public void windowActivated(WindowEvent we) {
}
public void windowClosed(WindowEvent we) {
}
public void windowClosing(WindowEvent we) {
	dispose();
}
public void windowDeactivated(WindowEvent we) {
}
public void windowDeiconified(WindowEvent we) {
}
public void windowIconified(WindowEvent we) {
}
public void windowOpened(WindowEvent we) {
}
}
