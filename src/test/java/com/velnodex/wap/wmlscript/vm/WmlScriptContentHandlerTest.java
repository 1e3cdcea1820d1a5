package com.velnodex.wap.wmlscript.vm;

import static org.junit.Assert.*;

import com.velnodex.browser.ContentResult;
import com.velnodex.browser.DefaultBrowser;
import com.velnodex.emulator.lcd.l;
import java.util.*;
import java.util.concurrent.*;
import org.junit.*;

/**
 * Scripts s.wmlsc and u.wmlsc (compiled by wmlsc from the .wmls beside them) run from file URLs
 * through DefaultBrowser, with the libraries registered before it as LibraryTable does.
 */
public class WmlScriptContentHandlerTest {

  static BlockingQueue<com.velnodex.emulator.a.d> shown = new LinkedBlockingQueue<>();

  /** The LCD's view for pages, status and script results: it records them and shows a screen. */
  public static class View implements com.velnodex.emulator.a.n {
    l lcd;
    com.velnodex.b.a.h screen = new com.velnodex.b.a.h("view");
    public View(l lcd) { this.lcd = lcd; }
    public void a(com.velnodex.emulator.a.d d) { lcd.show(screen); shown.add(d); }
    public void a() { lcd.close(screen); }
  }

  Properties s = new Properties();
  com.velnodex.emulator.a.l exec;
  l lcd;
  DefaultBrowser browser;
  String dir = getClass().getResource("s.wmlsc").toString().replace("s.wmlsc", "");

  @Before
  public void start() throws Exception {
    shown.clear();
    s.setProperty("Browser.contentfilter", "2");
    s.setProperty("Browser.contentfilter.0", "application/vnd.wap.wmlscriptc," + WmlScriptContentHandler.class.getName());
    s.setProperty("Browser.contentfilter.1", "text/*,com.velnodex.browser.TextContentHandler");
    s.setProperty("History.mimes", "text/vnd.wap.wml");
    for (String c : new String[] {"browser.ContentResult", "browser.p", "wap.wmlscript.vm.d"}) {
      s.setProperty("lcd.view.com.velnodex." + c, View.class.getName());
    }
    exec = new com.velnodex.emulator.a.l(s);
    exec.if_("fetcher", new com.velnodex.browser.a.d());
    exec.if_("cacheEnabled", false);
    lcd = new l(exec);
    lcd.y();
    lcd.a(new com.velnodex.emulator.lcd.p());
    exec.a("lcd", lcd);
    final List<String> names = Arrays.asList("Lang", "Float", "String", "URL", "WMLBrowser", "Dialogs");
    exec.if__3().a(new com.velnodex.emulator.a.j() {
      public String[] do_() { return names.toArray(new String[0]); }
      public com.velnodex.emulator.a.e if_(String name) {
        try {
          return (com.velnodex.emulator.a.e) Class.forName("com.velnodex.wap.wmlscript.lib.Lib" + names.indexOf(name)).newInstance();
        } catch (Exception e) {
          return null;
        }
      }
    });
    browser = new DefaultBrowser(exec, "lcd");
  }

  @After
  public void stop() {
    browser.destroy();
  }

  Object call(String f, Object... args) throws Exception {
    return exec.a("Browser", f, args);
  }

  /** The next data shown other than the loading status. */
  com.velnodex.emulator.a.d next() throws Exception {
    while (true) {
      com.velnodex.emulator.a.d d = shown.poll(10, TimeUnit.SECONDS);
      assertNotNull(d);
      if (!(d instanceof com.velnodex.browser.p && ((com.velnodex.browser.p) d).isLoading())) return d;
    }
  }

  /** The script's result, or its error status as "error". */
  String run(String url) throws Exception {
    call("go", dir + url);
    com.velnodex.emulator.a.d d = next();
    return d instanceof d ? ((d) d).byte_().getType() + ":" + ((d) d).byte_() : "error";
  }

  @Test
  public void fragmentExitAndAbortInAUnitCalledByUrl() throws Exception {
    assertEquals("0:8", run("s.wmlsc#far(3,4)"));
    assertEquals("2:150%1", run("s.wmlsc#far(1,'50%25')"));
    // exit ends the caller too, with its value
    assertEquals("0:6", run("s.wmlsc#far(3,'x')"));
    assertEquals("error", run("s.wmlsc#far(3,'y')"));
    assertEquals("error", run("s.wmlsc#nope()"));
    assertEquals("error", run("s.wmlsc"));
    // abort's message, from the unit run alone
    com.velnodex.browser.a.g u = new com.velnodex.browser.a.g(new java.net.URL(dir + "u.wmlsc"), 200, "OK", new Hashtable(),
        com.velnodex.a.b_2.a(getClass().getResourceAsStream("u.wmlsc")));
    try {
      new WmlScriptContentHandler().handle(u, "f(2,'y')", browser);
      fail();
    } catch (VmException e) {
      assertEquals("no 2", e.getMessage());
    }
    assertEquals("4", ((d) new WmlScriptContentHandler().handle(u, "f(2,'x')", browser)).byte_().toString());
  }

  /** The texts of the screen's lines. */
  static String texts(com.velnodex.emulator.lcd.i panel) {
    String s = "";
    for (int k = 0; k < panel.getChildCount(); k++) {
      com.velnodex.emulator.lcd.n c = panel.getChild(k);
      s += c instanceof com.velnodex.emulator.lcd.h ? ((com.velnodex.emulator.lcd.h) c).af() + "|"
          : c instanceof com.velnodex.emulator.lcd.i ? texts((com.velnodex.emulator.lcd.i) c) : "";
    }
    return s;
  }

  /** Waits for a screen with that first soft key; its texts, drawn. */
  String screen(String soft1) throws Exception {
    com.velnodex.b.a.h s;
    while ((s = lcd.current()) == null || !soft1.equals(s.label(l.SOFT1))) Thread.sleep(10);
    lcd.a(new com.velnodex.emulator.lcd.s(new java.awt.image.BufferedImage(96, 65, 1).getGraphics()));
    return texts(s);
  }

  @Test(timeout = 10000)
  public void dialogsAskOnTheLcdAndTheCardStays() throws Exception {
    call("go", dir + "c.wml#a");
    next();
    com.velnodex.b.a.h card = lcd.current();
    s.remove("lcd.view.com.velnodex.wap.wmlscript.vm.d");
    call("go", dir + "s.wmlsc#ask()");
    assertEquals("|Hello|", screen("OK"));
    assertTrue(lcd.current() instanceof com.velnodex.b.a.Alert);
    lcd.key(l.SOFT1);
    assertEquals("Sure?|", screen("Yes"));
    assertEquals("No", lcd.current().label(l.SOFT2));
    lcd.key(l.SOFT2);
    assertEquals("Name|Bob|", screen("OK"));
    // select edits the text: Del takes a character off, OK gives it back to the prompt
    for (int key : new int[] {l.SELECT, l.SOFT2, l.SOFT1, l.SOFT1}) lcd.key(key);
    // once the load ends, the card is on the LCD again
    while (lcd.current() != card) Thread.sleep(10);
    assertEquals("falseBo", call("getVar", "a"));
  }
}
