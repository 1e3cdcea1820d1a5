package com.velnodex.browser;

import java.util.Hashtable;

/**
 * The browser's cache: while enabled, GET responses with status 200 are kept by their URL without
 * the fragment.
 */
public class Cache {

  private com.velnodex.browser.a.Fetcher fetcher;

  private boolean enabled;

  /**
   * Kept responses keyed by URL without the fragment. Entries are removed only by clear(), so
   * nothing here limits their number or age.
   */
  private Hashtable entries = new Hashtable();

  public Cache(com.velnodex.browser.a.Fetcher fetcher, boolean enabled) {
    this.fetcher = fetcher;
    this.enabled = enabled;
  }

  /**
   * The response to the request: a copy of a kept one, or fetched.
   */
  public com.velnodex.browser.a.Response fetch(com.velnodex.browser.a.Request request) throws Exception {
    // With the fragment dropped, "page#a" and "page#b" share one entry.
    String key = com.velnodex.a.UrlUtil.withoutFragment(request.getUrl().toString());
    boolean get = request.getMethod().equals("GET");
    // A disabled cache or a non-GET request always goes to the fetcher.
    com.velnodex.browser.a.Response r = enabled && get ? (com.velnodex.browser.a.Response) entries.get(key) : null;
    if (r == null) {
      r = fetcher.fetch(request);
      // Only 200 responses are kept, so errors and 401/407 answers are fetched again each time.
      if (enabled && get && r.getStatus() == 200) {
        entries.put(key, r);
      }
    }
    // A copy, so that what the browser sets on it does not change the kept one.
    return new com.velnodex.browser.a.Response(r.getUrl(), r.getStatus(), r.getMessage(), r.getHeaders(), r.getBody());
  }

  /** Empties the cache. */
  public void clear() {
    entries.clear();
  }
}
