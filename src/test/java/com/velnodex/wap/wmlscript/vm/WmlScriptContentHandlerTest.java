package com.velnodex.wap.wmlscript.vm;

import static org.junit.Assert.*;

import com.velnodex.browser.ContentResult;
import com.velnodex.browser.DefaultBrowser;
import com.velnodex.emulator.lcd.Lcd;
import java.util.*;
import java.util.concurrent.*;
import org.junit.*;

/**
 * Scripts s.wmlsc and u.wmlsc (compiled by wmlsc from the .wmls beside them) run from file URLs
 * through DefaultBrowser, with the libraries registered before it as LibraryTable does.
 */
public class WmlScriptContentHandlerTest {

  /**
   * This is static because each View is made from its class name in the settings. Tests reach what
   * it shows only through here, and start() clears it.
   */
  static BlockingQueue<com.velnodex.emulator.a.ContentData> shown = new LinkedBlockingQueue<>();

  /** The LCD's view for pages, status and script results: it records them and shows a screen. */
  public static class View implements com.velnodex.emulator.a.View {
    Lcd lcd;
    com.velnodex.b.a.Screen screen = new com.velnodex.b.a.Screen("view");
    public View(Lcd lcd) { this.lcd = lcd; }
    public void show(com.velnodex.emulator.a.ContentData d) { lcd.show(screen); shown.add(d); }
    public void close() { lcd.close(screen); }
  }

  Properties s = new Properties();
  com.velnodex.emulator.a.Executive exec;
  Lcd lcd;
  DefaultBrowser browser;
  /**
   * The directory of s.wmlsc as a URL, so u.wmlsc and c.wml beside it resolve from it.
   */
  String dir = getClass().getResource("s.wmlsc").toString().replace("s.wmlsc", "");

  @Before
  public void start() throws Exception {
    shown.clear();
    // The number of filters, indexed 0 and 1 below.
    s.setProperty("Browser.contentfilter", "2");
    s.setProperty("Browser.contentfilter.0", "application/vnd.wap.wmlscriptc," + WmlScriptContentHandler.class.getName());
    s.setProperty("Browser.contentfilter.1", "text/*,com.velnodex.browser.TextContentHandler");
    s.setProperty("History.mimes", "text/vnd.wap.wml");
    // Pages, status and script results each get View, so every one shown lands in the queue.
    for (String c : new String[] {"browser.ContentResult", "browser.p", "wap.wmlscript.vm.ScriptResult"}) {
      s.setProperty("lcd.view.com.velnodex." + c, View.class.getName());
    }
    exec = new com.velnodex.emulator.a.Executive(s);
    exec.putObject("fetcher", new com.velnodex.browser.a.Fetcher());
    exec.putObject("cacheEnabled", false);
    lcd = new Lcd(exec);
    lcd.removeAll();
    lcd.setLayout(new com.velnodex.emulator.lcd.LcdLayout());
    exec.addDevice("lcd", lcd);
    // The order picks the class: Lang is Lib0, String is Lib2 and Dialogs is Lib5. A name not
    // listed gives Lib-1, which fails to load, so the provider returns null.
    final List<String> names = Arrays.asList("Lang", "Float", "String", "URL", "WMLBrowser", "Dialogs");
    exec.getRegistry().register(new com.velnodex.emulator.a.LibraryProvider() {
      public String[] listLibraries() { return names.toArray(new String[0]); }
      public com.velnodex.emulator.a.Library loadLibrary(String name) {
        try {
          return (com.velnodex.emulator.a.Library) Class.forName("com.velnodex.wap.wmlscript.lib.Lib" + names.indexOf(name)).newInstance();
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
    return exec.callLibrary("Browser", f, args);
  }

  /** The next data shown other than the loading status. */
  com.velnodex.emulator.a.ContentData next() throws Exception {
    while (true) {
      // Null after 10 seconds means nothing was shown.
      com.velnodex.emulator.a.ContentData d = shown.poll(10, TimeUnit.SECONDS);
      assertNotNull(d);
      if (!(d instanceof com.velnodex.browser.p && ((com.velnodex.browser.p) d).isLoading())) return d;
    }
  }

  /** The script's result, or its error status as "error". */
  String run(String url) throws Exception {
    call("go", dir + url);
    com.velnodex.emulator.a.ContentData d = next();
    // The type from getType, a colon, then the value, e.g. "0:8".
    return d instanceof ScriptResult ? ((ScriptResult) d).getValue().getType() + ":" + ((ScriptResult) d).getValue() : "error";
  }

  @Test
  public void fragmentExitAndAbortInAUnitCalledByUrl() throws Exception {
    assertEquals("0:8", run("s.wmlsc#far(3,4)"));
    // %25 in the URL is an escaped "%", so the argument is '50%' and the result holds a single
    // "%".
    assertEquals("2:150%1", run("s.wmlsc#far(1,'50%25')"));
    // exit ends the caller too, with its value
    assertEquals("0:6", run("s.wmlsc#far(3,'x')"));
    assertEquals("error", run("s.wmlsc#far(3,'y')"));
    assertEquals("error", run("s.wmlsc#nope()"));
    // With no fragment there is no function to call.
    assertEquals("error", run("s.wmlsc"));
    // abort's message, from the unit run alone
    com.velnodex.browser.a.Response u = new com.velnodex.browser.a.Response(new java.net.URL(dir + "u.wmlsc"), 200, "OK", new Hashtable(),
        com.velnodex.a.StreamUtil.readAll(getClass().getResourceAsStream("u.wmlsc")));
    try {
      new WmlScriptContentHandler().handle(u, "f(2,'y')", browser);
      fail();
    } catch (VmException e) {
      assertEquals("no 2", e.getMessage());
    }
    assertEquals("4", ((ScriptResult) new WmlScriptContentHandler().handle(u, "f(2,'x')", browser)).getValue().toString());
  }

  /** The texts of the screen's lines. */
  static String texts(com.velnodex.emulator.lcd.WidgetPanel panel) {
    // Each TextLine is followed by "|", nested panels are taken inline, and other widgets add
    // nothing. So "|Hello|" is an empty line, then Hello.
    String s = "";
    for (int k = 0; k < panel.getChildCount(); k++) {
      com.velnodex.emulator.lcd.Widget c = panel.getChild(k);
      s += c instanceof com.velnodex.emulator.lcd.TextLine ? ((com.velnodex.emulator.lcd.TextLine) c).getContent() + "|"
          : c instanceof com.velnodex.emulator.lcd.WidgetPanel ? texts((com.velnodex.emulator.lcd.WidgetPanel) c) : "";
    }
    return s;
  }

  /** Waits for a screen with that first soft key; its texts, drawn. */
  String screen(String soft1) throws Exception {
    com.velnodex.b.a.Screen s;
    while ((s = lcd.current()) == null || !soft1.equals(s.label(Lcd.SOFT1))) Thread.sleep(10);
    // The screen is painted before its texts are read: 96 by 65 pixels, with type 1 being
    // TYPE_INT_RGB.
    lcd.paint(new com.velnodex.emulator.lcd.LcdCanvas(new java.awt.image.BufferedImage(96, 65, 1).getGraphics()));
    return texts(s);
  }

  @Test(timeout = 10000)
  public void dialogsAskOnTheLcdAndTheCardStays() throws Exception {
    call("go", dir + "c.wml#a");
    next();
    com.velnodex.b.a.Screen card = lcd.current();
    // With no view for ScriptResult, the script's result is not put on the LCD, which lets the
    // card return.
    s.remove("lcd.view.com.velnodex.wap.wmlscript.vm.ScriptResult");
    call("go", dir + "s.wmlsc#ask()");
    assertEquals("|Hello|", screen("OK"));
    assertTrue(lcd.current() instanceof com.velnodex.b.a.Alert);
    lcd.key(Lcd.SOFT1);
    assertEquals("Sure?|", screen("Yes"));
    assertEquals("No", lcd.current().label(Lcd.SOFT2));
    lcd.key(Lcd.SOFT2);
    assertEquals("Name|Bob|", screen("OK"));
    // select edits the text: Del takes a character off, OK gives it back to the prompt
    for (int key : new int[] {Lcd.SELECT, Lcd.SOFT2, Lcd.SOFT1, Lcd.SOFT1}) lcd.key(key);
    // once the load ends, the card is on the LCD again
    while (lcd.current() != card) Thread.sleep(10);
    // "false" comes from answering No, then "Bo" from the edited prompt.
    assertEquals("falseBo", call("getVar", "a"));
  }
}
