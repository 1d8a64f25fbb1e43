package module.rendezvous.fileTransfer;

import java.awt.Button;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Vector;

import uiutil.ChoiceUI;
import uiutil.DBFrame;
import uiutil.ErrorMgr;
import uiutil.ProgressBar;

/**
 * Thread that runs one transfer. It first connects, by listening or by initiating, then sends or
 * receives a file, or a directory's files one after another, while showing a progress window, or
 * a directory's list. Cleanup deregisters the thread from FileTransfer by cookie and stops it.
 */
class TransferCore extends Thread implements ActionListener
{

    /**
     * Size in bytes of every read and write chunk.
     */
    static int SIZE = 1024;
    /**
     * 300000 ms, which is five minutes. Used both for accepting a connection and for socket reads.
     */
    private static int TIMEOUT = 300000;


	String host;
	int port;
	Socket socket;
	// Open while waiting for the connection; a buddy's cancel closes it.
	ServerSocket ss;
    boolean listener;
    boolean sender;

	FileTransfer ft;
	CallBackObject cbo;

	ProgressBar pbar;

	// Connection UI.
	DBFrame frame;
	Button cancelButton;


	TransferCore(FileTransfer ft, CallBackObject cbo, String host, int port)
	{
		this.ft = ft;
		this.cbo = cbo;
		this.host = host;
		this.port = port;

	}

    /**
     * Both flags must be set before start(), because run() reads them only once.
     */
    public void setListener(boolean isListener)
    {
	    listener = isListener;
    }

    public void setSender(boolean isSender)
    {
	    sender = isSender;
    }

	private final void displayConnectionBar(String text)
	{
		frame = new DBFrame("Connecting...");
		frame.add("Center", new Label(text));

		frame.add("South", cancelButton = new Button("Cancel"));
		frame.pack();
		frame.setVisible(true);

		cancelButton.addActionListener(this);
	}

	private final void removeConnectionBar()
	{
		frame.setVisible(false);
		frame.dispose();
	}

	private final void displayBar(String text, long max)
	{
		frame = new DBFrame("Progress Bar");
		pbar = new ProgressBar(text, max);
		frame.add(pbar);
		frame.add("South", cancelButton = new Button("Cancel"));
		frame.pack();
		frame.setVisible(true);

		cancelButton.addActionListener(this);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == cancelButton)
		{
			ft.sendCancel(cbo.rCookie, cbo.nickname);
			cleanup();
		}
	}

	private final void cleanupUIs()
	{
		pbar = null;

		cancelButton = null;
		if (frame != null)
		{
		    frame.removeAll();
		    frame.setVisible(false);
		    frame.dispose();
		}
	}

	/** Closes the port this transfer listens on for the buddy, if it has one. */
	void closePort()
	{
		try { if (ss != null) ss.close(); } catch (IOException io) {}
	}

	/**
	 * Closes the socket and a port still listening, deregisters the thread and closes the window,
	 * then stops the thread.
	 * Called on the transfer thread itself, stop ends it here, so statements after a cleanup call
	 * don't run. Called from Cancel, it stops the transfer thread from the event thread.
	 */
	private final void cleanup()
	{
		try
		{
			if (socket != null)
			{
				socket.close();
				socket = null;
			}
		}
		catch (IOException io)
		{
			System.out.println("Exception closing socket.");
		}
		closePort();

		// FileTransfer keys threads by the cookie bytes turned into a String.
		ft.removeThread(new String(cbo.rCookie));

		cleanupUIs();
		this.stop();
	}

	public void run()
	{
		// The connection direction and the data direction are chosen independently: a listener may
		// still be the receiver.
		if (listener)
		{
			runWaitForConnection();
		}
		else {
		    runInitiateConnection();
        }

        if (sender) {
			runSendData();
		}
		else {
		    runReceiveData();
        }

		// By this point frame is the progress window opened by displayBar.
		cancelButton = null;
		frame.dispose();
	}

	private void runInitiateConnection()
	{
		displayConnectionBar(
			new StringBuffer("Trying to connect to ").append(host)
			.append(":").append(port).toString());

		System.out.println("Waiting to receive...");

		try
		{
			socket = new Socket(host, port);
			socket.setSoTimeout(TIMEOUT);
		}
		catch (UnknownHostException ux)
		{
			System.out.println(new StringBuffer(
					"Cannot establish connection with ").append(host).toString());
		    // When the connection fails on the receiving side, an accept is sent for this request
		    // and the thread suspends. A sender cleans up instead.
		    if (! sender)
		    {
			    ft.sendAccept(cbo);
			    this.suspend();
		    }
		    else cleanup();
		}
		catch (IOException io)
		{
			System.out.println("Encountered a problem with file IO");
		    if (! sender)
		    {
			    ft.sendAccept(cbo);
			    this.suspend();
		    }
		    else cleanup();
		}

		System.out.println(new StringBuffer(
					"Connection established with ").append(host).toString());
		ft.sendAccept(cbo.rCookie, cbo.nickname);

		removeConnectionBar();
    }

    private final void runReceiveData()
    {
        long bytesTx = 0;

        DataOutputStream dos;
        DataInputStream dis;
        try {
            dos = new DataOutputStream(socket.getOutputStream());
            dis = new DataInputStream(socket.getInputStream());
        }
        catch (IOException e) {
            ErrorMgr.diag("TC.runReceiveData", "Cannot get streams.", e);
            cleanup();
            return;
        }

        FtHeader hdr = new FtHeader();
        // A list comes as a header for each file and no data; the names and sizes are shown
        // once the last has come.
        boolean list = cbo.ftTLV.subtype == FtTLV.SUBTYPE_GET_LIST;
        StringBuffer listing = new StringBuffer();

        // A directory's files come one after another, each with its own header.
        do {
            // The first header from the sender must be FILE_TO_SEND (LIST_TO_SEND for a list),
            // carrying the name and size.
            try {
                hdr.readFromStream(dis);
            }
            catch (IOException e) {
                ErrorMgr.diag("TC.runReceiveData", "Cannot read header.", e);
                cleanup();
                return;
            }
            System.out.println(new StringBuffer(
                        "runReceiveData <<< FILE_TO_SEND ").append(hdr).toString());

            // The file goes where the accepting side's Save As dialog said (or, for a get, to the
            // name asked for); a directory's files go under it by the names their headers carry.
            String fileName = cbo.ftTLV.name;
            if (cbo.ftTLV.subtype == FtTLV.SUBTYPE_SEND_DIR) {
                File f = new File(fileName, new String(hdr.name));
                f.getParentFile().mkdirs();
                fileName = f.getPath();
            }
            long fileSize = hdr.fileSize;

            // The same header object is sent back as OK_TO_SEND with one part.
            hdr.hdrType = list ? FtHeader.HDR_TYPE_LIST_OK_TO_SEND : FtHeader.HDR_TYPE_FILE_OK_TO_SEND;
            hdr.totalNumParts = 1;
            hdr.writeToStream(dos);
            System.out.println(new StringBuffer(
                        "runReceiveData >>> OK_TO_SEND ").append(hdr).toString());

            if (list) listing.append(new String(hdr.name)).append(" ").append(fileSize).append(" bytes\n");
            else bytesTx = receiveFile(fileName, fileSize, dis);

            // The footer reports the byte count received and the checksum of the file as written.
            hdr.hdrType = list ? FtHeader.HDR_TYPE_LIST_FOOTER : FtHeader.HDR_TYPE_FOOTER;
            hdr.numRecvd = bytesTx;
            hdr.recvdChecksum = list ? 0 : FileTransfer.calculateChecksum(fileName);
            hdr.writeToStream(dos);
            System.out.println(new StringBuffer(
                        "runReceiveData >>> FOOTER ").append(hdr).toString());
            cleanupUIs();
        } while (hdr.numFilesLeft > 1);
        if (list) ChoiceUI.newChoiceUI("File Transfer", listing.toString());

        try {
            dis.close();
            dos.close();
        }
        catch (IOException e) {
            System.out.println(new StringBuffer(
                        "error closing streams ").append(e).toString());
        }

        cleanup();
    }

	private void runWaitForConnection()
	{
		displayConnectionBar(
			new StringBuffer("Waiting to connect to ").append(host)
			.append(":").append(port).toString());

		System.out.println("Waiting to send file...");

		try
		{
			// Listens on the same port number that is shown to the user.
			ss = new ServerSocket(port);
			ss.setSoTimeout(TIMEOUT);
		}
		catch (IOException x)
		{
			System.out.println("Cannot open a port to use.");
			cleanup();
		}

		try
		{
			socket = ss.accept();
			ss.close();
			socket.setSoTimeout(TIMEOUT);
		}
		catch (InterruptedIOException ix)
		{
		    ChoiceUI.newChoiceUI("File Transfer", "Server socket times out.");
			cleanup();
		}
		catch (IOException io)
		{
			System.out.println("Encountered a problem with file IO");
			cleanup();
		}

		System.out.println("Connection received...");

		removeConnectionBar();
	}

	private final void runSendData()
	{
		DataOutputStream dos;
		DataInputStream dis;

		// Grab all attribaute of the file to be sent or fileSend header.

	    String fileName = cbo.ftTLV.name;
	    // A list names the files of the directory the accepting side's Save As dialog was in.
	    boolean list = cbo.ftTLV.subtype == FtTLV.SUBTYPE_GET_LIST;

	    File fp = new File(fileName);
	    if (list && ! fp.isDirectory()) fp = fp.getParentFile();
	    if ( ! fp.canRead() ) {
            ErrorMgr.diag("TC.runSendData", new StringBuffer(
                        "Cannot read file ").append(fileName).toString(), null);
            cleanup();
            return;
		}
	    // A directory goes as its files one after another, each named by its path under it.
	    Vector files = fp.isDirectory() ? files(fp, new Vector()) : null;
	    int totFiles = (files == null) ? 1 : files.size();

		try
		{
			dos = new DataOutputStream(socket.getOutputStream());
			dis = new DataInputStream(socket.getInputStream());
		}
		catch (IOException io)
		{
            ErrorMgr.diag("TC.runSendData", "Cannot get streams.", io);
			cleanup();
			return;
		}

	    try {

          for (int numFiles = totFiles; numFiles > 0; numFiles--) {
            File f = (files == null) ? fp : (File) files.elementAt(totFiles - numFiles);
            fileName = f.getPath();
            String fileShortName = (files == null) ? f.getName()
                : fileName.substring(fp.getPath().length() + 1).replace(File.separatorChar, '/');

            long modifTime = f.lastModified();

            long fileSize = f.length();
            long checksum = FileTransfer.calculateChecksum(fileName);
            int n = fileShortName.length();
            // Header length is 180 bytes plus the name length. For example, "a.txt" gives 185.
            int ftHdrLength = 180 + n;

            FtHeader hdr = new FtHeader();
            hdr.setSendAttrib(
                            totFiles, numFiles, 1, 1,
                            fileSize, modifTime, checksum,
                            fileShortName.getBytes());
            hdr.setRecvAttrib(0, 0);

            hdr.setCommonAttrib(ftHdrLength, list ? FtHeader.HDR_TYPE_LIST_TO_SEND : FtHeader.HDR_TYPE_FILE_TO_SEND);

            hdr.setMacAttrib(1, modifTime, checksum);

            hdr.writeToStream(dos);
            System.out.println(new StringBuffer(
                        "runSendData >>>> FILE_TO_SEND ").append(hdr).toString());

            hdr.readFromStream(dis);
            System.out.println(new StringBuffer(
                        "runSendData <<< OK_TO_SEND? ").append(hdr).toString());

            if (hdr.hdrType == FtHeader.HDR_TYPE_FILE_WANT_TO_RESUME) {
                // Resuming is not supported; the whole file is sent anyway.
                System.out.println("Recipient wants to resume file transfer.");
            }

            // The whole file is sent whatever header type the receiver answered with.
            if (! list) sendFile(fileName, fileSize, dos);

            // Waits for the receiver's footer before the next file or closing the streams.
            hdr.readFromStream(dis);
            System.out.println(new StringBuffer(
                        "runSendData <<< FOOTER ").append(hdr).toString());
            cleanupUIs();
          }

            dos.close();
            dis.close();

        }
       	catch (IOException io) {
            ErrorMgr.diag("TC.runSendData", "Got IO exception.", io);
        }

		// done, cleanup...
		cleanup();
	}

	/** The files under dir, its subdirectories' too, in the order they are sent. */
	static Vector files(File dir, Vector v)
	{
		File[] f = dir.listFiles();
		for (int i = 0; i < f.length; i++) {
			if (f[i].isDirectory()) files(f[i], v);
			else v.addElement(f[i]);
		}
		return v;
	}

	private void sendFile(String filePath, long fileSize, DataOutputStream dos)
	{

        byte[] buf = new byte[SIZE];
        int len = 0;
        long bytesRead = 0;

        if (filePath==null || dos==null) {
            ErrorMgr.diag("TC.sendFile: ", "bad filePath or output stream.", null);
            return;
        }

        DataInputStream dis;
        try {
            dis = new DataInputStream(new FileInputStream(filePath));
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }

        displayBar(filePath, fileSize);
        System.out.println("--- start sending file ---- ");

        for ( ;; )
        {
            try {
                // At end of file read returns -1. The loop breaks before that value reaches the
                // progress bar.
                len = dis.read(buf, 0, SIZE);
                bytesRead += len;

                if (len < 1) {
                    ChoiceUI.newChoiceUI("File Transfer", new StringBuffer(
                                "Finished sending ").append(filePath).toString());
                    dis.close();
                    break;
                }

                dos.write(buf, 0, len);
                pbar.update(bytesRead);
            }
            catch (IOException io)
            {
                // The buddy is gone: the rest of the file is not read, nor shown as sent.
                ErrorMgr.diag("TC.sendFile", "Got IO exception.", io);
                try { dis.close(); } catch (IOException ioEx) {}
                break;
            }
        }

        System.out.println("--- exiting sendFile file ---- ");
    }

    private long receiveFile(String fileName, long fileSize, DataInputStream dis)
    {
        if (fileName==null || dis==null) {
            ErrorMgr.diag("TC.sendFile: ", "bad fileName or input stream.", null);
            return 0;
        }

        displayBar(fileName, fileSize);
        DataOutputStream dos;
        try {
            dos = new DataOutputStream(new FileOutputStream(fileName));

        }
        catch (IOException e) {
            e.printStackTrace();
            return 0;
        }

        byte[] buf = new byte[SIZE];
        long totRead = 0;
        int len = 0;
        // Each read asks for at most the bytes still expected, so the loop never consumes data
        // beyond the file. For example, 2500 bytes are read as 1024, 1024 and 452. A zero-byte
        // file reads 0 and finishes on the first pass.
        int readSize = (int)(Math.min(SIZE, fileSize));

        for ( ;; )
        {
            try {
                len = dis.read(buf, 0, readSize);
                System.out.println("Read " + len + " bytes from DIS.");
                if (len < 0) {
                    dos.close();
                    break;
                }
                totRead += len;

                dos.write(buf, 0, len);
                readSize = (int)(Math.min(SIZE, fileSize - totRead));

                pbar.update(totRead);
                // Done once fileSize bytes have arrived. If the stream ends first, the loop ends
                // above with fewer bytes.
                if (totRead >= fileSize) {
                    dos.close();
                    ChoiceUI.newChoiceUI("File Transfer", new StringBuffer(
                                "Finished receiving ").append(fileName).toString());
                    break;
                }
            }
            catch (IOException e) {
                // A reset or timed out connection ends the file with what has come.
                ErrorMgr.diag("TC.receiveFile", "Got IOException while trying to read file", e);
                try { dos.close(); } catch (IOException ioEx) {}
                break;
            }
        }
        return totRead;
    }
}
