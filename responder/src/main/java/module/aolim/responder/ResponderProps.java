package module.aolim.responder;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import main.Oscar;

import uiutil.ChangeListener;
import uiutil.ChoiceUI;
import uiutil.PropertySheet;
import uiutil.Spacer;
import uiutil.TransparentPanel;

import util.KeyBindings;

/** Property sheet for editing the saved away messages. */
class ResponderProps extends PropertySheet
    implements KeyListener, ActionListener, ItemListener {
  private ChangeListener changeListener;

  private List messagesList;
  private TextField messageField;
  private Button addMessage, removeMessage;

  private boolean changed;

  private KeyBindings config;

  private ResponderBean responder;
  private static String RESPONDER_KEY = "im.responder";

  /** Create a default properties panel. */
  public ResponderProps(ResponderBean responder, ChangeListener changeListener) {
    super();
    this.responder = responder;
    this.changeListener = changeListener;

    setLayout(new BorderLayout(5, 5));
    add("East", new Spacer());
    add("West", new Spacer());
    add("North", new Label("Away Messages:"));
    add("Center", messagesList = new List());
    messagesList.addActionListener(this);

    messagesList.addItemListener(this);

    Container bottomPanel;
    add("South", bottomPanel = new TransparentPanel(new BorderLayout()));
    bottomPanel.add("North", messageField = new TextField());
    bottomPanel.add("East", new Spacer());
    bottomPanel.add("West", new Spacer());
    messageField.addKeyListener(this);
    messageField.addActionListener(this);
    Container buttons;
    bottomPanel.add("South", buttons = new TransparentPanel(new FlowLayout()));
    buttons.add(addMessage = new Button("Add Message"));
    addMessage.addActionListener(this);
    addMessage.setEnabled(false);
    buttons.add(removeMessage = new Button("Remove Message"));
    removeMessage.addActionListener(this);
    removeMessage.setEnabled(false);

    config = Oscar.config.getKeyBindingsOrAdd(RESPONDER_KEY);
    setValues();
  }

  // Implementation of KeyListener interface

  /** Invoked when a key has been pressed. */
  public void keyPressed(KeyEvent e) {}

  /** Invoked when a key has been released. */
  public void keyReleased(KeyEvent e) {}

  /** Invoked when a key has been typed. */
  public void keyTyped(KeyEvent e) {
    // Typing deselects any list item and disables Remove. Add is enabled only while the field
    // holds text.
    int index = messagesList.getSelectedIndex();
    if(index != -1) {
      messagesList.deselect(index);
    }
    addMessage.setEnabled(messageField.getText().length() > 0);
    removeMessage.setEnabled(false);
  }

  // Implementation of ActionListener interface

  /** Invoked when an action occurs. */
  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();

    // Pressing Enter in the field adds its text just as the Add button does, and, as Add is then
    // disabled, nothing while the field is empty.
    if(source == messageField && messageField.getText().length() == 0) {
      return;
    }
    if(source == addMessage || source == messageField) {
      messagesList.addItem(messageField.getText());
      setChanged(true);
      messageField.setText("");
      addMessage.setEnabled(false);
    }
    else if(source == removeMessage) {
      int index = messagesList.getSelectedIndex();
      if(index != -1) {
        // Removal only marks the sheet changed. Storage is rewritten in save.
        messagesList.remove(index);
        setChanged(true);
      }
    }
    else {  // must be a list
      // A double-click on a list item copies its text into the field.
      messageField.setText(e.getActionCommand());
    }
  }

  // Implementation of ItemListener interface

  /** Invoked when an item has been selected or deselected. */
  public void itemStateChanged(ItemEvent e) {
    // Remove is enabled only while an item is selected.
    removeMessage.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
  }

  // Public PropertySheet methods

  /** @return true if any of the data changed. */
  public boolean changed() {
    return changed;
  }

  /** Show the help window. */
  public boolean help() {
    ChoiceUI.newChoiceUI("Aol Biff Password Help", "This folder is where you save " +
        "your login and password for checking your mail on AOL.  " +
        "When changes are made the 'Check Now!' button is disabled " +
        "until you save the changes.");
    return true;
  }

  /** Save the messages and rebuild the away menu.
    @return true. */
  public boolean save() {
    // All stored keys are deleted, then the list is written back as keys with empty values, so
    // order and removals carry over. The '\1' separator matches ResponderBean.createMenu.
    KeyBindings subConfig = config.getKeyBindingsOrAdd("messages");
    subConfig.setKeySeparator('\1');
    while(subConfig.size() > 0) { subConfig.deleteKey(subConfig.getKeyAt(0)); }
    for(int i = 0; i < messagesList.getItemCount(); i++) {
      subConfig.setValue(messagesList.getItem(i), "");
    }
    subConfig.setKeySeparator('.');

    // Rebuilt after writing so the Away menu shows the saved list.
    responder.createMenu();

    setChanged(false);
    return true;
  }

  // Private Methods

  /** Sets the value of the changed variable and triggers the change listener,
    if this is a new change. */
  private void setChanged(boolean isChanged) {
    // Only true notifies the listener. false just resets the local flag after loading or saving.
    changed = isChanged;
    if(isChanged) {
      changeListener.setChanged(true);
    }
  }

  /** Loads the saved away messages into the list. */
  public void setValues() {
    KeyBindings subConfig = config.getKeyBindingsOrAdd("messages");
    // The count is taken before the separator changes, as in createMenu.
    int count = subConfig.size();
    subConfig.setKeySeparator('\1');
    for(int i = 0; i < count; i++) {
      messagesList.addItem(subConfig.getKeyAt(i));
    }
    subConfig.setKeySeparator('.');
    // Loading does not mark the sheet changed.
    setChanged(false);
  }
}
