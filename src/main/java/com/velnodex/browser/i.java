package com.velnodex.browser;

import java.util.Vector;

/**
 * The browser history: requests with their responses, the current one last. Only responses of
 * the types listed in the History.mimes setting are kept (all when it is not set).
 */
public class i {

  private String[] mimes;

  private Vector requests = new Vector();

  private Vector responses = new Vector();

  public i(String mimes) {
    if (mimes != null) {
      this.mimes = com.velnodex.a.k.a(mimes, ", ");
    }
  }

  /** Empties the history. */
  public void if_() {
    requests.removeAllElements();
    responses.removeAllElements();
  }

  /** Adds a request with its response, when the response's type is kept. */
  public void a(com.velnodex.browser.a.f request, com.velnodex.browser.a.g response) {
    if (mimes != null) {
      String type = (String) response.new_().get("content-type");
      if (type == null) {
        return;
      }
      type = com.velnodex.a.k.a(type, ";")[0].trim();
      int n = 0;
      while (n < mimes.length && !mimes[n].equals(type)) {
        n++;
      }
      if (n == mimes.length) {
        return;
      }
    }
    requests.addElement(request);
    responses.addElement(response);
  }

  /** Drops the current entry. */
  public void do_() {
    if (!requests.isEmpty()) {
      requests.removeElementAt(requests.size() - 1);
      responses.removeElementAt(responses.size() - 1);
    }
  }

  /** The current request, or null. */
  public com.velnodex.browser.a.f byte_() {
    return requests.isEmpty() ? null : (com.velnodex.browser.a.f) requests.lastElement();
  }

  /** The request before the current one, or null. */
  public com.velnodex.browser.a.f int_() {
    return requests.size() < 2 ? null : (com.velnodex.browser.a.f) requests.elementAt(requests.size() - 2);
  }

  /** The current response, or null. */
  public com.velnodex.browser.a.g a() {
    return responses.isEmpty() ? null : (com.velnodex.browser.a.g) responses.lastElement();
  }

  /** The number of entries. */
  public int try_() {
    return requests.size();
  }
}
