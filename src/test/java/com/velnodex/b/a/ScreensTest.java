package com.velnodex.b.a;

import static org.junit.Assert.*;

import com.velnodex.browser.n;
import com.velnodex.emulator.lcd.LcdFont;
import com.velnodex.emulator.lcd.p;
import com.velnodex.emulator.lcd.s;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.Properties;
import java.util.Vector;
import org.junit.Test;

public class ScreensTest {

  static final int BLACK = Color.black.getRGB(), WHITE = Color.white.getRGB();

  /** The LCD as the plug-ins set it up. */
  static com.velnodex.emulator.lcd.l lcd(Properties settings) {
    com.velnodex.emulator.lcd.l lcd = new com.velnodex.emulator.lcd.l(new com.velnodex.emulator.a.l(settings));
    lcd.y();
    lcd.a(new p());
    return lcd;
  }

  static BufferedImage paint(com.velnodex.emulator.lcd.l lcd) {
    BufferedImage img = new BufferedImage(96, 65, BufferedImage.TYPE_INT_RGB);
    lcd.a(new s(img.getGraphics()));
    return img;
  }

  /** Whether the text's glyph cells are in the image from x on the baseline y, in that colour only. */
  static boolean drawn(BufferedImage img, String text, int x, int y, int rgb) {
    for (int k = 0; k < text.length(); k++) {
      byte[] glyph = new LcdFont().getGlyph(text.charAt(k));
      for (int col = 0; col < 6; col++) {
        int bits = col < 5 ? glyph[col] : 0;
        for (int row = 0; row < 7; row++) {
          if (((bits >> row & 1) == 1) != (img.getRGB(x + 6 * k + col, y - 6 + row) == rgb)) {
            return false;
          }
        }
      }
    }
    return true;
  }

  @Test
  public void alertShowsHeaderAndLinesThenItsTimerClosesIt() throws Exception {
    com.velnodex.emulator.lcd.l lcd = lcd(new Properties());
    h card = new h("card");
    card.a(new com.velnodex.emulator.lcd.h("Card"));
    lcd.show(card);
    Alert alert = new Alert(new g(new n("!")), new String[] {"Hello", "World"});
    lcd.show(alert);
    BufferedImage img = paint(lcd);
    // a blank row, then the lines one under the other with the header at the right of the first
    assertTrue(drawn(img, "      ", 0, 7, BLACK));
    assertTrue(drawn(img, "Hello", 0, 15, BLACK));
    assertTrue(drawn(img, "World", 0, 23, BLACK));
    assertTrue(drawn(img, "!", 90, 15, BLACK));
    long end = System.currentTimeMillis() + 6000;
    while (lcd.current() == alert && System.currentTimeMillis() < end) {
      Thread.sleep(50);
    }
    assertSame(card, lcd.current());
    assertTrue(drawn(paint(lcd), "Card", 0, 7, BLACK));
  }

  @Test
  public void keysMoveTheHighlightAndFireActions() throws Exception {
    final Vector fired = new Vector();
    ActionListener listener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        fired.addElement(e.getActionCommand());
      }
    };
    com.velnodex.emulator.lcd.l lcd = lcd(new Properties());
    h home = new h("home");
    lcd.show(home);
    h card = new h("card");
    l first = new l(new n("One"), listener, true);
    card.byte__2(first);
    card.byte__2(new l(new n("Text"), listener, false));
    SelectableItem go = new SelectableItem(new n("Go"), listener) {
      protected String getText() {
        return "Go";
      }
    };
    card.byte__2(go);
    card.setKey(com.velnodex.emulator.lcd.l.SOFT1, "Opt", listener);
    lcd.show(card);
    lcd.key(com.velnodex.emulator.lcd.l.DOWN);
    assertTrue(first.char_());
    lcd.key(com.velnodex.emulator.lcd.l.DOWN);
    lcd.key(com.velnodex.emulator.lcd.l.DOWN);
    assertFalse(first.char_());
    assertTrue(go.char_());
    BufferedImage img = paint(lcd);
    // the highlighted item's text inverted inside its brackets; the soft key's label at the bottom
    assertTrue(drawn(img, "[", 0, 23, BLACK) && drawn(img, "Go", 6, 23, WHITE) && drawn(img, "]", 18, 23, BLACK));
    assertTrue(drawn(img, "Text", 0, 15, BLACK) && drawn(img, "Opt", 0, 64, BLACK));
    lcd.key(com.velnodex.emulator.lcd.l.SELECT);
    lcd.key(com.velnodex.emulator.lcd.l.UP);
    lcd.key(com.velnodex.emulator.lcd.l.SELECT);
    lcd.key(com.velnodex.emulator.lcd.l.SOFT1);
    assertEquals("[Go, One, card]", fired.toString());
    lcd.key(com.velnodex.emulator.lcd.l.BACK);
    assertSame(home, lcd.current());
  }

  @Test
  public void characterSelectorInvertsTheCurrentCharacter() {
    com.velnodex.emulator.lcd.l lcd = lcd(new Properties());
    h screen = new h("chars");
    screen.byte__2(new CharacterSelector(new b() {
      public String try_() {
        return "abc";
      }

      public int g() {
        return 1;
      }
    }, null));
    lcd.show(screen);
    BufferedImage img = paint(lcd);
    // one a row from the top border; the current row filled, its character in the inverse colour
    assertTrue(drawn(img, "a", 3, 9, BLACK) && drawn(img, "b", 3, 17, WHITE));
    assertEquals(BLACK, img.getRGB(2, 12));
    assertEquals(WHITE, img.getRGB(2, 5));
  }

  public static class View implements com.velnodex.emulator.a.n {
    public View(com.velnodex.emulator.lcd.l lcd) {
    }

    public void a(com.velnodex.emulator.a.d data) {
    }

    public void a() {
    }
  }

  @Test
  public void viewsAreTheClassesTheSettingsName() throws Exception {
    Properties settings = new Properties();
    settings.setProperty("lcd.view.java.lang.String", View.class.getName());
    com.velnodex.emulator.lcd.l lcd = lcd(settings);
    assertTrue(lcd.a(String.class) instanceof View);
    assertNull(lcd.a(Integer.class));
  }
}
