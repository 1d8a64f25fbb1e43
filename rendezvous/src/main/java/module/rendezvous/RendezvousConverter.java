package module.rendezvous;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import snac.TLV;

import tool.icbm.IcbmChannelEvent;
import tool.icbm.IcbmEvent;
import tool.icbm.RendezvousConstants;
import tool.icbm.RendezvousEvent;

public class RendezvousConverter  implements RendezvousConstants 
{

	public RendezvousConverter() {

	}

	/**
	 * The method converts outgoing rendezvous events into binary
	 * block suitable for transmission on the Rendezvous channel.
	 * The block format depends on the rendezvous type field:
	 * <pre>
	 * case 0x0000:
	 * cookie
	 * service
	 * params
	 *
	 * case 0x0001:
	 * cookie
	 * service
	 * code / reason
	 *
	 * case 0x0002:
	 * cookie
	 * service
	 * params
	 *
	 * default:
	 * params
	 * </pre>
	 * When the event has no params, a default TLV block is appended.
	 * @param re
	 * @return the channel event carrying the encoded block
	 */
	public static IcbmChannelEvent encodeOutgoingEvent(RendezvousEvent re)
	{
		// The initial capacity only sizes the buffer; the stream grows as needed.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(7168);
		TLV tlvec;
		DataOutputStream dos = new DataOutputStream(baos);
		int type = re.getRendezvousType();

		// branch based on rendezvous type
		switch( type) {
			case RENDEZVOUS_MESSAGE_REQUEST:
				try {
					// Written as a big-endian 16-bit value, so type 1 becomes 00 01.
					dos.writeShort(re.getRendezvousType());
					byte[] cookie = re.getRendezvousCookie();
					dos.write(cookie, 0, cookie.length);
					byte[] service = re.getRendezvousService();
					dos.write(service, 0, service.length);
					tlvec = re.getRendezvousParams();
					if (tlvec != null)
						tlvec.writeTlvVector(dos);
				} catch (IOException e) {
					;
				}
				break;
		
			case RENDEZVOUS_MESSAGE_CANCEL:
				try {
					dos.writeShort( re.getRendezvousType() );
					byte[] cookie = re.getRendezvousCookie();
					dos.write(cookie, 0, cookie.length);
					byte[] service = re.getRendezvousService();
					dos.write(service, 0, service.length);
					dos.writeShort(re.getRendezvousCancelReason());
				} catch (IOException e) {
					;
				}
				break;
				
			case RENDEZVOUS_MESSAGE_ACCEPT:
				try {
					dos.writeShort( re.getRendezvousType() );
					byte[] cookie = re.getRendezvousCookie();
					dos.write(cookie, 0, cookie.length);
					byte[] service = re.getRendezvousService();
					dos.write(service, 0, service.length);
					if (re.getRendezvousParams() != null)
						re.getRendezvousParams().writeTlvVector(dos);
				} catch (IOException e) {
					;
				}
				break;
			// Here the block holds only the params TLVs.
			default:
				try {
					// write the params only
					TLV tlv = re.getRendezvousParams();
					if (re.getRendezvousParams() != null)
						tlv.writeTlvVector(dos);
				} catch (IOException e) {
					;
				}
				break;
				
		}



		try {
			// without params, append a default TLV block
			if (re.getRendezvousParams()==null) {
					TLV tlv = new TLV(2);
					tlv.addTlvU16(0, 0);
					tlv.addTlvU16(10000, 0);
					tlv.writeTlvVector(dos);
			}

		} catch (IOException e) {;}

		byte[] data = baos.toByteArray();
		// The channel event carries the ICBM cookie. The rendezvous cookie travels only inside the
		// data block.
		IcbmChannelEvent ce = new IcbmChannelEvent(re.getSource(),
				re.getId(),
				re.getChannel(),
				re.getNickname(),
				data,
				re.getCookie(),
				re.isAutoResponse());
				
		return ce;
	}


	/**
	 * The method converts incoming rendezvous events from binary
	 * block (from Icbm channel)  suitable for use as a IM or IM2 event.
	 * The block format depends on the rendezvous type field:
	 * <pre>
	 * case 0x0000:
	 * cookie
	 * service
	 * params
	 *
	 * case 0x0001:
	 * cookie
	 * service
	 * code / reason
	 *
	 * case 0x0002:
	 * cookie
	 * service
	 * params
	 * </pre>
	 * Events with id 1105 carry only params; events with id 1100 are
	 * not parsed.
	 * @param ce
	 * @return the decoded rendezvous event
	 */
	public static RendezvousEvent decodeIncomingEvent(IcbmChannelEvent ce) {
		RendezvousEvent re;

		byte[] params = null;
		TLV tlvec = null;
		byte[] cookie = null;
		byte[] service = null;
		int type = 0;
		int reason = 0;

		System.out.println("RC: Got incoming IcmbChannelEvent ce = " + ce);
		
		// Id 1105 data is a bare TLV block; type stays 0 and cookie and service stay null.
		if (ce.getId()==IcbmEvent.CHANNEL_ERROR_IN) {
			params = ce.getData();
			if (params!=null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(params);
				DataInputStream dis = new DataInputStream(bais);
				try {
					tlvec = new TLV(8);
					tlvec.readTlvVector(dis, 8192);
				} catch (IOException e) {;}
			}
		} else {
			// parse according to the rendezvous type
			if (ce.getId()== IcbmEvent.INITIATE_EVENT) {
			} else {
				params = ce.getData();
				if (params!=null) {
					ByteArrayInputStream bais = new ByteArrayInputStream(params);
					DataInputStream dis = new DataInputStream(bais);
					try {
						// type of rendezvous
						type = dis.readUnsignedShort();
					} catch (IOException e) {;}
	
					// For an unknown type, cookie and service stay null.
					switch( type) {
						case RENDEZVOUS_MESSAGE_REQUEST:
							try {
								cookie = new byte[8];
								// read may fill fewer bytes than asked on a short block; unfilled
								// bytes stay zero and no error is raised.
								dis.read(cookie, 0, 8);
								service = new byte[16];
								dis.read(service, 0, 16);
								tlvec = new TLV(8);
								tlvec.readTlvVector(dis, 8192);
							} catch (IOException e) {
								;
							}
							break;
					
						case RENDEZVOUS_MESSAGE_CANCEL:
							try {
								cookie = new byte[8];
								dis.read(cookie, 0, 8);
								service = new byte[16];
								dis.read(service, 0, 16);
								reason = dis.readUnsignedShort();
							} catch (IOException e) {
								;
							}
							break;
							
						case RENDEZVOUS_MESSAGE_ACCEPT:
							try {
								cookie = new byte[8];
								dis.read(cookie, 0, 8);
								service = new byte[16];
								dis.read(service, 0, 16);
								tlvec = new TLV(8);
								tlvec.readTlvVector(dis, 8192);
							} catch (IOException e) {
								;
							}
							break;
					}
				}
			}
		}
			
		// create the RE
		re = new RendezvousEvent(ce.getSource(),
				ce.getId(),
				ce.getChannel(),
				ce.getNickname(),
				ce.getCookie(),
				ce.isAutoResponse(),				
				tlvec,
				service,
				reason,
				cookie,
				type
				);

		return re;
	}

}
