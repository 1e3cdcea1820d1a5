package com.velnodex.browser;

/**
 * Status data: loading, an error with the response's status and message (no response for other
 * failures), or, for a response with status 401 or 407, an authorization prompt. The prompt's
 * view returns when the user has answered through the Browser library's setAuthorization.
 */
public class p implements com.velnodex.emulator.a.ContentData {

  /** The state of p(0): loading. */
  public static final int LOADING = 0;

  /**
   * Stays -1 for the response form, so only p(0) reports loading.
   */
  private int state = -1;

  private com.velnodex.browser.a.Response response;

  public p(int state) {
    this.state = state;
  }

  public p(com.velnodex.browser.a.Response response) {
    this.response = response;
  }

  public com.velnodex.browser.a.Response getResponse() {
    return response;
  }

  public boolean isLoading() {
    return state == LOADING;
  }

  public boolean isAuthorization() {
    // Decided by the response's status at the time of the call; false when there is no response.
    return response != null && (response.getStatus() == 401 || response.getStatus() == 407);
  }
}
