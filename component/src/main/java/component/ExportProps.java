/*
 * Lets the user choose which buddy lists and preference groups to export, and writes them to a
 * key-bindings file. The constructor builds the AWT widgets, takes the stored choices from the
 * "ImportExport.export" bindings of Oscar.config, and calls setValues to fill the widgets from
 * them. Checkbox, list and text events mark the sheet changed and notify the owning change
 * listener. The Export button opens a save dialog, and exportConfiguration then lets every tool
 * copy its data into a fresh configuration. save() writes the current choices and file name back
 * into the same bindings.
 */
package component;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Vector;

import main.LoginCore;
import main.Oscar;

import tool.icbm.IcbmTool;

import uiutil.ChangeListener;
import uiutil.ChoiceUI;
import uiutil.HorizontalRule;
import uiutil.IUtil;
import uiutil.PropertySheet;
import uiutil.Spacer;
import uiutil.TransparentPanel;

import util.JUtil;
import util.KeyBindings;

/**
 * Property sheet for selectively exporting preferences to a file.
 */
public class ExportProps extends PropertySheet implements ActionListener,
        ChangeListener,
        ComponentListener,
        ImportExportConstants,
        ItemListener,
        TextListener {

    private String MODULE = "ExportProps";

    private Frame frame;
    private Tools tools;
    private ChangeListener changeListener;
    /**
     * Set true by the item and text listeners; cleared only by save() and setValues().
     */
    private boolean changed = false;

    private List buddyListList;
    private Checkbox buddyCheck, nicknameCheck, connectionCheck,
        profileCheck, privacyCheck, imCheck;
    private TextField exportTextField;
    private Button exportButton;

    /**
     * Holds the remembered export choices; save() writes into it and setValues() reads from it.
     */
    private KeyBindings preferences;

    /**
     * Constructs the user interface for the export properties.
     *
     * @see BuddyCore
     * @see BuddyList
     */
    public ExportProps(Frame frame, Tools tools,
            ChangeListener changeListener) {

        this.frame = frame;
        this.tools = tools;
        this.changeListener = changeListener;

        setLayout(new BorderLayout());

        // Left empty space
        add("North", new Spacer());
        add("West", new Spacer());

        Container bottomPanel;

        // Center panel
        Container centerPanel;
        add("Center", centerPanel = new TransparentPanel(new BorderLayout()));
        Container buddyPanel;
        centerPanel.add("West", buddyPanel = new TransparentPanel(new BorderLayout()));
        buddyPanel.add("North", new Label("Buddy Lists"));
        // Two visible rows, with multiple selection enabled so several buddy lists can be exported
        // together.
        buddyPanel.add("Center", buddyListList = new List(2, true));
        buddyListList.addItemListener(this);
        // Registered so that componentResized can scroll the list back to its first entry.
        buddyListList.addComponentListener(this);

        Container buddyBottom;
        // Zero rows with one column gives a single column that grows by one equal-height row per
        // component added.
        buddyPanel.add("South", buddyBottom = new TransparentPanel(new GridLayout(0, 1, 0, 0)));
        buddyBottom.add(buddyCheck = new Checkbox("Buddy Preferences"));
        buddyCheck.addItemListener(this);
        buddyBottom.add(new Spacer());
        buddyBottom.add(new Spacer());
        buddyBottom.add(new Spacer());

        Container checkPanel;
        centerPanel.add("East", checkPanel = new TransparentPanel(new GridLayout(0,1,0,0)));
        checkPanel.add(new Spacer());
        checkPanel.add(connectionCheck = new Checkbox("Connection Settings"));
        connectionCheck.addItemListener(this);
        checkPanel.add(nicknameCheck = new Checkbox("Saved User Name(s)"));
        nicknameCheck.addItemListener(this);
        checkPanel.add(privacyCheck = new Checkbox("Privacy Preferences"));
        privacyCheck.addItemListener(this);
        checkPanel.add(imCheck = new Checkbox("IM Preferences"));
        imCheck.addItemListener(this);
        checkPanel.add(profileCheck = new Checkbox("Personal Profile"));
        profileCheck.addItemListener(this);
        checkPanel.add(new Spacer());
        checkPanel.add(new Spacer());
        checkPanel.add(new Spacer());

        // Bottom controls
        centerPanel.add("South", bottomPanel = new TransparentPanel(new BorderLayout()));
        bottomPanel.add("North", new HorizontalRule(5, 5));
        Container exportPanel;
        bottomPanel.add("Center", exportPanel = new TransparentPanel(new BorderLayout()));
        exportPanel.add("West", new Label("Export To:"));
        exportPanel.add("Center", exportTextField = new TextField());
        exportTextField.addTextListener(this);
        Container buttonPanel;
        exportPanel.add("East", buttonPanel = new TransparentPanel(new FlowLayout(FlowLayout.CENTER, 5, 0)));
        buttonPanel.add(exportButton = new Button("Export"));
        exportButton.addActionListener(this);
        bottomPanel.add("South", new Spacer());

        // Must be assigned before setValues(), which reads every checkbox state and the file name
        // from these bindings.
        preferences = Oscar.config.getKeyBindingsOrAdd("ImportExport.export");

        setValues();
    } // ExportProps()

    /**
     * Only the Export button registers this listener, so every action event means an export
     * request.
     */
    public void actionPerformed(ActionEvent e) {

        // Show a file selection dialog
        FileDialog selectFile = new FileDialog(frame, "Export File",
            FileDialog.SAVE);
        setFileDialog(selectFile, exportTextField);
        // The save dialog is modal, so this call returns only after the user confirms or cancels.
        selectFile.setVisible(true);

        // If a file was selected, remember it and export configuration
        if (selectFile.getFile() != null) {

            // Remember results
            String filename = selectFile.getDirectory() + selectFile.getFile();
            // Picking the name already shown leaves the text field untouched, so it does not raise
            // a text event.
            if (!filename.equals(exportTextField.getText())) {
                exportTextField.setText(filename);
            } // if

            // Export configuration, exportConfiguration prints an error if file can't be opened
            exportConfiguration();
        } // if

    } // actionPerformed(ActionEvent)

    public boolean changed() {return changed;}

    public void componentHidden(ComponentEvent e) {}
    public void componentMoved(ComponentEvent e) {}
    // Make sure to show something in the list
    public void componentResized(ComponentEvent e) {
        buddyListList.makeVisible(0);
    }
    public void componentShown(ComponentEvent e) {}

    /**
     * exportConfiguration() performs the actual work of writing
     * to a file.
     *
     * @see BuddyList
     */
    private void exportConfiguration() {

        // First, get the filename and open the file
        String filename = exportTextField.getText();
        // An empty name shows a message and returns before any file is created.
        if (filename == null || filename.length() == 0) {
            ChoiceUI.newChoiceUI("Import / Export", "Please specify a filename to export to.");
            return;
        }

        FileOutputStream fileoutput;
        try {
            // Opening creates the file or truncates an existing one; FileNotFoundException is
            // caught here as an IOException.
            fileoutput = new FileOutputStream(filename);
        } catch (IOException e) {
            ChoiceUI.newChoiceUI("Import / Export", "Unable to open file \"" + filename +
                "\". Export failed.");
            return;
        }

        // Next, build a new configuration object and the export selections
        KeyBindings config = new KeyBindings();
        // config becomes the file contents, starting with a version entry. kb only records the
        // selections that the tools consult.
        config.setValue("Config.version", "1");
        KeyBindings kb = new KeyBindings();

        // The key names here must match the ones used in save() and setValues(), including the
        // literal "Privacy".
        saveBuddyListNames(kb);
        kb.setValue(BuddyCore.BUDDY_PREFS_KEY, String.valueOf(buddyCheck.getState()));
        kb.setValue(LoginCore.LOGIN_KEY + "." + LoginCore.NICKNAME_KEY,
            String.valueOf(nicknameCheck.getState()));
        kb.setValue(LoginCore.LOGIN_KEY + "." + LoginCore.LOGIN_KEY,
            String.valueOf(connectionCheck.getState()));
        // One checkbox controls two keys: connection settings cover both the login entry and the
        // proxy flag.
        kb.setValue(LoginCore.LOGIN_KEY + "." + LoginCore.USE_PROXY_KEY,
            String.valueOf(connectionCheck.getState()));
        kb.setValue("Privacy", String.valueOf(privacyCheck.getState()));
        kb.setValue(LocateCore.LOCATE_KEY, String.valueOf(profileCheck.getState()));
        kb.setValue(IcbmTool.IM_KEY, String.valueOf(imCheck.getState()));

        // Each tool reads the true/false flags in kb and adds its own properties to config. kb is
        // written out only if a tool copies it.
        Enumeration allTools = tools.elements();
        Tool tool;
        while (allTools.hasMoreElements()) {
            tool = (Tool) allTools.nextElement();
            tool.exportProperties(config, kb);
        } // while

        // Write each element to the file
        OutputStreamWriter writer = new OutputStreamWriter(fileoutput);
        try {
            config.write(writer, '{', '}', 0, false);
            // Closing the writer also closes fileoutput, so the close in the finally block has
            // nothing left to do on success.
            writer.close();
            // The save sound plays only when write() and close() return without an exception.
            IUtil.playSound(tools.get("tool.buddylist"), "Save");
        } catch (IOException e) {
            ChoiceUI.newChoiceUI("Export", "Error writing to file \"" + filename +
                "\". Export failed.");
            // The finally block still runs after this return, so the stream is closed on a failed
            // write too.
            return;
        } finally {
            try {
                fileoutput.close();
            } catch (IOException e) {
            }
        }

    } // exportConfiguration()

    public boolean help() {
        ChoiceUI.newChoiceUI("Export Help", "Export provides a way to " +
            "selectively save your preferences to a file. The items " +
            "selected or checked will be exported. Use the Export button " +
            "to specify the name of the export file and to export your " +
            "preferences. You can use the export file to transfer your " +
            "preferences to " + Oscar.FULL_NAME + " installed on another " +
            "computer. See help under Import for information on how to " +
            "import preferences. If you want to save the information about " +
            "how to export your preferences, press the OK or Apply button " +
            "in Setup.");
        return true;
    } // help()

    public void itemStateChanged(ItemEvent e) {
        // Fires for every checkbox toggle and for every select or deselect in the buddy list.
        setChanged(true);
    } // itemStateChanged(ItemEvent)

    public void removeNotify() {
        // After this, every widget and preferences field is null, so save() or setValues() on this
        // instance would throw NullPointerException.
        removeAll();
        MODULE = null;
        tools = null;
        changeListener = null;
        buddyListList = null;
        buddyCheck = null;
        nicknameCheck = null;
        connectionCheck = null;
        profileCheck = null;
        privacyCheck = null;
        imCheck = null;
        exportTextField = null;
        exportButton = null;
        preferences = null;
        super.removeNotify();
    } // removeNotify()

    public boolean save() {

        // Remember buddy lists
        saveBuddyListNames(preferences);
        // The proxy key that exportConfiguration writes is not stored here, so the Connection
        // checkbox is restored from the login key alone.
        preferences.setValue(BuddyCore.BUDDY_PREFS_KEY,
            String.valueOf(buddyCheck.getState()));
        preferences.setValue(IcbmTool.IM_KEY, String.valueOf(imCheck.getState()));
        preferences.setValue(LoginCore.LOGIN_KEY + "." + LoginCore.NICKNAME_KEY,
            String.valueOf(nicknameCheck.getState()));
        preferences.setValue(LoginCore.LOGIN_KEY + "." + LoginCore.LOGIN_KEY,
            String.valueOf(connectionCheck.getState()));
        preferences.setValue(LocateCore.LOCATE_KEY,
            String.valueOf(profileCheck.getState()));
        preferences.setValue("Privacy",
            String.valueOf(privacyCheck.getState()));

        // Remember the filename, but allow for no filename
        String filename = exportTextField.getText();
        if (filename == null || filename.length() == 0) preferences.deleteKey("file");
        else preferences.setValue("file", filename.replace(File.separatorChar, '/'));

        // Saving it means it's not changed anymore
        setChanged(false);

        // Returns true on every path.
        return true;
    } // save()

    /**
     * Stores the names of the selected buddy lists in the given key bindings.
     *
     * @see BuddyList
     */
    private void saveBuddyListNames(KeyBindings keys) {
        // With nothing selected, names is empty and the loop adds no values.
        String[] names = buddyListList.getSelectedItems();
        // Deleting first drops names from an earlier save; re-adding recreates the key even when
        // no list is selected.
        keys.deleteKey(BuddyCore.BUDDY_LIST_KEY);
        keys.addKeyBindings(BuddyCore.BUDDY_LIST_KEY);
        for (int i = 0; (names != null) && (i < names.length); i++) {
            keys.appendValue(BuddyCore.BUDDY_LIST_KEY, names[i]);
        } // for
    } // saveBuddyListNames(KeyBindings)

    public void setChanged(boolean changed) {
        this.changed = changed;
        // Only true is passed on to the listener; clearing is local, so the owner is never told
        // the sheet is unchanged.
        if (changed) changeListener.setChanged(true);
    } // setChanged(boolean)

    private void setFileDialog(FileDialog selectFile, TextField filename) {
            // Get the current filename from the text field
            String path = filename.getText();
            String directory = null, file = null;   // For setting dialog
            if (path != null) {

                // Get the starting point
                int fileStart = path.lastIndexOf(File.separator);
                if (fileStart != -1) {
                    file = path.substring(fileStart + 1);
                    directory = path.substring(0, fileStart);
                } else {
                    file = path;
                } // else

                // Set the directory and file
                if (directory != null) selectFile.setDirectory(directory);
                selectFile.setFile(file);

            } // if
    } // setFileDialog(FileDialog, TextField)

    /**
     * Sets values from Key/Bindings object so folder is ready to use.
     */
    public void setValues() {
        // Available lists come from the global configuration, and the highlighted ones from the
        // export choices.
        setValuesForBuddyList(Oscar.config.getKeyBindings(BuddyCore.BUDDY_LIST_KEY), preferences);

        // Every group defaults to "true", so with no stored choices every checkbox starts checked.
        String buddyPrefs = preferences.getValueDefault(BuddyCore.BUDDY_PREFS_KEY, String.valueOf(true));
        buddyCheck.setState(JUtil.isTrue(buddyPrefs));

        String nickname = preferences.getValueDefault(LoginCore.LOGIN_KEY + "." + LoginCore.NICKNAME_KEY, String.valueOf(true));
        nicknameCheck.setState(JUtil.isTrue(nickname));

        String connection = preferences.getValueDefault(LoginCore.LOGIN_KEY + "." + LoginCore.LOGIN_KEY, String.valueOf(true));
        connectionCheck.setState(JUtil.isTrue(connection));

        String locate = preferences.getValueDefault(LocateCore.LOCATE_KEY, String.valueOf(true));
        profileCheck.setState(JUtil.isTrue(locate));

        String privacy = preferences.getValueDefault("Privacy", String.valueOf(true));
        privacyCheck.setState(JUtil.isTrue(privacy));

        String im = preferences.getValueDefault(IcbmTool.IM_KEY, String.valueOf(true));
        imCheck.setState(JUtil.isTrue(im));

        // The "" default leaves the field empty when no file has been remembered.
        String filename = preferences.getValueDefault("file", "");
        exportTextField.setText(filename.replace('/', File.separatorChar));

        // Freshly loaded values are not a change
        setChanged(false);

    } // setValues()

    /**
     * Fills the list with the available buddy lists and selects the ones
     * named in the selections.
     */
    private void setValuesForBuddyList(KeyBindings all, KeyBindings selections) {

        // Get a list of available ones first
        Vector names = null;
        // The cast requires the tool registered as "tool.buddylist" to be a BuddyCore.
        BuddyCore bc = (BuddyCore) tools.get("tool.buddylist");
        BuddyList[] available = new BuddyList[0];
        // With no buddy-list bindings, available stays empty and the list is cleared with no
        // entries.
        if (all != null) available = bc.getBuddyListsFromKeyBindings(all);
        // Clearing first keeps a repeated setValues() from adding duplicate entries.
        buddyListList.removeAll();

        // Now get the selected ones
        if (selections != null) names = selections.getValues(BuddyCore.BUDDY_LIST_KEY);
        int namelen = 0;
        if (names != null) namelen = names.size();

        // Now show which ones should be highlighted
        for (int i = 0; i < available.length; i++) {
            buddyListList.addItem(available[i].name());

            // Default to all selected if no selection is stored
            if (names == null) buddyListList.select(i);

            // A stored name that matches no available list is skipped without any notice.
            for (int j = 0; j < namelen; j++) {
                if (((String) names.elementAt(j)).equals(available[i].name())) {
                    buddyListList.select(i);
                    break;
                } // if
            } // for j
        } // for i

    } // setValuesForBuddyList(KeyBindings, KeyBindings)

    /**
     * Any edit of the file name, typed or set in code, marks the sheet changed.
     */
    public void textValueChanged(TextEvent e) {setChanged(true);}

} // ExportProps
