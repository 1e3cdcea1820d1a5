package com.velnodex.wap.wmlscript.vm;

/**
 * Content handler for compiled WMLScript: runs the function the URL fragment names with its
 * arguments, as "f(1,'a')", and gives its result. Lang.exit in a unit called by URL also ends the
 * units that called it, with its value.
 */
public class WmlScriptContentHandler implements com.velnodex.browser.ContentHandler {

  /**
   * This holds the executive of the unit running on each thread. Nested handle calls save and
   * restore it.
   */
  private static final ThreadLocal running = new ThreadLocal();

  /** The executive whose script runs on this thread, or null. */
  public static com.velnodex.emulator.a.Executive executive() {
    return (com.velnodex.emulator.a.Executive) running.get();
  }

  public com.velnodex.emulator.a.ContentData handle(com.velnodex.browser.a.Response response, String fragment,
      com.velnodex.browser.Browser store) throws Exception {
    // The browser passed in must also be an ExecutiveComponent, or the cast throws before any
    // thread state changes.
    com.velnodex.emulator.a.Executive executive = ((com.velnodex.emulator.a.ExecutiveComponent) store).getExecutive();
    // A non-null previous entry means this unit was called by URL from another running unit.
    Object caller = running.get();
    running.set(executive);
    try {
      // Building the VM registers it with this executive's registry.
      WmlScriptVm vm = new WmlScriptVm(new java.io.ByteArrayInputStream(response.getBody()), null, executive);
      if (fragment == null) {
        throw new VmException(VmException.NO_SUCH_FUNCTION, "no function named in " + response.getUrl());
      }
      return new ScriptResult(response, vm.callFunction(fragment));
    } catch (VmException e) {
      // Only an exit that carries a value turns into a result; every other error passes up
      // unchanged.
      if (e.getCode() != VmException.LIBRARY_EXIT || !e.hasValue()) {
        throw e;
      }
      if (caller != null) {
        // The exit is passed up with its value so the calling unit ends as well.
        throw new com.velnodex.emulator.a.LibraryException(e.getMessage(), e.getValue().getValue());
      }
      return new ScriptResult(response, e.getValue());
    } finally {
      // The entry is restored even on failure, so the thread never keeps a finished unit's
      // executive.
      running.set(caller);
    }
  }

  public boolean accepts(com.velnodex.browser.a.Response response) {
    // Any response is accepted; the content type is not checked here.
    return true;
  }
}
