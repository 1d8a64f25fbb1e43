package uiutil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import main.Oscar;

public class UrlViewer extends Thread {
  /**
   * Also passed as the key of the fallback prompt shown by ResponseThread.
   */
  public static final String BROWSER_KEY = "Browser";
  public static final String DEFAULT_BROWSER = "default";
  
  private String url, command, browser;
  /**
   * Substituted whenever a constructor receives a null url.
   */
  private static final String defaultURL = "http://www.aol.com";
  
  /**
   * Asks the user on a separate thread whether to fall back to another browser. choiceMade stores
   * the answer in findBrowser, clears ref and wakes the viewer thread, which waits on this thread
   * until ref is cleared, so an answer given before it waits is not lost.
   */
  static class ResponseThread extends Thread implements ChoiceListener {
    private UrlViewer urlViewer;
    
    UrlViewer ref;
    ResponseThread(UrlViewer who, UrlViewer ref) {
      super();
      this.urlViewer = who;
      this.ref = ref;
      start();
    }
    
    public void run() {
      // Shows the fallback question; the user's answer arrives later through choiceMade on the
      // ChoiceListener callback.
      ChoiceUI.newChoiceUI(this, 7, null, UrlViewer.BROWSER_KEY, "The browser "
        + "you have specified, " + urlViewer.browser + ", cannot be started. " 
        + "Please check your browser configuration. If you would like "
        + Oscar.SHORT_NAME + " to try to launch an alternate browser now, "
        + "choose \"Launch\". Otherwise, choose \"Cancel\".",
        "Launch", "Cancel", null, null);
    }
    
    /**
     * Synchronized so that notifyAll holds the monitor the viewer thread waits on; choice 0 is
     * taken as permission to fall back.
     */
    public synchronized void choiceMade(int id, int choice, Object callback) {
      urlViewer.findBrowser = (choice == 0);
      ref = null;
      notifyAll();
    }
  }

  /**
   * Browser used by the single-argument constructor; null or "default" means no browser is
   * specified.
   */
  public static String defaultBrowser = null;
  
  /**
   * findBrowser is reset in run and set only by choiceMade; runSpecifiedBrowser is computed at the
   * start of run.
   */
  public boolean findBrowser, runSpecifiedBrowser;

  public UrlViewer(String defaultBr, String url) {
    super();
    if((defaultBr == null) || defaultBr.equalsIgnoreCase(DEFAULT_BROWSER)) {
      this.url = (url != null) ? url : defaultURL;
    } else {
      // Returning here skips start(), so no thread runs for an unreadable browser path.
      if(!new File(defaultBr).canRead()) {
        ErrorMgr.diag("UrlViewer", "Cannot read " + defaultBr);
        return;
      }
      this.url = (url != null) ? url : defaultURL;
      this.browser = defaultBr;
    }
    this.start();
  }
  
  public UrlViewer(String url) {
    super();
    this.url = (url != null) ? url : defaultURL;
    // The launchers use browser and assign command themselves.
    browser = defaultBrowser;
    this.start();
  }
  
  /**
   * Called at the end of run to drop the command and URL once launching is finished.
   */
  public void destroy() {
    command = null;
    url = null;
    ErrorMgr.diag("UrlViewer: ", "Browser closed...");
  }
  

  public void run() {
    boolean success = false;

    findBrowser = false;
    runSpecifiedBrowser = ((browser != null) 
      && (!browser.equalsIgnoreCase(DEFAULT_BROWSER)));
    
    if(url.startsWith("aol://") || url.startsWith("AOL://")) {
      ChoiceUI.newChoiceUI("AOL URL",
        "This is an AOL URL, only the AOL client can display it.", 
        Oscar.WARNING_SOUND);
      return;
    } 
    
    String osName = System.getProperty("os.name");
    String lcOSName;
       
    if(osName != null) {
      lcOSName = osName.toLowerCase();
      // The match is exact, so any other os.name except "macos", including other Windows names,
      // takes the Unix path.
      if(lcOSName.compareTo("windows 95") == 0) {
        success = runWin32Browser();
      } else if(lcOSName.compareTo("macos") == 0) {
        success = runMacBrowser();
      } else {
        success = runUnixBrowser();
      }
    }
    if (!success)
      ErrorMgr.warn("Browser", "Attempts to start a browser have failed. Make sure there is a "
          + "browser and sufficient system resource to run it. If you have specified "
          + "a browser to use (via setup), please check to see the browser is installed "
          + "and runs properly."
      );  
    destroy();
    return;
  }
  
  private boolean executeCommand(String command) {
    return executeCommand(command, null);
  }

  /**
   * The command is split on whitespace, but the argument is added as one element. For example,
   * "netscape -remote" with "openURL(x y)" gives {"netscape", "-remote", "openURL(x y)"}.
   */
  private boolean executeCommand(String command, String argument) {
    Process p = null;
    int code = -1;

    StringTokenizer tok = new StringTokenizer(command);
    String[] cmdarray = new String[tok.countTokens() + ((argument != null) ? 1 : 0)];
    for(int i = 0; tok.hasMoreTokens(); i++) cmdarray[i] = tok.nextToken();
    if(argument != null) cmdarray[cmdarray.length - 1] = argument;

    try {
      p = Runtime.getRuntime().exec(cmdarray);
    } catch(IOException e) {
      ErrorMgr.diag("UrlViewer","exec() IO exception", e);
      return false;
    }

    try {
      // Blocks until the launched process exits, so a browser that stays open holds this thread
      // until it closes.
      code = p.waitFor();
    } catch (InterruptedException e) {
      ErrorMgr.diag("UrlViewer","waitFor() interrupted", e);
      return false;
    }
    
    if(code != 0) {
      ErrorMgr.diag("UrlViewer","Execution of " + command 
                    + " failed!");
    }
    
    if(code != 0) return false;
    else return true;
  }

  /**
   * Runs a command and joins its output lines with no separator between them; returns null on exec
   * failure, interruption or a nonzero exit.
   */
  private String executeCommandS(String command) {
    Process p = null;

    try {
      p = Runtime.getRuntime().exec(command);
    } catch(IOException e) {
      ErrorMgr.diag("UrlViewer","exec() error", e);
      return null;
    }
    
    String s;

    StringBuffer sBuf = new StringBuffer(160);
    BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));

    try {
      for(;;) {
        s = in.readLine();
        if(s == null) break;
        sBuf.append(s);
        // Reading stops once nothing more is buffered, so output that arrives later is not
        // captured.
        if(!in.ready()) {
          break;
        }
      }
    } catch(IOException e) {
      ;
    }

    int code = 0;
    
    try {
      code = p.waitFor();
    } catch (InterruptedException e) {
      ErrorMgr.diag("UrlViewer", "waitFor() Interrupted", e);
      return null;
    }
    
    if(code != 0) {
      ErrorMgr.diag("UrlViewer", "failed execution of " + command);
      return null;
    }
     
    try {
      in.close();
    } catch (IOException e) {
      ErrorMgr.diag("UrlViewer", "closing file interrupted", e);
    }
    
    return sBuf.toString();
  }

  /**
   * Runs FIND for pattern over fileName, splits the joined output on commas and returns the first
   * token ending in pattern. For output "run=,C:\NS\NETSCAPE.EXE" the result is
   * "C:\NS\NETSCAPE.EXE".
   */
  private String findPath(String fileName, String pattern) {
    Process p = null;

    File file = new File(fileName);
    File find = new File("c:\\WINDOWS\\COMMAND\\FIND.EXE");

    if(!file.canRead()) return null;
    if(!find.canRead()) return null;

    String comString = "c:\\WINDOWS\\COMMAND\\FIND.EXE \"" + pattern + "\" " 
                        + fileName;

    int code = 0;

    String res = executeCommandS(comString);
    if(res == null) return null;

    StringTokenizer tok = new StringTokenizer(res, ",");

    boolean found = false;
    
    while(tok.hasMoreTokens() && !found) {
      comString = tok.nextToken();
      if(comString.endsWith(pattern)) {
        found = true;
      }
    }

    if(found) return comString;
    
    return null;
  }

  private boolean runWin32Browser() {
    // The configured browser is tried first, with the URL as its argument.
    if((browser != null) 
       && (!browser.equalsIgnoreCase(DEFAULT_BROWSER)))
      if(executeCommand(browser, url)) return true;
    
    // Reached only when a specified browser was configured and failed to start or exited nonzero.
    if(runSpecifiedBrowser) {
      try {
        // The prompt runs on its own thread. This thread waits until choiceMade sets
        // findBrowser and clears ref.
        ResponseThread t = new ResponseThread(this, this);
        // The loop re-checks ref, so an answer given before wait() starts still ends the wait;
        // spurious wakeups loop again.
        synchronized (t) { while (t.ref != null) t.wait(); }
      } catch(Exception e) {
        e.printStackTrace();
        return false;
      }
      // A declined fallback ends the attempt without trying any other browser.
      if(!findBrowser) return false;
    }
    
    command = "C:\\WINDOWS\\COMMAND\\START.EXE";
    if(!(new File(command).canRead())) {
      ErrorMgr.diag("UrlViewer", "Cannot read a command file.");
    } else {    
      if(executeCommand(command, url)) 
        return true;
    }
    String[] paths = {
      "c:\\Program Files\\Netscape\\Navigator\\Program\\netscape.exe",
      "d:\\Program Files\\Netscape\\Navigator\\Program\\netscape.exe",
      "c:\\Program Files\\Microsoft Internet\\IEXPLORE.EXE",
      "c:\\Program Files\\Microsoft Internet\\IE20.EXE",
      "c:\\Program Files\\PLUS!\\Microsoft Internet\\IE20.EXE"
    };

    // Paths are tried in order, and the first one that starts and exits with status zero wins.
    for(int i = 0; i < paths.length; i++) {
      if(new File(paths[i]).canRead())
        if(executeCommand(paths[i], url)) return true;
    }

    // As a last resort, the path is taken from a WIN.INI entry ending in NETSCAPE.EXE.
    command = findPath("c:\\WINDOWS\\WIN.INI","NETSCAPE.EXE");
    if(command == null) return false;
 
    if(!new File(command).canRead()) return false;

    if(executeCommand(command, url)) return true;

    return false;
  }

  /**
   * Returns the first readable bin directory joined with com, or null; for "ls" this may give
   * "/bin/ls".
   */
  private final String getPath(String com) {
    String[] bindirs = {"/bin/", "/usr/bin/", "/usr/ucb/", "/usr/bsd/"};
    int i = 0;
 
    for(i = 0; i < bindirs.length; i++) {
      if(new File(bindirs[i] + com).canRead()) {
        return bindirs[i] + com;
      }
    }
    return null;
  }
  
  private boolean runUnixBrowser() {
    String s = null;
    boolean isLocked = false;
    
    // The ls output must end with "lock" for a running Netscape to be assumed; with no user.home,
    // isLocked stays false.
    command = System.getProperty("user.home");
 
    if(command != null) {
      command += "/.netscape/lock";
      s = getPath("ls");
      if(s == null) return false;
      s = executeCommandS(s + " " + command);
      if((s != null) && s.endsWith("lock")) isLocked = true;
       else isLocked = false;
    }
    
    if((browser != null)
        && (browser.endsWith("netscape") && isLocked)) {

	command = browser;
	if(new File(command).canRead())
	  if(executeCommand(command + " -remote", 
	                    "openURL(" + url + ")" )) return true;
    }
    
    if( runSpecifiedBrowser ) {
	// A plain launch of the configured browser, used when the remote call was not tried or did not
	// succeed.
	if(executeCommand(browser, url)) return true;
    }

    if( runSpecifiedBrowser ) {
      try {
	ResponseThread t = new ResponseThread(this, this);
        synchronized (t) { while (t.ref != null) t.wait(); }
      } catch(Exception e) {
	e.printStackTrace();
	return false;
      }
      if( !findBrowser )
        return false;
    }

    // Without a readable which, no fallback search is possible.
    String which = getPath("which");
    if(which == null) return false;

    String[] browsers = {"netscape", "Mosaic", "lynx" };

    for(int i = 0; i < browsers.length; i++) {
	command = executeCommandS(which + " " + browsers[i]);
        // The which output must end with the browser name, as "/usr/bin/lynx" does for lynx; other
        // output, such as an error message, is skipped.
        if((command != null) && (command.endsWith(browsers[i]))) {
          if(!(new File(command).canRead())) continue;
        
          // Only netscape, at index 0, and only when the lock was seen, tries the remote call; if
          // that fails, a plain launch follows.
          if(((i == 0) && isLocked) &&   
          (executeCommand(command + " -remote", "openURL(" + url + ")"))) 
	    return true;

          if(executeCommand(command, url)) return true;
        }
    }

    return false;
  }

  /**
   * Always returns false, so run shows the failure warning on macos.
   */
  private boolean runMacBrowser() {
    return false;
  }

}
