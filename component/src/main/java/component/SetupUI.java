package component;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

import main.Oscar;

import uiutil.ChangeListener;
import uiutil.ChoiceListener;
import uiutil.ChoiceUI;
import uiutil.IUtil;
import uiutil.ImagePanel;
import uiutil.SuperLayout;
import uiutil.TransparentPanel;

/*******************************************************************************
 * Bare-bones implementation of OSCAR setup container
 ******************************************************************************/
public class SetupUI extends ImagePanel implements ChoiceListener,ChangeListener,ActionListener {
/**
 * choiceMade compares the dialog's answer against these two values; any other answer does nothing,
 * so setup stays open.
 */
private static int
	CANCEL_CHOICE = 1,
	SAVE_CHOICE = 0;
private Component
	applyButton,
	cancelButton,
	helpButton,
	okButton;
private CardLayout
	folderLayout;
private Folders
	currentFolders;
private Hashtable
	folderStore = new Hashtable();
private OscarSetup
	oscarSetup;
private String
	title;
private TransparentPanel
	folderPanel;
private Tool
	tool;
private Tools
	tools;
public SetupUI(OscarSetup oscarSetup,Tools tools,Tool tool) {
	super();
	this.oscarSetup = oscarSetup;
	this.tools = tools;
	this.tool = tool;
	title = "";
	SuperLayout sl = new SuperLayout(this,Oscar.mainTool);
	setLayout(sl);
	// create the panel that will hold the preference pages
	// add folderPanel to this in a standard manner
	// set folderPanel's internal layout to CardLayout()
	add("Folders",folderPanel = new TransparentPanel());
	folderPanel.setLayout(folderLayout = new CardLayout());
	// load ui from file
	sl.loadLayout("setuparea.lay");
	// catch the buttons
	helpButton = sl.getLayoutComponent("Help");
	// These names must match components in setuparea.lay, and loadLayout must run before any
	// lookup.
	SLCommandHandler.addActionListener(helpButton,this);
	applyButton = sl.getLayoutComponent("Apply");
	SLCommandHandler.addActionListener(applyButton,this);
	okButton = sl.getLayoutComponent("Ok");
	SLCommandHandler.addActionListener(okButton,this);
	cancelButton = sl.getLayoutComponent("Cancel");
	SLCommandHandler.addActionListener(cancelButton,this);
	// we initialize things so that we are not in changed state
	setChanged(false);
}
public void actionPerformed(ActionEvent ae) {
	// set up command pattern for ui actions
	Object o = ae.getSource();
	if(o == helpButton) {
		helpAction();
		return;
	}
	if(o == okButton) {
		okAction();
		return;
	}
	if(o == cancelButton) {
		cancelAction();
		return;
	}
	if(o == applyButton) {
		applyAction();
		return;
	}
}
/**
 * The name is both the CardLayout key and the folderStore key, so showFolders can find the folder
 * and show it under the same name.
 */
public void addFolders(String folderName,Folders folders) {
	folderPanel.add(folderName,folders);
	folderStore.put(folderName,folders);
}
/**
 * Every folder is asked to save, changed or not. Returns true only when at least one save reports
 * true. okAction relies on that to decide whether to close.
 */
public boolean applyAction() {
	boolean changed = false;
	Enumeration e = folderStore.elements();
	// loop thru all folders
	// and save each of them
	while(e.hasMoreElements()) {
		Folders folders = (Folders)e.nextElement();
		// store return value, because we only play a sound
		// if we actually save
		if(folders.save())
			changed = true;
	}
	// play the save sound if we actually did change anything
	if(changed) {
		IUtil.playSound(tool,"Save");
		setChanged(false);
	}
	// The configuration is written whether or not any folder saved.
	Oscar.saveConfiguration();
	return changed;
}
public void cancelAction() {
	// With unsaved changes, setup stays open until the user answers the dialog, and that answer
	// arrives through choiceMade.
	if(changed()) {
		// notify the user that they have changed some pages
		ChoiceUI.newChoiceUI(this,0,null,"Unsaved Changes","You changed one or more of your preference settings which you have not saved. You may choose to save now, discard your changes or continue using setup.","Save","Discard","Setup",Oscar.WARNING_SOUND);
		return;
	}
	// dispose, nothing has changed
	oscarSetup.dispose();
}
/**
 * Stops at the first changed folder. An empty store gives false.
 */
public boolean changed() {
	boolean changed = false;
	Enumeration e = folderStore.elements();
	// loop thru all folders
	// and see if any have changed
	while(e.hasMoreElements()) {
		Folders folders = (Folders)e.nextElement();
		if(folders.changed()) {
			changed = true;
			break;
		}
	}
	return changed;
}
public void choiceMade(int which,int choice,Object value) {
	// save
	if(choice == SAVE_CHOICE) {
		okAction();
		return;
	}
	// cancel
	if(choice == CANCEL_CHOICE) {
		// dispose, we've ignored changes
		oscarSetup.dispose();
		return;
	}
}
public void helpAction() {
	// Nothing happens until some folder has been shown. The message appears only when the shown
	// folder reports no help.
	if(currentFolders != null && !currentFolders.help()) {
		ChoiceUI.newChoiceUI("Setup","There's no help available for this screen of " + title + ".",Oscar.WARNING_SOUND);
	}
}
public void okAction() {
	// With nothing changed, setup closes at once. With changes that no folder saved, it stays
	// open.
	if(changed() && !applyAction()) {
		// apply has canceled, for whatever reason
		// don't close, just return
		return;
	}
	oscarSetup.dispose();
}
/**
 * Every reference is dropped here. After this, applyAction, changed, reset and showFolders must
 * not run, because folderStore is null.
 */
public void removeNotify() {
	removeAll();
	oscarSetup = null;
	tools = null;
	tool = null;
	title = null;
	helpButton = null;
	okButton = null;
	cancelButton = null;
	applyButton = null;
	folderPanel = null;
	folderLayout = null;
	if(folderStore != null) {
		Enumeration temp = folderStore.elements();
		while(temp.hasMoreElements())
			folderStore.remove(temp.nextElement());
		folderStore = null;
	}
	currentFolders = null;
	setLayout(null);
	super.removeNotify();
}
public void reset() {
	Enumeration e = folderStore.elements();
	while(e.hasMoreElements()) {
		Folders folders = (Folders)e.nextElement();
		folders.reset();
	}
}
public void setChanged(boolean changed) {
	// applyButton must already be looked up. The constructor calls this only after loadLayout and
	// the button lookups.
	applyButton.setEnabled(changed);
}
/**
 * A null name returns the folder currently shown.
 */
public Folders getFolders(String groupName) {
	if(groupName == null)
		return currentFolders;
	return (Folders)folderStore.get(groupName);
}
/**
 * Folders not yet in the store are fetched from oscarSetup and cached. The group name becomes the card
 * key and the title shown in the help message.
 */
public void showFolders(String groupName,int which) {
	Folders folders = (Folders)folderStore.get(groupName);
	// if requested folders were not already added to setup
	// get the folders from OscarSetup factory
	if(folders == null) {
		System.out.println("Getting the folder from oscarSetup");
		folders = oscarSetup.getFolders(groupName);
		if(folders != null)
			addFolders(groupName,folders);
	}
	// if we have a valid folder
	// select the appropriate card
	// display it
	if(folders != null) {
		folders.selectCard(-1);
		folderLayout.show(folderPanel,groupName);
		currentFolders = folders;
		title = groupName;
	}
}
}
