/*
 * Builds the privacy property sheet. It holds four grouped policy checkboxes, an allow list
 * editor, a block list editor and four checkboxes that allow member classes. setValues fills the
 * controls from the Privacy key bindings and the current Permissions. itemStateChanged flags the
 * sheet as changed, enables the list editor that fits the chosen policy and may show a blocking
 * alert. save validates both lists, writes the lists, policy and classes back to the Privacy
 * bindings, then sends the permissions and refreshes the buddy lists. Item events set the shared
 * changed flag, and setValues and save clear it.
 */
package component;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import main.Oscar;
import main.Permissions;

import uiutil.ACheckbox;
import uiutil.ACheckboxGroup;
import uiutil.ChangeListener;
import uiutil.ChoiceUI;
import uiutil.Icon;
import uiutil.ImageLabel;
import uiutil.ListEditor;
import uiutil.PropertySheet;
import uiutil.Spacer;
import uiutil.TransparentPanel;

import util.KeyBindings;
import util.RefRegistry;

public class PermitProps extends PropertySheet 
  implements ChangeListener,ItemListener {

  private static final String MODULE = "PermitProps";
  /**
   * Config key read before each blocking alert. The alert is skipped only when the value is
   * "true", ignoring case. The same key is passed to the alert with its don't-show-again option.
   */
  private static final String DONT_EXPLAIN_KEY = "Privacy.dontExplainBlocking";
  
  private Tools tools;
  private ChangeListener changeListener;
  
  /**
   * Set by any item event and cleared at the end of setValues and of a successful save; changed()
   * reports it to the container.
   */
  private boolean changed = false;
  private ACheckboxGroup permissionGroup;
  
  // First set of checkboxes
  private ACheckbox permitAllCheck,denyAllCheck;
  
  private ImageLabel permitAllLabel;
  
  // Second set of checkboxes
  private ACheckbox permitCheck,denyCheck;
  
  private ACheckbox oscarPayCheck,oscarFreeCheck,aolCheck,dtCheck;
  
  private ListEditor allowListEditor,blockListEditor;
  
  private Checkbox publishIdleCheck,publishMemberCheck;

  private Icon icons[];
  
  /**
   * Constructor
   */
  public PermitProps(Tools tools,ChangeListener changeListener) {
    // Set globals
    this.tools = tools;
    this.changeListener = changeListener;

    // Set layout
    setLayout(new BorderLayout());
    
    // North
    Container panel;
    // The sheet has three regions: policy checkboxes in the north, the two list editors in the
    // centre and the class checkboxes in the south.
    add("North",panel = new TransparentPanel());
    panel.setLayout(new BorderLayout(0,0));
    panel.add("North",new Spacer(5,5));
    Container policyPanel;
    panel.add("Center",policyPanel = new TransparentPanel());
    policyPanel.setLayout(new GridLayout(0,1,0,0));
    permissionGroup = new ACheckboxGroup();
    // First set of checkboxes
    policyPanel.add(permitAllCheck = new ACheckbox(
      "Allow all members to see or contact me.",
      permissionGroup,false,10));
    permitAllCheck.addItemListener(this);
    policyPanel.add(denyAllCheck = new ACheckbox(
      "Block all members.",
      permissionGroup,false,10));
    denyAllCheck.addItemListener(this);
    // Second set of checkboxes
    policyPanel.add(permitCheck = new ACheckbox(
      "Allow only the members listed below.",
      permissionGroup,false,10));
    permitCheck.addItemListener(this);
    policyPanel.add(denyCheck = new ACheckbox(
      "Block only the members listed below.",
      permissionGroup,false,10));
    denyCheck.addItemListener(this);
    // Both list editors are given this buddy list tool, cast to BuddyCore, and this sheet as their
    // listener.
    BuddyCore core = (BuddyCore)tools.get("tool.buddylist");
    add("Center",panel = new TransparentPanel());
    panel.add(allowListEditor = new ListEditor(
      "Allow List:","Add","Remove",this,core));
    panel.add(blockListEditor = new ListEditor(
      "Block List:","Add","Remove",this,core));
    
    Container classPanel;
    add("South",panel = new TransparentPanel());
    panel.setLayout(new BorderLayout());
    panel.add("North",classPanel = new TransparentPanel());
    classPanel.setLayout(new GridLayout(0,1,0,0));
    classPanel.add(new Label(" Allow By Class:"));
    // The new panel is added to the grid, then classPanel refers to it
    classPanel.add(classPanel = new TransparentPanel());
    classPanel.setLayout(new FlowLayout(FlowLayout.LEFT,15,0));
    // The order of these names fixes the image indexes used below: 0 for the AOL box, 1 for Pay, 2
    // for Free and 3 for Trial.
    String names[] = {"AOL16","NBPay","NBFree","DT"};
    Tool buddyList = tools.get("tool.buddylist");
    Image images[] = Oscar.images.getImages(
      buddyList,names,classPanel,true);
    // Each loaded image is also wrapped in a 16 by 16 Icon held in icons, which removeNotify
    // clears.
    icons = new Icon[images.length];
    for (int i = 0;i < images.length;i++) {
      icons[i] = new Icon(16,16);
      icons[i].setImage(images[i]);
    }
    classPanel.add(aolCheck = new ACheckbox(images[0],"AOL"));
    aolCheck.addItemListener(this);
    classPanel.add(oscarPayCheck = new ACheckbox(images[1],"Pay"));
    oscarPayCheck.addItemListener(this);
    classPanel.add(oscarFreeCheck = new ACheckbox(images[2],"Free"));
    oscarFreeCheck.addItemListener(this);
    classPanel.add(dtCheck = new ACheckbox(images[3],"Trial"));
    dtCheck.addItemListener(this);
    
    // Runs only after every checkbox and editor exists, since setValues touches all of them and
    // ends by clearing the changed flag.
    setValues();
    
    // Paired with RefRegistry.remove in removeNotify.
    RefRegistry.register(this);
  }
  
  public void itemStateChanged(ItemEvent ie) {
    // Every item event marks the sheet changed before its source is examined, class checkboxes
    // included.
    setChanged(true);
    if (ie.getSource() instanceof ACheckbox) {
      // warn starts true, so selecting block-all, allow-only or block-only shows the alert; only
      // allow-all and checking a class box turn it off.
      boolean warn = true;
      ACheckbox checkbox = (ACheckbox)ie.getSource();
      if (checkbox == permitAllCheck || checkbox == denyAllCheck) {
        // Both all-members policies ignore the lists, so neither editor stays enabled.
        allowListEditor.setEnabled(false);
        blockListEditor.setEnabled(false);
        warn = (checkbox == permitAllCheck ? false : true);
      }
      else if (checkbox == permitCheck) {
        allowListEditor.setEnabled(true);
        blockListEditor.setEnabled(false);
      }
      else if (checkbox == denyCheck) {
        allowListEditor.setEnabled(false);
        blockListEditor.setEnabled(true);
      }
      else if (
        checkbox == oscarFreeCheck
        || checkbox == oscarPayCheck
        || checkbox == aolCheck
        || checkbox == dtCheck) {
        // A class checkbox warns only when it is being unchecked.
        warn = (checkbox.getState() ? false : true);
      }
      // A missing value, or any value other than "true" in any case, leaves the alert enabled.
      String dontExplain = Oscar.config.getValue(DONT_EXPLAIN_KEY);
      if (warn
      && (dontExplain == null || !dontExplain.equalsIgnoreCase("true"))) {
        ChoiceUI.newChoiceUI(
          "Permit Alert",
          "Blocking members is symmetric. When you block a member"
          +", that member cannot see you online nor communicate"
          +" with you. Likewise, you will not be able to see the blocked"
          +" member online nor communicate with the member"
          +" you have blocked.",
          Oscar.WARNING_SOUND,
          "Don't show this message again.",DONT_EXPLAIN_KEY);
      }
    }    
  }
  
  public boolean changed() {return(changed);}
  
  /**
   * Displays a dialog describing the permit setup.
   *
   * @return true, since help is available
   */
  public boolean help() {
    ChoiceUI.newChoiceUI(
      "Permit Setup Help",
      "This is where you control who can communicate with you"
      +" and see you online. When you block a member, that"
      +" member cannot see you online nor can you see that member."
      +" When a blocked member attempts to communicate with you online,"
      +" the blocked member is told you are not logged on. Similarly,"
      +" you are told the blocked member is not online."
      +" To block a list of members, select"
      +" \"Block only the members listed below\" and add the members you wish"
      +" to block to the block list. Similarly, you may allow only a selected"
      +" group of members to interact with you by specifying an allow list."
      +" All members not on your allow list are blocked. You can block"
      +" entire classes of members by unchecking any of the checkboxes under"
      +" the heading \"Allow By Class\".");
    
    return(true);
  }
  
  /**
   * Unload all references to UI elements to assist the
   * garbage collector.
   */
  public void removeNotify() {
    // Unregisters first, then drops the children and every field reference before the superclass
    // runs. After this, save, setValues and itemStateChanged would dereference null fields, so the
    // sheet must not be used again.
    RefRegistry.remove(this);
    removeAll();
    
    tools = null;
    changeListener = null;
    permissionGroup = null;
    permitAllCheck = null;
    permitAllLabel = null;
    denyAllCheck = null;
    permitCheck = null;
    denyCheck = null;
    oscarPayCheck = null;
    oscarFreeCheck = null;
    aolCheck = null;
    dtCheck = null;
    allowListEditor = null;
    blockListEditor = null;
    publishIdleCheck = null;
    publishMemberCheck = null;
    if (icons != null) {
      for (int i = 0;i < icons.length;i++) icons[i] = null;
      icons = null;
    }
    
    super.removeNotify();
  }
  
  /**
   * Called when the container of the PropertySheet wants to
   * initiate a save. Stores the lists, policy and classes and
   * sends the resulting permissions to the server.
   *
   * @return false if a list contains an invalid item
   */
  public boolean save() {
    boolean valid = true;
    KeyBindings keys = Oscar.config.getKeyBindings("Privacy");
    // A first save may find no Privacy bindings, so they are created here.
    if (keys == null) {
      keys = Oscar.config.addKeyBindings("Privacy");
    }
    
    // allow list
    Vector vector;
    // A null vector from the editor skips that list entirely and leaves any stored allowList as it
    // was.
    if ((vector = allowListEditor.getListVector()) != null) {
      int max = Oscar.permit.getMaxPermits();
      int size = vector.size();
      // Validation stops at the first bad name and returns false before anything for this list is
      // stored.
      for (int i = 0;i < size;i++) { 
        String name = (String)vector.elementAt(i);
        if (!allowListEditor.validItem(name)) {
          valid = false;
          break;
        }
      }
      if (!valid) return(false);
      keys.setValues("allowList",vector);
      // An oversize list is still stored whole, and the dialog only reports the surplus: 105 names
      // against a limit of 100 reports 5.
      if (size > max) {
        ChoiceUI.newChoiceUI(
          "Save Permit",
          "Your allow list exceeds the limit of "+max
          +" names by "+ (size - max)+
          ". The extra names will be ignored.");
      }
    }
    
    // block list
    if ((vector = blockListEditor.getListVector()) != null) {
      // Same checks as the allow list, against the deny limit. A bad name here returns false after
      // allowList has already been written.
      int max = Oscar.permit.getMaxDenies();
      int size = vector.size();
      for (int i = 0;i < size;i++) {
        String name = (String)vector.elementAt(i);
        if (!blockListEditor.validItem(name)) {
          valid = false;
          break;
        }
      }
      if (!valid) return(false);
      keys.setValues("blockList",vector);
      if (size > max) {
        ChoiceUI.newChoiceUI(
          "Save Permit",
          "Your block list exceeds the limit of "+max
          +" names by "+ (size - max)+
          ". The extra names will be ignored.");
      }
    }
    
    // policies
    if (permitAllCheck.getState()) {
      // The first selected policy checkbox decides pref. When none of the first three is selected,
      // including when none is selected at all, pref becomes blockSome.
      keys.setValue("pref","allowAll");
    }
    else if (denyAllCheck.getState()) {
      keys.setValue("pref","blockAll");
    }
    else if (permitCheck.getState()) {
      keys.setValue("pref","allowSome");
    }
    else keys.setValue("pref","blockSome");
    
    
    // The class list is deleted and reset to empty before the checked classes are appended, so
    // classes unchecked since an earlier save do not remain.
    keys.deleteKey("allowClassList");
    keys.setValues("allowClassList",null);
    
    // classes
    if (oscarPayCheck.getState()) {
      keys.appendValue("allowClassList","oscarPay");
    }
    if (oscarFreeCheck.getState()) {
      keys.appendValue("allowClassList","oscarFree");
    }
    if (aolCheck.getState()) {
      keys.appendValue("allowClassList","aol");
    }
    if (dtCheck.getState()) {
      keys.appendValue("allowClassList","trial");
    }
    
    // Send the permissions to the server
    Permissions permissions = Oscar.permit.getPermissions();
    
    // The Permissions are fetched from Oscar.permit only after the bindings are written, then sent
    // and passed to the buddy list tool.
    Oscar.permit.sendPermissions(permissions);
    
    BuddyCore buddyCore = (BuddyCore)tools.get("tool.buddylist");
    buddyCore.updateBuddyLists(permissions);
    
    // Reached only on success; the early false returns leave the sheet marked changed.
    setChanged(false);
    
    return(true);
  }
    
  public void setChanged(boolean changed) {
    this.changed = changed;
    // Only true is passed on to the outer listener; clearing the flag stays local to this sheet.
    if (changed) changeListener.setChanged(true);
  }
  
  /**
   * Both editors start disabled, and at most one is re-enabled for the mode found.
   */
  public void setValues() {
    // Unlike save, this creates the Privacy bindings when they are absent, so loading works on a
    // first run.
    KeyBindings keys = Oscar.config.getKeyBindingsOrAdd("Privacy");
    allowListEditor.setValues(keys.getValues("allowList"));
    blockListEditor.setValues(keys.getValues("blockList"));
    allowListEditor.setEnabled(false);
    blockListEditor.setEnabled(false);
    Permissions permissions = Oscar.permit.getPermissions();
    // A null names vector counts as zero names.
    int numNames = 0;
    if (permissions.names != null) {
      numNames = permissions.names.size();
    }
    // policy
    if (permissions.isPermit) {
      // allow mode
      if (numNames > 0) {
        // Permit mode with names selects allow-only, and permit mode with no names shows as
        // block-all. Deny mode mirrors this: names select block-only, and no names shows as
        // allow-all.
        permitCheck.setState(true);
        allowListEditor.setEnabled(true);
      }
      else {
        denyAllCheck.setState(true);
      }
    }
    else {
      // deny mode
      if (numNames > 0) {
        denyCheck.setState(true);
        blockListEditor.setEnabled(true);
      }
      else {
        permitAllCheck.setState(true);
      }
    }
    // classes
    oscarPayCheck.setState(permissions.permitOscarPayUser);
    oscarFreeCheck.setState(permissions.permitOscarFreeUser);
    aolCheck.setState(permissions.permitAOLUser);
    dtCheck.setState(permissions.permitDT);
    
    // Clears the flag after loading so that freshly loaded values count as unchanged.
    setChanged(false);
  }
}
