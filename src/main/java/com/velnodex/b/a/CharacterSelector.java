package com.velnodex.b.a;

import com.velnodex.emulator.lcd.LcdFont;

import java.awt.Dimension;

/**
 * Class for character input
 * 
 */
public class CharacterSelector extends com.velnodex.emulator.lcd.n {

  /** Character mode model */
  b model;

  /** Handler */
  k handler;

  /**
   * @see com.velnodex.emulator.lcd.n#new__2()
   */
  @Override
  public Dimension new__2() {
    // A fixed size of 11 by 50 is returned whatever the font or the length of the character set.
    return new Dimension(11, 50);
  }

  /**
   * Constructor
   * 
   * @param model Character mode data model
   * @param handler Handler
   */
  public CharacterSelector(b model, k handler) {
    this.model = model;
    this.handler = handler;
  }

  /**
   * @see com.velnodex.emulator.lcd.n#a(com.velnodex.emulator.lcd.s)
   */
  public void a(com.velnodex.emulator.lcd.s gc) {

    LcdFont font = try_();
    // The result is not used.
    font.getMaxWidth();
    int fontHeight = font.getMaxHeight();

    // Assign co-ordinates
    int left = 1;
    int top = 1;
    int right = i() - 1;
    int bottom = n() - 1;
    int indent = 3;
    // Text draws at the baseline, so the first row starts 8 pixels below the top border and each
    // row is one font height lower.
    int y = top + 8;
    int inc = fontHeight;

    // Draw the border box
    gc.byte_(left, top, right, top);
    gc.byte_(left, top, left, bottom);
    gc.byte_(right, top, right, bottom);
    gc.byte_(left, bottom, right, bottom);

    // Show characters
    String characters = model.try_();

    // Set the default font
    gc.a(font);

    // Display characters
    int cp = model.g();

    for (int i = 0; i < characters.length(); i++) {

      // Account for current position in y
      int y1 = y + (i * inc);

      // The row at the model's current position is filled and drawn in the inverse colour; other
      // rows use the normal colour.
      if (i == cp) {

        // Draw over area
        gc.do_(left, y1 - (fontHeight - 2), (right - left), fontHeight + 2);

        // Fill the character rectangle with inverse color
        gc.a(c());
      } else {
        gc.a(if__6());
      }

      // Draw the character
      gc.a(String.valueOf(characters.charAt(i)), indent, y1, false);

      // The normal colour is restored after each character so the next row starts from a known
      // state.
      gc.a(if__6());

    }
  }
}
