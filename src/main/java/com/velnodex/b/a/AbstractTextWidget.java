package com.velnodex.b.a;

import com.velnodex.emulator.lcd.LcdFont;
import com.velnodex.emulator.lcd.s;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Displays a read-only text value between square brackets, shortened to fit the available width.
 */
public abstract class AbstractTextWidget extends l implements PropertyChangeListener {

  public AbstractTextWidget(com.velnodex.browser.n content, ActionListener listener) {
	super(content, listener, true);
  }

  /**
   * Preferred size is the width of m() and one line of font height; zero when either the font or
   * m() is missing.
   */
  public Dimension new__2() {
	LcdFont font = try_();
	if (font == null || m() == null) {
	  return new Dimension(0, 0);
	}

	return new Dimension(m().i(), font.getMaxHeight());
  }

  protected abstract String getText();

  protected void refreshText() {
	String text = getText();

	do__5(new com.velnodex.browser.n(text));
  }

  public void propertyChange(PropertyChangeEvent e) {
	refreshText();
  }

  public void a(s canvas) {
	LcdFont font = try_();
	String value = af();
	int leftBracketWidth = font.getStringWidth("[");
	int bracketWidth = font.getStringWidth("[]");
	// The value is shortened to the width left after both brackets, so bracket glyphs always fit.
	String usedValue = com.velnodex.emulator.lcd.o.a(value, font, i() - bracketWidth);
	int textWidth = font.getStringWidth(usedValue);
	// if__4 places the whole bracketed run, brackets included, from its total width.
	int startX = if__4(textWidth + bracketWidth);
	int y = font.getMaxAscent();

	canvas.a(font.getGlyph('['), startX, y, false);
	canvas.a(font.getGlyph(']'), startX + leftBracketWidth + textWidth, y, false);

	// When char_() holds, a box the height of the widget is drawn behind the value text only, not
	// the brackets.
	if (char_()) {
	  canvas.do_(startX + leftBracketWidth, 0, textWidth, n());
	  canvas.a(c());
	}

	canvas.a(usedValue, startX + leftBracketWidth, y, true);
  }
  public int getMaxWidth(int row) {
	return Integer.MAX_VALUE;
  }

  public int getMaxSize(int row, int col) {
	return Integer.MAX_VALUE;
  }

  public int getFitWidth(int movement) {
	return movement;
  }

  public int getFitHeight(int dir) {
	return dir;
  }

  public int getSelectionIndex(int dir) {
	return -1;
  }

}
