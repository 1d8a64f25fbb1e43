package module.rendezvous.fileTransfer;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;

/**
 * What the two ends of a file transfer tell each other: the offer's file TLV and message, and the
 * header and checksum on the connection.
 */
public class FtHeaderTest {

	/**
	 * The sender's FILE_TO_SEND header, as the receiver reads it; written back (the receiver's
	 * answer) it is the same bytes, so the two ends stay in step.
	 */
	@Test
	public void headerIsReadAsWritten() throws Exception {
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

	/** A name with bytes of 0x80 and above (caf\u00e9.txt) comes whole. */
	@Test
	public void nonAsciiNameIsReadWhole() throws Exception {
		byte[] name = { 'c', 'a', 'f', (byte) 0xE9, '.', 't', 'x', 't' };
		FtHeader out = new FtHeader();
		out.setSendAttrib(1, 1, 1, 1, 10, 0, 0, name);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		out.writeToStream(new DataOutputStream(b));

		FtHeader in = new FtHeader();
		in.readFromStream(new DataInputStream(new ByteArrayInputStream(b.toByteArray())));
		assertArrayEquals(name, in.name);
	}

	/** A header cut short, as when the buddy closes the connection, is an error, not a header. */
	@Test(expected = IOException.class)
	public void headerCutShortThrows() throws Exception {
		FtHeader out = new FtHeader();
		out.setSendAttrib(1, 1, 1, 1, 10, 0, 0, "a.txt".getBytes());
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		out.writeToStream(new DataOutputStream(b));

		new FtHeader().readFromStream(new DataInputStream(new ByteArrayInputStream(b.toByteArray(), 0, b.size() - 3)));
	}

	/** The offer's message comes without the header that wraps it. */
	@Test
	public void messageLosesItsHeader() {
		assertEquals("my notes", FileTransfer.removeWheader(FileTransfer.prependWheader("my notes")));
	}

	/** The checksum takes every word of the file, a zero one and one with the high bit set too. */
	@Test
	public void checksumCoversWholeFile() throws Exception {
		File f = File.createTempFile("sum", ".bin");
		f.deleteOnExit();
		Files.write(f.toPath(), new byte[] { 0, 1, 0, 0, (byte) 0x80, 0, 0, 2 });
		// ~(~1 + ~0 + ~0x8000 + ~2) = ~(-2 - 1 + 32767 - 3)
		assertEquals(~32761L, FileTransfer.calculateChecksum(f.getPath()));
	}
}
