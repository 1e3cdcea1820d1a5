package com.velnodex.emulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.velnodex.emulator.lcd.l;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Test;

public class EmulatorTest {

  HttpServer server;

  com.velnodex.emulator.a.l executive;

  /** The emulator started as main starts it, going to the path on a local server. */
  l start(String path) throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", x -> {
      String p = x.getRequestURI().getPath();
      // /auth wants user "b", password "a"
      boolean ok = !p.equals("/auth") || "Basic Yjph".equals(x.getRequestHeaders().getFirst("Authorization"));
      byte[] b = ("Page " + p).getBytes();
      x.getResponseHeaders().set("Content-Type", p.equals("/odd") ? "application/odd" : "text/plain");
      x.sendResponseHeaders(p.equals("/missing") ? 404 : ok ? 200 : 401, b.length);
      x.getResponseBody().write(b);
      x.close();
    });
    server.start();
    executive = Emulator.create(com.velnodex.a.k.if_("emulator.properties", null));
    Emulator.start(executive, new String[] {url(path)});
    return (l) executive.do_("lcd");
  }

  String url(String path) {
    return "http://127.0.0.1:" + server.getAddress().getPort() + path;
  }

  @After
  public void stop() {
    if (server != null) {
      executive.destroy();
      server.stop(0);
    }
  }

  /** The texts of the lines on the panel, each followed by ';'. */
  static String text(com.velnodex.emulator.lcd.i panel) {
    String s = "";
    for (int k = 0; panel != null && k < panel.getChildCount(); k++) {
      Object c = panel.getChild(k);
      s += c instanceof com.velnodex.emulator.lcd.h ? ((com.velnodex.emulator.lcd.h) c).af() + ";"
          : c instanceof com.velnodex.emulator.lcd.i ? text((com.velnodex.emulator.lcd.i) c) : "";
    }
    return s;
  }

  /** Waits for the LCD's current screen to show the text. */
  static void shows(l lcd, String text) throws Exception {
    for (int n = 0; n < 500 && !text(lcd.current()).equals(text); n++) {
      Thread.sleep(20);
    }
    assertEquals(text, text(lcd.current()));
  }

  static void keys(l lcd, int... keys) {
    for (int k : keys) {
      lcd.key(k);
    }
  }

  @Test
  public void startsBehindTheLicenceDialog() throws Exception {
    l lcd = start("/page");
    assertEquals(Boolean.TRUE, executive.if__2("cacheEnabled"));
    // the plug-in's browser shows the page of the command line on the LCD
    shows(lcd, "Page /page;");
  }

  @Test
  public void errorsShowTheStatusAndAuthorizationIsAskedOnTheLcd() throws Exception {
    l lcd = start("/missing");
    shows(lcd, ";404;Error;Not Found;");
    // no filter takes the type: the message fits the LCD's lines
    executive.a("Browser", "go", new Object[] {url("/odd")});
    shows(lcd, ";406;Error;Fetch succeeded,;but no content;filter found for;application/odd;");
    // back on the prompt cancels the load; OK retries with what the keys entered
    executive.a("Browser", "go", new Object[] {url("/auth")});
    shows(lcd, "Unauthorized;User name:; ;Password:; ;");
    keys(lcd, l.BACK);
    executive.a("Browser", "go", new Object[] {url("/auth")});
    shows(lcd, "Unauthorized;User name:; ;Password:; ;");
    keys(lcd, l.DOWN, l.SELECT, l.DOWN, l.SELECT, l.SELECT, l.SOFT2, l.SOFT1);
    keys(lcd, l.DOWN, l.SELECT, l.SELECT, l.SOFT1);
    assertEquals("Unauthorized;User name:;b;Password:;*;", text(lcd.current()));
    keys(lcd, l.SOFT1);
    shows(lcd, "Page /auth;");
  }

  @Test
  public void licenceDialogVetoesABadKeyButNotEvaluation() throws Exception {
    PropertyChangeEvent ok = new PropertyChangeEvent(this, com.velnodex.a.a.e.OK, null, null);
    try {
      Emulator.check(ok, false, "12-34", "Ann", "ann@example.org");
      fail("vetoed");
    } catch (PropertyVetoException e) {
      assertEquals("Invalid license key, 12-34", e.getMessage());
    }
    Emulator.check(ok, true, "12-34", "Ann", "ann@example.org");
  }
}
