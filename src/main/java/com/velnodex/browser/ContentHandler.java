package com.velnodex.browser;

/**
 * An interface to define functions to handle the content.
 * 
 */
public interface ContentHandler {

  /**
   * Processes data according to the content of the handler.
   * 
   * @param response The response of the fetch.
   * @param referer The URL fragment of the request, or null.
   * @param store The browser
   * @return The parsed data
   * @throws Exception If an error occurs during handling the data.
   */
  public com.velnodex.emulator.a.ContentData handle(com.velnodex.browser.a.Response response, String fragment, Browser store) throws Exception;

  /**
   * Check whether the receiver accepts this response.
   * 
   * @param response The response to test
   * @return true if and only if the response can be accepted.
   */
  public boolean accepts(com.velnodex.browser.a.Response response);
}
