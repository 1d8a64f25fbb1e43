/*
 * Encodes the client's service-family requests (going online, asking for other services, rate
 * limits, pausing, idle time, privacy flags) and decodes the server's service SNACs for listeners.
 * Building the handler registers it for family 1 with version 2. Each send method fills an
 * OutputBuffer and queues it through the dispatcher with a null request id; a write failure closes
 * the socket as a bad SNAC sent. Incoming SNACs enter through decodeSNAC, which picks a decoder by
 * subtype. Each decoder parses the whole body first, then offers the result to the primary
 * listener and the extras in turn; a read failure closes the socket as a bad SNAC received.
 */
package snac;

import flap.FLAPSock;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import uiutil.ErrorMgr;

import util.Log;
import util.OutputBuffer;

/**
 * Client side of the service family (1): the connection itself, its families, rates and the
 * user's own state.
 */
public class ServiceHandler extends SnacHandler
{
	private static final String MODULE = "SNAC";

	public ServiceHandler(DispatcherListener dispatcher)
	{
		this.dispatcher = dispatcher;
		// Family 1 is registered at version 2, where the ad, buddy, permit/deny, invite and popup
		// handlers register version 1.
		dispatcher.registerSNACHandler(1, 2, this);
	}

	public void clientOnline(FLAPSock sock, ServiceListener listener, Object callbackData, Vector versions)
	{
		Log.log(MODULE, Log.DB1, "writing serviceClientOnline SNAC");
		OutputBuffer out = new OutputBuffer(100);
		try
		{
			// Each element must be a SnacVersion; any other object throws ClassCastException,
			// which the IOException handler below does not catch. Versions are written back to
			// back with no count, so an empty vector writes nothing.
			for (int i = 0; i < versions.size(); i++)
				((SnacVersion) versions.elementAt(i)).write(out);
			// A null reqID leaves the request id to the dispatcher, as in every send method here.
			dispatcher.queueOutput(sock, listener, callbackData, 1, 2, null, out.bytes());
		}
		catch (IOException e)
		{
			// Write errors end the connection with DISC_REASON_SENT_BAD_SNAC rather than being
			// thrown to the caller.
			ErrorMgr.warn("Service", "got IOException in serviceClientOnline " + e.getMessage(), e);
			sock.close("problems writing to server", SnacConstants.DISC_REASON_SENT_BAD_SNAC);
		}
	}

	public void serviceRequest(FLAPSock sock, ServiceListener listener, Object callbackData, int family, TLV tlvs)
	{
		Log.log(MODULE, Log.DB1, "writing serviceServiceRequest SNAC");
		OutputBuffer out = new OutputBuffer(100);
		try
		{
			// The requested family leads the body as a short, followed by the TLVs with no count
			// between them.
			out.writeShort(family);
			for (int i = 0; i < tlvs.size(); i++)
				((SnacTlv) tlvs.elementAt(i)).write(out);
			dispatcher.queueOutput(sock, listener, callbackData, 1, 4, null, out.bytes());
		}
		catch (IOException e)
		{
			ErrorMgr.warn("Service", "got IOException in serviceServiceRequest " + e.getMessage(), e);
			sock.close("problems writing to server", SnacConstants.DISC_REASON_SENT_BAD_SNAC);
		}
	}

	public void rateParamsQuery(FLAPSock sock, ServiceListener listener, Object callbackData)
	{
		Log.log(MODULE, Log.DB1, "writing serviceRateParamsQuery SNAC");
		OutputBuffer out = new OutputBuffer(100);
		try
		{
			// Nothing is written, so the query goes out with an empty body.
			dispatcher.queueOutput(sock, listener, callbackData, 1, 6, null, out.bytes());
		}
		catch (IOException e)
		{
			ErrorMgr.warn("Service", "got IOException in serviceRateParamsQuery " + e.getMessage(), e);
			sock.close("problems writing to server", SnacConstants.DISC_REASON_SENT_BAD_SNAC);
		}
	}

	public void rateAddParamSub(FLAPSock sock, ServiceListener listener, Object callbackData, int[] classIds)
	{
		Log.log(MODULE, Log.DB1, "writing serviceRateAddParamSub SNAC");
		OutputBuffer out = new OutputBuffer(100);
		try
		{
			// Class ids are written as consecutive shorts. An empty array queues an empty body,
			// and a null array throws NullPointerException before anything is queued.
			for (int i = 0; i < classIds.length; i++)
				out.writeShort(classIds[i]);
			dispatcher.queueOutput(sock, listener, callbackData, 1, 8, null, out.bytes());
		}
		catch (IOException e)
		{
			ErrorMgr.warn("Service", "got IOException in serviceRateAddParamSub " + e.getMessage(), e);
			sock.close("problems writing to server", SnacConstants.DISC_REASON_SENT_BAD_SNAC);
		}
	}

	public void pauseAck(FLAPSock sock, ServiceListener listener, Object callbackData, int[] families)
	{
		Log.log(MODULE, Log.DB1, "writing servicePauseAck SNAC");
		OutputBuffer out = new OutputBuffer(100);
		try
		{
			// Families are listed as consecutive shorts, the same bare layout decodePause reads
			// with available() / 2.
			for (int i = 0; i < families.length; i++)
				out.writeShort(families[i]);
			dispatcher.queueOutput(sock, listener, callbackData, 1, 0x0c, null, out.bytes());
		}
		catch (IOException e)
		{
			ErrorMgr.warn("Service", "got IOException in servicePauseAck " + e.getMessage(), e);
			sock.close("problems writing to server", SnacConstants.DISC_REASON_SENT_BAD_SNAC);
		}
	}

	public void nickInfoQuery(FLAPSock sock, ServiceListener listener, Object callbackData)
	{
		Log.log(MODULE, Log.DB1, "writing serviceNickInfoQuery SNAC");
		OutputBuffer out = new OutputBuffer(100);
		try
		{
			// No body is written for this query.
			dispatcher.queueOutput(sock, listener, callbackData, 1, 0x0e, null, out.bytes());
		}
		catch (IOException e)
		{
			ErrorMgr.warn("Service", "got IOException in serviceNickInfoQuery " + e.getMessage(), e);
			sock.close("problems writing to server", SnacConstants.DISC_REASON_SENT_BAD_SNAC);
		}
	}

	public void idleNotification(FLAPSock sock, ServiceListener listener, Object callbackData, long idleSecs)
	{
		Log.log(MODULE, Log.DB1, "writing serviceIdleNotification SNAC");
		OutputBuffer out = new OutputBuffer(100);
		try
		{
			// The cast keeps only the low 32 bits of idleSecs. 3000000000 becomes -1294967296 as
			// an int, whose 32 bits match 3000000000 read as unsigned; anything above 4294967295
			// wraps.
			out.writeInt((int) idleSecs);
			dispatcher.queueOutput(sock, listener, callbackData, 1, 0x11, null, out.bytes());
		}
		catch (IOException e)
		{
			ErrorMgr.warn("Service", "got IOException in serviceIdleNotification " + e.getMessage(), e);
			sock.close("problems writing to server", SnacConstants.DISC_REASON_SENT_BAD_SNAC);
		}
	}

	public void setPrivacyFlags(FLAPSock sock, ServiceListener listener, Object callbackData, int flags)
	{
		Log.log(MODULE, Log.DB1, "writing serviceSetPrivacyFlags SNAC");
		OutputBuffer out = new OutputBuffer(100);
		try
		{
			// Flags are sent as one 32-bit value and make up the whole body.
			out.writeInt(flags);
			dispatcher.queueOutput(sock, listener, callbackData, 1, 0x14, null, out.bytes());
		}
		catch (IOException e)
		{
			ErrorMgr.warn("Service", "got IOException in serviceSetPrivacyFlags " + e.getMessage(), e);
			sock.close("problems writing to server", SnacConstants.DISC_REASON_SENT_BAD_SNAC);
		}
	}

	private void decodeHostOnline(FLAPSock sock, SNACHeader head, DataInputStream in,
			Listener list, Object callbackData, Vector extraListeners)
		throws IOException
	{
		Log.log(MODULE, Log.DB1, "got serviceHostOnline SNAC");
		// list is cast without a check, so the dispatcher must pass a ServiceListener or null
		// here; with null, only the extras are called.
		ServiceListener primary = (ServiceListener) list;
		try
		{
			// The body is a bare list of shorts, so its length fixes the count. With 7 bytes left
			// you get 3 families, and the odd byte stays unread.
			int[] families = new int[in.available() / 2];
			for (int i = 0; i < families.length; i++)
				families[i] = in.readUnsignedShort();

			int ret = initHandledState();
			if (primary != null)
				ret = updateHandledState(ret, primary.serviceHostOnline(sock, callbackData, head.reqID, ret, families));
			// Extras are called in vector order after the primary and skipped once proceed rejects
			// the state; an extra that is the primary is not called again.
			for (int i = 0; extraListeners != null && i < extraListeners.size(); i++)
			{
				if (!proceed(ret))
					break;
				ServiceListener l = (ServiceListener) extraListeners.elementAt(i);
				if (l != primary)
					ret = updateHandledState(ret, l.serviceHostOnline(sock, callbackData, head.reqID, ret, families));
			}
		}
		catch (IOException e)
		{
			// A read failure aborts before any listener is called, since parsing finishes before
			// the first callback.
			ErrorMgr.warn("Service", "got IOException in serviceHostOnline " + e.getMessage(), e);
			sock.close("problems reading from server", SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);
		}
	}

	private void decodeServiceResponse(FLAPSock sock, SNACHeader head, DataInputStream in,
			Listener list, Object callbackData, Vector extraListeners)
		throws IOException
	{
		Log.log(MODULE, Log.DB1, "got serviceServiceResponse SNAC");
		ServiceListener primary = (ServiceListener) list;
		try
		{
			TLV tlv = new TLV();
			// All remaining bytes are read as TLVs, with no count field. A body ending midway
			// through a TLV throws IOException and closes the socket below.
			while (in.available() > 0)
				tlv.addElement(new SnacTlv(in));

			int ret = initHandledState();
			if (primary != null)
				ret = updateHandledState(ret, primary.serviceServiceResponse(sock, callbackData, head.reqID, ret, tlv));
			for (int i = 0; extraListeners != null && i < extraListeners.size(); i++)
			{
				if (!proceed(ret))
					break;
				ServiceListener l = (ServiceListener) extraListeners.elementAt(i);
				if (l != primary)
					ret = updateHandledState(ret, l.serviceServiceResponse(sock, callbackData, head.reqID, ret, tlv));
			}
		}
		catch (IOException e)
		{
			ErrorMgr.warn("Service", "got IOException in serviceServiceResponse " + e.getMessage(), e);
			sock.close("problems reading from server", SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);
		}
	}

	private void decodeRateParamsReply(FLAPSock sock, SNACHeader head, DataInputStream in,
			Listener list, Object callbackData, Vector extraListeners)
		throws IOException
	{
		Log.log(MODULE, Log.DB1, "got serviceRateParamsReply SNAC");
		ServiceListener primary = (ServiceListener) list;
		try
		{
			// numClasses comes first and bounds the class records; only the group section after
			// them runs until the body ends.
			int numClasses = in.readUnsignedShort();
			Vector classes = new Vector();
			for (int i = 0; i < numClasses; i++)
				classes.addElement(readRateClass(in));
			// Each group is stored as its own int array, so groups holds int[] elements in arrival
			// order.
			Vector groups = new Vector();
			while (in.available() > 0)
			{
				// The class id must be read before the count inside the array size, since both
				// come straight off the stream. A group with count 2 becomes int[5]: the class id,
				// then four shorts.
				int classId = in.readUnsignedShort();
				int[] group = new int[1 + 2 * in.readUnsignedShort()];
				group[0] = classId;
				for (int j = 1; j < group.length; j++)
					group[j] = in.readUnsignedShort();
				groups.addElement(group);
			}

			int ret = initHandledState();
			if (primary != null)
				ret = updateHandledState(ret, primary.serviceRateParamsReply(sock, callbackData, head.reqID, ret, numClasses, classes, groups));
			for (int i = 0; extraListeners != null && i < extraListeners.size(); i++)
			{
				if (!proceed(ret))
					break;
				ServiceListener l = (ServiceListener) extraListeners.elementAt(i);
				if (l != primary)
					ret = updateHandledState(ret, l.serviceRateParamsReply(sock, callbackData, head.reqID, ret, numClasses, classes, groups));
			}
		}
		catch (IOException e)
		{
			ErrorMgr.warn("Service", "got IOException in serviceRateParamsReply " + e.getMessage(), e);
			sock.close("problems reading from server", SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);
		}
	}

	private void decodeRateParamChange(FLAPSock sock, SNACHeader head, DataInputStream in,
			Listener list, Object callbackData, Vector extraListeners)
		throws IOException
	{
		Log.log(MODULE, Log.DB1, "got serviceRateParamChange SNAC");
		ServiceListener primary = (ServiceListener) list;
		try
		{
			// The change code comes first. Unlike the params reply there is no class count, so
			// classes are read until the body ends, 30 bytes each.
			int code = in.readUnsignedShort();
			Vector classes = new Vector();
			while (in.available() > 0)
				classes.addElement(readRateClass(in));

			int ret = initHandledState();
			if (primary != null)
				ret = updateHandledState(ret, primary.serviceRateParamChange(sock, callbackData, head.reqID, ret, code, classes));
			for (int i = 0; extraListeners != null && i < extraListeners.size(); i++)
			{
				if (!proceed(ret))
					break;
				ServiceListener l = (ServiceListener) extraListeners.elementAt(i);
				if (l != primary)
					ret = updateHandledState(ret, l.serviceRateParamChange(sock, callbackData, head.reqID, ret, code, classes));
			}
		}
		catch (IOException e)
		{
			ErrorMgr.warn("Service", "got IOException in serviceRateParamChange " + e.getMessage(), e);
			sock.close("problems reading from server", SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);
		}
	}

	private void decodePause(FLAPSock sock, SNACHeader head, DataInputStream in,
			Listener list, Object callbackData, Vector extraListeners)
		throws IOException
	{
		Log.log(MODULE, Log.DB1, "got servicePause SNAC");
		ServiceListener primary = (ServiceListener) list;
		try
		{
			// Same bare short list as the host-online notice: the body length divided by 2 gives
			// the count.
			int[] families = new int[in.available() / 2];
			for (int i = 0; i < families.length; i++)
				families[i] = in.readUnsignedShort();

			int ret = initHandledState();
			if (primary != null)
				ret = updateHandledState(ret, primary.servicePause(sock, callbackData, head.reqID, ret, families));
			for (int i = 0; extraListeners != null && i < extraListeners.size(); i++)
			{
				if (!proceed(ret))
					break;
				ServiceListener l = (ServiceListener) extraListeners.elementAt(i);
				if (l != primary)
					ret = updateHandledState(ret, l.servicePause(sock, callbackData, head.reqID, ret, families));
			}
		}
		catch (IOException e)
		{
			ErrorMgr.warn("Service", "got IOException in servicePause " + e.getMessage(), e);
			sock.close("problems reading from server", SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);
		}
	}

	private void decodeResume(FLAPSock sock, SNACHeader head, DataInputStream in,
			Listener list, Object callbackData, Vector extraListeners)
		throws IOException
	{
		Log.log(MODULE, Log.DB1, "got serviceResume SNAC");
		ServiceListener primary = (ServiceListener) list;
		try
		{
			// Resume uses the pause layout, a bare list of family shorts sized from available().
			int[] families = new int[in.available() / 2];
			for (int i = 0; i < families.length; i++)
				families[i] = in.readUnsignedShort();

			int ret = initHandledState();
			if (primary != null)
				ret = updateHandledState(ret, primary.serviceResume(sock, callbackData, head.reqID, ret, families));
			for (int i = 0; extraListeners != null && i < extraListeners.size(); i++)
			{
				if (!proceed(ret))
					break;
				ServiceListener l = (ServiceListener) extraListeners.elementAt(i);
				if (l != primary)
					ret = updateHandledState(ret, l.serviceResume(sock, callbackData, head.reqID, ret, families));
			}
		}
		catch (IOException e)
		{
			ErrorMgr.warn("Service", "got IOException in serviceResume " + e.getMessage(), e);
			sock.close("problems reading from server", SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);
		}
	}

	private void decodeNickInfoUpdate(FLAPSock sock, SNACHeader head, DataInputStream in,
			Listener list, Object callbackData, Vector extraListeners)
		throws IOException
	{
		Log.log(MODULE, Log.DB1, "got serviceNickInfoUpdate SNAC");
		ServiceListener primary = (ServiceListener) list;
		try
		{
			// Only one record is read; any bytes after it are left in the stream and not reported.
			SnacNicknameWinfo self = new SnacNicknameWinfo(in);

			int ret = initHandledState();
			if (primary != null)
				ret = updateHandledState(ret, primary.serviceNickInfoUpdate(sock, callbackData, head.reqID, ret, self));
			for (int i = 0; extraListeners != null && i < extraListeners.size(); i++)
			{
				if (!proceed(ret))
					break;
				ServiceListener l = (ServiceListener) extraListeners.elementAt(i);
				if (l != primary)
					ret = updateHandledState(ret, l.serviceNickInfoUpdate(sock, callbackData, head.reqID, ret, self));
			}
		}
		catch (IOException e)
		{
			ErrorMgr.warn("Service", "got IOException in serviceNickInfoUpdate " + e.getMessage(), e);
			sock.close("problems reading from server", SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);
		}
	}

	private void decodeEvilNotification(FLAPSock sock, SNACHeader head, DataInputStream in,
			Listener list, Object callbackData, Vector extraListeners)
		throws IOException
	{
		Log.log(MODULE, Log.DB1, "got serviceEvilNotification SNAC");
		ServiceListener primary = (ServiceListener) list;
		try
		{
			int newEvil = in.readUnsignedShort();
			Vector warner = new Vector();
			// The warner is optional. A body that ends after the level gives an empty vector;
			// otherwise exactly one record is read and any further bytes are left unread.
			if (in.available() > 0)
				warner.addElement(new SnacNicknameWinfo(in));

			int ret = initHandledState();
			// warner is passed even when empty, so listeners must check its size before taking
			// element 0.
			if (primary != null)
				ret = updateHandledState(ret, primary.serviceEvilNotification(sock, callbackData, head.reqID, ret, newEvil, warner));
			for (int i = 0; extraListeners != null && i < extraListeners.size(); i++)
			{
				if (!proceed(ret))
					break;
				ServiceListener l = (ServiceListener) extraListeners.elementAt(i);
				if (l != primary)
					ret = updateHandledState(ret, l.serviceEvilNotification(sock, callbackData, head.reqID, ret, newEvil, warner));
			}
		}
		catch (IOException e)
		{
			ErrorMgr.warn("Service", "got IOException in serviceEvilNotification " + e.getMessage(), e);
			sock.close("problems reading from server", SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);
		}
	}

	private void decodeMigrateGroups(FLAPSock sock, SNACHeader head, DataInputStream in,
			Listener list, Object callbackData, Vector extraListeners)
		throws IOException
	{
		Log.log(MODULE, Log.DB1, "got serviceMigrateGroups SNAC");
		ServiceListener primary = (ServiceListener) list;
		try
		{
			// Here the family count is explicit, unlike pause and resume; the TLVs that follow run
			// to the end of the body.
			int numFamilies = in.readUnsignedShort();
			int[] families = new int[numFamilies];
			for (int i = 0; i < numFamilies; i++)
				families[i] = in.readUnsignedShort();
			TLV tlv = new TLV();
			while (in.available() > 0)
				tlv.addElement(new SnacTlv(in));

			int ret = initHandledState();
			// numFamilies equals families.length and is passed as well.
			if (primary != null)
				ret = updateHandledState(ret, primary.serviceMigrateGroups(sock, callbackData, head.reqID, ret, numFamilies, families, tlv));
			for (int i = 0; extraListeners != null && i < extraListeners.size(); i++)
			{
				if (!proceed(ret))
					break;
				ServiceListener l = (ServiceListener) extraListeners.elementAt(i);
				if (l != primary)
					ret = updateHandledState(ret, l.serviceMigrateGroups(sock, callbackData, head.reqID, ret, numFamilies, families, tlv));
			}
		}
		catch (IOException e)
		{
			ErrorMgr.warn("Service", "got IOException in serviceMigrateGroups " + e.getMessage(), e);
			sock.close("problems reading from server", SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);
		}
	}

	private void decodeMotd(FLAPSock sock, SNACHeader head, DataInputStream in,
			Listener list, Object callbackData, Vector extraListeners)
		throws IOException
	{
		Log.log(MODULE, Log.DB1, "got serviceMotd SNAC");
		ServiceListener primary = (ServiceListener) list;
		try
		{
			// A short code precedes the TLVs; a body holding only the code gives an empty TLV
			// list.
			int code = in.readUnsignedShort();
			TLV tlv = new TLV();
			while (in.available() > 0)
				tlv.addElement(new SnacTlv(in));

			int ret = initHandledState();
			if (primary != null)
				ret = updateHandledState(ret, primary.serviceMotd(sock, callbackData, head.reqID, ret, code, tlv));
			for (int i = 0; extraListeners != null && i < extraListeners.size(); i++)
			{
				if (!proceed(ret))
					break;
				ServiceListener l = (ServiceListener) extraListeners.elementAt(i);
				if (l != primary)
					ret = updateHandledState(ret, l.serviceMotd(sock, callbackData, head.reqID, ret, code, tlv));
			}
		}
		catch (IOException e)
		{
			ErrorMgr.warn("Service", "got IOException in serviceMotd " + e.getMessage(), e);
			sock.close("problems reading from server", SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);
		}
	}

	private void decodeWellKnownUrls(FLAPSock sock, SNACHeader head, DataInputStream in,
			Listener list, Object callbackData, Vector extraListeners)
		throws IOException
	{
		Log.log(MODULE, Log.DB1, "got serviceWellKnownUrls SNAC");
		ServiceListener primary = (ServiceListener) list;
		try
		{
			// The whole body is TLVs; an empty body still reaches listeners as an empty list.
			TLV tlv = new TLV();
			while (in.available() > 0)
				tlv.addElement(new SnacTlv(in));

			int ret = initHandledState();
			if (primary != null)
				ret = updateHandledState(ret, primary.serviceWellKnownUrls(sock, callbackData, head.reqID, ret, tlv));
			// Extras receive the same tlv list, which the primary may already have changed.
			for (int i = 0; extraListeners != null && i < extraListeners.size(); i++)
			{
				if (!proceed(ret))
					break;
				ServiceListener l = (ServiceListener) extraListeners.elementAt(i);
				if (l != primary)
					ret = updateHandledState(ret, l.serviceWellKnownUrls(sock, callbackData, head.reqID, ret, tlv));
			}
		}
		catch (IOException e)
		{
			ErrorMgr.warn("Service", "got IOException in serviceWellKnownUrls " + e.getMessage(), e);
			sock.close("problems reading from server", SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);
		}
	}

	private void decodeNoop(FLAPSock sock, SNACHeader head, DataInputStream in,
			Listener list, Object callbackData, Vector extraListeners)
		throws IOException
	{
		Log.log(MODULE, Log.DB1, "got serviceNoop SNAC");
		ServiceListener primary = (ServiceListener) list;
		// The noop body is never read and there is no try block, so listeners get only the request
		// id, callbackData and handled state.
		int ret = initHandledState();
		if (primary != null)
			ret = updateHandledState(ret, primary.serviceNoop(sock, callbackData, head.reqID, ret));
		for (int i = 0; extraListeners != null && i < extraListeners.size(); i++)
		{
			if (!proceed(ret))
				break;
			ServiceListener l = (ServiceListener) extraListeners.elementAt(i);
			if (l != primary)
				ret = updateHandledState(ret, l.serviceNoop(sock, callbackData, head.reqID, ret));
		}
	}

	/**
	 * A rate class: u16 id, then u32 window, clear, alert, limit, disconnect, current and max
	 * levels, returned in that order as an int[8].
	 */
	private int[] readRateClass(DataInputStream in)
		throws IOException
	{
		// readInt is signed, so a stored 32-bit value above 2147483647 comes back negative. Each
		// call consumes 30 bytes.
		int[] rate = new int[8];
		rate[0] = in.readUnsignedShort();
		for (int i = 1; i < 8; i++)
			rate[i] = in.readInt();
		return rate;
	}

	public void decodeSNAC(FLAPSock sock, SNACHeader head, DataInputStream in,
			Listener list, Object callbackData, Vector extraListeners)
		throws IOException
	{
		// Subtypes 1, 3, 5, 7, 0x0a, 0x0b, 0x0d, 0x0f, 0x10, 0x12, 0x13, 0x15 and 0x16 are
		// decoded. The ones this client sends (2, 4, 6, 8, 0x0c, 0x0e, 0x11, 0x14) and any other
		// value fall to the last branch, which closes the socket.
		if (head.subtype == 1)
			decodeSnacError(sock, head, in, list, callbackData, extraListeners);
		else if (head.subtype == 3)
			decodeHostOnline(sock, head, in, list, callbackData, extraListeners);
		else if (head.subtype == 5)
			decodeServiceResponse(sock, head, in, list, callbackData, extraListeners);
		else if (head.subtype == 7)
			decodeRateParamsReply(sock, head, in, list, callbackData, extraListeners);
		else if (head.subtype == 0x0a)
			decodeRateParamChange(sock, head, in, list, callbackData, extraListeners);
		else if (head.subtype == 0x0b)
			decodePause(sock, head, in, list, callbackData, extraListeners);
		else if (head.subtype == 0x0d)
			decodeResume(sock, head, in, list, callbackData, extraListeners);
		else if (head.subtype == 0x0f)
			decodeNickInfoUpdate(sock, head, in, list, callbackData, extraListeners);
		else if (head.subtype == 0x10)
			decodeEvilNotification(sock, head, in, list, callbackData, extraListeners);
		else if (head.subtype == 0x12)
			decodeMigrateGroups(sock, head, in, list, callbackData, extraListeners);
		else if (head.subtype == 0x13)
			decodeMotd(sock, head, in, list, callbackData, extraListeners);
		else if (head.subtype == 0x15)
			decodeWellKnownUrls(sock, head, in, list, callbackData, extraListeners);
		else if (head.subtype == 0x16)
			decodeNoop(sock, head, in, list, callbackData, extraListeners);
		else
		{
			ErrorMgr.warn("Service", " got unrecognized SNAC " + head + " ignoring");
			sock.close("server sending bad data", SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);
		}
	}
}
