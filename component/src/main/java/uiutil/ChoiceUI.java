/*
 * Shows a dialog with a message and up to four buttons, and reports which one was chosen. The
 * static newChoiceUI overloads fill in defaults and pack every argument into a 16-element Vector.
 * That Vector is handed to Timer.createEvent with a shared ChoiceUIHelper, which unpacks it and
 * calls the constructor, so the dialog is built from the timer event rather than directly by the
 * caller. The constructor lays out the panels and buttons, and addNotify wires the button
 * listeners and centres the window. A button click, Enter, a digit key or closing the window
 * reports the choice to the ChoiceListener with choiceID and callback, then disposes the dialog.
 */
package uiutil;

import component.OscarLabelButton;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import main.Oscar;

import util.Log;
import util.Timer;

public class ChoiceUI extends Dialog implements UIPack, ChoiceConstants,
        ActionListener, KeyListener, WindowListener {
  static private String CHOICE_NAME = "Choice Dialog";
  /**
   * Created by the first newChoiceUI call and shared by every later one as the timer listener.
   */
  static private ChoiceUIHelper helper = null;

  static private String[] UIPACK_NAMES = {"tool.choiceui"};

  // static methods for creating a new ChoiceUI;
  static public void newChoiceUI(String title, String message, int muiFrame) {
    // Simple overloads give one OK button, the top frame as parent, visible and modal, and no
    // listener, so the choice is not reported to anyone.
    newChoiceUI(OFrame.getTopOFrame(), null, 0, null, title, message, "OK",
            null, null, null, null, true, true, null, null, muiFrame);
  }

  static public void newChoiceUI(String title, String message) {
    newChoiceUI(OFrame.getTopOFrame(), null, 0, null, title, message, "OK",
            null, null, null, null, true, true, null, null);
  }

  static public void newChoiceUI(String title, String message, String sound) {
    newChoiceUI(OFrame.getTopOFrame(), null, 0, null, title, message, "OK",
            null, null, null, sound, true, true, null, null);
  }

  static public void newChoiceUI(String title, String message, String sound,
      String checkLabel, String checkResource) {
    newChoiceUI(OFrame.getTopOFrame(), null, 0, null, title, message, "OK",
            null, null, null, sound, true, true, checkLabel, checkResource);
  }

  /**
   * Listener overloads leave out button4, the checkbox and the border, and default visible and
   * modal to true where they are not given.
   */
  static public void newChoiceUI(ChoiceListener listener, int choiceID,
          Object callback, String title, String message, String button1,
          String button2, String button3, String sound) {
    newChoiceUI(OFrame.getTopOFrame(), listener, choiceID, callback, title,
            message, button1, button2, button3, null, sound, true, true, null,
            null);
  }

  static public void newChoiceUI(ChoiceListener listener, int choiceID,
          Object callback, String title, String message, String button1,
          String button2, String button3, String sound, boolean visible) {
    newChoiceUI(OFrame.getTopOFrame(), listener, choiceID, callback, title,
            message, button1, button2, button3, null, sound, visible, true,
            null, null);
  }

  static public void newChoiceUI(ChoiceListener listener, int choiceID,
          Object callback, String title, String message, String button1,
          String button2, String button3, String sound, boolean visible,
          boolean modal) {
    newChoiceUI(OFrame.getTopOFrame(), listener, choiceID, callback, title,
            message, button1, button2, button3, null, sound, visible, modal,
            null, null);
  }

  static public void newChoiceUI(OFrame parent, ChoiceListener listener,
          int choiceID, Object callback, String title, String message,
          String button1, String button2, String button3, String button4,
          String sound, boolean visible, boolean modal, String checkLabel,
          String checkResource) {
    newChoiceUI(parent, listener, choiceID, callback, title, message, button1,
            button2, button3, button4, sound, visible, modal, checkLabel,
            checkResource, -1);
  }

  static public void newChoiceUI(OFrame parent, ChoiceListener listener,
          int choiceID, Object callback, String title, String message,
          String button1, String button2, String button3, String button4,
          String sound, boolean visible, boolean modal, String checkLabel,
          String checkResource, int muiFrame) {
    // The element order here must match the indexes ChoiceUIHelper reads, and the count must stay
    // 16, or the helper ignores the request.
    Vector<Object> vec = new Vector<Object>(16);
    vec.addElement(parent);
    vec.addElement(listener);
    vec.addElement(new Integer(choiceID));
    vec.addElement(callback);
    vec.addElement(title);
    vec.addElement(message);
    vec.addElement(button1);
    vec.addElement(button2);
    vec.addElement(button3);
    vec.addElement(button4);
    vec.addElement(sound);
    vec.addElement(new Boolean(visible));
    vec.addElement(new Boolean(modal));
    vec.addElement(checkLabel);
    vec.addElement(checkResource);
    vec.addElement(new Integer(muiFrame));
    if (helper == null) {
      helper = new ChoiceUIHelper();
    }
    Timer.createEvent("Slow UI Actions", helper, 1, vec, 0);

  }

  // fixed buttons, and associated text
  protected OscarLabelButton[] buttons = new OscarLabelButton[4];

  /**
   * Button text per slot, kept even when the text is empty and so no button exists; keyPressed and
   * addNotify use it to tell which slots are live.
   */
  private String[] labels = new String[4];

  // main panel
  protected TransparentPanel mainPanel;

  // panel for buttons
  private TransparentPanel buttonPanel;

  // talkin' to
  protected ChoiceListener listener;

  protected int choiceID;

  protected Object callback;

  /**
   * Makes addNotify pack only the first time it runs.
   */
  private boolean laidout = false;

  private ACheckbox dontShowCheck;

  /**
   * Configuration key set to "true" when the checkbox is ticked at the moment a button is pressed.
   */
  private String checkResource;

  // constructor
  protected ChoiceUI(OFrame parent, ChoiceListener listener, int choiceID,
          Object callback, String title, String message, String button1,
          String button2, String button3, String button4, String sound,
          boolean visible, boolean modal, String checkLabel,
          String checkResource) {
    this(parent, listener, choiceID, callback, title, message, button1,
            button2, button3, button4, sound, visible, modal, checkLabel,
            checkResource, -1);
  }

  // constructor
  protected ChoiceUI(OFrame parent, ChoiceListener listener, int choiceID,
          Object callback, String title, String message, String button1,
          String button2, String button3, String button4, String sound,
          boolean visible, boolean modal, String checkLabel,
          String checkResource, int muiFrame) {
    super(parent, title, modal);
    // For a visible modal dialog, the parent's event discarding starts here and is stopped only
    // after setVisible(true) returns, which for a modal AWT dialog happens once the dialog is
    // hidden.
    if (visible && parent != null && modal) {
      parent.startEventDiscarding();
    }
    Log.log("UIUTIL", Log.DB2, "new ChoiceListener " + listener + " "
            + choiceID + " " + callback + " " + title + " " + message + " "
            + button1 + " " + button2 + " " + button3 + " " + button4 + " "
            + sound + " " + visible + " " + modal);
    this.listener = listener;
    this.choiceID = choiceID;
    this.callback = callback;
    this.checkResource = checkResource;

    // create the layout manager
    setLayout(new BorderLayout());
    ImagePanel ip;
    // create the container
    add("Center", ip = new ImagePanel());
    SuperLayout superLayout;
    ip.setLayout(superLayout = new SuperLayout(ip, this));
    // create the main panel
    ip.add("MainPanel", mainPanel = new TransparentPanel());
    superLayout.loadLayout("choicewindow.lay");
    mainPanel.setLayout(new BorderLayout());
    // add items to main panel
    if (message != null) {
      MultiLineLabel mll = new MultiLineLabel(IUtil.format(message, 60));
      // A negative muiFrame, the -1 the overloads pass by default, leaves the message label
      // without a border.
      if (muiFrame >= 0) {
        mll.setBorder(muiFrame);
      }
      mainPanel.add("North", mll);

    }
    // With a checkbox, the buttons go in the centre so the checkbox row can take the south edge;
    // otherwise the buttons sit at the bottom.
    if (checkLabel != null && checkResource != null) {
      mainPanel.add("Center", buttonPanel = new TransparentPanel());
    } else {
      mainPanel.add("South", buttonPanel = new TransparentPanel());
    }

    // A null label leaves its slot empty, while an empty string records the slot in labels but
    // creates no button.
    if (button1 != null) {
      labels[0] = button1;
      if (!button1.equals("")) {
        buttonPanel.add(buttons[0] = new OscarLabelButton(button1, this,
                buttonPanel));
      }
    }
    if (button2 != null) {
      labels[1] = button2;
      if (!button2.equals("")) {
        buttonPanel.add(buttons[1] = new OscarLabelButton(button2, this,
                buttonPanel));
      }
    }
    if (button3 != null) {
      labels[2] = button3;
      if (!button3.equals("")) {
        buttonPanel.add(buttons[2] = new OscarLabelButton(button3, this,
                buttonPanel));
      }
      // button4 is only read inside the button3 branch, so it is shown only when button3 is
      // non-null.
      if (button4 != null) {
        labels[3] = button4;
        if (!button4.equals("")) {
          buttonPanel.add(buttons[3] = new OscarLabelButton(button4, this,
                  buttonPanel));
        }
      }
    }
    if (checkLabel != null && checkResource != null) {
      TransparentPanel tp;
      mainPanel.add("South", tp = new TransparentPanel(new BorderLayout()));
      tp.add("West", new Spacer());
      tp.add("Center", dontShowCheck = new ACheckbox(checkLabel));
      tp.add("South", new Spacer());
    }

    if (sound != null) {
      IUtil.playSound(this, sound);
    }

    // pack the window
    pack();
    // don't allow resize
    setResizable(false);

    // Keys are read from the dialog itself, and the window close box is handled by windowClosing.
    addKeyListener(this);
    addWindowListener(this);
    // if we are visible, show the window
    if (visible) {
      setVisible(true);
      if (modal && parent != null) {
        parent.stopEventDiscarding();
      }
    }
  }

  // method for destroying this UI
  public void dispose() {
    // The buttons != null test lets dispose run more than once, because the array is nulled below.
    for (int i = 0; i < 4 && buttons != null; i++) {
      if (buttons[i] != null) {
        buttons[i].destroy();
        buttons[i] = null;
      }
    }
    buttons = null;
    labels = null;
    if (mainPanel != null) {
      mainPanel.destroy();
    }
    mainPanel = null;
    if (buttonPanel != null) {
      buttonPanel.destroy();
    }
    buttonPanel = null;
    listener = null;
    callback = null;
    dontShowCheck = null;
    checkResource = null;
    super.dispose();
  }

  // method called when a button is pressed
  public void actionPerformed(ActionEvent ae) {
    Object source = ae.getSource();
    // The index of the matching button is the choice reported, from 0 for button1 up to 3 for
    // button4.
    for (int i = 0; i < 4; i++) {
      if (source == buttons[i]) {
        // The dialog is hidden before the listener is told, and dispose comes last because it
        // nulls the listener, callback and checkbox used here.
        setVisible(false);
        if (listener != null) {
          listener.choiceMade(choiceID, i, callback);
        }
        if (dontShowCheck != null && dontShowCheck.getState()
                && checkResource != null) {
          // A ticked checkbox stores "true" under checkResource and saves the configuration,
          // whichever button was pressed.
          Oscar.config.setValue(checkResource, "true");
          Oscar.saveConfiguration();
        }
        dispose();
        return;
      }
    }
  }

  // Window events;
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

  /**
   * Closing the window reports choice -1, so listeners can tell a cancel apart from any button
   * index.
   */
  public void windowClosing(WindowEvent we) {
    setVisible(false);
    if (listener != null) {
      listener.choiceMade(choiceID, -1, callback);
    }

    dispose();
  }

  public void keyReleased(KeyEvent ke) {
  }

  public void keyTyped(KeyEvent ke) {
  }

  public void keyPressed(KeyEvent ke) {
    int keyCode = ke.getKeyCode();
    // Enter acts as a click on the first button when that button exists, and it needs no listener,
    // unlike the digit keys below.
    if (keyCode == KeyEvent.VK_ENTER && buttons[0] != null) {
      actionPerformed(new ActionEvent(buttons[0], ActionEvent.ACTION_PERFORMED,
              buttons[0].getLabel()));
    }
    // Digit keys map to slot indexes. For example, key '3' gives 51 - 49 = 2, the third slot. The
    // bounds check drops keys that fall outside 0 to 3; a slot with a button acts like its click.
    int b = keyCode - KeyEvent.VK_1;
    if (listener != null && b >= 0 && b < labels.length && labels[b] != null
            && !labels[b].equals("")) {
      actionPerformed(new ActionEvent(buttons[b], ActionEvent.ACTION_PERFORMED,
              buttons[b].getLabel()));
    }
  }

  // add the listeners
  public void addNotify() {
    // Runs when the native peer is created; the constructor's pack() triggers it, so listeners are
    // attached before the dialog is shown.
    super.addNotify();
    for (int i = 0; i < 4; i++) {
      // Every non-empty label got a button in the constructor, so buttons[i] is set here.
      if (labels[i] != null && !labels[i].equals("")) {
        buttons[i].addActionListener(this);
        buttons[i].setEnabled(true);
      }
    }
    // do the layout, but just once.
    if (!laidout) {
      // Set before pack() so that later addNotify calls skip the extra pack.
      laidout = true;
      pack();
    }
    Toolkit toolkit = getToolkit();
    Dimension d = toolkit.getScreenSize();
    // Centres the dialog on the screen: a 1024x768 screen and a 300x150 dialog give the location
    // (362, 309).
    setLocation((d.width - getSize().width) / 2,
            (d.height - getSize().height) / 2);
  }

  public String[] getUIPackNames() {
    // Returns the shared static array itself, not a copy.
    return UIPACK_NAMES;
  }
}
