package com.velnodex.b.a;

/**
 * The view of a plain-text page (ContentResult): its lines on a screen.
 */
public class TextView implements com.velnodex.emulator.a.n {

  private com.velnodex.emulator.lcd.l lcd;

  private h screen = new h("Text");

  public TextView(com.velnodex.emulator.lcd.l lcd) {
    this.lcd = lcd;
  }

  public void a(com.velnodex.emulator.a.d data) {
    String[] lines = com.velnodex.a.k.a(new String(data.a().int_()), "\r\n");
    for (int k = 0; k < lines.length; k++) {
      screen.a(new com.velnodex.emulator.lcd.h(lines[k]));
    }
    lcd.show(screen);
  }

  public void a() {
    lcd.close(screen);
  }
}
