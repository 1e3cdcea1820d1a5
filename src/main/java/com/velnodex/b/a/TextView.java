package com.velnodex.b.a;

/**
 * The view of a plain-text page (ContentResult): its lines, fitted to the LCD, on a screen that
 * scrolls. Back goes to the previous page.
 */
public class TextView implements com.velnodex.emulator.a.n {

  private com.velnodex.emulator.lcd.l lcd;

  private h screen = new h("Text");

  public TextView(com.velnodex.emulator.lcd.l lcd) {
    this.lcd = lcd;
    new CardView.Scroller(screen);
    screen.setKey(com.velnodex.emulator.lcd.l.BACK, null, new com.velnodex.browser.LibraryActionListener(
        lcd.getExecutive(), "Browser", "prev", new Object[0]));
  }

  public void a(com.velnodex.emulator.a.d data) {
    String[] lines = lcd.lines(new String(data.a().int_()));
    for (int k = 0; k < lines.length; k++) {
      screen.a(new com.velnodex.emulator.lcd.h(lines[k]));
    }
    lcd.show(screen);
  }

  public void a() {
    lcd.close(screen);
  }
}
