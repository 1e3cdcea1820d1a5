package com.velnodex.emulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.velnodex.emulator.lcd.Lcd;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Test;

public class EmulatorTest {

  HttpServer server;

  com.velnodex.emulator.a.Executive executive;

  /** The emulator started as main starts it, going to the path on a local server. */
  Lcd start(String path) throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", x -> {
      String p = x.getRequestURI().getPath();
      // /auth wants user "b", password "a"
      boolean ok = !p.equals("/auth") || "Basic Yjph".equals(x.getRequestHeaders().getFirst("Authorization"));
      byte[] b = ("Page " + p).getBytes();
      x.getResponseHeaders().set("Content-Type", p.equals("/odd") ? "application/odd" : "text/plain");
      // /missing answers 404 whatever the header; /auth answers 401 without the expected header.
      x.sendResponseHeaders(p.equals("/missing") ? 404 : ok ? 200 : 401, b.length);
      x.getResponseBody().write(b);
      x.close();
    });
    server.start();
    executive = Emulator.create(com.velnodex.a.Util.loadProperties("emulator.properties", null));
    Emulator.start(executive, new String[] {url(path)});
    return (Lcd) executive.getDevice("lcd");
  }

  String url(String path) {
    return "http://127.0.0.1:" + server.getAddress().getPort() + path;
  }

  @After
  public void stop() {
    // start may fail before the server exists; then there is nothing to stop.
    if (server != null) {
      executive.destroy();
      server.stop(0);
    }
  }

  /** The texts of the lines on the panel, each followed by ';'. */
  static String text(com.velnodex.emulator.lcd.WidgetPanel panel) {
    String s = "";
    for (int k = 0; panel != null && k < panel.getChildCount(); k++) {
      Object c = panel.getChild(k);
      // Nested panels are read recursively; a null panel gives "".
      s += c instanceof com.velnodex.emulator.lcd.TextLine ? ((com.velnodex.emulator.lcd.TextLine) c).getContent() + ";"
          : c instanceof com.velnodex.emulator.lcd.WidgetPanel ? text((com.velnodex.emulator.lcd.WidgetPanel) c) : "";
    }
    return s;
  }

  /** Waits for the LCD's current screen to show the text. */
  static void shows(Lcd lcd, String text) throws Exception {
    // Polls up to 500 times 20 ms apart, about 10 seconds.
    for (int n = 0; n < 500 && !text(lcd.current()).equals(text); n++) {
      Thread.sleep(20);
    }
    assertEquals(text, text(lcd.current()));
  }

  static void keys(Lcd lcd, int... keys) {
    for (int k : keys) {
      lcd.key(k);
    }
  }

  @Test
  public void startsBehindTheLicenceDialog() throws Exception {
    Lcd lcd = start("/page");
    assertEquals(Boolean.TRUE, executive.getObject("cacheEnabled"));
    // the plug-in's browser shows the page of the command line on the LCD
    shows(lcd, "Page /page;");
  }

  @Test
  public void errorsShowTheStatusAndAuthorizationIsAskedOnTheLcd() throws Exception {
    Lcd lcd = start("/missing");
    // The error screen starts with an empty line.
    shows(lcd, ";404;Error;Not Found;");
    // no filter takes the type: the message fits the LCD's lines
    executive.callLibrary("Browser", "go", new Object[] {url("/odd")});
    // The message breaks on spaces into lines of at most 16 cells, such as "Fetch succeeded," (16)
    // and "application/odd" (15).
    shows(lcd, ";406;Error;Fetch succeeded,;but no content;filter found for;application/odd;");
    // back on the prompt cancels the load; OK retries with what the keys entered
    executive.callLibrary("Browser", "go", new Object[] {url("/auth")});
    shows(lcd, "Unauthorized;User name:; ;Password:; ;");
    // BACK drops the load, so a new go shows the prompt again, empty.
    keys(lcd, Lcd.BACK);
    executive.callLibrary("Browser", "go", new Object[] {url("/auth")});
    shows(lcd, "Unauthorized;User name:; ;Password:; ;");
    keys(lcd, Lcd.DOWN, Lcd.SELECT, Lcd.DOWN, Lcd.SELECT, Lcd.SELECT, Lcd.SOFT2, Lcd.SOFT1);
    keys(lcd, Lcd.DOWN, Lcd.SELECT, Lcd.SELECT, Lcd.SOFT1);
    // The password shows masked, one "*" per character.
    assertEquals("Unauthorized;User name:;b;Password:;*;", text(lcd.current()));
    keys(lcd, Lcd.SOFT1);
    shows(lcd, "Page /auth;");
  }

  @Test
  public void licenceDialogVetoesABadKeyButNotEvaluation() throws Exception {
    PropertyChangeEvent ok = new PropertyChangeEvent(this, com.velnodex.a.a.e.OK, null, null);
    try {
      // With evaluation false the key is checked, and the veto message names the key.
      Emulator.check(ok, false, "12-34", "Ann", "ann@example.org");
      fail("vetoed");
    } catch (PropertyVetoException e) {
      assertEquals("Invalid license key, 12-34", e.getMessage());
    }
    // With evaluation true the same key passes.
    Emulator.check(ok, true, "12-34", "Ann", "ann@example.org");
  }
}
