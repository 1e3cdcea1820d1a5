package com.velnodex.b.a;

import com.velnodex.emulator.lcd.LcdFont;

import java.awt.Dimension;

/**
 * Class for character input
 * 
 */
public class CharacterSelector extends com.velnodex.emulator.lcd.Widget {

  /** Character mode model */
  CharacterModel model;

  /** Handler */
  CharacterHandler handler;

  /**
   * @see com.velnodex.emulator.lcd.Widget#getPreferredSize()
   */
  @Override
  public Dimension getPreferredSize() {
    // A fixed size of 11 by 50 is returned whatever the font or the length of the character set.
    return new Dimension(11, 50);
  }

  /**
   * Constructor
   * 
   * @param model Character mode data model
   * @param handler Handler
   */
  public CharacterSelector(CharacterModel model, CharacterHandler handler) {
    this.model = model;
    this.handler = handler;
  }

  /**
   * @see com.velnodex.emulator.lcd.Widget#paint(com.velnodex.emulator.lcd.LcdCanvas)
   */
  public void paint(com.velnodex.emulator.lcd.LcdCanvas gc) {

    LcdFont font = getFont();
    int fontHeight = font.getMaxHeight();

    // Assign co-ordinates
    int left = 1;
    int top = 1;
    int right = getWidth() - 1;
    int bottom = getHeight() - 1;
    int indent = 3;
    // Text draws at the baseline, so the first row starts 8 pixels below the top border and each
    // row is one font height lower.
    int y = top + 8;
    int inc = fontHeight;

    // Draw the border box
    gc.drawLine(left, top, right, top);
    gc.drawLine(left, top, left, bottom);
    gc.drawLine(right, top, right, bottom);
    gc.drawLine(left, bottom, right, bottom);

    // Show characters
    String characters = model.getCharacters();

    // Set the default font
    gc.setFont(font);

    // Display characters
    int cp = model.getPosition();

    for (int i = 0; i < characters.length(); i++) {

      // Account for current position in y
      int y1 = y + (i * inc);

      // The row at the model's current position is filled and drawn in the inverse colour; other
      // rows use the normal colour.
      if (i == cp) {

        // Draw over area
        gc.fillRect(left, y1 - (fontHeight - 2), (right - left), fontHeight + 2);

        // Fill the character rectangle with inverse color
        gc.setColor(getInverseColor());
      } else {
        gc.setColor(getNormalColor());
      }

      // Draw the character
      gc.drawString(String.valueOf(characters.charAt(i)), indent, y1, false);

      // The normal colour is restored after each character so the next row starts from a known
      // state.
      gc.setColor(getNormalColor());

    }
  }
}
