package com.velnodex.b.a;

/**
 * The view of a plain-text page (ContentResult): its lines, fitted to the LCD, on a screen that
 * scrolls. Back goes to the previous page.
 */
public class TextView implements com.velnodex.emulator.a.View {

  private com.velnodex.emulator.lcd.Lcd lcd;

  private Screen screen = new Screen("Text");

  public TextView(com.velnodex.emulator.lcd.Lcd lcd) {
    this.lcd = lcd;
    // Built for its effect on the screen; the object is not kept.
    new CardView.Scroller(screen);
    screen.setKey(com.velnodex.emulator.lcd.Lcd.BACK, null, new com.velnodex.browser.LibraryActionListener(
        lcd.getExecutive(), "Browser", "prev", new Object[0]));
  }

  public void show(com.velnodex.emulator.a.ContentData data) {
    // The body is decoded with the platform default charset.
    String[] lines = lcd.lines(new String(data.getResponse().getBody()));
    // Every show adds to the same screen, so lines from earlier calls stay.
    for (int k = 0; k < lines.length; k++) {
      screen.addLine(new com.velnodex.emulator.lcd.TextLine(lines[k]));
    }
    lcd.show(screen);
  }

  public void close() {
    lcd.close(screen);
  }
}
