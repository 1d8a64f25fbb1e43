package snac;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// can carry request ID initiated by client or server.
public class ReqID
{
  int id;

  static int SERVER_BIT = 0x80000000;

  public static ReqID generateClientReqID()
  {
    return new ReqID(false);
  }

  public static ReqID generateServerReqID()
  {
    return new ReqID(true);
  }


  ReqID(boolean isServer)
  {
    // use the system clock to generate a request id
    id = (int) System.currentTimeMillis();
    // The top bit marks the origin, and the rest comes from the clock's low 32 bits, so IDs made
    // in the same millisecond match. For example, 0x12345678 becomes 0x92345678 as a server ID.
    if (isServer)
      {
        id |= SERVER_BIT;
      } else
        {
          id &= ~SERVER_BIT;
        }
  }
    

  ReqID(DataInputStream inData)
    throws IOException
  {
    id = inData.readInt();
  }

  public boolean isServerID()
  {
    return ((id & SERVER_BIT) != 0);
  }
  

  public void write(DataOutputStream outData)
    throws IOException
  {
    outData.writeInt(id);
  }

  public int hashCode()
  {
    return id;
  }

  public String toString()
  {
    return "ReqID " + Integer.toHexString(id) + (((id & SERVER_BIT) == SERVER_BIT) ? "S" : "C");
  }

}
