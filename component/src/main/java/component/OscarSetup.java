package component;

import java.awt.BorderLayout;
import java.awt.List;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import main.Oscar;

import module.Module;
import module.Modules;

import uiutil.OFrame;
import uiutil.PropertySheet;

/**
 * The setup window: on the left the list of configurable components (the group names of the
 * folders the tools and modules offer), on the right the SetupUI showing the folders of the
 * selected one. It offers the folders no tool owns itself: browser, privacy, import and export.
 */
public class OscarSetup extends OFrame implements Module, ItemListener, WindowListener {
	private static final int BROWSER = 0, PERMIT = 1, PRIVACY = 2, EXPORT = 3, IMPORT = 4;
	private SetupListener listener;
	private Tools tools;
	private SetupUI setupUI;
	private List groupList;
	// group name -> Vector of FolderInfo, in the order first offered
	private Hashtable groups = new Hashtable();

	public OscarSetup(SetupListener listener, Tools tools, Tool caller, int mode) {
		this.listener = listener;
		this.tools = tools;
		setTitle("Setup");
		setBackground(Oscar.backgroundColor);
		setLayout(new BorderLayout());
		addWindowListener(this);
		add("West", groupList = new List(10));
		groupList.addItemListener(this);
		add("Center", setupUI = new SetupUI(this, tools, caller));
		// Tools first: the IM tool loads the channel modules when it is configured.
		Vector asked = new Vector();
		for (Enumeration e = tools.elements(); e.hasMoreElements();)
			addFolders((Module)e.nextElement(), asked);
		for (Enumeration e = Modules.elements(); e.hasMoreElements();)
			addFolders((Module)e.nextElement(), asked);
		addFolders(this, asked);
		show(caller, mode);
		pack();
		setVisible(true);
	}

	private void addFolders(Module module, Vector asked) {
		if (asked.contains(module))
			return;
		asked.addElement(module);
		FolderInfo[] infos = module.configure(setupUI);
		for (int i = 0; (infos != null) && (i < infos.length); i++) {
			if (infos[i] == null)
				continue;
			Vector v = (Vector)groups.get(infos[i].getGroupName());
			if (v == null) {
				groups.put(infos[i].getGroupName(), v = new Vector());
				groupList.add(infos[i].getGroupName());
			}
			v.addElement(infos[i]);
		}
	}

	/**
	 * Shows the group of the caller, or of the buddy list when there is no caller.
	 */
	public void show(Tool caller, int mode) {
		Tool tool = (caller != null) ? caller : tools.get("tool.buddylist");
		int index = 0;
		for (int i = 0; i < groupList.getItemCount(); i++) {
			Vector v = (Vector)groups.get(groupList.getItem(i));
			if (((FolderInfo)v.elementAt(0)).getModule() == tool) {
				index = i;
				break;
			}
		}
		if (groupList.getItemCount() > 0) {
			groupList.select(index);
			setupUI.showFolders(groupList.getItem(index), 0);
		}
	}

	public Folders getFolders(String groupName) {
		Vector v = (Vector)groups.get(groupName);
		if (v == null)
			return null;
		FolderInfo[] infos = new FolderInfo[v.size()];
		v.copyInto(infos);
		return new Folders(setupUI, Oscar.mainTool, infos, 0);
	}

	public String getModuleName() {
		return "tool.setup";
	}

	public String getDisplayName() {
		return "Setup";
	}

	public FolderInfo[] configure(SetupUI setupUI) {
		return new FolderInfo[] {
			new FolderInfo(this, BROWSER, "Browser", "Browser"),
			new FolderInfo(this, PERMIT, "Privacy", "Permit"),
			new FolderInfo(this, PRIVACY, "Privacy", "Privacy"),
			new FolderInfo(this, EXPORT, "Import/Export", "Export"),
			new FolderInfo(this, IMPORT, "Import/Export", "Import")
		};
	}

	public PropertySheet getPropertySheet(FolderInfo info, SetupUI setupUI) {
		switch (info.getFolderId()) {
		case BROWSER:
			return new BrowserProps(this, setupUI);
		case PERMIT:
			return new PermitProps(tools, setupUI);
		case PRIVACY:
			return new PrivacyProps(tools, setupUI);
		case EXPORT:
			return new ExportProps(this, tools, setupUI);
		default:
			return new ImportProps(this, tools, setupUI);
		}
	}

	public void dispose() {
		listener.setupDisposed();
		super.dispose();
	}

	public void itemStateChanged(ItemEvent e) {
		if (groupList.getSelectedItem() != null) {
			setupUI.showFolders(groupList.getSelectedItem(), 0);
			validate();
		}
	}

	public void windowClosing(WindowEvent e) {
		setupUI.cancelAction();
	}

	public void windowActivated(WindowEvent e) {
	}

	public void windowClosed(WindowEvent e) {
	}

	public void windowDeactivated(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowOpened(WindowEvent e) {
	}
}
