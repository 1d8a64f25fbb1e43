/*
 * Builds the panel where the user picks a transfer option, a buddy and a path, and turns a Go
 * press into a request on the shared FileTransfer. The three checkboxes share one group, and
 * itemStateChanged enables or disables the path field, Browse and the message area to fit the
 * chosen option. On Go, actionPerformed checks the nickname and, for a send, checks the path and
 * measures it through TransferCore.files. It then issues a get, list or send request under the
 * cookie from FxferUI and disposes that window. Cancel sends a cancel under the same cookie, and
 * Browse only fills the path field.
 */
package module.rendezvous.fileTransfer;

import java.awt.Button;
import java.awt.FileDialog;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.util.Vector;

import main.Oscar;

import tool.icbm.RendezvousEvent;

import uiutil.ACheckbox;
import uiutil.ACheckboxGroup;
import uiutil.AolRtfArea;
import uiutil.ChoiceUI;
import uiutil.HorizontalRule;
import uiutil.SuperLayout;

class SendPanel extends Panel implements ActionListener, ItemListener {

	private FileTransfer fileTransfer;
	private FxferUI fxferUI;
	private TextField nameField, fileField;
    private AolRtfArea messageArea;
    /**
     * Set only by the Browse dialog; holds the bare file name it returned, or null when the dialog
     * was dismissed.
     */
    private String fileName;
    private Button goButton;
	private ACheckbox sendCheck, getCheck, listCheck;
	private Button browseButton, cancelButton, helpButton;
	private ACheckboxGroup choiceGroup;	

	public SendPanel(
		FileTransfer fileTransfer,
		FxferUI fxferUI,
		RendezvousEvent rzEvent) {

		this.fileTransfer = fileTransfer;
		this.fxferUI = fxferUI;

	    // Each line places the component added under that key, with its edges given relative to
	    // SIDE or to another key, so renaming a key means changing it both here and in its add
	    // call.
	    String inp =
			"choiceL north=SIDE west=SIDE\n" +
	        "sendC north=choiceL west=SIDE\n" +
	        "getC north=sendC west=SIDE\n" +
	        "listC north=getC west=SIDE\n" +
			
	        "hlineH north=listC west=SIDE east=SIDE\n" +

	        "nameL north=hlineH east=20% west=SIDE\n" +
	        "nameTF north=hlineH west=nameL\n" +
	        "fileL north=nameTF east=20% west=SIDE\n" +
	        "fileTF north=nameTF west=fileL\n" +
	        "browserB north=nameTF west=fileTF\n" +

	        "messageL north=fileTF west=SIDE\n" +
	        "messageTA north=messageL west=SIDE east=SIDE\n" +

	        "goB north=messageTA west=SIDE\n" +
	        "cancelB north=messageTA west=goB\n" +
	        "helpB north=messageTA east=SIDE\n" +

	        "";
	    SuperLayout sl = new SuperLayout();
	    setLayout(sl);

		choiceGroup= new ACheckboxGroup();
		add("choiceL", new Label("Select a File Transfer Option: "));
		add("sendC", sendCheck = new ACheckbox("Send a file/directory.", choiceGroup));
		// Send starts selected, which fits every control starting enabled and editable, the same
		// state itemStateChanged sets for send.
		sendCheck.setState(true);
		add("getC", getCheck = new ACheckbox("Get a file/directory.", choiceGroup));
		add("listC", listCheck = new ACheckbox("List a buddy's directory.", choiceGroup));
		sendCheck.addItemListener(this);
		getCheck.addItemListener(this);
		listCheck.addItemListener(this);

		add("hlineH", new HorizontalRule());

        add("nameL", new Label("Buddy Name:"));
        add("nameTF", nameField = new TextField(40));

        add("fileL", new Label("File/Directory:"));
        add("fileTF", fileField = new TextField(40));
        add("browserB", browseButton = new Button("Browse"));

        // Prefills the buddy name with the nickname currently selected in the main tool, if there
        // is one.
        String nn = Oscar.mainTool.getSelectedNickname();
        if (nn != null) {
            nameField.setText(nn);
        }

        add("messageL", new Label("Message"));
        add("messageTA", messageArea =
                new AolRtfArea("messageArea", null, true, true, -1, -1));

        add("goB", goButton = new Button("Go"));
		add("cancelB", cancelButton = new Button("Cancel"));
        add("helpB", helpButton = new Button("Help"));

	    sl.setInput(new BufferedReader(new StringReader(inp)));

        goButton.addActionListener(this);
        cancelButton.addActionListener(this);
        helpButton.addActionListener(this);
        browseButton.addActionListener(this);

	}

	/**
	 * A get keeps the path editable but turns off Browse and the message area; a list also makes
	 * the path read-only, since it sends no path.
	 */
	public void itemStateChanged(ItemEvent e) {
		Object o = e.getItem();

		if (o == sendCheck) {
			fileField.setEditable(true);
			browseButton.setEnabled(true);
			messageArea.setEnabled(true);
		}
		else if (o == getCheck) {
			fileField.setEditable(true);
			browseButton.setEnabled(false);
			messageArea.setEnabled(false);
		}
		else if (o == listCheck) {
			fileField.setEditable(false);
			browseButton.setEnabled(false);
			messageArea.setEnabled(false);
		}
	}

	/** The bytes of all the files the directory sends. */
	private final long getDirSize(String dirname) {
		// The walk recurses into subdirectories, so a directory holding a.txt of 100 bytes and
		// sub/b.txt of 50 bytes gives 150.
		Vector files = TransferCore.files(new File(dirname), new Vector());
		long size = 0;
		for (int i = 0; i < files.size(); i++)
			size += ((File) files.elementAt(i)).length();
		return size;
	}

	private final int getFileCount(String dirname) {
		// Counts the same recursive list that getDirSize sums; with a.txt and sub/b.txt that is 2,
		// and subdirectories themselves add nothing.
		return TransferCore.files(new File(dirname), new Vector()).size();
	}

	public void actionPerformed(ActionEvent event) {
		Object o = event.getSource();
    	int xferType = 0;
    	int fileCount = 0;
    	long totalSize = 0;

		if (o == goButton) {
			// Quick error checking.
			String nickname = nameField.getText();
			// Names shorter than four characters are refused, so "Bob" is rejected and "Bobby"
			// goes through.
			if ( nickname==null || nickname.length()<4 ) {
				ChoiceUI.newChoiceUI("Error", "You must enter a valid nickname.");
				return;
			}

			String filePath = fileField.getText();
			if (sendCheck.getState()) {
				if ( filePath==null ) {
					ChoiceUI.newChoiceUI("Error", "You must enter a file path.");
					return;
				}
				File fp = new File(filePath);
				if (! fp.canRead() ) {
					ChoiceUI.newChoiceUI("Error", "Cannot read the given file path.");
					return;
				}
				// A directory is sent as a count and total size over its whole tree, while a
				// single file is a count of 1 with its own length.
				if (fp.isDirectory()) {
					fileCount = getFileCount( filePath );
					totalSize = getDirSize( filePath );
					xferType = FtTLV.SUBTYPE_SEND_DIR;
				}
				else {
					fileCount = 1;
					totalSize = fp.length();
					xferType = FtTLV.SUBTYPE_SEND_FILE;
				}
			}
			else if (getCheck.getState()) {
				if ( filePath==null ) {
					ChoiceUI.newChoiceUI("Error", "You must enter a file path.");
					return;
				}
				// A get or list offers no local data, so the count and size stay 0.
				fileCount = 0;
				totalSize = 0;
				xferType = FtTLV.SUBTYPE_GET_FILE;
			}
			else if (listCheck.getState()) {
				fileCount = 0;
				totalSize = 0;
				xferType = FtTLV.SUBTYPE_GET_LIST;
			}

			// A get asks for the path, a list for nothing; a send offers the path.
			if (xferType == FtTLV.SUBTYPE_GET_FILE)
				fileTransfer.getXferRequest(fxferUI.getCookie(), nickname, filePath);
			else if (xferType == FtTLV.SUBTYPE_GET_LIST)
				fileTransfer.listXferRequest(fxferUI.getCookie(), nickname);
			else fileTransfer.sendXferRequest(
				fxferUI.getCookie(),
				nickname,
				xferType,
				fileCount,
				totalSize,
				filePath,
				messageArea.getTextAsHTML());

			// The window is disposed right after the request is issued; it doesn't wait for the
			// buddy's answer.
			fxferUI.dispose();
		}
		else if (o == browseButton) {
			FileDialog fd = new FileDialog(fxferUI, "File", FileDialog.LOAD);
			fd.setVisible(true);
			fileName = fd.getFile();
			// getFile returns null when the dialog is dismissed, and in that case the path field
			// keeps its text. Otherwise the directory and the name are joined into a full path.
			if (fileName != null) {
			    fileField.setText(new StringBuffer(String.valueOf(fd.getDirectory())).append(fileName).toString());
			}
			fd.dispose();
		}
		else if (o == cancelButton) {
			// The cancel goes out under this window's cookie and whatever name is in the field,
			// even if it was never validated.
			fileTransfer.sendCancel(fxferUI.getCookie(), nameField.getText());
			fxferUI.dispose();
		}
		else if (o == helpButton) {
			String msg =
				"Enter the name of the buddy with whom you want to " +
				"initiate a file transfer action in the `To:' field. " +
				"In the `File:' field, enter the full path to the file or " +
				"directory you want to send. If retrieving a file, simply " +
				"enter just the file name or if you want to retrieve all " +
				"files in a buddy's designated upload directory, enter a " +
				"`*'. If sending a file or directory you can use the browse " +
				"button to get the path to the file or directory. " +
				"Finally, press the appropriate buttons to send, " +
				"get, or list files. " +
				"\n";

			ChoiceUI.newChoiceUI("Help", msg);
		}
	}
}
