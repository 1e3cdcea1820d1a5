package com.velnodex.browser;

import java.util.Hashtable;

/**
 * The browser's cache: while enabled, GET responses with status 200 are kept by their URL without
 * the fragment.
 */
public class k {

  private com.velnodex.browser.a.d fetcher;

  private boolean enabled;

  private Hashtable entries = new Hashtable();

  public k(com.velnodex.browser.a.d fetcher, boolean enabled) {
    this.fetcher = fetcher;
    this.enabled = enabled;
  }

  /**
   * The response to the request: a copy of a kept one, or fetched.
   */
  public com.velnodex.browser.a.g a(com.velnodex.browser.a.f request) throws Exception {
    String key = com.velnodex.a.m.goto_(request.do_().toString());
    boolean get = request.getMethod().equals("GET");
    com.velnodex.browser.a.g r = enabled && get ? (com.velnodex.browser.a.g) entries.get(key) : null;
    if (r == null) {
      r = fetcher.a(request);
      if (enabled && get && r.if__2() == 200) {
        entries.put(key, r);
      }
    }
    // A copy, so that what the browser sets on it does not change the kept one.
    return new com.velnodex.browser.a.g(r.a(), r.if__2(), r.for_(), r.new_(), r.int_());
  }

  /** Empties the cache. */
  public void a() {
    entries.clear();
  }
}
