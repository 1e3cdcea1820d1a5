package com.velnodex.browser;

/**
 * Content handler for plain text: the data is the response itself.
 */
public class TextContentHandler implements ContentHandler {

  public com.velnodex.emulator.a.d handle(com.velnodex.browser.a.g response, String referer, Browser store) {
    return new ContentResult(response);
  }

  public boolean accepts(com.velnodex.browser.a.g response) {
    return true;
  }
}
