/*
 * Builds and runs a window for creating a custom chat. It lists the exchanges it is given after a
 * fixed "Private Chats" entry and labels whichever exchange is chosen. Pressing Create opens a
 * ChatProtoGoUI that reuses the same navigation tool and tool set, and closing the window hides
 * and disposes of it.
 */
package component;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Container;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import main.ChatExchange;
import main.Oscar;

import uiutil.OFrame;
import uiutil.Spacer;

/**
 * UI for creating custom chats.  A message in the middle of
 * this window describes the chosen exchange.
 */
class ChatProtoCreateUI extends OFrame implements ActionListener,
                                                  ItemListener,
                                                  WindowListener {

    private final static String MODULE = "ChatProtoCreateUI";
    
    /**
     * The label starts with this text, which matches the fixed first entry of the choice.
     */
    private final static String PRIVATE_EXCHANGE_TEXT = "This is the Private Chats exchange.";

    private ChatProtoNavTool chatNavTool;
    private Tools tools;

    private Choice exchangeChoice;

    private Label exchangeText;

    /**
     * May be null; both loops that read it check for null before indexing.
     */
    private ChatExchange[] exchanges;

    private Button createButton;

    public ChatProtoCreateUI(ChatProtoNavTool chatNavTool, Tools tools,
                             ChatExchange[] exchanges) {

	this.chatNavTool = chatNavTool;
	this.tools = tools;
	this.exchanges = exchanges;

	setTitle("Chat Proto Create Your Own Chat");
	setBackground(Oscar.backgroundColor);
	setLayout(new BorderLayout());

	
	Container panel1;
	add("North", panel1 = new Panel());
	panel1.setLayout(new BorderLayout());
	panel1.add("North", new Label("Chat Exchanges"));
	panel1.add("West", new Spacer());
	panel1.add("Center", exchangeChoice = new Choice());
	panel1.add("East", new Spacer());
	// The fixed entry always stays at index 0, and initialize appends the exchange names after it.
	exchangeChoice.add("Private Chats");
	exchangeChoice.addItemListener(this);

	
	Container panel2;
	add("Center", panel2 = new Panel());
	panel2.add(exchangeText = new Label(PRIVATE_EXCHANGE_TEXT));


	Container panel3;
	add("South", panel3 = new Panel());
	panel3.add(createButton = new Button("Create Chat"));
	createButton.addActionListener(this);


	pack();

	// The exchange names are added only after pack has sized the window.
	initialize();	
    }

    private void initialize() {
        
	for (int i = 0; exchanges != null && i < exchanges.length; i++) {
	    exchangeChoice.add(exchanges[i].getName());
	}
    }
    
    private void shutdown() {
	setVisible(false);
	dispose();
    }

    public void actionPerformed(ActionEvent event) {
	if (event.getSource().equals(createButton)) {
	    createAction();
	}
    }

    /**
     * The go window always gets the same title, the value 1 and null. The exchange chosen in
     * exchangeChoice is not passed on.
     */
    public void createAction() {
        
	ChatProtoGoUI goUI = new ChatProtoGoUI(chatNavTool, tools,
	    "Create A Chat", 1, null);

	goUI.setEnabled(true);
	goUI.show();
    }

    public void itemStateChanged(ItemEvent event) {
        
	// The label changes only when the selected name equals some exchange's name. Picking "Private
	// Chats" again leaves the previous text unless an exchange carries that name.
	if (event.getSource().equals(exchangeChoice)) {
	    String selectedChoice = exchangeChoice.getSelectedItem();
	    for (int i = 0; exchanges != null && i < exchanges.length; i++) {
		if (selectedChoice.equals(exchanges[i].getName())) {
		    exchangeText.setText("This is the " + selectedChoice +
			                 " exchange.");
		    return;
		}
	    }
        }
    }

    public void windowActivated(WindowEvent event) { }
    public void windowClosed(WindowEvent event) { }
    public void windowDeactivated(WindowEvent event) { }
    public void windowDeiconified(WindowEvent event) { }
    public void windowIconified(WindowEvent event) { }
    public void windowOpened(WindowEvent event) { }
    public void windowClosing(WindowEvent event) {
	// Closing the window hides and disposes of it through shutdown.
	shutdown();
    }


}
