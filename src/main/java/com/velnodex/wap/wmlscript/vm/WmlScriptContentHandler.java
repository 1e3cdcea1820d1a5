package com.velnodex.wap.wmlscript.vm;

/**
 * Content handler for compiled WMLScript: runs the function the URL fragment names with its
 * arguments, as "f(1,'a')", and gives its result. Lang.exit in a unit called by URL also ends the
 * units that called it, with its value.
 */
public class WmlScriptContentHandler implements com.velnodex.browser.ContentHandler {

  private static final ThreadLocal running = new ThreadLocal();

  /** The executive whose script runs on this thread, or null. */
  public static com.velnodex.emulator.a.l executive() {
    return (com.velnodex.emulator.a.l) running.get();
  }

  public com.velnodex.emulator.a.d handle(com.velnodex.browser.a.g response, String referer,
      com.velnodex.browser.Browser store) throws Exception {
    com.velnodex.emulator.a.l executive = ((com.velnodex.emulator.a.f) store).getExecutive();
    Object caller = running.get();
    running.set(executive);
    try {
      WmlScriptVm vm = new WmlScriptVm(new java.io.ByteArrayInputStream(response.int_()), null, executive);
      if (referer == null) {
        throw new VmException(VmException.ERROR_4, "no function named in " + response.a());
      }
      return new d(response, vm.callFunction(referer));
    } catch (VmException e) {
      if (e.getCode() != VmException.ERROR_8 || !e.hasValue()) {
        throw e;
      }
      if (caller != null) {
        throw new com.velnodex.emulator.a.k(e.getMessage(), e.getValue().getValue());
      }
      return new d(response, e.getValue());
    } finally {
      running.set(caller);
    }
  }

  public boolean accepts(com.velnodex.browser.a.g response) {
    return true;
  }
}
