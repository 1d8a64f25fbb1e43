package component;

import java.util.Vector;

import module.Module;

import uiutil.UIPack;

import util.KeyBindings;

/**
 * A tool is one named part of the client (login, buddy list, IM, locate...). Tools are kept
 * in the Tools registry under their module name.
 */
public interface Tool extends Module, UIPack
{
	/** The service family this tool speaks for. */
	public int id();

	/** The version of the service family. */
	public int version();

	/** Copies this tool's settings from the config into config, if exportSettings asks for them. */
	public void exportProperties(KeyBindings config, KeyBindings exportSettings);

	/** Takes this tool's settings from imported into target, if importSettings asks for them. */
	public void importProperties(KeyBindings imported, KeyBindings target,
	                             KeyBindings importSettings, boolean replace);

	/** Opens the tool's UI for the nicknames in args (Strings, may hold null). */
	public boolean initiate(Vector args, KeyBindings props);

	/** Releases the tool's UI. */
	public void shutdown();
}
