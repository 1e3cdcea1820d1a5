/*
 * Turns a Request into a Response in one call. Non-HTTP connections such as file URLs are read
 * whole, with a WAP content type chosen from the file's extension, while HTTP connections get the
 * request's method, headers and any POST body. Response headers are gathered under lower-case
 * names.
 */
package com.velnodex.browser.a;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;

/**
 * Fetches requests: file URLs from disk, http URLs with their method, headers and body.
 */
public class Fetcher {

  /** The header that carries the phone number. */
  public static final String PHONE_NUMBER = "X-Up-Calling-Line-ID";

  /** Content types of the WAP file name extensions. */
  private static final String[] TYPES = {
      ".wml", "text/vnd.wap.wml", ".wmlc", "application/vnd.wap.wmlc", ".wmls", "text/vnd.wap.wmlscript",
      ".wmlsc", "application/vnd.wap.wmlscriptc"};

  public Response fetch(Request r) throws Exception {
    // The fragment is dropped, so it is never part of the URL opened.
    URL url = new URL(com.velnodex.a.UrlUtil.withoutFragment(r.url.toString()));
    URLConnection c = url.openConnection();
    Hashtable headers = new Hashtable();
    if (!(c instanceof HttpURLConnection)) {
      byte[] body;
      try {
        body = com.velnodex.a.StreamUtil.readAll(c.getInputStream());
      } catch (FileNotFoundException e) {
        // A missing file becomes a 404 response with no headers and an empty body, not an
        // exception.
        return new Response(url, 404, "Not Found", headers, new byte[0]);
      }
      String type = c.getContentType();
      // The extensions don't overlap, so at most one matches; for example, "/deck.wml" gets
      // "text/vnd.wap.wml" over the connection's own guess.
      for (int n = 0; n < TYPES.length; n += 2) {
        if (url.getPath().endsWith(TYPES[n])) {
          type = TYPES[n + 1];
        }
      }
      headers.put("content-type", type);
      return new Response(url, 200, "OK", headers, body);
    }
    HttpURLConnection h = (HttpURLConnection) c;
    h.setRequestMethod(r.method);
    if (r.userAgent != null && r.userAgent.getAgent() != null) {
      h.setRequestProperty("User-Agent", r.userAgent.getAgent() + r.userAgent.getSuffix());
    }
    set(h, "Accept", r.accept);
    set(h, "Referer", r.referer);
    set(h, "Authorization", r.authorization);
    set(h, PHONE_NUMBER, r.phoneNumber);
    // Only a POST sends the body, encoded as UTF-8; without a given content type it is sent as
    // form-encoded.
    if (r.body != null && r.method.equals("POST")) {
      h.setDoOutput(true);
      h.setRequestProperty("Content-Type", r.contentType != null ? r.contentType : "application/x-www-form-urlencoded");
      OutputStream out = h.getOutputStream();
      out.write(r.body.getBytes("UTF-8"));
      out.close();
    }
    int status = h.getResponseCode();
    // Index 0 holds the status line, whose key is null, so the loop starts at 1 and stops at the
    // first missing key.
    for (int n = 1; h.getHeaderFieldKey(n) != null; n++) {
      headers.put(h.getHeaderFieldKey(n).toLowerCase(), h.getHeaderField(n));
    }
    // For error statuses the body comes from the error stream, which can be null; that case gives
    // an empty body.
    InputStream in = status >= 400 ? h.getErrorStream() : h.getInputStream();
    return new Response(h.getURL(), status, h.getResponseMessage(), headers, in == null ? new byte[0] : com.velnodex.a.StreamUtil.readAll(in));
  }

  /**
   * A null value sends no header at all.
   */
  private static void set(URLConnection c, String name, String value) {
    if (value != null) {
      c.setRequestProperty(name, value);
    }
  }
}
