package com.velnodex.browser;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

/**
 * The default browser engine. Fetched content is passed to a content handler
 * chosen by its mime type, and the result is rendered on the device.
 * 
 */
public class DefaultBrowser extends com.velnodex.emulator.a.ExecutiveComponent implements Browser, com.velnodex.emulator.a.LibraryProvider {

  /**
   * A class to load requests on a background thread.
   * 
   */
  class Loader implements Runnable {

    /** The request to execute */
    private com.velnodex.browser.a.Request request;

    /** The mode of loading */
    private int mode;

    /** Thread to use */
    private Thread thread;

    /** Constructor */
    public Loader() {
      this.thread = new Thread(this);
      // One background thread is started per browser, and it runs until stop() or cancel()
      // replaces it.
      this.thread.start();
    }

    /**
     * Submit a new request
     */

    public synchronized void submit(com.velnodex.browser.a.Request request, int mode) {

      this.request = request;
      this.mode = mode;
      // A newer submit before the thread picks up the request overwrites it, so only the latest
      // request is fetched.
      notifyAll();
    }

    /**
     * Stop the thread
     */

    public synchronized void stop() {

      // Clearing the thread makes the running loop and any waiting thread see it is no longer
      // current and exit.
      thread = null;
      notifyAll();
    }

    /**
     * Cancel current request
     */
    public synchronized void cancel() {

      if (thread != null) {
        this.notifyAll();
        // Cancel replaces the worker with a fresh thread, so the old one fails isCurrent(), and
        // load() throws a cancellation when its fetch returns.
        this.thread = new Thread(this);
        this.thread.start();
      }
    }

    /**
     * @return true if the current thread is the thread being loaded on
     */
    public synchronized boolean isCurrent() {

      return thread == Thread.currentThread();
    }

    /**
     * The thread method - sits waiting for a request, and then processes it.
     * 
     */
    public void run() {

      try {

        com.velnodex.browser.a.Request r = null;
        int m = DEFAULT;

        Thread t = Thread.currentThread();
        while (thread == t) {

          // Perform synchronized field grabs out-with the fetch()
          // to make sure that any calls to Loader.cancel throw an
          // InterruptedException.
          synchronized (this) {
            // Looping guards against wakeups with no request; a thread that is no longer current
            // leaves by throwing.
            while (request == null) {
              wait();
              if (thread != t) {
                throw new InterruptedException();
              }
            }

            r = request;
            m = mode;
            // The request is cleared under the lock so the same request is never fetched twice.
            request = null;
          }

          fetch(r, m);
        }
      } catch (InterruptedException e) {
        // Exit thread immediately.
      }

    }

  }

  /** The browser's internal cache */
  private Cache cache;

  /**
   * Content handler class names keyed by mime type.
   */
  private Hashtable filters;

  /** The name of the rendering device */
  private String deviceName;

  /** The current user variables */
  private Hashtable variables;

  /** The variables on "hold" */
  private Hashtable heldVariables;

  /** The browser history */
  private History history;

  /** Responses currently being handled. */
  private Stack responses;

  /** The current rendered page */
  private com.velnodex.emulator.a.View current;

  /** The current loader task */
  private Loader loader;

  /** The browser user agent */
  private UserAgent userAgent;

  /** Current authorization */
  private String authorization;

  /** Current user name and password for basic authorization */
  private String usernameAuth;

  private String passwordAuth;

  /** The content of the latest page loaded */
  private com.velnodex.emulator.a.ContentData latestContent;

  /**
   * Creates a new browser class.
   * 
   * @throws Exception If an error occurs
   */
  public DefaultBrowser(com.velnodex.emulator.a.Executive context, String deviceName) throws Exception {
    super(context);

    // Create the cache
    com.velnodex.browser.a.Fetcher fetcher = (com.velnodex.browser.a.Fetcher) context.getObject("fetcher");
    // This throws if the "cacheEnabled" setting is missing or not a Boolean.
    boolean cacheEnabled = ((Boolean) context.getObject("cacheEnabled")).booleanValue();

    cache = new Cache(fetcher, cacheEnabled);

    // Setup for the renderer
    this.deviceName = deviceName;

    loader = new Loader();

    variables = new Hashtable();

    heldVariables = new Hashtable();

    history = new History(context.getSetting("History.mimes"));

    // Create the content filters
    filters = new Hashtable();

    responses = new Stack();
    // "Browser.contentfilter" holds a count; each entry "Browser.contentfilter.N" holds
    // "mime,handlerClass".
    int count = Integer.parseInt(context.getSetting("Browser.contentfilter"));
    for (int i = 0; i < count; i++) {
      String key = new StringBuffer("Browser.contentfilter.").append(i).toString();
      String contentFilter = context.getSetting(key);
      String[] parts = com.velnodex.a.Util.split(contentFilter, ",");
      String mime = parts[0].trim();
      if (mime.endsWith("/*")) {
        mime = mime.substring(0, mime.length() - 2);
      }
      filters.put(mime, parts[1]);
    }

    String ua = (String) context.getObject("userAgent");
    if (ua == null) {
      ua = context.getSetting("user.agent");
    }
    userAgent = new UserAgent(ua, "");

    context.getRegistry().register(this);
  }

  public void destroy() {

    loader.stop();
  }

  /**
   * Set a user variable
   */
  public boolean setVar(String name, String value) {

    if (isValidName(name)) {
      // Null or empty removes the variable, so getVar then returns "".
      if (value == null || value.length() == 0) {
        variables.remove(name);
      } else {
        variables.put(name, value);
      }
      return true;
    }
    return false;
  }

  /**
   * Set a held user variable value - held values are moved to the variables by
   * commitVariables().
   */
  public boolean setVarHold(String name, String value) {

    if (isValidName(name)) {
      if (value == null) {
        // Held values are never null; a held empty value removes the variable on commit.
        value = "";
      }
      heldVariables.put(name, value);
      return true;
    }
    return false;
  }

  /**
   * Checks that a variable name is valid
   * 
   * @param name Name to test
   * @return true if the name is valid
   */
  private boolean isValidName(String name) {

    if (null != name && name.length() != 0) {
      char ch = 0;
      // The scan runs backwards, so ch ends on the first character for the digit test below. For
      // example, "a1" is valid and "1a" is not.
      for (int i = name.length() - 1; i >= 0; i--) {
        ch = name.charAt(i);
        if (ch != '_' // Underscore
            && (ch < 'A' || ch > 'Z') // upper case
            && (ch < 'a' || ch > 'z') // lower case
            && (ch < '0' || ch > '9') // number
        ) {
          return false;
        }
      }
      // The first character must not be a digit
      if (ch >= '0' && ch <= '9') {
        return false;
      }
      return true;
    } else {
      return false;
    }
  }

  /**
   * @see Browser#getVar(String)
   */
  public String getVar(String name) {
    String value = (String) variables.get(name);
    if (value == null) {
      value = "";
    }
    return value;
  }

  /**
   * @see Browser#clearVariables()
   */
  public void clearVariables() {

    variables.clear();
    heldVariables.clear();
  }

  /**
   * Commit the held variables to main variables
   */
  public void commitVariables() {

    for (Enumeration e = heldVariables.keys(); e.hasMoreElements();) {
      String name = (String) e.nextElement();
      // Commit goes through setVar, so empty held values delete the variable.
      setVar(name, (String) heldVariables.get(name));
    }
    heldVariables.clear();
  }

  /**
   * Rollback - discard held variables
   */
  public void rollbackVariables() {

    heldVariables.clear();
  }

  /**
   * @see Browser#newContext()
   */
  public void newContext() {

    history.clear();
  }

  /**
   * @see Browser#getContent(URL, String)
   */
  public com.velnodex.emulator.a.ContentData getContent(URL url, String mimeType) throws Exception {

    return load(new com.velnodex.browser.a.Request(url, mimeType));
  }

  /**
   * Queue a request built from a full specification.
   */
  public void goWithFullSpec(String method, URL url, String entity, String contentType, String referer, String mimeType) {

    com.velnodex.browser.a.Request r = new com.velnodex.browser.a.Request(method, url, entity, contentType, referer, mimeType);
    go(r);
  }

  /**
   * @see Browser#load(com.velnodex.browser.a.Request)
   * @throws CancelledException If the load was cancelled.
   * @throws HttpException If there was an http error.
   * @throws Exception If any other exception occured.
   */
  public com.velnodex.emulator.a.ContentData load(com.velnodex.browser.a.Request request) throws Exception {

    // The response
    com.velnodex.browser.a.Response response;

    // Get the URL fragment
    String fragment = request.getUrl().getRef();
    if (fragment != null) {
      // The fragment is unescaped before it reaches the handler.
      fragment = com.velnodex.a.UrlUtil.unescapeFragment(fragment);
    }

    // Set the user agent and phone number
    request.setUserAgent(userAgent);
    request.setPhoneNumber((String) getExecutive().getObject("phoneNumber"));

    // Do the fetch
    authorization = null;
    usernameAuth = null;
    passwordAuth = null;
    boolean retry;
    int statusCode;

    do {
      retry = false;

      request.setAuthorization(authorization);
      if (authorization == null) {
        request.setBasicAuthorization(passwordAuth, usernameAuth);
      }
      getExecutive().fireNotice("content.request", null, request);
      response = cache.fetch(request);

      response.setMode(GO);
      statusCode = response.getStatus();

      // The fetch could have been cancelled
      if (!loader.isCurrent()) {
        throw new CancelledException(new StringBuffer("Cancelled ").append(request.getUrl()).toString());
      }

      // If the status code is 401 or 407, ask for authorization and retry.
      if (statusCode == 401 || statusCode == 407) {

        // Authorisation WILL be required
        retry = true;
        // Report the authorization request
        show(new p(response));
      }

    } while (retry);

    // Pass the current history location to the response
    com.velnodex.browser.a.Request prev = history.getCurrentRequest();
    if (prev != null) {
      response.setLocation(prev.getUrl().toString());
    }

    getExecutive().fireNotice("content.response", null, response);

    // Only a 200 response is handled
    switch (statusCode) {
    case 200:
      // Handle the data
      break;

    default:
      // Raise an error and finish
      throw new HttpException(
          new StringBuffer("GetContent failed: \"").append(response.getMessage()).append("\"; status code: ").append(statusCode).toString(),
          new p(response));
    }

    // Now check if there's a filter for the content
    String contentType = (String) response.getHeaders().get("content-type");

    // Parameters after ';' are dropped before looking up a filter
    int pos = contentType.indexOf(';');
    if (pos != -1) {
      contentType = contentType.substring(0, pos);
    }

    // An exact content-type match is tried first. For example, "text/plain" falls back to the
    // "text" entry.
    String type = (String) filters.get(contentType);

    // Fall back to the major type, for filters registered as "type/*".
    if (type == null) {
      // This throws if the response has no content-type header.
      int slashpos = contentType.indexOf('/');
      if (slashpos > 0) {
        type = (String) filters.get(contentType.substring(0, slashpos));
      }
      if (type == null) {
        response.setStatus(406);
        String message = "Fetch succeeded, but no content filter found for " + contentType;
        response.setMessage(message);
        throw new HttpException(message, new p(response));
      }
    }

    ContentHandler handler = null;
    com.velnodex.emulator.a.ContentData data = null;

    // The filter is a handler class name
    handler = (ContentHandler) Class.forName(type).newInstance();
    if (handler != null) {

      // Keep the response on the stack while it is handled
      responses.push(response);
      try {
        // Commit the variables before executing the content handler.
        commitVariables();
        data = handler.handle(response, fragment, this);
      } finally {

        // And drop it from the stack again
        responses.pop();
      }
    }

    return data;
  }

  /**
   * Queue a request on the loader; for PREV and REFRESH the request is taken
   * from the history.
   */
  void enqueue(com.velnodex.browser.a.Request request, int mode) {

    if (mode == PREV) {
      // For PREV and REFRESH the request argument is ignored and replaced from the history.
      request = history.getPreviousRequest();
    } else if (mode == REFRESH) {
      // Refresh
      request = history.getCurrentRequest();
    }

    // Submit the request to the Loader
    loader.submit(request, mode);
  }

  /**
   * @see Browser#go(com.velnodex.browser.a.Request)
   */
  public void go(com.velnodex.browser.a.Request request) {

    enqueue(request, GO);
  }

  /**
   * @see Browser#navigate(int)
   */
  public void navigate(int mode) {

    enqueue(null, mode);
  }

  /**
   * Fetch a request.
   */
  private void fetch(com.velnodex.browser.a.Request r, int mode) {

    // Get the data for the url
    com.velnodex.emulator.a.View loading = null;

    try {
      try {

        // Show a status page until the load completes
        loading = show(new p(p.LOADING));

        com.velnodex.emulator.a.ContentData data = load(r);

        com.velnodex.browser.a.Response response = data.getResponse();

        response.setMode(mode);

        latestContent = data;

        // Now push onto the history
        if (mode != Browser.GO) {
          // Non-GO modes pop the current entry before the push below; PREV pops one more, so the
          // earlier page is pushed again.
          history.removeCurrent();
          if (mode == Browser.PREV) {
            history.removeCurrent();
          }
        }

        history.add(r, response);

        com.velnodex.emulator.a.View page = render(data);

        // Data with no view (a script's result) leaves the current page in place
        if (page == null) {
          page = current;
          current = null;
        }

        // Dispose of the current page and put the new one in its place
        if (current != null) {
          // The old page is disposed only after the new one rendered, so a render failure leaves
          // it in place.
          current.close();
        }
        current = page;

      } catch (CancelledException e) {
        // Discard variable changes
        rollbackVariables();

        // User cancelled
      } catch (HttpException e) {
        // Discard variable changes
        rollbackVariables();

        // Report the error
        show(e.status);

      } catch (Exception e) {

        // Discard variable changes
        rollbackVariables();

        // Report the error
        show(new p(null));
      }
    } catch (Exception e) {
    } finally {
      try {
        if (loading != null) {
          loading.close();
          loading = null;
        }
      } catch (Exception e) {
      }
    }
  }

  /**
   * Render the given data on the device.
   * 
   * @param data Data to render
   * @throws Exception If the renderer cannot be invoked for some reason.
   */
  private com.velnodex.emulator.a.View render(com.velnodex.emulator.a.ContentData data) throws Exception {

    // Now invoke the browser
    com.velnodex.emulator.a.Device device = openDevice(deviceName);
    com.velnodex.emulator.a.View page = null;

    if (device != null) {
      try {
        page = device.createView(data.getClass());
        if (page != null) {
          page.show(data);
        }
      } finally {
        // Close the device
        closeDevice(device);
      }
    }

    return page;
  }

  /**
   * @see com.velnodex.emulator.a.LibraryProvider#listLibraries()
   */
  public String[] listLibraries() {
    return new String[] {
        "WMLBrowser", "Browser", "URL"};
  }

  /**
   * @see com.velnodex.emulator.a.LibraryProvider#loadLibrary(String)
   */
  public com.velnodex.emulator.a.Library loadLibrary(String library) {

    com.velnodex.emulator.a.Library lib = null;

    if (library.equals("WMLBrowser") || library.equals("Browser") || library.equals("URL")) {
      lib = new BrowserLibrary(library);
    }

    return lib;
  }

  /**
   * Class to make available to scripts
   * 
   */
  public class BrowserLibrary extends com.velnodex.emulator.a.Library {

    /**
     * Create a new library for run-time use.
     * 
     * @param lib The library name
     */
    public BrowserLibrary(String lib) {
      super(lib);
    }

    /**
     * @see VariableStore#setVar(String, String)
     */
    public boolean _setVar(String name, String value) {
      return setVar(name, value);
    }

    /**
     * Hold the assignment of the variable.
     */
    public boolean _setVarHold(String name, String value) {
      return setVarHold(name, value);
    }

    /**
     * Commit the variables.
     */
    public void _commitVariables() {
      commitVariables();
    }

    /**
     * Discard the variables (aka "Abandon scope").
     */
    public void _rollbackVariables() {
      rollbackVariables();
    }

    /**
     * @see VariableStore#getVar(String)
     */
    public String _getVar(String name) {
      return getVar(name);
    }

    /**
     * Resets the history and clears the variables.
     */
    public void _newContext() {
      newContext();
      clearVariables();
    }

    /**
     * @see Browser#getContent(URL, String)
     */
    public Object _getContent(String uri, String mime) throws Exception {
      return getContent(resolve(uri), mime);
    }

    /** The URL resolved against the base of the content being handled, if any. */
    private URL resolve(String uri) throws MalformedURLException {
      String base = _getBase();
      return base == null ? new URL(uri) : new URL(new URL(base), uri);
    }

    /**
     * Gets the source of a page as a string.
     * 
     * @param uri The uri of the page to fetch.
     * @param mime The mime types to accept
     * @return The text of the page, the status code on an http error, or null
     *         if the mime type is not a text type.
     */
    public Object _loadString(String uri, String mime) throws Exception {

      if (!mime.startsWith("text/")) {
        return null;
      }

      com.velnodex.emulator.a.ContentData data = null;
      try {
        data = getContent(new URL(uri), mime);
      } catch (HttpException e) {
        // An HTTP error is returned as its status code rather than thrown.
        return new Integer(e.status.getResponse().getStatus());
      }

      if (data.getResponse() == null) {
        return null;
      }

      return new String(data.getResponse().getBody());
    }

    /**
     * Returns the base URL of the response being handled.
     * 
     * @return The base url
     */
    public String _getBase() {
      if (responses.empty()) {
        return null;
      } else {
        // This returns null outside content handling, when no response is on the stack.
        return com.velnodex.a.UrlUtil.withoutFragment(((com.velnodex.browser.a.Response) responses.peek()).getUrl().toString());
      }
    }

    /**
     * Returns the referer URL.
     * 
     * @return The referer
     */
    public String _getReferer() {
      String url;
      // With fewer than two responses on the stack, use the history
      if (responses.size() < 2) {
        url = history.getCurrentResponse().getUrl().toString();
      } else {
        url = ((com.velnodex.browser.a.Response) responses.elementAt(responses.size() - 2)).getUrl().toString();
      }

      return com.velnodex.a.UrlUtil.withoutFragment(url);
    }

    /**
     * Goes to a uri with the given mime types.
     * 
     * @param mime The mime type of the page
     * @param uri The uri of the page.
     */
    public void _goWithMime(String uri, String mime) throws MalformedURLException {
      if (!uri.equals("")) {
        go(new com.velnodex.browser.a.Request(new URL(uri), mime));
      }
    }

    /**
     * @see Browser#go(com.velnodex.browser.a.Request)
     */
    public void _go(String uri) throws MalformedURLException {
      if (!uri.equals("")) {
        go(new com.velnodex.browser.a.Request(resolve(uri), getExecutive().getSetting("Go.mimes")));
      }
    }

    /**
     * @see Browser#navigate(int)
     */
    public void _prev() {
      navigate(Browser.PREV);
    }

    /**
     * @see Browser#navigate(int)
     */
    public void _refresh() {
      navigate(Browser.REFRESH);
    }

    /**
     * Clears the browser cache.
     */
    public void _clearCache() {
      cache.clear();
    }

    /**
     * Gets the number of items in the history.
     * 
     * @return The number of items in the history.
     */
    public int _getHistoryCount() {
      return history.size();
    }

    /**
     * Returns the current URI in the history stack.
     * 
     * @return The current card in browser history, or null.
     */
    public String _getCurrentCard() {
      String card;

      // The current response
      com.velnodex.browser.a.Request prev = history.getCurrentRequest();
      if (prev == null) {
        card = null;
      } else {
        // The URL with its fragment, relative to the base of the content being handled
        card = prev.getUrl().toString();
        String base = _getBase();
        if (base != null) {
          card = com.velnodex.a.ParsedUrl.relativize(base, card);
        }
      }

      return card;
    }

    /**
     * @see Browser#goWithFullSpec(String, URL, String, String, String, String)
     */
    public void _goWithFullSpec(String method, String uri, String entity, String ct, String referer, String mime)
        throws MalformedURLException {

      // Ignore empty uris
      if (!uri.equals("")) {
        goWithFullSpec(method, new URL(uri), entity, ct, referer, mime);
      }
    }

    /**
     * Cancel any current loads.
     */
    public void _cancel() {
      loader.cancel();
    }

    /**
     * Sets the authorization used by the next fetch.
     */
    public void _setAuthorization(String authorization) {
      DefaultBrowser.this.authorization = authorization;
    }

    /**
     * Sets the user name (userPart) or the password of the basic authorization used by the next
     * fetch.
     */
    public void _setAuthorization(String value, boolean userPart) {
      if (userPart) {
        usernameAuth = value;
      } else {
        passwordAuth = value;
      }
    }

    /**
     * Returns the content of the latest page loaded.
     */
    public com.velnodex.emulator.a.ContentData _getLatestContent() {
      return latestContent;
    }

  }
}
