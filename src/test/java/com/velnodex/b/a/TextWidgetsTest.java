/*
 * Tests how text widgets lay out on the LCD: AbstractTextWidget puts its value in brackets, cut to
 * fit and aligned, and inverts the value when highlighted, while ScrollingTextWidget shows its
 * text one character per row in a window that follows a cursor moved with moveCursor.
 */
package com.velnodex.b.a;

import static com.velnodex.b.a.ScreensTest.*;
import static org.junit.Assert.*;

import com.velnodex.browser.Text;
import java.awt.image.BufferedImage;
import java.util.Properties;
import org.junit.Test;

public class TextWidgetsTest {

  static AbstractTextWidget widget(String text) {
    // getText returns nothing here; what is drawn comes from the Text passed to the constructor.
    return new AbstractTextWidget(new Text(text), null) {
      protected String getText() {
        return "";
      }
    };
  }

  @Test
  public void abstractTextWidgetFitsItsValueInBracketsAndHighlightsIt() {
    com.velnodex.emulator.lcd.Lcd lcd = lcd(new Properties());
    Screen screen = new Screen("input");
    screen.add(widget("ABCDEFGHIJKLMNOPQRST"));
    AbstractTextWidget centred = widget("Hi");
    centred.setAlign(com.velnodex.emulator.lcd.Widget.CENTER);
    screen.add(centred);
    lcd.show(screen);
    BufferedImage img = paint(lcd);
    // 20 characters cut to the 14 that fit between the brackets in 96 pixels
    assertTrue(drawn(img, "[", 0, 7, BLACK) && drawn(img, "ABCDEFGHIJKLMN", 6, 7, BLACK));
    assertTrue(drawn(img, "]", 90, 7, BLACK));
    // Centred, [Hi] is 4 cells or 24 pixels wide, so it starts at (96 - 24) / 2 = 36, with Hi at
    // 42 and ] at 54.
    assertTrue(drawn(img, "[", 36, 15, BLACK) && drawn(img, "Hi", 42, 15, BLACK) && drawn(img, "]", 54, 15, BLACK));
    lcd.key(com.velnodex.emulator.lcd.Lcd.DOWN);
    img = paint(lcd);
    // DOWN highlights the first widget: its value turns white while the brackets stay black.
    assertTrue(drawn(img, "[", 0, 7, BLACK) && drawn(img, "ABCDEFGHIJKLMN", 6, 7, WHITE));
    assertTrue(drawn(img, "]", 90, 7, BLACK));
  }

  @Test
  public void scrollingTextWidgetMovesAndScrollsWithItsCursor() {
    com.velnodex.emulator.lcd.Lcd lcd = lcd(new Properties());
    Screen screen = new Screen("chars");
    ScrollingTextWidget widget = new ScrollingTextWidget(new ScrollingText() {
      public boolean isHidden() {
        return false;
      }

      public String getText() {
        return "abcdefgh";
      }
    }, null);
    screen.add(widget);
    lcd.show(screen);
    // six rows of 9 pixels in the screen's 57, the cursor's row inverted
    BufferedImage img = paint(lcd);
    // x 45 centres one 6-pixel cell in 96; baselines 9, 18 up to 54 are the six rows, and the
    // cursor starts on a.
    assertTrue(drawn(img, "a", 45, 9, WHITE) && drawn(img, "b", 45, 18, BLACK) && drawn(img, "f", 45, 54, BLACK));
    // Moves are relative and clamped: 0 + 7 reaches h, the last index, and the window scrolls so h
    // is the bottom row with c on top.
    widget.moveCursor(7);
    img = paint(lcd);
    assertEquals('h', widget.currentChar());
    assertTrue(drawn(img, "c", 45, 9, BLACK) && drawn(img, "h", 45, 54, WHITE));
    widget.moveCursor(10);
    // 7 + 10 clamps at 7, then 7 - 3 = 4 is e, already visible, so the window stays at c and e is
    // inverted on the third row.
    widget.moveCursor(-3);
    img = paint(lcd);
    assertTrue(drawn(img, "c", 45, 9, BLACK) && drawn(img, "e", 45, 27, WHITE) && drawn(img, "h", 45, 54, BLACK));
    widget.moveCursor(-10);
    assertTrue(drawn(paint(lcd), "a", 45, 9, WHITE));
    // text shorter than the rows leaves the rest empty
    screen = new Screen("few");
    screen.add(new ScrollingTextWidget(new ScrollingText() {
      public boolean isHidden() {
        return false;
      }

      public String getText() {
        return "ab";
      }
    }, null));
    lcd.show(screen);
    img = paint(lcd);
    assertTrue(drawn(img, "a", 45, 9, WHITE) && drawn(img, "b", 45, 18, BLACK));
  }
}
