package uiutil;

import java.awt.GraphicsEnvironment;

import util.Log;

/**
 * Reports problems. Warnings and errors are logged and shown in an OK dialog with their sound;
 * diagnostics are only logged. Without a display, before initErrorMgr or before the media store
 * exists, the dialog is left out. After maxErrors errors the program is shut down.
 */
public class ErrorMgr {
	private static boolean initialized;
	private static OFrame parent;
	private static String errorSound, warningSound;
	private static ShutdownListener shutdownListener;
	private static int maxErrors = Integer.MAX_VALUE;
	private static int errors;

	public static void initErrorMgr(OFrame parent, String errorSound, String warningSound,
	                                ShutdownListener sl, int maxErrors) {
		ErrorMgr.parent = parent;
		ErrorMgr.errorSound = errorSound;
		ErrorMgr.warningSound = warningSound;
		ErrorMgr.shutdownListener = sl;
		ErrorMgr.maxErrors = maxErrors;
		initialized = true;
	}

	public static void warn(String module, String msg) { warn(module, msg, null); }

	public static void warn(String module, String msg, Throwable t) {
		Log.log(module, Log.WARNING, msg, t);
		show(module, msg, warningSound);
	}

	public static void error(String module, String msg) { error(module, msg, null); }

	public static void error(String module, String msg, Throwable t) {
		Log.log(module, Log.ERROR, msg, t);
		show(module, msg, errorSound);
		if (++errors >= maxErrors && shutdownListener != null) shutdownListener.shutdown(1);
	}

	public static void diag(String module, String msg) { diag(module, Log.DEBUG, msg, null); }

	public static void diag(String module, String msg, Throwable t) { diag(module, Log.DEBUG, msg, t); }

	public static void diag(String module, int level, String msg) { diag(module, level, msg, null); }

	public static void diag(String module, int level, String msg, Throwable t) {
		Log.log(module, level, msg, t);
	}

	private static void show(String title, String msg, String sound) {
		if (!initialized || MediaStore.keys == null || GraphicsEnvironment.isHeadless()) return;
		ChoiceUI.newChoiceUI(parent != null ? parent : OFrame.getTopOFrame(), null, 0, null, title, msg,
		                     "OK", null, null, null, sound, true, true, null, null);
	}
}
