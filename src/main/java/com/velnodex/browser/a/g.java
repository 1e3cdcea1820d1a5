package com.velnodex.browser.a;

import java.net.URL;
import java.util.Hashtable;

/**
 * A response to a request: status, message, headers by lower-case name, body and URL.
 */
public class g {

  private URL url;

  private int status;

  private String message;

  private Hashtable headers;

  private byte[] body;

  /** The way it was loaded: Browser.PREV, REFRESH or GO. */
  private int mode;

  /** The history location it was loaded from, or null. */
  private String location;

  public g(URL url, int status, String message, Hashtable headers, byte[] body) {
    this.url = url;
    this.status = status;
    this.message = message;
    this.headers = headers;
    this.body = body;
  }

  public URL a() {
    return url;
  }

  public int if__2() {
    return status;
  }

  public void if__3(int status) {
    this.status = status;
  }

  public String for_() {
    return message;
  }

  public void a(String message) {
    this.message = message;
  }

  public Hashtable new_() {
    return headers;
  }

  public byte[] int_() {
    return body;
  }

  public void a(int mode) {
    this.mode = mode;
  }

  public void if_(String location) {
    this.location = location;
  }
}
