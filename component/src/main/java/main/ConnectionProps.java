/*
 * Provides a property-sheet panel for editing login connection settings: the Auto-Login and
 * Auto-Connect checkboxes and the authorizer host and port. The constructor builds the layout and
 * then calls setValues to load the login key bindings from Oscar.config. Key, item and button
 * listeners mark the sheet changed and notify the ChangeListener. save writes the values back,
 * substituting defaults for an empty host or a non-integer port. removeNotify drops every child
 * and reference, so the sheet must not be reused after it is removed.
 */
package main;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import uiutil.ACheckbox;
import uiutil.ChangeListener;
import uiutil.ChoiceUI;
import uiutil.PropertySheet;
import uiutil.Spacer;
import uiutil.TransparentPanel;

import util.JUtil;
import util.KeyBindings;

/**
 * Represents a graphical UI that allows the user to change connection configuration (such as host, port, etc.).
 */
public class ConnectionProps extends PropertySheet implements ItemListener,
   KeyListener, ActionListener
{
   private LoginCore login;
   private ChangeListener changeListener;
   private ACheckbox autoLoginCheck;
   private ACheckbox autoConnectCheck;
   private TextField hostField, portField;
   private Button autoConfButton;
   private String AutoConfLabel = "Auto-Configure";
   private Button defaultsButton;
   private String DefaultsLabel = "Use Defaults";
   private KeyBindings config;
   /**
    * Tracks unsaved edits for changed(). It is set by listener callbacks and cleared by save and
    * setValues.
    */
   private boolean changed = false;

   /**
    * Constructs a new ConnectionProps UI for the specified LoginCore and with the ChangeListener listener.
    */
   public ConnectionProps(LoginCore login, ChangeListener listener)
   {
      this.login = login;
      changeListener = listener;
      config = Oscar.config.getKeyBindings(LoginCore.LOGIN_KEY);
      if (config == null)
      {
         //create the login config if none exists
         config = Oscar.config.addKeyBindings(LoginCore.LOGIN_KEY);
      }

      //panel formatting
      setLayout(new BorderLayout());
      add("North", new Spacer());
      add("West", new Spacer());
      Container main;
      add("Center", main = new TransparentPanel(new GridLayout(0, 1, 0, 0)));

      //Connection
      Container connection;
      main.add(connection = new TransparentPanel(new BorderLayout()));
      connection.add("North", new Label("Connection", Label.LEFT));
      connection.add("West", new Spacer());
      Container checks;
      connection.add("Center", checks = new TransparentPanel(new GridLayout(3, 1, 0, 0)));
      checks.add(autoLoginCheck = new ACheckbox("Auto-Login"));
      autoLoginCheck.addItemListener(this);
      checks.add(autoConnectCheck = new ACheckbox("Auto-Connect"));
      autoConnectCheck.addItemListener(this);

      //Server
      Container server;
      main.add(server = new TransparentPanel(new FlowLayout(FlowLayout.LEFT, 0, 0)));
      Container abstracts;
      server.add(abstracts = new TransparentPanel(new BorderLayout()));
      abstracts.add("North", new Label("Server", Label.LEFT));
      abstracts.add("West", new Spacer());
      Container cent;
      abstracts.add("Center", cent = new TransparentPanel());
      Container left;
      cent.add(left = new TransparentPanel(new GridLayout(0, 1, 0, 0)));
      left.add(new Label("Host:", Label.LEFT));
      left.add(new Label("Port:", Label.LEFT));
      Container right;
      cent.add(right = new TransparentPanel(new GridLayout(0, 1, 0, 0)));
      right.add(hostField = new TextField("", 14));
      hostField.addKeyListener(this);
      right.add(portField = new TextField("", 14));
      portField.addKeyListener(this);
      Container last;
      server.add(last = new TransparentPanel(new GridLayout(0, 1, 0, 0)));
      last.add(new Spacer());
      last.add(defaultsButton = new Button(DefaultsLabel));
      defaultsButton.addActionListener(this);
      last.add(autoConfButton = new Button(AutoConfLabel));
      autoConfButton.addActionListener(this);

      main.add(new Spacer());

      //disabled unless connection debugging is configured
      if (Oscar.config.getValue("Debug.connection") == null)
      {
         autoConnectCheck.setEnabled(false);
         autoConfButton.setEnabled(false);
      }
      // setValues runs last because it writes into the fields created above. It also ends by
      // clearing the changed flag, so building the panel does not count as an edit.
      setValues();
   }

   public void actionPerformed(ActionEvent evt)
   {
      // The Buttons have no explicit action command, so AWT reports their labels. The labels
      // therefore double as the tags compared below.
      String tag = evt.getActionCommand();

      if (tag.equals(DefaultsLabel))
      {
         hostField.setText(getDefaultAuthorizer());
         portField.setText(getDefaultPort());
         setChanged(true);
      }
      else if (tag.equals(AutoConfLabel))
      {
      }
   }

   public boolean changed()
   {
      return changed;
   }

   public void itemStateChanged(ItemEvent evt)
   {
      //we don't know what changed; be optimistic
      setChanged(true);
   }

   public boolean help()
   {
      String help = "This is where you control how to connect to the service. When Auto-Login is enabled, the client "
         + "will automatically connect to the service when started assuming there is a network connection available. "
         + "When Auto-Connect is enabled, the client will automatically connect to the service when a network "
         + "connection becomes available. You must save you name and password for either Auto-Login or Auto-Connect to "
         + "work. You should not need to set the host and port fields unless you have trouble connecting due to a "
         + "firewall or other network security. The \"Auto-Configure\" button will automatically determine how to "
         + "communicate with the service from your network. If \"Auto-Configure\" fails, your network may be using a "
         + "proxy. In this case, use the \"Proxy\" folder to specify how to connect using your network's proxy server.";

      ChoiceUI.newChoiceUI("Connection Setup Help", help);
      return true;
   }

   public void keyPressed(KeyEvent evt)
   {
      // Enter moves focus between host and port, toggling back and forth instead of submitting the
      // form.
      if (evt.getKeyChar() == '\n')
      {
         Component source = evt.getComponent();

         if (source == hostField)
            portField.requestFocus();
         else if (source == portField)
            hostField.requestFocus();
      }
      // Every key press marks the sheet changed, including Enter and keys that do not alter the
      // text.
      setChanged(true);
   }

   public void keyReleased(KeyEvent evt)
   {
   }

   public void keyTyped(KeyEvent evt)
   {
   }

   /**
    * Clears the children and nulls the component references, including the label strings that
    * actionPerformed compares against.
    */
   public void removeNotify()
   {
      removeAll();

      login = null;
      changeListener = null;
      autoLoginCheck = null;
      autoConnectCheck = null;
      hostField = null;
      portField = null;
      autoConfButton = null;
      AutoConfLabel = null;
      defaultsButton = null;
      DefaultsLabel = null;

      setLayout(null);
      super.removeNotify();
   }

   public boolean save()
   {
      // Booleans are stored as the strings "true" and "false". setValues reads them back
      // case-insensitively.
      if (autoLoginCheck.getState())
         config.setValue(LoginCore.AUTO_LOGIN_KEY, "true");
      else
         config.setValue(LoginCore.AUTO_LOGIN_KEY, "false");

      if (autoConnectCheck.getState())
         config.setValue(LoginCore.AUTO_CONNECT_KEY, "true");
      else
         config.setValue(LoginCore.AUTO_CONNECT_KEY, "false");

      String temp = hostField.getText();
      // An empty host is saved as the default authorizer, but the field itself is left blank on
      // screen.
      if (temp == null || temp.length() == 0)
         temp = getDefaultAuthorizer();
      config.setValue(LoginCore.AUTH_HOST_KEY, temp);

      temp = portField.getText();
      // A non-integer port, such as "80a" or an empty field, is replaced by the default. The field
      // is updated too, so the screen matches what is stored.
      if (!JUtil.isInteger(temp))
      {
         temp = getDefaultPort();
         portField.setText(temp);
      }
      config.setValue(LoginCore.AUTH_PORT_KEY, temp);

      setChanged(false);
      return true;
   }

   //*** Private Methods ***
   private void setChanged(boolean b)
   {
      // Only a change to true is forwarded to the listener. Clearing the flag after a save or
      // reload is never reported to it.
      changed = b;
      if (b)
         changeListener.setChanged(true);
   }

   private String getDefaultAuthorizer()
   {
      // A non-empty value under DEFAULT_AUTH_HOST_KEY in the config overrides
      // LoginCore.DEFAULT_AUTHORIZER.
      String temp = config.getValue(LoginCore.DEFAULT_AUTH_HOST_KEY);
      if (temp == null || temp.length() == 0)
         temp = LoginCore.DEFAULT_AUTHORIZER;
      return temp;
   }

   private String getDefaultPort()
   {
      String temp = config.getValue(LoginCore.DEFAULT_AUTH_PORT_KEY);
      // The configured default port is used only if it parses as an integer. Otherwise
      // LoginCore.DEFAULT_PORT is used.
      if (!JUtil.isInteger(temp))
         temp = LoginCore.DEFAULT_PORT;
      return temp;
   }

   /**
    * Updates the content on this UI according to the corresponding config settings.
    */
   public void setValues()
   {
      // auto-login
      String temp = config.getValueDefault(LoginCore.AUTO_LOGIN_KEY, "false");
      // A missing key yields "false". Any stored value other than "true" (in any case), such as
      // "yes", leaves the box unchecked.
      autoLoginCheck.setState(temp.equalsIgnoreCase("true"));

      // auto-connect
      temp = config.getValueDefault(LoginCore.AUTO_CONNECT_KEY, "false");
      autoConnectCheck.setState(temp.equalsIgnoreCase("true"));

      //host
      temp = config.getValue(LoginCore.AUTH_HOST_KEY);
      // A stored host is shown only if it is non-empty, and a stored port only if it is an
      // integer. Otherwise the same defaults that save would apply are shown.
      if (temp != null && temp.length() > 0)
         hostField.setText(temp);
      else
         hostField.setText(getDefaultAuthorizer());

      //port
      temp = config.getValue(LoginCore.AUTH_PORT_KEY);
      if (JUtil.isInteger(temp))
         portField.setText(temp);
      else
         portField.setText(getDefaultPort());

      // A freshly loaded sheet counts as unchanged, so reverting to the stored settings clears any
      // pending edit flag.
      setChanged(false);
   }
}
