package com.velnodex.browser.a;

import java.net.URL;

/**
 * A request: method, URL, body, the accepted types and the headers it carries.
 */
public class Request {

  String method;

  URL url;

  String body;

  String contentType;

  String referer;

  String accept;

  com.velnodex.browser.UserAgent userAgent;

  String phoneNumber;

  String authorization;

  /** A GET of the URL accepting the types. */
  public Request(URL url, String accept) {
    this("GET", url, null, null, null, accept);
  }

  /**
   * A request with its method, body and the body's content type (form-encoded when null), referer
   * and accepted types.
   */
  public Request(String method, URL url, String body, String contentType, String referer, String accept) {
    // Upper-cased so that "post" also passes Fetcher's "POST" check; a null method throws
    // NullPointerException.
    this.method = method.toUpperCase();
    this.url = url;
    this.body = body;
    this.contentType = contentType;
    this.referer = referer;
    this.accept = accept;
  }

  /** The URL, with its fragment. */
  public URL getUrl() {
    return url;
  }

  public String getMethod() {
    return method;
  }

  public void setUserAgent(com.velnodex.browser.UserAgent userAgent) {
    this.userAgent = userAgent;
  }

  /** Sets the phone number sent with the request. */
  public void setPhoneNumber(String phoneNumber) {
    this.phoneNumber = phoneNumber;
  }

  /** Sets the Authorization header's value, or none for null. */
  public void setAuthorization(String authorization) {
    this.authorization = authorization;
  }

  /** Sets basic authorization from a user name and password, where either is given. */
  public void setBasicAuthorization(String password, String user) {
    // Nothing changes when both are null, and this replaces an earlier setAuthorization value. A
    // missing part counts as empty: user "u" alone gives "Basic " plus the Base64 of "u:".
    if (password != null || user != null) {
      String s = (user == null ? "" : user) + ":" + (password == null ? "" : password);
      authorization = "Basic " + java.util.Base64.getEncoder().encodeToString(s.getBytes());
    }
  }
}
