/*
 * Builds and parses a compact file-transfer descriptor: subtype and file count as 16-bit values,
 * total size as 32 bits, then an optional name ended by zero bytes. The field constructor plus
 * getBytes produce the bytes, and the byte-array constructor reads them back and records failed
 * numeric reads in valid.
 */
package module.rendezvous.fileTransfer;

import java.io.IOException;

import util.InputBuffer;
import util.JUtil;
import util.OutputBuffer;

public class FtTLV
{
  public static int SUBTYPE_SEND_FILE = 0x0001;
  public static int SUBTYPE_SEND_DIR = 0x0002;
  public static int SUBTYPE_GET_FILE = 0x0011;
  public static int SUBTYPE_GET_LIST = 0x0012;

  int subtype;
  int numFiles;
  long totalSize;
  String name;
  boolean valid;
  
  public FtTLV(int subtype, int numFiles, long totalSize, String name)
  {
    this.subtype = subtype;
    this.numFiles = numFiles;
    this.totalSize = totalSize;
    this.name = name;
  }
  
  byte[] getBytes() throws IOException
  {
    OutputBuffer output = new OutputBuffer(32);

    try { output.writeShort(subtype); }
    catch(IOException e) { System.out.println("Cannot write subtype."); }

    try { output.writeShort(numFiles); }
    catch(IOException e) { System.out.println("Cannot write numFiles."); }

    // Only the low 32 bits of totalSize are written; the parser reads them with readInt, which is
    // signed, so sizes of 2^31 and up come back negative.
    try { output.writeInt((int)totalSize); }
    catch(IOException e) { System.out.println("Cannot write totalSize."); }

    // A null name writes neither text nor terminator; otherwise writeInt(0) adds four zero bytes,
    // the first of which ends the name for the parser while the other three are left unread.
    try { if(name != null) { output.writeBytes(name); output.writeInt(0); }}
    catch(IOException e) { System.out.println("Cannot write file name."); }

    System.out.println("FtTLV: out data = " + JUtil.bytesToHexString(output.bytes()));

    return output.bytes();
  }

  boolean isValid() { return valid; }

  FtTLV(byte[] buf)
  {
    // Starts valid, and each failing numeric read clears it and zeroes that field; a failed name
    // read only sets name to null. The field constructor leaves valid at its default false.
    valid = true;

    InputBuffer input = new InputBuffer(buf);
  
    System.out.println("FtTLV: data = " + JUtil.bytesToHexString(buf));

    try { subtype = input.d.readUnsignedShort(); }
    catch(IOException e)
    {
      System.out.println("Cannot read subtype."); valid = false; subtype = 0;
    }

    try { numFiles = input.d.readUnsignedShort(); }
    catch(IOException e)
    {
      System.out.println("Cannot read numFiles."); valid = false; numFiles = 0;
    }

    try { totalSize = input.d.readInt(); }
    catch(IOException e)
    {
      System.out.println("Cannot read totalSize."); valid = false; totalSize = 0;
    }

    try
    {
      StringBuffer sb = new StringBuffer(10);
  
      byte b = input.d.readByte();
      while(b != 0)
      {
        sb.append((char) (b & 0xFF));
        b = input.d.readByte();
      }
  
      name = sb.toString();
    }
    catch(IOException e) { System.out.println("Cannot read file name."); name = null; }
  } 
}
