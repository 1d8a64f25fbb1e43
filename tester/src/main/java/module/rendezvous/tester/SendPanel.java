/*
 * Form for composing outgoing rendezvous requests and cancels, with fields for nickname, service
 * UUID, address, port and invitation, and two buttons whose handler reads those fields and calls
 * the Tester. The cookie sent with either action comes from the owning TestUI, so every message
 * from one panel carries that window's rendezvous cookie.
 */
package module.rendezvous.tester;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import tool.icbm.RendezvousConstants;
import tool.icbm.RendezvousEvent;

import uiutil.ErrorMgr;
import uiutil.Spacer;

class SendPanel extends Panel implements ActionListener {

    private Tester tester;
    private TestUI testUI;

    private TextField nicknameField;
    private TextField serviceField;
    private TextField ipField;
    private TextField portField;

    private TextArea invitationArea;

    private Button sendButton;
    private Button cancelButton;

    public SendPanel(Tester tester, TestUI testUI, RendezvousEvent e) {
	this.tester = tester;
	this.testUI = testUI;

	BorderLayout mainLayout = new BorderLayout();
	setLayout(mainLayout);

	Container infoPanel = null;
	add(BorderLayout.NORTH, infoPanel = new Panel());
	infoPanel.setLayout(new BorderLayout());

	Container labelPanel = null;
	infoPanel.add(BorderLayout.WEST, labelPanel = new Panel());
	labelPanel.setLayout(new GridLayout(0,1));
	labelPanel.add(new Label("Nickname:"));
	labelPanel.add(new Label("Service:"));
	labelPanel.add(new Label("Rendezvous IP:"));
	labelPanel.add(new Label("Rendezvous Port:"));
	labelPanel.add(new Label("Invitation:"));

	Container fieldPanel = null;
	// Labels and fields sit in two single-column grids side by side, so each label lines up with
	// the field in the same row; the Spacer takes the row beside "Invitation:" because that input
	// is the text area below.
	infoPanel.add(BorderLayout.CENTER, fieldPanel = new Panel( new GridLayout(0,1)) );
	fieldPanel.add(nicknameField = new TextField(16));
	// Starts with the direct play service constant; Tester.sendRequest turns this text into bytes
	// by dropping dashes and parsing hex.
	fieldPanel.add(serviceField = new TextField(RendezvousConstants.RENDEZVOUS_SERVICE_DIRECT_PLAY));
	fieldPanel.add(ipField = new TextField(16));
	fieldPanel.add(portField = new TextField(16));
	fieldPanel.add(new Spacer());

	add(BorderLayout.CENTER, invitationArea = new TextArea(2,40));

	Container buttonPanel = null;
	add(BorderLayout.SOUTH, buttonPanel = new Panel());
	buttonPanel.setLayout(new BorderLayout());
	// buttonPanel is reassigned to an inner panel placed north in the outer one, so both buttons
	// go into the inner panel with its default flow layout.
	buttonPanel.add(BorderLayout.NORTH, buttonPanel = new Panel());
	buttonPanel.add(sendButton = new Button("Send Request"));
	sendButton.addActionListener(this);
	buttonPanel.add(cancelButton = new Button("Cancel Request"));
	cancelButton.addActionListener(this);
    }

    /**
     * Greys out the inputs and buttons and shows a wait cursor while disabled; the address and
     * port fields keep their state.
     */
    public void setEnabled(boolean enabled) {
	nicknameField.setEnabled(enabled);
	serviceField.setEnabled(enabled);
	invitationArea.setEnabled(enabled);
	sendButton.setEnabled(enabled);
	cancelButton.setEnabled(enabled);
	if (enabled)
	    setCursor(Cursor.getDefaultCursor());
	else
	    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    public void actionPerformed(ActionEvent e) {
	Object source = e.getSource();
	if (source==sendButton) {
	    int port;
	    try {
		// A port that is not a whole number warns and sends nothing; its range is not checked
		// here.
		port = new Integer(portField.getText()).intValue();
	    } catch (NumberFormatException ex) {
		ErrorMgr.warn(TestUI.MODULE, "Invalid port specification");
		return;
	    }
	    tester.sendRequest(
		testUI.getCookie(),
		nicknameField.getText(), serviceField.getText(),
		invitationArea.getText(),
		ipField.getText(), port);
	}
	else if (source==cancelButton) {
	    // A cancel carries only the cookie, nickname and service, with no address, port or
	    // invitation.
	    tester.sendCancel(
		testUI.getCookie(),
		nicknameField.getText(), serviceField.getText());
	}
    }
}
