package tool.icbm;

import module.Module;

/** A module loaded by an IM channel; it talks to the channel on the named bus. */
public interface IcbmSubModule extends Module
{
	public void initiate(IcbmChannel channel, String busName);
}
