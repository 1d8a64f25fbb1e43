/*
 * Property sheet that chooses how web documents are opened: the default browser or a specific
 * executable path. The choice is stored in Oscar.config under "Browser" as "default" or as a path
 * with '/' separators, and it is also copied into UrlViewer.defaultBrowser. setValues loads the
 * stored value into the radio buttons and text field at construction. Edits mark the sheet changed
 * and notify the ChangeListener, and save writes the choice back and may show a warning.
 */
package component;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;

import main.Oscar;

import uiutil.ACheckbox;
import uiutil.ACheckboxGroup;
import uiutil.ChangeListener;
import uiutil.ChoiceUI;
import uiutil.ErrorMgr;
import uiutil.PropertySheet;
import uiutil.Spacer;
import uiutil.TransparentPanel;
import uiutil.UrlViewer;

public class BrowserProps extends PropertySheet
    implements ActionListener, ItemListener, KeyListener {

    public BrowserProps(Frame frame, ChangeListener changeListener) {
	this.frame = frame;
	this.changeListener = changeListener;

	setLayout(new BorderLayout(5,5));
	add("West", new Spacer());
	add("East", new Spacer());
	add("North", new Spacer());

	cbgroup = new ACheckboxGroup();

	// The two options share cbgroup, so selecting one deselects the other; the true here is
	// replaced by whatever setValues loads.
	defaultCheck = new ACheckbox("The default browser",
				    cbgroup, true, 5);
	defaultCheck.addItemListener(this);

	specifCheck = new ACheckbox("The browser specified below:",
				    cbgroup, false, 5);
	specifCheck.addItemListener(this);

	browserName = new TextField(20);
	browserName.addKeyListener(this);
	browserName.addActionListener(this);

	openBrowser = new Button("Browse");
	openBrowser.addActionListener(this);

	// The path field and Browse button are enabled only while the specific-browser option is
	// selected.
	browserName.setEnabled(false);
        openBrowser.setEnabled(false);

	Container p3 = new TransparentPanel();
	p3.add(browserName);
	p3.add(openBrowser);

	// The grid has six rows, of which three are filled.
	Container centerPanel = new TransparentPanel(new GridLayout(6, 1));
	add("Center", centerPanel);
	centerPanel.add(new Label("View Web documents with:"));

	Container p2 = new TransparentPanel(new GridLayout(2, 1));
	p2.add(defaultCheck);
	p2.add(specifCheck);
	centerPanel.add(p2);
	centerPanel.add(p3);

	setValues();
    }

    public void itemStateChanged(ItemEvent ie) {
	// Either radio button switches the path controls on or off and marks the sheet changed.
	if (ie.getSource() == specifCheck) {
	    browserName.setEnabled(true);
	    openBrowser.setEnabled(true);
	} else if (ie.getSource() == defaultCheck) {
	    browserName.setEnabled(false);
	    openBrowser.setEnabled(false);
	}

	setChanged(true);
    }

    public void actionPerformed(ActionEvent ae) {

	// Browse fills the field with the chosen directory plus file name; Enter in the field moves
	// focus on. Both mark the sheet changed, even when the dialog is cancelled.
	if (ae.getSource() == openBrowser) {
	    FileDialog fd = new FileDialog(frame, "Open File", FileDialog.LOAD);
	    fd.setVisible(true);

	    // A cancelled dialog returns a null file and leaves the field unchanged.
	    if (fd.getFile() != null) {
		String file = fd.getDirectory() + fd.getFile();
		browserName.setText(file);
	    }
	} else if (ae.getSource() == browserName) {
	    browserName.transferFocus();
	}

	setChanged(true);
    }

    public void keyPressed(KeyEvent e) {
	// Any key press marks the sheet changed, including keys that don't edit the text.
	setChanged(true);
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    public boolean changed() { return changed; }

    public boolean help() {
	ChoiceUI.newChoiceUI("Browser Help",
			     "You should specify the location of a browser " +
			     "only if the `default' option doesn't work. To " +
			     "specify a browser to use, click on the second " +
			     "radio button and enter the browser's full path " +
			     "in the text field. You can use the 'Browse' " +
			     "button to help you locate the full path to " +
			     "the browser you want to use.");
	return true;
    }

    public void removeNotify() {
        removeAll();
        frame = null;
        defaultCheck = null;
        specifCheck = null;
        cbgroup = null;
        browserName = null;
        openBrowser = null;
        setLayout(null);
        super.removeNotify();
    }

    public boolean save() {
	// With the default option, "default" is stored and UrlViewer.defaultBrowser is cleared.
	if (defaultCheck.getState()) {
	    Oscar.config.setValue("Browser", "default");
	    UrlViewer.defaultBrowser = null;
	}

	if (specifCheck.getState()) {
	    // With the specific option, the stored path uses '/' (on Windows "C:\Apps\browser.exe"
	    // becomes "C:/Apps/browser.exe"), while UrlViewer gets the native text.
	    String osName = System.getProperty("os.name");

	    // get the browser we were given
	    String browserString = browserName.getText();

	    // replace all native separators with '/'s for storage
	    if (browserString != null) {
		browserString = browserString.replace(File.separatorChar, '/');
	    }

	    Oscar.config.setValue("Browser", browserString);
	    String browserToUse = browserName.getText();
	    UrlViewer.defaultBrowser = browserToUse;
	    String lcBrowserToUse = browserToUse.toLowerCase();

	    // now we warn for win95 - since a copy will be started
	    // each time one is needed
	    if (osName != null && osName.equalsIgnoreCase("windows 95")) {
		// The warning is shown for any path on Windows 95 and, elsewhere, when the lowercase path
		// doesn't end in "netscape".
		ErrorMgr.warn("Browser Selection",
			      "You have chosen " + lcBrowserToUse + " as " +
			      "the path to the browser to use. Note that a " +
			      "copy of " + " this browser will be started " +
			      "each time one is needed.");
	    }
	    else if (!lcBrowserToUse.endsWith("netscape")) {
		ErrorMgr.warn("Browser Selection",
			      "You have chosen " + lcBrowserToUse + " as " +
			      "the path to the browser to use. Note that a " +
			      "copy of " + " this browser will be started " +
			      "each time one is needed.");
	    }
	}

	setChanged(false);
	// The save always reports success.
	return true;
    }

    // PRIVATE ///////////////////////////////////////////////////////////////

    private void setChanged(boolean changed) {
	this.changed = changed;
	// Only true is passed on to the ChangeListener; false just resets the local flag.
	if (changed) changeListener.setChanged(true);
    }

    public void setValues() {
	// A missing key reads as "default", and a stored path has its '/' turned back into native
	// separators before it is shown and given to UrlViewer.
	String browser = Oscar.config.getValueDefault("Browser", "default");

	if (browser == null || browser.equals("default")) {
	    cbgroup.setCurrent(defaultCheck);
	    browserName.setEnabled(false);
	    openBrowser.setEnabled(false);
	    // we set this here because we could have come here during
	    // the startup code
	    UrlViewer.defaultBrowser = null;
	} else {
	    // replace all stored '/'s with native separators
	    String newBrowser = browser.replace('/', File.separatorChar);
	    cbgroup.setCurrent(specifCheck);
	    browserName.setText(newBrowser);
	    browserName.setEnabled(true);
	    openBrowser.setEnabled(true);
	    // we set this here because we could have come here during
	    // the startup code
	    UrlViewer.defaultBrowser = newBrowser;
	}

        // Loading the stored values counts as unchanged, so the sheet starts with no pending
        // edits.
        setChanged(false);
    }

    private Frame frame;
    private ChangeListener changeListener;
    private ACheckbox defaultCheck;
    private ACheckbox specifCheck;
    private ACheckboxGroup cbgroup;
    private TextField browserName;
    private Button openBrowser;
    private boolean changed = false;
}
