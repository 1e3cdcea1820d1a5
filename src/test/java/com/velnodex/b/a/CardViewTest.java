/*
 * Drives the browser end to end on the emulated LCD. start serves a WML deck from a local HTTP
 * server and joins the settings, the lcd device and the WML script plug-in in one Executive. Tests
 * press keys, read the painted screen's text lines or pixels, and call Browser library functions.
 * Every request other than the deck is recorded in got, so a test can assert what a go sent and
 * when.
 */
package com.velnodex.b.a;

import static com.velnodex.b.a.ScreensTest.*;
import static com.velnodex.emulator.lcd.Lcd.*;
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.*;
import org.junit.After;
import org.junit.Test;

public class CardViewTest {
  HttpServer server;
  String base, deck;
  /**
   * Each recorded request is "METHOD URI BODY REFERER"; the blocking queue lets tests wait for one
   * with a timeout.
   */
  BlockingQueue<String> got = new LinkedBlockingQueue<>();
  com.velnodex.emulator.a.Executive exec;
  com.velnodex.emulator.lcd.Lcd lcd;

  /** The server gives the deck at /d.wml and a card "Got" for other requests, which it records. */
  void start(String wml) throws Exception {
    deck = wml;
    // Port 0 lets the system pick a free port, and base is built from the port actually bound.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", x -> {
      // The deck is read on each request, so a test may change it after start.
      String body = deck;
      if (!x.getRequestURI().getPath().equals("/d.wml")) {
        got.add(x.getRequestMethod() + " " + x.getRequestURI() + " " + new String(x.getRequestBody().readAllBytes()) + " "
            + x.getRequestHeaders().getFirst("Referer"));
        body = "<wml><card title=\"Got\"><p>ok</p></card></wml>";
      }
      x.getResponseHeaders().set("Content-Type", "text/vnd.wap.wml; charset=utf-8");
      // The declared length is the character count, which equals the byte count only while deck
      // text stays ASCII.
      x.sendResponseHeaders(200, body.length());
      x.getResponseBody().write(body.getBytes());
      x.close();
    });
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();
    // as the program joins them: the settings, the "lcd" device, the plug-in's browser on it
    Properties s = com.velnodex.a.Util.loadProperties("emulator.properties", null);
    exec = new com.velnodex.emulator.a.Executive(s);
    exec.putObject("fetcher", new com.velnodex.browser.a.Fetcher());
    exec.putObject("cacheEnabled", Boolean.valueOf(s.getProperty("cacheEnabled")));
    lcd = new com.velnodex.emulator.lcd.Lcd(exec);
    exec.addDevice("lcd", lcd);
    new WmlScriptPlugin().start(exec);
  }

  @After
  public void stop() {
    // Runs after every test, so each test gets a fresh Executive, LCD and server.
    exec.destroy();
    server.stop(0);
  }

  Object call(String f, Object... args) throws Exception {
    // Arguments go to the named function of the "Browser" library in the order given.
    return exec.callLibrary("Browser", f, args);
  }

  void load(String path) throws Exception {
    call("go", base + path);
  }

  void keys(int... keys) {
    for (int key : keys) {
      lcd.key(key);
    }
  }

  /** The texts of the current screen's lines and items, as the LCD paints it. */
  String texts() {
    paint(lcd);
    StringBuilder b = new StringBuilder();
    com.velnodex.b.a.Screen screen = lcd.current();
    if (screen == null) {
      return "";
    }
    for (int k = 0; k < screen.getChildCount(); k++) {
      if (screen.getChild(k) instanceof com.velnodex.emulator.lcd.TextLine) {
        b.append("|").append(((com.velnodex.emulator.lcd.TextLine) screen.getChild(k)).getContent());
      }
    }
    // Text lines are joined with "|", and no screen or no text lines gives "".
    return b.length() == 0 ? "" : b.substring(1);
  }

  /** Waits for a card whose texts start so. */
  String card(String title) throws Exception {
    // Checks up to 200 times, sleeping 50 ms after each miss, about ten seconds in all, then fails
    // showing the screen's current text.
    for (int t = 0; t < 200; t++, Thread.sleep(50)) {
      String s = texts();
      if (s.startsWith(title)) {
        return s;
      }
    }
    fail(texts());
    return null;
  }

  @Test
  public void browsesCardsAndPostsAnInputAndASelect() throws Exception {
    start("<wml><template><do type=\"prev\" label=\"Back\"><prev/></do></template>"
        + "<card id=\"intro\" title=\"Intro\"><do type=\"accept\" label=\"Start\"><go href=\"#start\">"
        + "<setvar name=\"name\" value=\"Ann\"/></go></do><p>Go on</p></card>"
        + "<card id=\"start\" title=\"Welcome\"><p>Hello $(name)! <a href=\"#second\">Second</a> <a href=\"#order\">Order</a></p></card>"
        + "<card id=\"second\" title=\"Second\"><p>Card two</p></card>"
        + "<card id=\"order\" title=\"Order\"><do type=\"accept\" label=\"Send\"><go href=\"post\" method=\"post\">"
        + "<postfield name=\"who\" value=\"$(who)\"/><postfield name=\"size\" value=\"$(size)\"/></go></do>"
        + "<p>Name:<input name=\"who\" emptyok=\"false\"/>Size:<select name=\"size\"><option value=\"S\">Small</option>"
        + "<option value=\"L\">Large</option></select></p></card></wml>");
    load("/d.wml");
    assertEquals("Intro|Go on", card("Intro"));
    assertEquals("Start", lcd.current().label(SOFT1));
    assertEquals("Back", lcd.current().label(SOFT2));
    keys(SOFT1);
    // The setvar in the accept task set name before the card was shown.
    assertEquals("Welcome|Hello Ann!|Second|Order", card("Welcome"));
    BufferedImage img = paint(lcd);
    // The title is drawn at x 27, y 7 and the text's first line at x 0, y 15.
    assertTrue(drawn(img, "Welcome", 27, 7, BLACK) && drawn(img, "Hello Ann!", 0, 15, BLACK));
    keys(DOWN);
    // After DOWN the "Second" link is drawn in white at y 23, as the current item.
    assertTrue(drawn(paint(lcd), "Second", 0, 23, WHITE));
    keys(SELECT);
    card("Second");
    keys(BACK);
    card("Welcome");
    keys(DOWN, DOWN, SELECT);
    // The input is empty, so an empty line sits between "Name:" and "Size:".
    assertEquals("Order|Name:||Size:|Small", card("Order"));
    // the empty input stops the go
    keys(SOFT1);
    assertTrue(lcd.current() instanceof Alert);
    // type "ab" picking characters; pick the second option
    keys(BACK, DOWN, SELECT, SELECT, DOWN, SELECT, SOFT1, DOWN, SELECT, DOWN, SELECT);
    assertEquals("Order|Name:|ab|Size:|Large", texts());
    // Nothing reached the server while the alert held back the first go.
    assertTrue(got.isEmpty());
    keys(SOFT1);
    String post = got.poll(10, TimeUnit.SECONDS);
    // The post body carries both postfields, with the typed name and the picked option's value.
    assertTrue(post, post.startsWith("POST /post ") && post.contains("who=ab") && post.contains("size=L"));
    card("Got");
  }

  @Test
  public void aPlainTextPageWrapsItsLinesAndBackGoesToTheCardBeforeIt() throws Exception {
    start("<wml><card title=\"C\"><p>c</p></card></wml>");
    load("/d.wml");
    card("C");
    java.io.File f = java.io.File.createTempFile("page", ".txt");
    f.deleteOnExit();
    java.nio.file.Files.writeString(f.toPath(), "The first line is longer than the LCD\nend");
    call("go", f.toURI().toString());
    // Plain text breaks between words at the LCD's width, and the newline starts its own line.
    assertEquals("The first line|is longer than|the LCD|end", card("The"));
    keys(BACK);
    card("C");
  }

  @Test
  public void downScrollsALongCardAndTheTextAfterItsLastLink() throws Exception {
    String words = "";
    // Builds " w01" through " w25", enough text to spill past the screen.
    for (int k = 1; k <= 25; k++) {
      words += String.format(" w%02d", k);
    }
    start("<wml><card title=\"W\"><p>" + words + "</p></card><card id=\"m\" title=\"M\"><p><a href=\"#x\">A</a>" + words
        + "</p></card></wml>");
    load("/d.wml");
    card("W");
    // eight lines: the last shows when down moves the text up by a line
    assertFalse(drawn(paint(lcd), "w25", 0, 56, BLACK));
    keys(DOWN);
    assertTrue(drawn(paint(lcd), "w25", 0, 56, BLACK));
    // The second card starts with a link, so the first DOWN moves the highlight and scrolling
    // comes only after it.
    load("/d.wml#m");
    card("M");
    // down highlights the link, then scrolls the nine lines by two
    keys(DOWN, DOWN);
    assertFalse(drawn(paint(lcd), "w25", 0, 56, BLACK));
    keys(DOWN);
    assertTrue(drawn(paint(lcd), "w25", 0, 56, BLACK));
    keys(UP, UP);
    // Two UPs scroll back and leave link A highlighted at the top.
    assertTrue(drawn(paint(lcd), "A", 0, 15, WHITE));
  }

  @Test
  public void variablesConversionsAndTasks() throws Exception {
    start("<wml><template><do type=\"accept\" label=\"T\"><noop/></do>"
        + "<do type=\"x\" label=\"Again\"><refresh><setvar name=\"t\" value=\"b/c\"/></refresh></do></template>"
        + "<card title=\"V\"><do type=\"accept\" label=\"Go\"><go href=\"g?a=$(t:e)\" sendreferer=\"true\">"
        + "<setvar name=\"u\" value=\"x\"/><postfield name=\"f\" value=\"$(t)\"/></go></do>"
        + "<p>$(t) $(t:e) $(u:u) $(u:n) $$</p></card>"
        + "<card id=\"n\" title=\"N\" newcontext=\"true\"><p>[$(t)]</p></card></wml>");
    // Variables set before loading are used by the deck.
    call("setVar", "t", "a b");
    call("setVar", "u", "%41");
    load("/d.wml");
    // the line too long for the LCD breaks between words
    assertEquals("V|a b a%20b A %41|$", card("V"));
    assertEquals("Go", lcd.current().label(SOFT1));
    assertEquals("Again", lcd.current().label(SOFT2));
    keys(SOFT1);
    // The GET carries the postfield in the query after the href's own parameter, has an empty
    // body, and sends the deck's URL as Referer because sendreferer is true.
    assertEquals("GET /g?a=a%20b&f=a+b  " + base + "/d.wml", got.poll(10, TimeUnit.SECONDS));
    card("Got");
    // The go's setvar took effect when the go ran.
    assertEquals("x", call("getVar", "u"));
    keys(BACK);
    card("V");
    keys(SOFT2);
    // The refresh's setvar redraws the card with t as b/c, escaped as b%2fc, and u still holds x
    // from the earlier go.
    assertEquals("V|b/c b%2fc x x $", card("V|b/c"));
    // a new context: no variables, no history; the template's noop leaves its do off
    load("/d.wml#n");
    assertEquals("N|[]", card("N"));
    // The new context leaves only this card in the history.
    assertEquals(1, call("getHistoryCount"));
    assertEquals("Again", lcd.current().label(SOFT1));
  }

  @Test
  public void inputsAndSelectsKeepTheirRules() throws Exception {
    start("<wml><card title=\"F\"><do type=\"accept\" label=\"Go\"><go href=\"s?i=$(i)&amp;j=$(j)&amp;s=$(s)\"/></do>"
        + "<p><input name=\"i\" value=\"xy\" maxlength=\"3\"/><input name=\"j\" emptyok=\"true\"/>"
        + "<select name=\"s\" value=\"2\"><optgroup><option value=\"1\">One</option><option value=\"2\">Two</option></optgroup>"
        + "<option value=\"text\" onpick=\"pick\">Three</option></select></p></card></wml>");
    load("/d.wml");
    // the value attributes start the variables
    assertEquals("F|xy||Two", card("F"));
    // maxlength takes one character more; back leaves the editor without its changes
    keys(DOWN, SELECT, SELECT, SELECT, SOFT1, SELECT, SOFT2, SOFT2, BACK);
    // The added "a" makes i "xya", while j stays empty and the select stays on Two.
    assertEquals("F|xya||Two", texts());
    keys(SOFT1);
    // The empty j is sent as is, and with no sendreferer the Referer header is missing.
    assertEquals("GET /s?i=xya&j=&s=2  null", got.poll(10, TimeUnit.SECONDS));
    card("Got");
    keys(BACK);
    assertEquals("F|xya||Two", card("F"));
    keys(DOWN, DOWN, DOWN, SELECT, DOWN, SELECT);
    // Picking Three runs its onpick task and sets s to that option's value.
    assertEquals("GET /pick  null", got.poll(10, TimeUnit.SECONDS));
    assertEquals("text", call("getVar", "s"));
  }

  @Test
  public void aLinkRunsAScriptThatSetsAVariableAndGoesToACard() throws Exception {
    // The deck is unused here; the cards and the script come from the test resources next to
    // c.wml.
    start("");
    String dir = getClass().getResource("/com/velnodex/wap/wmlscript/vm/c.wml").toString().replace("c.wml", "");
    call("setVar", "n", "16");
    call("go", dir + "c.wml#a");
    card("A|Run");
    // the fragment is unescaped; the script's go is relative to it, done when it ends
    keys(DOWN, SELECT);
    assertEquals("x y 4.0|Back", card("x y"));
    // The card the script went to becomes the current card, with its URL taken relative to c.wml.
    assertEquals(dir + "c.wml#r", call("getCurrentCard"));
    keys(DOWN, SELECT);
    card("A|Run");
    assertEquals(dir + "c.wml#a", call("getCurrentCard"));
  }
}
