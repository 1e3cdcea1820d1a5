package com.velnodex.wap.wmlscript.vm;

/**
 * The result of a script fetched by URL: the value its function returned.
 */
public class ScriptResult implements com.velnodex.emulator.a.ContentData {

  /**
   * This is the response the compiled unit came in, kept alongside the value it produced.
   */
  private com.velnodex.browser.a.Response response;

  private Value value;

  public ScriptResult(com.velnodex.browser.a.Response response, Value value) {
    this.response = response;
    this.value = value;
  }

  public com.velnodex.browser.a.Response getResponse() {
    return response;
  }

  /** The value returned. */
  public Value getValue() {
    return value;
  }
}
