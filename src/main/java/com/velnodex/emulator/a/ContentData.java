package com.velnodex.emulator.a;

/**
 * Content data: what a content handler makes of a response.
 */
public interface ContentData {

  /** The response the data was made from. */
  public com.velnodex.browser.a.Response getResponse();
}
