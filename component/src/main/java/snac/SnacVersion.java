package snac;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A family the client speaks, its version, and the tool that uses it (u16 each).
 */
public class SnacVersion
{
	public int family;
	public int version;
	public int toolId;
	public int toolVersion;

	public SnacVersion(int family, int version, int toolId, int toolVersion)
	{
		this.family = family;
		this.version = version;
		this.toolId = toolId;
		this.toolVersion = toolVersion;
	}

	public void write(DataOutputStream out)
		throws IOException
	{
		out.writeShort(family);
		out.writeShort(version);
		out.writeShort(toolId);
		out.writeShort(toolVersion);
	}
}
