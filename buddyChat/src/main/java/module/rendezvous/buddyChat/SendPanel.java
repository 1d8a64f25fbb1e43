/*
 * A Swing-free AWT panel that collects screen names, an invitation message and a room name, then
 * drives a two-step invitation. Pressing Send parses the names into the shared buddyNames field
 * and asks the chat navigation tool to create the room, passing this panel as listener. When the
 * tool reports back through roomCreated, the panel hides the chat window, sends the invitation
 * with the stored names and message, and disposes the window. So Send must run before roomCreated,
 * and the other listener callbacks do nothing.
 */
package module.rendezvous.buddyChat;

import component.ChatProtoNavTool;
import component.ChatProtoNavUIListener;

import java.awt.Button;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.StringReader;
import java.util.StringTokenizer;
import java.util.Vector;

import main.ChatExchange;
import main.ChatRoom;
import main.ChatRoomDesc;
import main.ChatRoomID;
import main.Nickname;
import main.Oscar;

import tool.icbm.RendezvousEvent;

import uiutil.ChoiceUI;
import uiutil.SuperLayout;

class SendPanel extends Panel implements ActionListener, ChatProtoNavUIListener {
    
    private BuddyChat buddyChat;
    private ChatUI chatUI;
    
    private TextArea namesArea;
    private TextField invitationField;
    private TextField roomNameField;
    private Button sendButton;
    private Button cancelButton;
    private Button helpButton;
    
    /**
     * Every creation request reuses this same fixed cookie inside the room ID.
     */
    private byte[] roomIDCookie = new byte[]{'r', 'o', 'o', 'm'};
    /**
     * Set on each Send press and read later by roomCreated, so it holds the names from the most
     * recent Send.
     */
    private Vector buddyNames;
    
    public SendPanel(BuddyChat buddyChat, ChatUI chatUI, RendezvousEvent aim) {
        this.buddyChat = buddyChat;
        this.chatUI = chatUI;
        
        // Each line names a component key and attaches its edges to the panel SIDE or to another
        // key; the keys must match the names passed to add() below.
        String input =
            "namesL north=SIDE west=SIDE east=SIDE\n" +
            "namesTA north=namesL west=SIDE east=SIDE\n" +
            "messageL north=namesTA west=SIDE east=SIDE\n" +
            "messageTF north=messageL west=SIDE east=SIDE\n" +
            "locationL north=messageTF west=SIDE east=SIDE\n" +
            "locationTF north=locationL west=SIDE east=SIDE\n" +
            
            "sendB north=locationTF west=SIDE\n" +
            "cancelB north=locationTF west=sendB\n" +
            "helpB north=locationTF east=SIDE\n" ;
        
        
        SuperLayout layout = new SuperLayout();
        setLayout(layout);
        add("namesL", new Label("Screen Names to Invite"));
        add("namesTA", namesArea = new TextArea(4,40));
        // Pre-fills the names box with the currently selected nickname, if there is one.
        String name = Oscar.mainTool.getSelectedNickname();
        if (name != null) {
            namesArea.setText(name);
        }
        add("messageL", new Label("Message To Send"));
        add("messageTF", invitationField = new TextField(40));
        invitationField.setText("You are invited to: ");
        add("locationL", new Label("Location"));
        add("locationTF", roomNameField = new TextField(40));
        roomNameField.setText("chatroom");
        
        add("sendB", sendButton = new Button("Send"));
        add("cancelB", cancelButton = new Button("Cancel"));
        add("helpB", helpButton = new Button("Help"));
        
        
        // The constraint text is handed over only after every keyed component has been added.
        layout.setInput( new BufferedReader(new StringReader(input)) );
        
        // listen for our buttons...
        sendButton.addActionListener(this);
        helpButton.addActionListener(this);
        cancelButton.addActionListener(this);
    }
    
    
    /**
     * Called once the requested room has been created: hides and disposes
     * the chat UI and sends the invitation to the entered names.
     */
    public void roomCreated(Object source, ChatRoom room) {
        String name = room.getName();
        System.out.println("ChatUI:roomCreated ==> "+room);
        
        chatUI.setVisible(false);
        // Uses the names captured at the last Send, not whatever the text area holds now.
        buddyChat.sendInvitation(chatUI.getCookie(), buddyNames, invitationField.getText(), room);
        
        // remove our chatUI
        chatUI.dispose();
    }
    
    
    /**
     * These callbacks are required by the listener interface but are ignored; only room creation
     * matters here.
     */
    public void setExchangeInfo(Object source, ChatExchange exchange, ChatRoom roomInfo[]) {
    }
    public void setRoomInfo(){
    }
    public void setChatRights(Object source, int chatRights, ChatExchange exchanges[]) {
    }
    public void setMoreRoomInfo(){
    }
    public void setOccupantList(){
    }
    public void setRoomSearchResults() {
    }
    
    /**
     * Invoked when the user presses a Button 
     *
     * @param event The action event.
     */
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        
        if (source == sendButton) {
            // send an invitation to the list of names, with the message and
            // room location specified by the user.
            
            buddyNames = getNames();
            // getNames yields null for text under four characters and an empty vector when every
            // token is too short, so both cases land here.
            if ((buddyNames == null) || (buddyNames.size() < 1)) {
                ChoiceUI.newChoiceUI("Error", "You must enter at least one name.");
                return;
            }
            // The room ID is built from fixed values plus the shared cookie; only the
            // description's name varies between requests.
            ChatRoomID id = new ChatRoomID(1, roomIDCookie, 0);
            ChatRoomDesc desc = new ChatRoomDesc();
            desc.setName(roomNameField.getText());
            
            ChatRoom room = new ChatRoom(id, 1, desc, null);
            ChatProtoNavTool tool = (ChatProtoNavTool)Oscar.tools.get("tool.chatnav");
            // If no chat navigation tool is registered, the press does nothing and shows no
            // message.
            if (tool != null) {
                tool.requestRoomCreation(this, room);
            }
            // rest is handled in roomCreated(), above.
        } else if (source == cancelButton) {
            // Closes the window without requesting a room, so roomCreated never fires.
            chatUI.dispose();
        } else if (source == helpButton) {
            ChoiceUI.newChoiceUI("Help", "Enter a list of names to which " +
            "\nto send a chat invitation.\n" +
            "Separate each name with a comma.\n");
        }
        
    }  // actionPerformed
    
    
    /**
     * Splits only on commas and keeps tokens longer than three characters, normalized; for example
     * "bob,alice" keeps just alice, and newline-separated names stay together as one token.
     */
    private Vector getNames() {
        String s = namesArea.getText();
        if (s == null || s.equals("") || s.length()<4)
            return null;
        StringTokenizer st = new StringTokenizer(s, ",");
        // Capacity comes from the token count, though short tokens may leave it partly unused.
        Vector temp = new Vector(st.countTokens());
        
        while (st.hasMoreElements()) {
            String name = st.nextToken();
            if (name.length()>3) {
                temp.addElement(Nickname.normalize(name));
            }
        }
        return temp;
    }
    
}
