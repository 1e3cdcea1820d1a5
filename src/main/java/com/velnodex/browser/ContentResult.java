package com.velnodex.browser;

/**
 * A class for returning the response from fetching a URL.
 * 
 */
public class ContentResult implements com.velnodex.emulator.a.d {

  /** The response for the URL */
  private com.velnodex.browser.a.g response;

  /**
   * Constructor
   * 
   * @param response The response
   */
  public ContentResult(com.velnodex.browser.a.g response) {

    // This only holds the response it is given.
    this.response = response;
  }

  /**
   * @see com.velnodex.emulator.a.d#a()
   */
  public com.velnodex.browser.a.g a() {

    return response;
  }
}
