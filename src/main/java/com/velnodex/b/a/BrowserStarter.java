/*
 * Plugin that, when started, clears the executive's "lcd" panel, gives it an LCD layout and
 * creates a browser rendering to it, ignoring any failure.
 */
package com.velnodex.b.a;

import com.velnodex.browser.DefaultBrowser;

/**
 * Class to start the browser GUI
 * 
 */
public class BrowserStarter implements com.velnodex.emulator.a.Plugin {

  /**
   * Constructor
   */
  public BrowserStarter() {
  }

  /**
   * @see com.velnodex.emulator.a.Plugin#start(com.velnodex.emulator.a.Executive)
   */
  public void start(com.velnodex.emulator.a.Executive context) {

    try {
      // Find the "lcd" subsystem
      com.velnodex.emulator.lcd.WidgetPanel lcd = (com.velnodex.emulator.lcd.Lcd) context.getDevice("lcd");
      lcd.removeAll();

      lcd.setLayout(new com.velnodex.emulator.lcd.LcdLayout());
      // The browser registers itself with the context's registry in its constructor, so no
      // reference is kept here.
      new DefaultBrowser(context, "lcd");
    } catch (Exception e) {
    }
  }
}
