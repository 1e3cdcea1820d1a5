package com.velnodex.a;

import java.net.MalformedURLException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * URL text helpers.
 */
public class UrlUtil {

  /** Characters escaped by escape(): the reserved, unwise and delimiting ones. */
  private static final String SPECIAL = ";/?:@&=+$,{}|\\^[]`<>#%\"";

  /** Escapes control, blank and special characters as %xx; other than US-ASCII is refused. */
  public static String escape(String s) throws MalformedURLException {
    StringBuffer out = new StringBuffer();
    for (int n = 0; n < s.length(); n++) {
      char c = s.charAt(n);
      if (c > 0x7f) {
        throw new MalformedURLException("not US-ASCII: " + s);
      }
      if (c <= 0x20 || c == 0x7f || SPECIAL.indexOf(c) >= 0) {
        // Character.forDigit gives lower-case hex, so ' ' becomes "%20" and '#' becomes "%23".
        out.append('%').append(Character.forDigit(c >> 4, 16)).append(Character.forDigit(c & 15, 16));
      } else {
        out.append(c);
      }
    }
    return out.toString();
  }

  /** Replaces each %xx by its character; a bad escape or other than US-ASCII is refused. */
  public static String unescape(String s) throws MalformedURLException {
    StringBuffer out = new StringBuffer();
    for (int n = 0; n < s.length(); n++) {
      char c = s.charAt(n);
      if (c == '%') {
        // Two characters must follow the '%', so a trailing "%" or "%4" is refused.
        int hi = n + 2 < s.length() ? Character.digit(s.charAt(n + 1), 16) : -1;
        int lo = hi < 0 ? -1 : Character.digit(s.charAt(n + 2), 16);
        if (lo < 0) {
          throw new MalformedURLException("bad escape in " + s);
        }
        c = (char) (hi * 16 + lo);
        n += 2;
      }
      // Decoded escapes are checked too, so "%80" is refused.
      if (c > 0x7f) {
        throw new MalformedURLException("not US-ASCII: " + s);
      }
      out.append(c);
    }
    return out.toString();
  }

  /**
   * Form-encodes a postfield name or value.
   */
  public static String formEncode(String s) {
    return URLEncoder.encode(s, java.nio.charset.StandardCharsets.UTF_8);
  }

  /**
   * Adds a query to a URL, before its fragment.
   */
  public static String addQuery(String url, String query) {
    String fragment = "";
    // The first '#' starts the fragment.
    int hash = url.indexOf('#');
    if (hash >= 0) {
      fragment = url.substring(hash);
      url = url.substring(0, hash);
    }
    // An existing query is extended with '&'. Example: "a?x=1#f" plus "y=2" gives "a?x=1&y=2#f".
    return url + (url.indexOf('?') >= 0 ? "&" : "?") + query + fragment;
  }

  /**
   * Unescapes a fragment.
   */
  public static String unescapeFragment(String fragment) {
    // A '+' is escaped first, so URLDecoder keeps it as a plus rather than turning it into a
    // space.
    return URLDecoder.decode(fragment.replace("+", "%2B"), java.nio.charset.StandardCharsets.UTF_8);
  }

  /**
   * The URL without its fragment.
   */
  public static String withoutFragment(String url) {
    int hash = url.indexOf('#');
    return hash < 0 ? url : url.substring(0, hash);
  }
}
