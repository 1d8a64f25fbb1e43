package component;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;

import main.Oscar;

import uiutil.ChangeListener;
import uiutil.ChoiceUI;
import uiutil.IUtil;
import uiutil.PropertySheet;
import uiutil.Spacer;
import uiutil.TransparentPanel;

import util.KeyBindings;

/**
 * Property sheet that reads a file written by Export and hands it to every tool, each of which
 * takes its part of it into the configuration.
 */
public class ImportProps extends PropertySheet implements ActionListener {

    private Frame frame;
    private Tools tools;
    private ChangeListener changeListener;
    private TextField importTextField;
    private Button importButton;

    public ImportProps(Frame frame, Tools tools, ChangeListener changeListener) {
        this.frame = frame;
        this.tools = tools;
        this.changeListener = changeListener;

        setLayout(new BorderLayout());
        add("North", new Spacer());
        add("West", new Spacer());
        add("East", new Spacer());
        Container importPanel;
        add("Center", importPanel = new TransparentPanel(new BorderLayout()));
        Container rowPanel;
        importPanel.add("North", rowPanel = new TransparentPanel(new BorderLayout()));
        rowPanel.add("West", new Label("Import From:"));
        rowPanel.add("Center", importTextField = new TextField());
        importTextField.addActionListener(this);
        rowPanel.add("East", importButton = new Button("Import"));
        importButton.addActionListener(this);
    } // ImportProps()

    /**
     * Enter in the field imports the file named there; the button asks for the file first.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == importTextField) {
            importConfiguration();
            return;
        } // if
        FileDialog selectFile = new FileDialog(frame, "Import File", FileDialog.LOAD);
        selectFile.setVisible(true);
        if (selectFile.getFile() != null) {
            importTextField.setText(selectFile.getDirectory() + selectFile.getFile());
            importConfiguration();
        } // if
    } // actionPerformed(ActionEvent)

    /**
     * Every tool keeps its current settings and adds what the file holds for it; the result
     * goes into the configuration, and the open sheets show it.
     */
    void importConfiguration() {
        String filename = importTextField.getText();
        KeyBindings imported;
        try {
            FileReader in = new FileReader(filename);
            imported = new KeyBindings(in);
            in.close();
        } catch (IOException e) {
            ChoiceUI.newChoiceUI("Import / Export", "Unable to read file \"" + filename +
                "\". Import failed.");
            return;
        }

        KeyBindings target = new KeyBindings();
        for (Enumeration e = tools.elements(); e.hasMoreElements();)
            ((Tool) e.nextElement()).importProperties(imported, target, new KeyBindings(), false);

        // Section by section, so the sections the tools hold on to stay the same objects
        for (int i = 0; i < target.size(); i++) {
            KeyBindings from = target.getValuesAt(i);
            KeyBindings to = Oscar.config.getKeyBindingsOrAdd(target.getKeyAt(i));
            to.setKeySeparator('\1');
            for (int j = 0; j < from.size(); j++)
                to.setValues(from.getKeyAt(j), from.getValuesAt(j));
            to.setKeySeparator('.');
        }
        Oscar.saveConfiguration();
        ((BuddyCore) tools.get("tool.buddylist")).buddyListsChanged();
        ((SetupUI) changeListener).reset();
        IUtil.playSound(tools.get("tool.buddylist"), "Save");
    } // importConfiguration()

    public boolean changed() {return false;}

    public boolean help() {
        ChoiceUI.newChoiceUI("Import Help", "Import reads preferences saved " +
            "with Export, for instance on another computer. Use the Import " +
            "button to choose the export file, or type its name and press Enter; " +
            "its buddy lists, screen name and other preferences are added to " +
            "yours at once.");
        return true;
    } // help()

    public boolean save() {return true;}

    public void setValues() {}

    public void removeNotify() {
        removeAll();
        frame = null;
        tools = null;
        changeListener = null;
        importTextField = null;
        importButton = null;
        super.removeNotify();
    } // removeNotify()

} // ImportProps
