package com.velnodex.a;

import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * URL string helpers.
 */
public class m {

  /**
   * Form-encodes a postfield name or value.
   */
  public static String do__3(String s) {
    return URLEncoder.encode(s, java.nio.charset.StandardCharsets.UTF_8);
  }

  /**
   * Adds a query to a URL, before its fragment.
   */
  public static String if__2(String url, String query) {
    String fragment = "";
    int hash = url.indexOf('#');
    if (hash >= 0) {
      fragment = url.substring(hash);
      url = url.substring(0, hash);
    }
    return url + (url.indexOf('?') >= 0 ? "&" : "?") + query + fragment;
  }

  /**
   * Unescapes a fragment.
   */
  public static String if__3(String fragment) {
    return URLDecoder.decode(fragment.replace("+", "%2B"), java.nio.charset.StandardCharsets.UTF_8);
  }

  /**
   * The URL without its fragment.
   */
  public static String goto_(String url) {
    int hash = url.indexOf('#');
    return hash < 0 ? url : url.substring(0, hash);
  }
}
