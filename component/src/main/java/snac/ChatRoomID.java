/*
 * Identifies a chat room and moves it to and from the wire. The layout is a 2-byte exchange, a
 * 1-byte cookie length, that many cookie bytes, and a 2-byte instance number. The reader and
 * write() follow this same order, so a value that is written can be read back.
 */
package snac;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ChatRoomID implements SnacConstants {

	private static final String MODULE = "SNAC";
    public int exchange;
    public int cookieLength;
    public byte[] cookie;
    public int instancenum;

    public ChatRoomID(int exchange, int cookieLength, byte[] cookie, int instancenum) {
		this.exchange = exchange;
		this.cookieLength = cookieLength;
		this.cookie = cookie;
		this.instancenum = instancenum;
    }

    public ChatRoomID(DataInputStream in) throws IOException {
		exchange = in.readUnsignedShort();
		cookieLength = in.readUnsignedByte();
		// A length byte that claims more cookie bytes than the stream has left fails before the
		// array is allocated.
		if (in.available() < cookieLength) {
			throw new IOException("read underflow");
		}
		cookie = new byte[cookieLength];
		if (cookieLength > 0) {
	    	in.read(cookie, 0, cookieLength);
		}
		instancenum = in.readShort();
    }

    public void write(DataOutputStream out) throws IOException {
		out.writeShort(exchange);
		out.writeByte(cookieLength);
		// The cookie array must be exactly cookieLength bytes. For example, cookieLength 3 with a
		// 4-byte array throws overflow. The length byte has already been written at this point, so
		// it is in the output even when the check fails.
		if (cookie.length < cookieLength) { 
	    	throw new IOException("write underflow");
		} else if (cookie.length > cookieLength) {
	    	throw new IOException("write overflow");
		}
		out.write(cookie, 0, cookie.length);
		out.writeShort(instancenum);
    }

}
