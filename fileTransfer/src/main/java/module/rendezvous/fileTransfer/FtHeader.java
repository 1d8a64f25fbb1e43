/*
 * Holds one transfer header and moves it to and from a byte stream in a fixed order: a four-byte
 * magic, eight 16-bit fields, eight 32-bit fields, then a null-ended ID string, one filler byte
 * and a null-ended name. Callers fill the fields through the set...Attrib methods and then call
 * writeToStream, or call readFromStream to replace the fields with what arrives on the wire. The
 * fixed part is 4 + 8×2 + 8×4 = 52 bytes, so with the default four-byte ID and a ten-byte name a
 * header takes 52 + 5 + 1 + 11 = 69 bytes.
 */
package module.rendezvous.fileTransfer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import util.JUtil;

public class FtHeader {
	/**
	 * Caps on how many bytes readUntilNullByte keeps for the ID string and the name; longer text
	 * is still consumed from the stream.
	 */
	public static int IDSZ = 32, FNSZ = 64;

	public static int HDR_TYPE_FILE_TO_SEND = 0x0101,
		HDR_TYPE_FILE_OK_TO_SEND = 0x0202,
		HDR_TYPE_FILE_DATA = 0x0003,
		HDR_TYPE_FOOTER = 0x0204,
		HDR_TYPE_FILE_WANT_TO_RESUME = 0x0205,
		HDR_TYPE_FILE_TO_RESUME = 0x0106,
		HDR_TYPE_FILE_OK_TO_RESUME = 0x0207,
		HDR_TYPE_LIST_TO_SEND = 0x1108,
		HDR_TYPE_LIST_OK_TO_SEND = 0x1209,
		HDR_TYPE_LIST_DATA = 0x100A,
		HDR_TYPE_LIST_FOOTER = 0x120B;

	byte[] magic = { 'O', 'F', 'T', '2'};

	int hdrLen;
	int hdrType;
	int encryption;
	int compression;
	int totalNumFiles, numFilesLeft;
	int totalNumParts, numPartsLeft;
	long fileSize, fileTime, checksum;
	long resSize, resTime, resChecksum;
	long numRecvd, recvdChecksum;
	byte[] IDstring = { 'J', 'a', 'v', 'a' };
	byte[] dummy = { '\0' };
	byte[] name;

	public void setSendAttrib(int totalNumFiles, int numFilesLeft,
								int totalNumParts, int numPartsLeft,
								long fileSize, long fileTime, long checksum,
								byte[] name) {
		this.totalNumFiles = totalNumFiles;	
		this.numFilesLeft = numFilesLeft;	
		this.totalNumParts = totalNumParts;	
		this.numPartsLeft = numPartsLeft;	
		this.fileSize = fileSize;
		this.fileTime = fileTime;
		this.checksum = checksum;
		this.name = name;
	}

	public void setRecvAttrib(long numRecvd, long recvdChecksum) {
		this.numRecvd = numRecvd;
		this.recvdChecksum = recvdChecksum;
	}

	/**
	 * hdrLen goes out exactly as given; nothing here derives it from the field sizes, so the
	 * caller supplies the value.
	 */
	public void setCommonAttrib(int hdrLen, int hdrType) {
		this.hdrLen = hdrLen;
		this.hdrType = hdrType;
	}

	public void setMacAttrib(long resSize, long resTime, long resChecksum) {
		this.resSize = resSize;
		this.resTime = resTime;
		this.resChecksum = resChecksum;
	}

	/**
	 * Lists only some fields; encryption, compression, the part counts and the res fields are left
	 * out, and name must already be set.
	 */
	public String toString()
	{
		String newline = "\n",
			delim = " = ",
			fwd = " ";

		StringBuffer tmp = new StringBuffer(fwd);

		return tmp
			.append("hdrLen").append(delim).append(hdrLen).append(newline)
			.append(fwd).append("hdrType").append(delim).append(hdrType).append(newline)
			.append(fwd).append("totalNumFiles").append(delim).append(totalNumFiles).append(newline)
			.append(fwd).append("numFilesLeft").append(delim).append(numFilesLeft).append(newline)
			.append(fwd).append("fileSize").append(delim).append(fileSize).append(newline)
			.append(fwd).append("fileTime").append(delim).append(fileTime).append(newline)
			.append(fwd).append("checksum").append(delim).append(checksum).append(newline)
			.append(fwd).append("numRecvd").append(delim).append(numRecvd).append(newline)
			.append(fwd).append("recvdChecksum").append(delim).append(recvdChecksum).append(newline)
			.append(fwd).append("IDstring").append(delim).append(new String(IDstring)).append(newline)
			.append(fwd).append("name").append(delim).append(new String(name)).append(newline)
			.toString();
	}

	/**
	 * name must be set, by setSendAttrib or readFromStream, before this runs. Each short keeps
	 * only the low 16 bits and each long the low 32 bits, so a fileSize of 0x100000005 goes out as
	 * 5. A failed write is only printed and the caller sees no exception, unlike readFromStream.
	 */
	public void writeToStream(DataOutputStream os) 
	{
		if (os == null)
			return;

		try {
			os.write(magic, 0, magic.length);

			os.writeShort(hdrLen);
			os.writeShort(hdrType);

			os.writeShort(encryption);
			os.writeShort(compression);

			os.writeShort(totalNumFiles);
			os.writeShort(numFilesLeft);

			os.writeShort(totalNumParts);
			os.writeShort(numPartsLeft);

			os.writeInt((int)fileSize);
			os.writeInt((int)fileTime);
			os.writeInt((int)checksum);

			os.writeInt((int)resSize);
			os.writeInt((int)resTime);
			os.writeInt((int)resChecksum);

			os.writeInt((int)numRecvd);
			os.writeInt((int)recvdChecksum);

			// The ID string and name each get a single null byte after them, which is what
			// readUntilNullByte stops on when the other end parses the header.
			os.write(IDstring, 0, IDstring.length);
			os.writeByte('\0');

			os.write(dummy, 0, dummy.length);

			os.write(name, 0, name.length);
			os.writeByte('\0');

		} catch (IOException e) {
			System.out.println("writeToStream error.."+e);
		}
	}

	/** A stream that ends or fails partway through the header throws, so no half header is used. */
	public void readFromStream(DataInputStream is) throws IOException
	{
		if (is == null)
			return;

		// Fields are read in the exact order writeToStream writes them; each 16-bit field is read
		// unsigned, giving 0 to 65535.
		try {
			magic = new byte[4];
			is.readFully(magic);

			hdrLen = is.readUnsignedShort();
			hdrType = is.readUnsignedShort();

			encryption = is.readUnsignedShort();
			compression = is.readUnsignedShort();

			totalNumFiles = is.readUnsignedShort();
			numFilesLeft = is.readUnsignedShort();

			totalNumParts = is.readUnsignedShort();
			numPartsLeft = is.readUnsignedShort();

			fileSize = JUtil.readU32(is);
			fileTime = JUtil.readU32(is);
			checksum = JUtil.readU32(is);

			resSize = JUtil.readU32(is);
			resTime = JUtil.readU32(is);
			resChecksum = JUtil.readU32(is);

			numRecvd = JUtil.readU32(is);
			recvdChecksum = JUtil.readU32(is);

			IDstring = readUntilNullByte(new byte[FtHeader.IDSZ], is);

			dummy = new byte[1];
			is.read(dummy, 0, dummy.length);

			name = readUntilNullByte(new byte[FtHeader.FNSZ], is);

		} catch (IOException e) {
			System.out.println("readFromStream error..");
			throw e;
		}
	}

	/**
	 * Returns only the bytes read, so a header read is written back as long as it came and the
	 * two ends stay in step.
	 */
	private final byte[] readUntilNullByte(byte[] bytes, DataInputStream is) throws IOException
	{
		int offset = 0;
		byte b = 0x00;
		try {
			b = is.readByte();
			while (b != 0) {
				// Bytes past the buffer are still read but dropped, so a 70-byte name yields its
				// first 64 bytes while all 71 bytes, terminator included, leave the stream and the
				// next header starts in the right place.
				if (offset < bytes.length)
					bytes[offset++] = b;
				b = is.readByte();
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		byte[] read = new byte[offset];
		System.arraycopy(bytes, 0, read, 0, offset);
		return read;
	}
}
