package com.velnodex.b.a;

import com.velnodex.browser.DefaultBrowser;

/**
 * Class to start the browser GUI
 * 
 */
public class BrowserStarter implements com.velnodex.emulator.a.a {

  /**
   * Constructor
   */
  public BrowserStarter() {
  }

  /**
   * @see com.velnodex.emulator.a.a#a(com.velnodex.emulator.a.l)
   */
  public void a(com.velnodex.emulator.a.l context) {

    try {
      // Find the "lcd" subsystem
      com.velnodex.emulator.lcd.i lcd = (com.velnodex.emulator.lcd.l) context.do_("lcd");
      // Any failure in lookup, cast or browser construction is swallowed, so startup fails
      // silently.
      lcd.y();

      lcd.a(new com.velnodex.emulator.lcd.p());
      new DefaultBrowser(context, "lcd");
    } catch (Exception e) {
    }
  }
}
