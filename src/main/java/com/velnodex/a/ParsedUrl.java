package com.velnodex.a;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * A URL parsed after RFC 2396, absolute or relative.
 */
public class ParsedUrl {

  private URI uri;

  public ParsedUrl(String url) throws MalformedURLException {
    try {
      uri = new URI(url);
    } catch (URISyntaxException e) {
      throw new MalformedURLException(e.getMessage());
    }
  }

  private ParsedUrl(URI uri) {
    this.uri = uri;
  }

  /** A part by number: 0 scheme, 1 authority, 2 query, 3 fragment; null when absent. */
  public String getPart(int part) {
    switch (part) {
    case 0: return uri.getScheme();
    case 1: return uri.getRawAuthority();
    case 2: return uri.getRawQuery();
    default: return uri.getRawFragment();
    }
  }

  /** The host, or null. */
  public String getHost() {
    String host = hostPort();
    // The port follows the last colon, so "u@h:80" gives the host "h"; without a colon the whole
    // host part is returned.
    return host == null ? null : host.substring(0, host.lastIndexOf(':') < 0 ? host.length() : host.lastIndexOf(':'));
  }

  /** The port, or null. */
  public String getPort() {
    String host = hostPort();
    // Null both without an authority and without a colon; "h:80" gives "80".
    return host == null || host.lastIndexOf(':') < 0 ? null : host.substring(host.lastIndexOf(':') + 1);
  }

  /** The path without the parameters of its last segment, or null. */
  public String getPath() {
    String path = uri.getRawPath();
    // Only a ';' after the last '/' counts, so "/a;x/b;y" gives the path "/a;x/b" and the
    // parameters "y".
    int semi = path == null ? -1 : path.indexOf(';', path.lastIndexOf('/') + 1);
    return semi < 0 ? path : path.substring(0, semi);
  }

  /** The parameters of the last path segment, or null. */
  public String getParameters() {
    String path = uri.getRawPath();
    int semi = path == null ? -1 : path.indexOf(';', path.lastIndexOf('/') + 1);
    return semi < 0 ? null : path.substring(semi + 1);
  }

  /** The URL rel resolved against base. */
  public static ParsedUrl resolve(ParsedUrl base, ParsedUrl rel) {
    URI b = base.uri;
    if (b.getRawAuthority() != null && "".equals(b.getRawPath())) {
      b = b.resolve("/");
    }
    return new ParsedUrl(b.resolve(rel.uri));
  }

  /**
   * The URL relative to the base where it is in the base's directory, else as it is.
   */
  public static String relativize(String base, String url) {
    // The directory runs through the last '/'. Without a '/' it is empty and the URL comes back
    // unchanged. Example: base "h/d/p" and url "h/d/q" give "q".
    String dir = base.substring(0, base.lastIndexOf('/') + 1);
    if (dir.length() > 0 && url.startsWith(dir)) {
      return url.substring(dir.length());
    }
    return url;
  }

  public String toString() {
    return uri.toString();
  }

  private String hostPort() {
    String auth = uri.getRawAuthority();
    // User info up to the last '@' is dropped.
    return auth == null ? null : auth.substring(auth.lastIndexOf('@') + 1);
  }
}
