package util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Reads a packet held in memory, in network byte order, through d.
 */
public class InputBuffer
{
    public DataInputStream d;

    public InputBuffer(byte[] data)
    {
	d = new DataInputStream(new ByteArrayInputStream(data));
    }
}
