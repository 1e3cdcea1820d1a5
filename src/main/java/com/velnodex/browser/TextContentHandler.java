package com.velnodex.browser;

/**
 * Content handler for plain text: the data is the response itself.
 */
public class TextContentHandler implements ContentHandler {

  public com.velnodex.emulator.a.ContentData handle(com.velnodex.browser.a.Response response, String fragment, Browser store) {
    return new ContentResult(response);
  }

  /**
   * Accepts every response, whatever its content type or status.
   */
  public boolean accepts(com.velnodex.browser.a.Response response) {
    return true;
  }
}
