package com.velnodex.browser;

/**
 * A class for returning the response from fetching a URL.
 * 
 */
public class ContentResult implements com.velnodex.emulator.a.ContentData {

  /** The response for the URL */
  private com.velnodex.browser.a.Response response;

  /**
   * Constructor
   * 
   * @param response The response
   */
  public ContentResult(com.velnodex.browser.a.Response response) {

    // This only holds the response it is given.
    this.response = response;
  }

  /**
   * @see com.velnodex.emulator.a.ContentData#getResponse()
   */
  public com.velnodex.browser.a.Response getResponse() {

    return response;
  }
}
