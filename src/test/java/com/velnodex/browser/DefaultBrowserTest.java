/*
 * Drives DefaultBrowser through Browser library calls against a local HTTP server and checks what
 * the device's view is given. start runs a server whose handler counts hits per path, keeps the
 * last request headers and echoes method, URI and body, then builds an Executive with two content
 * filters and a view that queues each shown item. Tests call go, prev and the rest through call,
 * and read results in order with next; stop destroys the browser and shuts the server.
 */
package com.velnodex.browser;

import static org.junit.Assert.*;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import com.velnodex.emulator.a.Executive;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import org.junit.After;
import org.junit.Test;

public class DefaultBrowserTest {
  HttpServer server;
  String base;
  /**
   * Requests per path, without query; a count rises only when a request really reaches the server,
   * which shows caching and retries.
   */
  Map<String, Integer> hits = new ConcurrentHashMap<>();
  volatile Headers last;
  /**
   * slowIn opens once a /slow request reaches the handler; slowOut holds that handler until the
   * test releases it.
   */
  CountDownLatch slowIn = new CountDownLatch(1), slowOut = new CountDownLatch(1);
  BlockingQueue<Object> shown = new LinkedBlockingQueue<>();
  Executive exec;
  DefaultBrowser browser;

  void start(boolean cache) throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // A thread pool lets a held /slow request wait without blocking the requests that follow it.
    server.setExecutor(Executors.newCachedThreadPool());
    server.createContext("/", x -> {
      String path = x.getRequestURI().getPath(), type = "text/plain; charset=utf-8";
      hits.merge(path, 1, Integer::sum);
      last = x.getRequestHeaders();
      int status = path.equals("/missing") ? 404 : 200;
      if (path.equals("/bin")) type = "application/x-unknown";
      if (path.equals("/other")) type = "text/other";
      // /auth answers 401 unless the header carries one fixed Basic credential.
      if (path.equals("/auth") && !"Basic dXNlcjpzZWNyZXQ=".equals(last.getFirst("Authorization"))) status = 401;
      if (path.equals("/slow")) {
        slowIn.countDown();
        try { slowOut.await(); } catch (InterruptedException e) { }
      }
      // The echoed body tells each test which method, URI and request body produced a page.
      byte[] b = (x.getRequestMethod() + " " + x.getRequestURI() + " " + new String(x.getRequestBody().readAllBytes())).getBytes();
      x.getResponseHeaders().set("Content-Type", type);
      x.sendResponseHeaders(status, b.length);
      x.getResponseBody().write(b);
      x.close();
    });
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();
    Properties s = new Properties();
    s.setProperty("Browser.contentfilter", "2");
    s.setProperty("Browser.contentfilter.0", "text/plain,com.velnodex.browser.TextContentHandler");
    s.setProperty("Browser.contentfilter.1", "text/other,com.velnodex.browser.TextContentHandler");
    s.setProperty("History.mimes", "text/plain");
    s.setProperty("Go.mimes", "text/plain");
    s.setProperty("user.agent", "TestPhone");
    exec = new Executive(s);
    exec.putObject("fetcher", new com.velnodex.browser.a.Fetcher());
    exec.putObject("cacheEnabled", cache);
    exec.putObject("phoneNumber", "555");
    // the device's views record what they show; the prompt answers as a user would
    exec.addDevice("lcd", c -> new com.velnodex.emulator.a.View() {
      public void show(com.velnodex.emulator.a.ContentData d) throws Exception {
        // For an authorization request the view fills in the user name, then the password (the
        // false flag), before recording the item, as a user typing them would.
        if (d instanceof p && ((p) d).isAuthorization()) {
          call("setAuthorization", "user", true);
          call("setAuthorization", "secret", false);
        }
        shown.add(d);
      }
      public void close() { }
    });
    browser = new DefaultBrowser(exec, "lcd");
  }

  @After
  public void stop() {
    browser.destroy();
    // Releases any /slow handler still waiting so its thread can finish.
    slowOut.countDown();
    server.stop(0);
  }

  Object call(String f, Object... args) throws Exception {
    return exec.callLibrary("Browser", f, args);
  }

  /** The next data shown other than the loading status. */
  com.velnodex.emulator.a.ContentData next() throws Exception {
    while (true) {
      Object d = shown.poll(10, TimeUnit.SECONDS);
      assertNotNull(d);
      // Items whose isLoading is true are skipped, so only page, error or prompt data is returned.
      if (!(d instanceof p && ((p) d).isLoading())) return (com.velnodex.emulator.a.ContentData) d;
    }
  }

  com.velnodex.emulator.a.ContentData go(String url) throws Exception {
    call("go", url.startsWith("/") ? base + url : url);
    return next();
  }

  String page(String url) throws Exception {
    com.velnodex.emulator.a.ContentData d = go(url);
    assertTrue(d instanceof ContentResult);
    return new String(d.getResponse().getBody());
  }

  int status(com.velnodex.emulator.a.ContentData d) {
    return ((p) d).getResponse().getStatus();
  }

  @Test
  public void loadsPagesPostsAndShowsErrors() throws Exception {
    start(false);
    List<String> notices = new Vector<>();
    exec.addPropertyChangeListener(e -> notices.add(e.getPropertyName()));
    // The fragment stays in the current card URL but is not sent, so the server sees GET /page
    // with an empty body.
    assertEquals("GET /page ", page("/page#c1"));
    assertEquals("[content.request, content.response]", notices.toString());
    assertEquals("TestPhone", last.getFirst("User-Agent"));
    assertEquals("text/plain", last.getFirst("Accept"));
    assertEquals("555", last.getFirst(com.velnodex.browser.a.Fetcher.PHONE_NUMBER));
    assertEquals(base + "/page#c1", call("getCurrentCard"));

    // a go with postfields from the page, resolved against it
    ContentResult current = (ContentResult) call("getLatestContent");
    Hashtable withs = new Hashtable();
    withs.put(new Text("name"), new Text("a b"));
    // echo?q=1 resolves against base/page, and the post body encodes the space as +.
    new BrowserActionListener(exec, Browser.GO, null, current.getResponse(), new Text("echo?q=1"), "post", true, withs, null)
        .actionPerformed(null);
    assertEquals("POST /echo?q=1 name=a+b", new String(next().getResponse().getBody()));
    assertEquals(base + "/page", last.getFirst("Referer"));

    assertEquals(404, status(go("/missing")));
    // No content filter is set for application/x-unknown, so a 200 response is reported as 406.
    assertEquals(406, status(go("/bin")));

    File f = File.createTempFile("page", ".txt");
    f.deleteOnExit();
    Files.write(f.toPath(), "file text".getBytes());
    assertEquals("file text", page(f.toURI().toString()));
    assertEquals(404, status(go(f.toURI() + "-gone")));
  }

  @Test
  public void authorizationIsAskedAndRetriedAndCancelDropsALoad() throws Exception {
    start(false);
    call("go", base + "/auth");
    // The 401 is shown first; the answered prompt makes the browser fetch again, hence two hits.
    assertEquals(401, status(next()));
    assertEquals("GET /auth ", new String(next().getResponse().getBody()));
    assertEquals(2, (int) hits.get("/auth"));

    call("go", base + "/slow");
    // Cancelling only once the request is in the handler; since next would return the slow page if
    // it were shown, getting /page back proves that load was dropped.
    slowIn.await();
    call("cancel");
    slowOut.countDown();
    assertEquals("GET /page ", page("/page"));
  }

  @Test
  public void prevAndRefreshFollowTheHistory() throws Exception {
    start(false);
    page("/page?1");
    page("/page?2");
    page("/page?3");
    call("prev");
    assertEquals("GET /page?2 ", new String(next().getResponse().getBody()));
    call("refresh");
    assertEquals("GET /page?2 ", new String(next().getResponse().getBody()));
    // Three loads, prev and refresh each fetch with the cache off: 5 hits.
    assertEquals(5, (int) hits.get("/page"));
    assertEquals(2, call("getHistoryCount"));
    // neither errors nor types outside History.mimes enter the history
    go("/missing");
    page("/other");
    assertEquals(2, call("getHistoryCount"));
    call("prev");
    assertEquals("GET /page?1 ", new String(next().getResponse().getBody()));
    assertEquals(1, call("getHistoryCount"));
    call("newContext");
    assertEquals(0, call("getHistoryCount"));
  }

  @Test
  public void variablesAreSetHeldCommittedAndRolledBack() throws Exception {
    start(false);
    assertEquals(true, call("setVar", "a_1", "x"));
    // Names starting with a digit or containing - are refused, as is an empty name.
    assertEquals(false, call("setVar", "1a", "x"));
    assertEquals(false, call("setVar", "a-b", "x"));
    assertEquals(false, call("setVarHold", "", "x"));
    assertEquals("x", call("getVar", "a_1"));
    call("setVar", "a_1", "");
    assertEquals("", call("getVar", "a_1"));

    call("setVarHold", "b", "2");
    // Held values stay invisible until committed, and an unset variable reads as the empty string.
    assertEquals("", call("getVar", "b"));
    call("commitVariables");
    assertEquals("2", call("getVar", "b"));
    call("setVarHold", "c", "3");
    call("rollbackVariables");
    call("setVarHold", "b", null);
    call("commitVariables");
    // Holding null and committing clears b; the rolled-back c never appears.
    assertEquals("", call("getVar", "b"));
    assertEquals("", call("getVar", "c"));

    // a load commits the held variables, a failed one drops them
    call("setVarHold", "d", "4");
    page("/page");
    assertEquals("4", call("getVar", "d"));
    call("setVarHold", "e", "5");
    go("/missing");
    call("commitVariables");
    // The failed load dropped e, so the later commit has nothing to add.
    assertEquals("", call("getVar", "e"));
  }

  @Test
  public void cacheKeepsGetResponsesUntilCleared() throws Exception {
    start(true);
    page("/page");
    page("/page#x");
    go("/missing");
    go("/missing");
    // #x names the same resource, so the second load comes from the cache, while both 404s are
    // fetched.
    assertEquals(1, (int) hits.get("/page"));
    assertEquals(2, (int) hits.get("/missing"));
    call("clearCache");
    page("/page");
    call("goWithFullSpec", "post", base + "/page", "v=1", null, null, "text/plain");
    assertEquals("POST /page v=1", new String(next().getResponse().getBody()));
    call("goWithFullSpec", "post", base + "/page", "v=1", null, null, "text/plain");
    next();
    // After clearCache /page is fetched again (2), and each POST reaches the server (3 and 4).
    assertEquals(4, (int) hits.get("/page"));
  }
}
