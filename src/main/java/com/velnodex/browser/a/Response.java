package com.velnodex.browser.a;

import java.net.URL;
import java.util.Hashtable;

/**
 * A response to a request: status, message, headers by lower-case name, body and URL.
 */
public class Response {

  private URL url;

  private int status;

  private String message;

  /**
   * Fetcher stores the names lower-cased, so look them up in lower case.
   */
  private Hashtable headers;

  /**
   * Fetcher passes an empty array when there is no body.
   */
  private byte[] body;

  /** The way it was loaded: Browser.PREV, REFRESH or GO. */
  private int mode;

  /** The history location it was loaded from, or null. */
  private String location;

  public Response(URL url, int status, String message, Hashtable headers, byte[] body) {
    this.url = url;
    this.status = status;
    this.message = message;
    this.headers = headers;
    this.body = body;
  }

  public URL getUrl() {
    return url;
  }

  public int getStatus() {
    return status;
  }

  /**
   * Changing the status also changes what p.isAuthorization reports for this response.
   */
  public void setStatus(int status) {
    this.status = status;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public Hashtable getHeaders() {
    return headers;
  }

  public byte[] getBody() {
    return body;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  public void setLocation(String location) {
    this.location = location;
  }
}
