package com.velnodex.a;

import java.net.MalformedURLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A parsed URL: scheme, authority, path, query and fragment (RFC 2396).
 */
public class i {

  private static final Pattern URL = Pattern.compile("^(([^:/?#]+):)?(//([^/?#]*))?([^?#]*)(\\?([^#]*))?(#(.*))?");

  private String scheme;

  private String authority;

  private String path;

  private String query;

  private String fragment;

  public i(String url) throws MalformedURLException {
    Matcher m = URL.matcher(url);
    m.matches();
    scheme = m.group(2);
    authority = m.group(4);
    path = m.group(5);
    query = m.group(7);
    fragment = m.group(9);
  }

  /**
   * Resolves a URL against a base.
   */
  public static i do__3(i base, i url) throws MalformedURLException {
    i t = new i("");
    if (url.scheme != null) {
      t.scheme = url.scheme;
      t.authority = url.authority;
      t.path = removeDots(url.path);
      t.query = url.query;
    } else {
      if (url.authority != null) {
        t.authority = url.authority;
        t.path = removeDots(url.path);
        t.query = url.query;
      } else {
        if (url.path.length() == 0) {
          t.path = base.path;
          t.query = url.query != null ? url.query : base.query;
        } else {
          if (url.path.startsWith("/")) {
            t.path = removeDots(url.path);
          } else if (base.authority != null && base.path.length() == 0) {
            t.path = removeDots("/" + url.path);
          } else {
            t.path = removeDots(base.path.substring(0, base.path.lastIndexOf('/') + 1) + url.path);
          }
          t.query = url.query;
        }
        t.authority = base.authority;
      }
      t.scheme = base.scheme;
    }
    t.fragment = url.fragment;
    return t;
  }

  /**
   * The URL relative to the base where it is in the base's directory, else as it is.
   */
  public static String if__3(String base, String url) {
    String dir = base.substring(0, base.lastIndexOf('/') + 1);
    if (dir.length() > 0 && url.startsWith(dir)) {
      return url.substring(dir.length());
    }
    return url;
  }

  private static String removeDots(String in) {
    StringBuffer out = new StringBuffer();
    while (in.length() > 0) {
      if (in.startsWith("../") || in.startsWith("./")) {
        in = in.substring(in.indexOf('/') + 1);
      } else if (in.startsWith("/./") || in.equals("/.")) {
        in = "/" + in.substring(in.length() > 2 ? 3 : 2);
      } else if (in.startsWith("/../") || in.equals("/..")) {
        in = "/" + in.substring(in.length() > 3 ? 4 : 3);
        out.setLength(Math.max(out.lastIndexOf("/"), 0));
      } else if (in.equals(".") || in.equals("..")) {
        in = "";
      } else {
        int n = in.indexOf('/', 1);
        if (n < 0) {
          n = in.length();
        }
        out.append(in.substring(0, n));
        in = in.substring(n);
      }
    }
    return out.toString();
  }

  public String toString() {
    return (scheme != null ? scheme + ":" : "") + (authority != null ? "//" + authority : "") + path
        + (query != null ? "?" + query : "") + (fragment != null ? "#" + fragment : "");
  }
}
