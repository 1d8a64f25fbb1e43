package flap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;

import proxy.ProxyBaseConnector;
import proxy.ProxyConnectorException;
import proxy.SimpleConnector;

import snac.SnacConstants;
import snac.TLV;

import util.Log;
import util.OutputBuffer;

/**
 * One connection to a host, in FLAP frames: a 0x2A marker, a u8 channel, a u16 sequence number
 * and a u16 length, then the payload. Channel 1 is sign-on (u32 version, then TLVs), 2 is data
 * (one SNAC), 3 is an error (u16 code, then text), 4 is sign-off (TLVs) and 5 is keep-alive.
 * A thread of its own connects, then reads frames and hands them to the handler.
 */
public class FLAPSock implements Runnable
{
	private static final String MODULE = "FLAP";
	private static final int FLAP_VERSION = 1;
	private static final int MAX_TRIES = 3;
	private static final int TIMEOUT = 60 * 1000;

	private FLAPSockHandler handler;
	private String name;
	private String host;
	private int port;
	private ProxyBaseConnector connector;

	private Socket socket;
	private DataInputStream in;
	private DataOutputStream out;
	private int outSeq = 0;
	private volatile boolean closed = false;
	private boolean signedOn = false;
	private boolean gotData = false;
	private boolean gotSignOff = false;

	/**
	 * Returns at once; the connection is made on the socket's thread, and the handler hears how it
	 * went. A null connector connects directly.
	 */
	public FLAPSock(FLAPSockHandler h, String name, String host, int port, ProxyBaseConnector c)
		throws IOException
	{
		handler = h;
		this.name = name;
		this.host = host;
		this.port = port;
		connector = (c == null) ? new SimpleConnector() : c;
		new Thread(this, "FLAP " + name).start();
	}

	/**
	 * A connection a host has accepted.
	 */
	public FLAPSock(FLAPSockHandler h, String name, Socket s)
		throws IOException
	{
		handler = h;
		this.name = name;
		host = s.getInetAddress().getHostAddress();
		port = s.getPort();
		attach(s);
		new Thread(this, "FLAP " + name).start();
	}

	private void attach(Socket s)
		throws IOException
	{
		in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
		out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
		socket = s;
	}

	public void run()
	{
		if (socket == null && !connect())
			return;
		handler.FLAPConnectionEstablished(this);
		readFrames();
	}

	private boolean connect()
	{
		for (int tries = 1; ; tries++)
		{
			String why = "no socket";
			try
			{
				Socket s = connector.makeConnection(host, port);
				if (s != null)
				{
					synchronized (this)
					{
						if (!closed)
						{
							attach(s);
							return true;
						}
					}
					s.close();
					return false;
				}
			}
			catch (IOException e)
			{
				why = e.toString();
			}
			catch (ProxyConnectorException e)
			{
				why = e.getMessage() + " (" + e.getErrorCode() + ")";
			}
			Log.log(MODULE, Log.INFO, this + " can't connect: " + why);
			if (closed)
				return false;
			if (tries >= MAX_TRIES || !handler.FLAPConnectionRetry(this))
			{
				handler.FLAPConnectionFailed(this);
				return false;
			}
		}
	}

	private void readFrames()
	{
		while (!closed)
		{
			int channel;
			byte[] data;
			try
			{
				// only the wait for the peer's sign-on and its first answer is timed
				socket.setSoTimeout(gotData ? 0 : TIMEOUT);
				int marker = in.read();
				socket.setSoTimeout(0);
				if (marker < 0)
				{
					closeConnection(gotSignOff, "connection closed by host",
						gotSignOff ? SnacConstants.DISC_REASON_USER_INITIATED : SnacConstants.DISC_REASON_EREMOTERELEASE);
					return;
				}
				if (marker != 0x2A)
				{
					close("bad FLAP frame", SnacConstants.DISC_REASON_RECEIVED_BAD_FLAP);
					return;
				}
				channel = in.readUnsignedByte();
				in.readUnsignedShort();
				data = new byte[in.readUnsignedShort()];
				in.readFully(data);
			}
			catch (InterruptedIOException e)
			{
				if (!signedOn)
					handler.FLAPSignOnTimeout(this);
				else
					handler.FLAPDataOrSignOffTimeout(this);
				continue;
			}
			catch (IOException e)
			{
				closeConnection(false, "problems reading from host: " + e.getMessage(), SnacConstants.DISC_REASON_ECONNRESET);
				return;
			}

			try
			{
				DataInputStream d = new DataInputStream(new ByteArrayInputStream(data));
				TLV tlv = new TLV();
				if (channel == 1)
				{
					d.readInt();
					tlv.readTlvVector(d, data.length);
					signedOn = true;
					handler.FLAPSignOn(this, tlv);
				}
				else if (channel == 2)
				{
					gotData = true;
					handler.FLAPData(this, data);
				}
				else if (channel == 3)
				{
					int code = d.readUnsignedShort();
					handler.FLAPError(this, code, new String(data, 2, data.length - 2));
				}
				else if (channel == 4)
				{
					tlv.readTlvVector(d, data.length);
					gotData = true;
					gotSignOff = true;
					handler.FLAPSignOff(this, tlv);
				}
				else if (channel != 5)
				{
					close("bad FLAP frame", SnacConstants.DISC_REASON_RECEIVED_BAD_FLAP);
				}
			}
			catch (IOException e)
			{
				close("bad FLAP frame", SnacConstants.DISC_REASON_RECEIVED_BAD_FLAP);
			}
		}
	}

	private void send(int channel, byte[] payload)
	{
		try
		{
			synchronized (this)
			{
				if (closed || out == null)
					return;
				if (payload.length > 0xffff)
					throw new IOException("write overflow");
				out.writeByte(0x2A);
				out.writeByte(channel);
				out.writeShort(outSeq++);
				out.writeShort(payload.length);
				out.write(payload, 0, payload.length);
				out.flush();
			}
		}
		catch (IOException e)
		{
			close("problems writing to host: " + e.getMessage(), SnacConstants.DISC_REASON_SENT_BAD_SNAC);
		}
	}

	private byte[] tlvBytes(int version, TLV tlv)
	{
		OutputBuffer buf = new OutputBuffer(100);
		try
		{
			if (version != 0)
				buf.writeInt(version);
			if (tlv != null)
				tlv.writeTlvVector(buf);
		}
		catch (IOException e)
		{
			close("problems writing to host: " + e.getMessage(), SnacConstants.DISC_REASON_SENT_BAD_SNAC);
		}
		return buf.bytes();
	}

	public void sendSignOn(TLV tlv)
	{
		send(1, tlvBytes(FLAP_VERSION, tlv));
	}

	/** One SNAC, header and body. */
	public void sendData(byte[] snac)
	{
		send(2, snac);
	}

	/** A null TLV signs off with an empty payload. */
	public void sendSignOff(TLV tlv)
	{
		send(4, tlvBytes(0, tlv));
	}

	public synchronized boolean okToSendData()
	{
		return !closed && out != null;
	}

	/** A normal close, as the user asked for it. */
	public void close()
	{
		closeConnection(true, "closed", SnacConstants.DISC_REASON_USER_INITIATED);
	}

	/** Closes on a fault; discReason is a SnacConstants DISC_REASON_* value. */
	public void close(String reason, int discReason)
	{
		closeConnection(false, reason, discReason);
	}

	private void closeConnection(boolean normal, String reason, int code)
	{
		synchronized (this)
		{
			if (closed)
				return;
			closed = true;
		}
		try
		{
			if (socket != null)
				socket.close();
		}
		catch (IOException e)
		{
		}
		Log.log(MODULE, Log.DB1, this + " closed: " + reason + " (" + code + ")");
		handler.FLAPConnectionClosed(this, normal, reason, code);
	}

	public void setHandler(FLAPSockHandler h)
	{
		handler = h;
	}

	public String getName()
	{
		return name;
	}

	public Socket getSocket()
	{
		return socket;
	}

	public String toString()
	{
		return "FLAPSock " + name + " " + host + ":" + port;
	}
}
