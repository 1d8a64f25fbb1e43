package util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * Builds a packet in memory, in network byte order.
 */
public class OutputBuffer extends DataOutputStream
{
    public OutputBuffer(int size)
    {
	super(new ByteArrayOutputStream(size));
    }

    public byte[] bytes()
    {
	return ((ByteArrayOutputStream) out).toByteArray();
    }
}
