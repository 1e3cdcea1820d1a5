package com.velnodex.browser;

import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

public class DefaultBrowser extends com.velnodex.emulator.a.f implements e, com.velnodex.emulator.a.j {
  private l loader;
  private Hashtable contentFilters;
  private Hashtable variables;
  private Hashtable pendingVariables;
  private com.velnodex.browser.j history;
  private Stack contexts;
  private String deviceName;
  private i userAgent;
  private com.velnodex.emulator.a.n contentView;
  private com.velnodex.emulator.a.n authDevice;
  private PageLoader loaderThread;

  private String passwordAuth;
  private String usernameAuth;

  private com.velnodex.emulator.a.d latestContent;

  /**
   * Single worker thread that loads the latest submitted request; a newer submit replaces one not
   * yet taken.
   */
  class PageLoader implements Runnable {
	private com.velnodex.browser.a.f pending;
	private int mode;
	private Thread thread;

	public PageLoader() {
	  thread = new Thread(this);
	  thread.start();
	}

	public synchronized void submit(com.velnodex.browser.a.f req, int m) {
	  pending = req;
	  mode = m;

	  notifyAll();
	}

	public synchronized void shutdown() {
	  thread = null;

	  notifyAll();
	}

	/**
	 * Starts a fresh thread so the old one sees it is no longer current, throws on waking or fails
	 * its next getContent check, and exits.
	 */
	public synchronized void restart() {
	  if (thread != null) {
		notifyAll();
		thread = new Thread(this);
		thread.start();
	  }
	}

	public synchronized boolean isCurrentThread() {
	  if (thread != Thread.currentThread()) {
		return false;
	  }

	  return true;
	}

	public void run() {

	  try {
		com.velnodex.browser.a.f pendingRequest;
		int pendingMode;
		Thread currentThread = Thread.currentThread();


		// The loop stops once shutdown or restart replaces the thread field.
		while (thread == currentThread) {

		  synchronized (this) {
			while (true) {
			  if (pending != null) {
				pendingRequest = pending;
				pendingMode = mode;

				pending = null;

				break;
			  }

			  wait();

			  if (thread != currentThread) {
				throw new InterruptedException();
			  }
			}
		  }

		  loadPage(pendingRequest, pendingMode);
		}

		return;
	  } catch (InterruptedException e) {

		return;
	  }
	}
  }

  public void destroy() {
	loaderThread.shutdown();
  }

  public DefaultBrowser(com.velnodex.emulator.a.k environment, String deviceName) throws Exception {
	super(environment);

	com.velnodex.browser.a.d fetcher = (com.velnodex.browser.a.d) environment.for_("fetcher");
	boolean cacheEnabled = ((Boolean) environment.for_("cacheEnabled")).booleanValue();

	// Cache entries are kept for 86400 seconds, one day.
	loader = new l(fetcher, cacheEnabled, 86400L);
	this.deviceName = deviceName;
	loaderThread = new PageLoader();
	variables = new Hashtable();
	pendingVariables = new Hashtable();
	history = new j(environment.new_("History.mimes"));
	contentFilters = new Hashtable();
	contexts = new Stack();

	// parse Browser.contentFilter property
	int count = Integer.parseInt(environment.new_("Browser.contentfilter"));

	for (int i = 0; i < count; i++) {
	  String[] filter = com.velnodex.a.k.a(environment.new_("Browser.contentfilter." + i), ",");

	  String mime = filter[0].trim();

	  if (mime.endsWith("/*")) {
		mime = mime.substring(0, mime.length() - 2);
	  }

	  contentFilters.put(mime, filter[1]);
	}

	String ua = (String) environment.for_("userAgent");

	if (ua == null) {
	  ua = environment.new_("user.agent");
	}

	userAgent = new i(ua, "");

	environment.for__2().a(this);
  }

  public boolean setVariable(String name, String value) {
	if (isValidName(name)) {
	  if (value == null || value.length() == 0) {
		variables.remove(name);
	  } else {
		variables.put(name, value);
	  }
	  return true;
	}
	return false;
  }

  public boolean setVariableHold(String name, String value) {
	if (isValidName(name)) {
	  if (value == null) {
		value = "";
	  }
	  pendingVariables.put(name, value);
	  return true;
	}
	return false;
  }

  /**
   * Names must be non-empty letters, digits or '_' and must not start with a digit; c ends holding
   * the first character.
   */
  private boolean isValidName(String s) {
	if ((s == null) || (s.length() == 0)) {
	  return false;
	}

	char c = 0;

	for (int i = s.length() - 1; i >= 0; --i) {
	  c = s.charAt(i);

	  if (c == '_') {
		continue;
	  } else if ((c >= 'A') && (c <= 'Z')) {
		continue;
	  } else if ((c >= 'a') && (c <= 'z')) {
		continue;
	  } else if ((c >= '0') && (c <= '9')) {
		continue;
	  } else {
		return false;
	  }
	}

	if ((c >= '0') && (c <= '9')) {
	  return false;
	}

	return true;
  }

  public String getVariable(String name) {
	String s = (String) variables.get(name);

	if (s == null) {
	  s = "";
	}

	return s;
  }

  public void clearVariables() {
	variables.clear();
	pendingVariables.clear();
  }

  /**
   * Pending values are applied through setVariable, so an empty pending value removes the
   * variable.
   */
  public void commitVariables() {
	for (Enumeration i = pendingVariables.keys(); i.hasMoreElements(); ) {
	  String name = (String) i.nextElement();
	  setVariable(name, (String) pendingVariables.get(name));
	}
	pendingVariables.clear();
  }

  public void rollbackVariables() {
	pendingVariables.clear();
  }

  public void resetHistory() {
	history.if_();
  }

  public com.velnodex.emulator.a.d getContent(String contextUri, String uri, String contentType) throws Exception {
	com.velnodex.browser.a.f frob = new com.velnodex.browser.a.f(contextUri, uri, contentType);

	return getContent(frob);
  }

  public com.velnodex.emulator.a.d getContent(com.velnodex.browser.a.f freq) throws Exception {
	String contextUri = freq.a();

	if (contextUri != null) {
	  contextUri = com.velnodex.a.n.if__3(contextUri);
	}

	freq.a(getExecutive().a().toString());
	freq.a(userAgent);
	// Credentials are cleared per call and filled in after the user answers an auth prompt.
	usernameAuth = null;
	passwordAuth = null;

	boolean done = false;
	com.velnodex.browser.a.g fresp = null;
	int code = 0;

	do {
	  freq.a(passwordAuth, usernameAuth);

	  System.err.println("Request: " + freq.case_());

	  getExecutive().a("content.request", null, freq);
	  fresp = loader.a(freq);
	  fresp.a(2);

	  code = fresp.if__2();

	  // A restart or shutdown during the fetch makes this thread stale and cancels the result.
	  if (!loaderThread.isCurrentThread()) {
		throw new p("Cancelled " + freq.case_());
	  }

	  System.err.println("Response: " + freq.case_() + "; HTTP: code=" + code + "; message=" + fresp.int_());

	  // On 401 or 407 the auth view is shown and the request retried until another code returns.
	  switch (code) {
		case 401:
		case 407:
		  setBusy(false);

		  q view = new q(fresp);

		  openView(view);
		  setBusy(true);
		  continue;

		default:
		  done = true;
	  }
	} while (!done);

	com.velnodex.browser.a.f current = history.byte_();

	if (current != null) {
	  fresp.if_(current.case_());
	}

	getExecutive().a("content.response", null, fresp);

	if (code != 200) {
	  throw new n(
		  "GetContent failed: \"" + fresp.int_() + "\"; status code: " + code,
		  new q(fresp));
	} else {
	  Hashtable headers = fresp.try_();
	  String mime = (String) headers.get("content-type");
	  // Parameters after ';' are dropped before looking up a filter; exact type is tried before
	  // its top-level type.
	  int pos = mime.indexOf(';');

	  if (pos != -1) {
		mime = mime.substring(0, pos);
	  }

	  String className = (String) contentFilters.get(mime);

	  if (className == null) {
		pos = mime.indexOf('/');

		if (pos > 0) {
		  className = (String) contentFilters.get(mime.substring(0, pos));
		}

		if (className == null) {
		  fresp.if__3(406);
		  String message = "Fetch succeeded, but no content filter found for " + mime;
		  fresp.a(message);
		  throw new n(
			  message,
			  new q(fresp));
		}
	  }

	  com.velnodex.emulator.a.d entry = null;
	  g filter = (g) Class.forName(className).newInstance();

	  if (filter != null) {
		// The response stays on the context stack while the filter runs, giving _getBase and
		// _getReferer their values.
		contexts.push(fresp);
		try {
		  commitVariables();
		  entry = filter.a(fresp, contextUri, this);
		} finally {
		  contexts.pop();
		}
	  }

	  return entry;
	}
  }

  void load(com.velnodex.browser.a.f freq, int mode) {
	// Mode 0 is back and 1 is refresh, both taken from history; 2 loads the given request.
	if (mode == 0) { // back
	  freq = history.int_();
	} else if (mode == 1) { // refresh
	  freq = history.byte_();
	}

	loaderThread.submit(freq, mode);
  }

  public void go(com.velnodex.browser.a.f freq) {
	load(freq, 2); // new page
  }

  public void navigate(int mode) {
	load(null, mode);
  }

  private void loadPage(com.velnodex.browser.a.f freq, int mode) {
	com.velnodex.emulator.a.d entry;

	try {
	  try {
		setBusy(true);
		getExecutive().a("page.request", null, freq);

		entry = getContent(freq);

		com.velnodex.browser.a.g fresp = entry.a();

		fresp.a(mode);

		latestContent = entry;

		// Back and refresh drop the current entry, back also the one before, before the loaded
		// page is pushed.
		if (mode != 2) {
		  history.do_();

		  if (mode == 0) {
			history.do_();
		  }
		}

		history.a(freq, fresp);

		com.velnodex.emulator.a.n dev = openView(entry);

		if (dev != null) {
		  if (contentView != null) {
			contentView.a();
		  }

		  contentView = dev;
		}
	  } catch (p e) {
		rollbackVariables();
	  } catch (n e) {
		rollbackVariables();
		openView(e.a);
	  } catch (k e) {
		rollbackVariables();
		openView(new q(2));
	  } catch (Exception e) {
		rollbackVariables();
		openView(new q(null));
	  }
	} catch (Exception e) {
	  // failures while showing the error view are ignored
	} finally {
	  setBusy(false);
	}
  }

  private com.velnodex.emulator.a.n openView(com.velnodex.emulator.a.d entry) throws Exception {
	com.velnodex.emulator.a.o out = openDevice(deviceName);

	if (out != null) {
	  com.velnodex.emulator.a.n view = out.a(entry.getClass());

	  if (view != null) {
		view.a(entry);

		closeDevice(out);

		return view;
	  }
	}

	return null;
  }

  /**
   * Shows or hides a busy view at most once; errors opening it are ignored.
   */
  private void setBusy(boolean flag) {
	try {
	  if (flag && authDevice == null) {
		authDevice = openView(new q(0));
	  } else if (!flag && authDevice != null) {
		authDevice.a();
		authDevice = null;
	  }
	} catch (Exception e) {}
  }

  public String[] do_() {
	return new String[]{"WMLBrowser", "Browser", "URL"};
  }

  public com.velnodex.emulator.a.e if_(String libname) {
	return (libname.equals("WMLBrowser") || libname.equals("Browser")
	  || libname.equals("URL")) ? new BrowserLibrary(libname) : null;
  }

  public class BrowserLibrary extends com.velnodex.emulator.a.e {
	public BrowserLibrary(String libname) {
	  super(libname);
	}

	public boolean _setVar(String variable, String value) {
	  return setVariable(variable, value);
	}

	public boolean _setVarHold(String variable, String value) {
	  return setVariableHold(variable, value);
	}

	public void _commitVariables() {
	  commitVariables();
	}

	public void _rollbackVariables() {
	  rollbackVariables();
	}

	public String _getVar(String name) {
	  return getVariable(name);
	}

	public void _newContext() {
	  resetHistory();
	  clearVariables();
	}

	public Object _getContent(String uri, String contentType) throws Exception {
	  String baseUri = _getBase();

	  return getContent(baseUri, uri, contentType);
	}

	/**
	 * Only text types are loaded; a failed fetch returns its status code as an Integer instead of
	 * a string.
	 */
	public Object _loadString(String uri, String contentType) throws Exception {
	  if (!contentType.startsWith("text/")) {
		return null;
	  }

	  com.velnodex.emulator.a.d entry = null;

	  try {
		entry = getContent(null, uri, contentType);
		if (entry.a() == null) {
		  return null;
		}
		return new String(entry.a().new_());
	  } catch (n e) {
		return new Integer(e.a.a().if__2());
	  }
	}

	public String _getBase() {
	  if (contexts.empty()) {
		return null;
	  }

	  return com.velnodex.a.n.goto_(((com.velnodex.browser.a.g) contexts.peek()).a().toString());
	}

	public String _getReferer() throws MalformedURLException {
	  String referer;

	  // With one or no nested context the referer is the history entry; otherwise the outer
	  // response.
	  if (contexts.size() < 2) {
		referer = history.a().a().toString();
	  } else {
		com.velnodex.browser.a.g fresp = (com.velnodex.browser.a.g) contexts.elementAt(contexts.size() - 2);

		referer = fresp.a().toString();
	  }

	  referer = com.velnodex.a.n.goto_(referer);

	  String baseUri = _getBase();

	  if (baseUri != null) {
		referer = com.velnodex.a.j.if__3(baseUri, referer);
	  }

	  return referer;
	}

	public void _goWithMime(String uri, String contentType) throws MalformedURLException {
	  com.velnodex.browser.a.f freq = null;

	  // An empty uri sends a null request; _goWithFullSpec does the same for an empty content
	  // type.
	  if (!uri.equals("")) {
		com.velnodex.browser.a.f current = history.byte_();
		String contextUri = null;

		if (current != null) {
		  contextUri = current.case_();
		}

		freq = new com.velnodex.browser.a.f(contextUri, uri, contentType);
	  }

	  DefaultBrowser.this.go(freq);
	}

	public void _go(String uri) throws MalformedURLException {
	  _goWithMime(
		  uri,
		  DefaultBrowser.this.getExecutive().new_("Go.mimes"));
	}

	public void _prev() {
	  DefaultBrowser.this.navigate(0);
	}

	public void _refresh() {
	  DefaultBrowser.this.navigate(1);
	}

	public void _clearCache() {
	  loader.a();
	}

	public void _goWithFullSpec(
		String contextUri,
		String uri,
		String contentType,
		String method,
		String body,
		boolean secure) {
	  com.velnodex.browser.a.f freq = null;

	  if (!contentType.equals("")) {
		freq = new com.velnodex.browser.a.f(
			contextUri,
			uri,
			contentType,
			method,
			body,
			secure);
	  }

	  DefaultBrowser.this.go(freq);
	}

	public int _getHistoryCount() {
	  return history.try_();
	}

	public String _getCurrentCard() throws MalformedURLException {
	  String result = null;
	  com.velnodex.browser.a.f top = history.byte_();

	  if (top != null) {
		result = top.case_();

		String fragment = top.a();

		if (fragment != null) {
		  result += "#" + fragment;
		}

		String baseUri = _getBase();

		if (baseUri != null) {
		  result = com.velnodex.a.j.if__3(baseUri, result);
		}
	  }

	  return result;
	}

	public void _cancel() {
	  loaderThread.restart();
	}

	public void _setAuthorization(String value, boolean userPart) {
	  if (userPart) {
		usernameAuth = value;
	  } else {
		passwordAuth = value;
	  }
	}

	public com.velnodex.emulator.a.d _getLatestContent() {
	  return latestContent;
	}
  }
}
