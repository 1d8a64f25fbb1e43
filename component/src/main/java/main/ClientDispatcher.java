package main;

import flap.FLAPSock;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import snac.DispatcherListener;
import snac.Listener;
import snac.ReqID;
import snac.SNACHeader;
import snac.SnacConstants;
import snac.SnacHandler;
import snac.TLV;

import uiutil.ErrorMgr;

import util.Log;
import util.OutputBuffer;
import util.Timer;
import util.TimerEvent;
import util.TimerListener;

/**
 * Owns the connections once signed on. It sends each request with a request id and remembers who
 * asked; the SNAC that comes back with that id (reply or error) goes to the family's handler with
 * the asker as the first listener and the family's registered listeners after it. A request with
 * no answer in time is reported to its asker as timed out.
 */
public class ClientDispatcher extends GenericFLAPSockHandler implements DispatcherListener, TimerListener
{
	private static final String MODULE = "Dispatcher";

	int timeoutMillis = 60 * 1000;

	private Hashtable handlers = new Hashtable();
	private Hashtable listeners = new Hashtable();
	private Vector allListeners = new Vector();
	private Hashtable pending = new Hashtable();
	private Vector active = new Vector();
	private boolean shuttingDown = false;

	/** A request waiting for its answer. */
	private class Pending
	{
		FLAPSock sock;
		Listener listener;
		Object callbackData;
		TimerEvent timeout;
	}

	public ClientDispatcher()
	{
	}

	public synchronized void registerSNACHandler(int family, int version, SnacHandler handler)
	{
		handlers.put(new Integer(family), handler);
	}

	public synchronized void registerListener(int family, int version, Listener listener)
	{
		Vector v = (Vector) listeners.get(new Integer(family));
		if (v == null)
		{
			v = new Vector();
			listeners.put(new Integer(family), v);
		}
		if (!v.contains(listener))
			v.addElement(listener);
		if (!allListeners.contains(listener))
			allListeners.addElement(listener);
	}

	public synchronized SnacHandler getHandler(int family)
	{
		return (SnacHandler) handlers.get(new Integer(family));
	}

	/** The id of a new request; a host answers with server ids. */
	protected ReqID newReqID()
	{
		return ReqID.generateClientReqID();
	}

	/**
	 * With a null reqID, a ReqID given as callbackData makes this the reply to that request;
	 * otherwise the SNAC gets a new id and, when there is a listener, waits for its answer.
	 */
	public void queueOutput(FLAPSock sock, Listener listener, Object callbackData,
							int family, int subtype, ReqID reqID, byte[] body)
		throws IOException
	{
		if (sock == null || !sock.okToSendData())
			throw new IOException("not connected");
		if (reqID == null && callbackData instanceof ReqID)
		{
			reqID = (ReqID) callbackData;
		}
		else if (reqID == null)
		{
			reqID = newReqID();
			if (listener != null)
			{
				Pending p = new Pending();
				p.sock = sock;
				p.listener = listener;
				p.callbackData = callbackData;
				synchronized (this)
				{
					pending.put(reqID, p);
				}
				p.timeout = Timer.createEvent(MODULE, this, 0, reqID, timeoutMillis);
			}
		}
		SNACHeader head = new SNACHeader(family, subtype, 0, reqID);
		OutputBuffer out = new OutputBuffer(10 + body.length);
		head.write(out);
		out.write(body, 0, body.length);
		Log.log(MODULE, Log.DB2, "sending " + head + " on " + sock);
		sock.sendData(out.bytes());
	}

	public void timerEvent(String timerName, int eventId, Object callback)
	{
		Pending p;
		synchronized (this)
		{
			p = (Pending) pending.remove(callback);
		}
		if (p != null && !shuttingDown)
		{
			Log.log(MODULE, Log.INFO, callback + " on " + p.sock + " timed out");
			p.listener.requestTimedOut(p.callbackData);
		}
	}

	public void FLAPData(FLAPSock sock, byte data[])
	{
		try
		{
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			SNACHeader head = new SNACHeader(in);
			Log.log(MODULE, Log.DB2, "got " + head + " on " + sock);
			Pending p;
			Vector copies;
			SnacHandler handler;
			synchronized (this)
			{
				p = (Pending) pending.get(head.reqID);
				if (p != null && p.sock == sock)
					pending.remove(head.reqID);
				else
					p = null;
				Vector v = (Vector) listeners.get(new Integer(head.family));
				copies = (v == null) ? null : (Vector) v.clone();
				handler = getHandler(head.family);
			}
			if (p != null)
				Timer.removeEvent(p.timeout);
			if (handler == null)
			{
				Log.log(MODULE, Log.WARNING, "no handler for " + head + ", dropped");
				return;
			}
			handler.decodeSNAC(sock, head, in, p == null ? null : p.listener,
							   p == null ? null : p.callbackData, copies);
		}
		catch (IOException e)
		{
			ErrorMgr.warn(MODULE, "got IOException reading SNAC " + e.getMessage(), e);
			sock.close("problems reading from server", SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);
		}
	}

	/** The connection is signed on: from now on its SNACs come here. */
	public synchronized void takeoverFLAP(FLAPSock sock)
	{
		sock.setHandler(this);
		active.addElement(sock);
	}

	public void FLAPSignOff(FLAPSock sock, TLV signoffTlv)
	{
		super.FLAPSignOff(sock, signoffTlv);
		Vector v;
		synchronized (this)
		{
			v = (Vector) allListeners.clone();
		}
		for (int i = 0; i < v.size() && !shuttingDown; i++)
			if (((Listener) v.elementAt(i)).connectionSignOff(sock, signoffTlv, false))
				break;
		sock.close();
	}

	public void FLAPConnectionClosed(FLAPSock sock, boolean normal, String reason, int errorCode)
	{
		super.FLAPConnectionClosed(sock, normal, reason, errorCode);
		Vector v;
		synchronized (this)
		{
			active.removeElement(sock);
			Enumeration e = ((Hashtable) pending.clone()).keys();
			while (e.hasMoreElements())
			{
				Object id = e.nextElement();
				Pending p = (Pending) pending.get(id);
				if (p.sock == sock)
				{
					pending.remove(id);
					Timer.removeEvent(p.timeout);
				}
			}
			v = (Vector) allListeners.clone();
		}
		for (int i = 0; i < v.size() && !shuttingDown; i++)
			if (((Listener) v.elementAt(i)).connectionClosed(sock, normal, reason, errorCode, errorCode == SnacConstants.DISC_REASON_ETIMEDOUT))
				break;
	}

	/** Signs off and closes every connection; the listeners hear of each. */
	public void closeAll()
	{
		Vector v;
		synchronized (this)
		{
			v = (Vector) active.clone();
		}
		for (int i = 0; i < v.size(); i++)
		{
			FLAPSock sock = (FLAPSock) v.elementAt(i);
			if (sock.okToSendData())
				sock.sendSignOff(null);
			sock.close();
		}
	}

	/** Closes everything quietly: the program is ending, so no listener is told. */
	public void shutdown()
	{
		shuttingDown = true;
		closeAll();
	}
}
