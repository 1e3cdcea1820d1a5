package com.velnodex.wap.wmlscript.vm;

/**
 * The result of a script fetched by URL: the value its function returned.
 */
public class d implements com.velnodex.emulator.a.d {

  private com.velnodex.browser.a.g response;

  private Value value;

  public d(com.velnodex.browser.a.g response, Value value) {
    this.response = response;
    this.value = value;
  }

  public com.velnodex.browser.a.g a() {
    return response;
  }

  /** The value returned. */
  public Value byte_() {
    return value;
  }
}
