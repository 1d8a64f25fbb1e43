package snac;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// can carry request ID initiated by client or server.
public class ReqID
{
  int id;

  static int SERVER_BIT = 0x80000000;

  static int lastId;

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
    // use the system clock to generate a request id, one past the last when the clock has not moved
    synchronized (ReqID.class)
      {
        id = lastId = Math.max((int) System.currentTimeMillis() & ~SERVER_BIT, lastId + 1) & ~SERVER_BIT;
      }
    // The top bit marks the origin, and the rest comes from the clock's low 31 bits. For example,
    // 0x12345678 becomes 0x92345678 as a server ID.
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

  public boolean equals(Object o)
  {
    return (o instanceof ReqID) && ((ReqID) o).id == id;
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
