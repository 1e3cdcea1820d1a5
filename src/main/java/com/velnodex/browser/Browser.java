package com.velnodex.browser;

import java.net.URL;

/**
 * Interface to define the main browser processing
 * 
 */
public interface Browser extends VariableStore, com.velnodex.emulator.a.BrowserComponent {

  /** Constant to define moving to previous in history */
  public static final int PREV = 0;

  /** Constant to define reloading current location */
  public static final int REFRESH = 1;

  /** Constant to move to new location */
  public static final int GO = 2;

  /** Default mode */
  public static final int DEFAULT = PREV;

  /**
   * Fetches the content of a given url, and processes it in accordance with the
   * mime type.
   */
  public com.velnodex.emulator.a.ContentData getContent(URL url, String mimeType) throws Exception;

  /**
   * Fetches the content of a given request, and processes it in accordance with
   * the mime type.
   * 
   * @throws Exception If any error occurs while loading the content
   */
  public com.velnodex.emulator.a.ContentData load(com.velnodex.browser.a.Request request) throws Exception;

  /**
   * Navigate through the browser history. The direction shall be either
   * <em>PREV</em>, which will move backwards, or <em>REFRESH</em> in which the
   * current page is refreshed.
   */
  public void navigate(int direction);

  /**
   * Processes a new request, as if a &lt;go&gt; element had just been
   * executed...
   */
  public void go(com.velnodex.browser.a.Request request);

  /**
   * Processes a new request according to the method specified in the request.
   */
  public void goWithFullSpec(String method, URL url, String entity, String contentType, String referer, String mimeType);

  /**
   * Assign a WML variable with a value. If a variable of the supplied name
   * already exists, its value <em>shall</em> be overwritten.
   */
  public boolean setVar(String name, String value);

  /**
   * Gets the value of an existing WML variable. A return of "" shall indicate
   * that the variable was either zero length, or had not been initialised
   * previously.
   */
  public String getVar(String name);

  /**
   * Clears any variables.
   */
  public void clearVariables();

  /**
   * Reset the browser history stack.
   */
  public void newContext();

}
