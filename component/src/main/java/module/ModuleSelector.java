package module;

import component.SetupUI;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Vector;

import main.Oscar;

import uiutil.ACheckbox;
import uiutil.ChoiceUI;
import uiutil.PropertySheet;
import uiutil.Spacer;
import uiutil.TransparentPanel;

import util.KeyBindings;

/**
 * Property sheet that picks which module jars a module loads.  Every
 * (prefix)*.jar in the module folders Modules searches gets a checkbox,
 * checked when its name is a key of the store; the keys are the file names
 * Modules.loadModules reads at the next start.
 */

public class ModuleSelector extends PropertySheet
    implements ItemListener, FilenameFilter
{
    private KeyBindings store;
    private String prefix;
    private SetupUI setupUI;
    private boolean changed = false;

    /** jar names, in the order of the checkboxes */
    private Vector names = new Vector();
    private ACheckbox[] checks;

    public ModuleSelector(KeyBindings store, String prefix, SetupUI setupUI)
    {
        super();
        this.store = store;
        this.prefix = prefix;
        this.setupUI = setupUI;

        // Keys already stored come first, so a jar that is gone can still be
        // unchecked and dropped.
        store.setKeySeparator('#');
        for (int i = 0; i < store.size(); i++)
        {
            names.addElement(store.getKeyAt(i));
        }
        store.setKeySeparator('.');
        addJars(Oscar.CONFIG_DIR + "modules");
        addJars(Oscar.ROOT + "modules");

        setLayout(new BorderLayout());
        add("West", new Spacer());
        Container p;
        add("North", p = new TransparentPanel(new GridLayout(0, 1)));
        p.add(new Label("Modules to load (used from the next start):"));
        checks = new ACheckbox[names.size()];
        for (int i = 0; i < checks.length; i++)
        {
            p.add(checks[i] = new ACheckbox((String)names.elementAt(i)));
            checks[i].addItemListener(this);
        }
        setValues();
    }

    private void addJars(String dir)
    {
        String[] files = new File(dir).list(this);
        for (int i = 0; files != null && i < files.length; i++)
        {
            if (!names.contains(files[i]))
            {
                names.addElement(files[i]);
            }
        }
    }

    public boolean accept(File dir, String name)
    {
        return name.startsWith(prefix) && name.endsWith(".jar");
    }

    public void itemStateChanged(ItemEvent e)
    {
        changed = true;
        setupUI.setChanged(true);
    }

    public void setValues()
    {
        for (int i = 0; i < checks.length; i++)
        {
            checks[i].setState(store.contains(names.elementAt(i)));
        }
        changed = false;
    }

    /**
     * Unchecked names leave the store and checked ones are added after the
     * keys already there, so the load order of the others is kept.
     */
    public boolean save()
    {
        store.setKeySeparator('#');
        for (int i = 0; i < checks.length; i++)
        {
            String name = (String)names.elementAt(i);
            if (!checks[i].getState())
            {
                store.deleteKey(name);
            }
            else if (!store.contains(name))
            {
                store.addKeyBindings(name);
            }
        }
        store.setKeySeparator('.');
        changed = false;
        return true;
    }

    public boolean help()
    {
        ChoiceUI.newChoiceUI("Modules Help",
            "Check each module that should be loaded and uncheck those that "
            + "should not. Modules are files in the modules folder of the "
            + "install or setup folder; a change takes effect the next time "
            + "the program starts.");
        return true;
    }

    public boolean changed()
    {
        return changed;
    }
}
