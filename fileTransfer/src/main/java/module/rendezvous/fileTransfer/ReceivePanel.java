/*
 * Builds the receiving side's panel for one rendezvous event and handles its buttons. A request
 * event is parsed by extractInfo into fields (nickname, parameters, message, address, port, file
 * name and size), which the layout and later actionPerformed read; the panel shows the file and
 * message with Accept, Cancel, Warn and Help. Accept and cancel events show a short notice naming
 * the other user with an OK button. Each button ends in a FileTransfer call or in disposing the
 * owning FxferUI.
 */
package module.rendezvous.fileTransfer;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.FileDialog;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import snac.TLV;

import tool.icbm.RendezvousConstants;
import tool.icbm.RendezvousEvent;

import uiutil.AolRtfArea;
import uiutil.ChoiceUI;
import uiutil.MultiLineLabel;

import util.JUtil;

class ReceivePanel extends Panel implements ActionListener
{
	FileTransfer fileTransfer;
	FxferUI fxferUI;
	String nickname;
	Button acceptButton;
	Button cancelButton;
	Button warnButton;
	Button helpButton;
	Button okButton;
	String message;
	String ipAddress;
	int port;
	byte[] ccookie;
	byte[] cookie;
	TLV params;
	AolRtfArea messageArea;
  String fileName;
  long fileSize;
  FtTLV ftTLV;

	public ReceivePanel()
	{
		super();
	}

	public ReceivePanel(FileTransfer fileTransfer, FxferUI fxferUI,
                      RendezvousEvent event)
	{
		super();

		this.fileTransfer = fileTransfer;
		this.fxferUI = fxferUI;

		// Only these three types get content; any other type leaves just the empty button panel in
		// the south.
		int type = event.getRendezvousType();

		cookie = event.getCookie();
		ccookie = event.getRendezvousCookie();

		setLayout(new BorderLayout());

		Panel buttonPanel = new Panel();

		if (type == RendezvousConstants.RENDEZVOUS_MESSAGE_REQUEST) {

			// This default text is kept when the parameters carry no type 6 data, and it still
			// passes through removeWheader.
			message = "<HTML>Press 'Accept' to get the file</HTML>";
			// extractInfo must run before the labels below, which read fileName and fileSize, and
			// before the title uses nickname.
			extractInfo(event);

			Panel c;
			add(BorderLayout.NORTH, (c = new Panel(new BorderLayout())));
			c.add(BorderLayout.NORTH, new Label("File: " + fileName));
			c.add(BorderLayout.CENTER, new Label("Size: " + fileSize + " bytes"));

			add(BorderLayout.CENTER, (c = new Panel(new BorderLayout())));
			c.add(BorderLayout.NORTH, new Label("Message: "));
			c.add(BorderLayout.CENTER,
            messageArea = new AolRtfArea("messageArea", null, true, false, -1, -1));

                        messageArea.setHTML(message);

			buttonPanel.add(acceptButton = new Button("Accept"));
			buttonPanel.add(cancelButton = new Button("Cancel"));
			buttonPanel.add(warnButton = new Button("Warn"));
			buttonPanel.add(helpButton = new Button("Help"));

			acceptButton.addActionListener(this);
			cancelButton.addActionListener(this);
			warnButton.addActionListener(this);
			helpButton.addActionListener(this);

      fxferUI.frameTitle = "Request from: " + nickname;
		}
    else if (type == RendezvousConstants.RENDEZVOUS_MESSAGE_ACCEPT) {
			String errmsg = "User " +
				event.getNickname().nickname  +
				"\nhas accepted your request to send a file.";

   		add(BorderLayout.CENTER, new MultiLineLabel(errmsg, 0, 10));

			buttonPanel.add(okButton = new Button("OK"));
			okButton.addActionListener(this);

      fxferUI.frameTitle += "Request accepted";
		} 
    else if (type == RendezvousConstants.RENDEZVOUS_MESSAGE_CANCEL) {
			String errmsg = "User "+
				event.getNickname().nickname +
				"\nhas declined your request to send a file.";

   		add(BorderLayout.CENTER, new MultiLineLabel(errmsg, 0, 10));

			buttonPanel.add(okButton = new Button("OK"));
			okButton.addActionListener(this);
			fxferUI.frameTitle += "Request declined";
		}

		add(BorderLayout.SOUTH, buttonPanel);
	}

  // EXTRACT INFORMATION
  private final void extractInfo(RendezvousEvent event)
  {
    // Nickname
    nickname = event.getNickname().nickname;

    // Parameters
    params = event.getRendezvousParams();

    // Custom "W" header
    int TLVtype = 0x0006;
    if(params.tlvTypePresent(TLVtype)) message = new String(params.getTlvData(TLVtype));
    message = FileTransfer.removeWheader(message);
    System.out.println("extractInfo: message = " + message);

    // Extract the IP
    TLVtype = 0x0002;
    // Type 2 data is taken as text; otherwise type 4 data is turned into dotted form by getQuad,
    // and with neither the address defaults to 127.0.0.1.
    if(params.tlvTypePresent(TLVtype)) ipAddress = new String(params.getTlvData(TLVtype));
    else
    {
      TLVtype = 0x0004;
      if(params.tlvTypePresent(TLVtype)) ipAddress = getQuad(JUtil.bytesToHexString(params.getTlvData(TLVtype)));
      else { System.out.println("No IP Address found in rendezvous event"); ipAddress="127.0.0.1";}
    }
  
    // Extract the port
    TLVtype = 0x0005;
    // Without type 5 data the port defaults to 1024.
    if(params.tlvTypePresent(TLVtype)) port = params.getTlvDataAsU16(TLVtype);
    else { System.out.println("No port info. found in rendezvous event"); port = 1024; }   

    // Extract file transfer information
    TLVtype = FileTransfer.fileTlvTag;
    // ftTLV is cleared first, so a missing file TLV leaves fileName and fileSize unset.
    ftTLV = null;
    if(params.tlvTypePresent(TLVtype)) ftTLV = new FtTLV(params.getTlvData(TLVtype));
    else System.out.println("file info not found in rendezvous event");

    // Set data
    int subtype = 0;
    int numFiles = 0;
    if(ftTLV != null)
    {
      fileName = ftTLV.name;
      fileSize = ftTLV.totalSize;
      subtype = ftTLV.subtype;
      numFiles = ftTLV.numFiles;
    }
    else System.out.println("Cannot retrieve file information.");

    System.out.println("nickname = " + nickname);
    System.out.println("ipAddress = " + ipAddress);
    System.out.println("port = " + port);
    System.out.println("subtype = " + subtype);
    System.out.println("numFiles = " + numFiles);
    System.out.println("fileSize = " + fileSize);
    System.out.println("fileName = " + fileName);
    // A list request names no file.
    if (fileName == null) { fileName = ""; return; }

    // Backslash, slash and colon all count as separators, and the last one of any kind marks where
    // the base name starts.
    int index = Math.max(fileName.lastIndexOf('\\'), 
        Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf(':')));

    // Strip a trailing separator before taking the last path component
    if(index >= 0 && index == fileName.length() - 1)
    {
      // Example: C:\dir\sub\ becomes C:\dir\sub, and the new last separator then yields sub.
      fileName = fileName.substring(0,fileName.length()-1);
	index = Math.max(fileName.lastIndexOf('\\'),
			      Math.max(fileName.lastIndexOf('/'),
				       fileName.lastIndexOf(':')));

    }

    if(index >= 0) 
	try
	{
      // Example: dir/a.txt gives a.txt, and C:a.txt also gives a.txt.
      fileName = fileName.substring(index + 1);
	}
	catch(StringIndexOutOfBoundsException e)
	{
      fileName = fileName.substring(0,fileName.length()-2);
	}
  }

  private final String getQuad(String in)
  {
    // VERIFY LENGTH
    if(in.length() != 8) return "xx.xx.xx.xx";

    String out = "";

    int val;
    int i = 0;

    while(i < 8)
    {
      try { val = Integer.parseInt(in.substring(i, i + 2), 16); }
      catch(NumberFormatException e) { val = -1; }

      out += val;
      i += 2;

      if(i < 8) out += ".";
    }

    return out;
  }

	public void actionPerformed(ActionEvent evt)
	{
		if (evt.getSource() instanceof Button) {
			Button b = (Button) evt.getSource();

			if (b == acceptButton) {
				fxferUI.setVisible(false);

				FileDialog fd = new FileDialog(fxferUI,
											   "Save As", FileDialog.SAVE);
				fd.setFile(fileName);
				fd.setVisible(true);
				// getFile is null when the save dialog is cancelled, which sends an explicit
				// ignore instead of an accept; an empty name falls back to the offered file name
				// in the chosen directory.
				String fname = fd.getFile();
				String path = fd.getDirectory() + fname;
				if (fname != null) {
					if (fname.length() < 1) {
						path = fd.getDirectory() + fileName;
					}
					// The event's cookie, the dialog's cookie and the parameters kept by
					// extractInfo go with the accept.
					fileTransfer.sendAccept(cookie, fxferUI.getCookie(),
											nickname, params, path);
				} else {
					fileTransfer.sendExplicitIgnore(fxferUI.getCookie(),
												    nickname);
				}

				fd.dispose();

				fxferUI.dispose();

			} else if (b == cancelButton) {
				fxferUI.setVisible(false);

				fileTransfer.sendExplicitIgnore(fxferUI.getCookie(), nickname);
				fxferUI.dispose();

			} else if (b == warnButton) {
				// Warn leaves the dialog open; only Accept, Cancel and OK close it.
				fileTransfer.sendEvil(nickname, true);

			} else if (b == helpButton) {
				ChoiceUI.newChoiceUI("Help", "Press 'Accept' to accept file\n" +
									 "or press 'Cancel' to reject the file.");

			} else if (b == okButton) {
				fxferUI.dispose();
			}
		}
	}
}
