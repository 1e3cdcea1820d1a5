package com.velnodex.browser;

import java.util.Vector;

/**
 * The browser history: requests with their responses, the current one last. Only responses of
 * the types listed in the History.mimes setting are kept (all when it is not set).
 */
public class History {

  /**
   * Null when no setting was given, and then every response type is kept.
   */
  private String[] mimes;

  /**
   * Parallel vectors: index i of each is one entry, and they are only ever changed together.
   */
  private Vector requests = new Vector();

  private Vector responses = new Vector();

  public History(String mimes) {
    if (mimes != null) {
      this.mimes = com.velnodex.a.Util.split(mimes, ", ");
    }
  }

  /** Empties the history. */
  public void clear() {
    requests.removeAllElements();
    responses.removeAllElements();
  }

  /** Adds a request with its response, when the response's type is kept. */
  public void add(com.velnodex.browser.a.Request request, com.velnodex.browser.a.Response response) {
    if (mimes != null) {
      String type = (String) response.getHeaders().get("content-type");
      if (type == null) {
        return;
      }
      // Parameters are dropped, so "text/html; charset=utf-8" matches a listed "text/html".
      type = com.velnodex.a.Util.split(type, ";")[0].trim();
      int n = 0;
      while (n < mimes.length && !mimes[n].equals(type)) {
        n++;
      }
      // No listed type matched: nothing is added, and the current entry stays as it was.
      if (n == mimes.length) {
        return;
      }
    }
    requests.addElement(request);
    responses.addElement(response);
  }

  /** Drops the current entry. */
  public void removeCurrent() {
    // On an empty history this does nothing.
    if (!requests.isEmpty()) {
      requests.removeElementAt(requests.size() - 1);
      responses.removeElementAt(responses.size() - 1);
    }
  }

  /** The current request, or null. */
  public com.velnodex.browser.a.Request getCurrentRequest() {
    return requests.isEmpty() ? null : (com.velnodex.browser.a.Request) requests.lastElement();
  }

  /** The request before the current one, or null. */
  public com.velnodex.browser.a.Request getPreviousRequest() {
    return requests.size() < 2 ? null : (com.velnodex.browser.a.Request) requests.elementAt(requests.size() - 2);
  }

  /** The current response, or null. */
  public com.velnodex.browser.a.Response getCurrentResponse() {
    return responses.isEmpty() ? null : (com.velnodex.browser.a.Response) responses.lastElement();
  }

  /** The number of entries. */
  public int size() {
    return requests.size();
  }
}
