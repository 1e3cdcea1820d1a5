package com.velnodex.b.a;

import com.velnodex.emulator.lcd.Lcd;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A screen to enter a text: its title, the end of the text that fits, and a column of characters
 * at the right that up and down move through. Select adds the character (up to maxlength), Del
 * takes the last one off, OK closes the screen and gives the text to the listener as the event's
 * command, back leaves it.
 */
public class InputScreen extends Screen {

  /** The characters to choose from. */
  private static final String CHARACTERS = "abcdefghijklmnopqrstuvwxyz0123456789 .,-_@/:?!ABCDEFGHIJKLMNOPQRSTUVWXYZ";

  /**
   * The text being edited, starting from the value passed in.
   */
  private StringBuffer text;

  private int maxlength;

  /**
   * Shows the end of the text; its content is set on each layout.
   */
  private com.velnodex.emulator.lcd.TextLine line = new com.velnodex.emulator.lcd.TextLine("");

  private ActionListener done;

  /**
   * The character column; its text never hides, so it always takes its preferred width.
   */
  private ScrollingTextWidget characters = new ScrollingTextWidget(new ScrollingText() {

    public boolean isHidden() {
      return false;
    }

    public String getText() {
      return CHARACTERS;
    }
  }, null);

  public InputScreen(String title, String value, int maxlength, ActionListener done) {
    super(title);
    this.done = done;
    this.maxlength = maxlength;
    text = new StringBuffer(value);
    addLine(new com.velnodex.emulator.lcd.TextLine(title));
    addLine(line);
    add(characters);
    // keys[k] pairs with labels[k]; a null label leaves that key unlabelled.
    int[] keys = {Lcd.UP, Lcd.DOWN, Lcd.SELECT, Lcd.SOFT1, Lcd.SOFT2, Lcd.BACK};
    String[] labels = {null, null, null, "OK", "Del", null};
    for (int k = 0; k < keys.length; k++) {
      final int key = keys[k];
      // The copy into a final local lets each lambda capture its own key, since k changes.
      setKey(key, labels[k], e -> press(key));
    }
  }

  void press(int key) {
    if (key == Lcd.UP || key == Lcd.DOWN) {
      characters.moveCursor(key == Lcd.UP ? -1 : 1);
    } else if (key == Lcd.SELECT && text.length() < maxlength) {
      text.append(characters.currentChar());
    } else if (key == Lcd.SOFT2 && text.length() > 0) {
      text.setLength(text.length() - 1);
    } else if (key == Lcd.SOFT1 || key == Lcd.BACK) {
      ((Lcd) getParent()).close(this);
      if (key == Lcd.SOFT1) {
        done.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, text.toString()));
      }
    }
  }

  /** The lines stack at the left, the characters take the column at the right. */
  public void layout() {
    super.layout();
    int width = characters.getPreferredSize().width;
    // the end of the text, as much as fits left of the characters
    String shown = text + "_";
    // Leading characters are dropped one at a time until the rest fits left of the column.
    while (shown.length() > 1 && getFont().getStringWidth(shown) > getWidth() - width) {
      shown = shown.substring(1);
    }
    line.setContent(new com.velnodex.browser.Text(shown));
    line.setSize(getWidth() - width, line.getHeight());
    characters.setLocation(getWidth() - width, 0);
    characters.setSize(width, getHeight());
  }
}
