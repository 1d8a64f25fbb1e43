package module.rendezvous.fileTransfer;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/**
 * What the two ends of a file transfer tell each other: the offer's file TLV and the header on
 * the connection.
 */
public class FtHeaderTest {

	/**
	 * The sender's FILE_TO_SEND header, as the receiver reads it; written back (the receiver's
	 * answer) it is the same bytes, so the two ends stay in step.
	 */
	@Test
	public void headerIsReadAsWritten() {
		FtHeader out = new FtHeader();
		out.setSendAttrib(1, 1, 1, 1, 0xC0000001L, 0x123456789AL, 0xFEDCBA98L, "a.txt".getBytes());
		out.setRecvAttrib(0, 0);
		out.setCommonAttrib(185, FtHeader.HDR_TYPE_FILE_TO_SEND);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		out.writeToStream(new DataOutputStream(b));
		byte[] bytes = b.toByteArray();

		assertEquals(59 + 5, bytes.length);
		assertEquals("OFT2", new String(bytes, 0, 4));
		assertEquals("Java", new String(bytes, 52, 4));
		assertEquals("a.txt", new String(bytes, 58, 5));

		FtHeader in = new FtHeader();
		in.readFromStream(new DataInputStream(new ByteArrayInputStream(bytes)));
		assertEquals(185, in.hdrLen);
		assertEquals(FtHeader.HDR_TYPE_FILE_TO_SEND, in.hdrType);
		assertEquals(1, in.totalNumFiles);
		assertEquals(1, in.numPartsLeft);
		assertEquals(0xC0000001L, in.fileSize);
		assertEquals(0x3456789AL, in.fileTime);
		assertEquals(0xFEDCBA98L, in.checksum);
		assertEquals("a.txt", new String(in.name));

		b.reset();
		in.writeToStream(new DataOutputStream(b));
		assertArrayEquals(bytes, b.toByteArray());
	}

	/** The offer shows the receiver the file's name and size. */
	@Test
	public void fileTlvIsReadAsWritten() throws Exception {
		FtTLV in = new FtTLV(new FtTLV(FtTLV.SUBTYPE_SEND_FILE, 1, 70000, "/tmp/x/notes.txt").getBytes());

		assertTrue(in.isValid());
		assertEquals(FtTLV.SUBTYPE_SEND_FILE, in.subtype);
		assertEquals(1, in.numFiles);
		assertEquals(70000, in.totalSize);
		assertEquals("/tmp/x/notes.txt", in.name);
	}
}
