package com.velnodex.b.a;

import com.velnodex.emulator.lcd.LcdFont;
import com.velnodex.emulator.lcd.LcdCanvas;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Displays a read-only text value between square brackets, shortened to fit the available width.
 */
public abstract class AbstractTextWidget extends Item implements PropertyChangeListener {

  public AbstractTextWidget(com.velnodex.browser.Text content, ActionListener listener) {
	super(content, listener, true);
  }

  /**
   * Preferred size is the width of getParent() and one line of font height; zero when either the font or
   * getParent() is missing.
   */
  public Dimension getPreferredSize() {
	LcdFont font = getFont();
	if (font == null || getParent() == null) {
	  return new Dimension(0, 0);
	}

	return new Dimension(getParent().getWidth(), font.getMaxHeight());
  }

  protected abstract String getText();

  protected void refreshText() {
	String text = getText();

	setContent(new com.velnodex.browser.Text(text));
  }

  public void propertyChange(PropertyChangeEvent e) {
	refreshText();
  }

  public void paint(LcdCanvas canvas) {
	LcdFont font = getFont();
	String value = getContent();
	int leftBracketWidth = font.getStringWidth("[");
	int bracketWidth = font.getStringWidth("[]");
	// The value is shortened to the width left after both brackets, so bracket glyphs always fit.
	String usedValue = com.velnodex.emulator.lcd.TextFitter.fit(value, font, getWidth() - bracketWidth);
	int textWidth = font.getStringWidth(usedValue);
	// getAlignedX places the whole bracketed run, brackets included, from its total width.
	int startX = getAlignedX(textWidth + bracketWidth);
	int y = font.getMaxAscent();

	canvas.drawGlyph(font.getGlyph('['), startX, y, false);
	canvas.drawGlyph(font.getGlyph(']'), startX + leftBracketWidth + textWidth, y, false);

	// When isHighlighted() holds, a box the height of the widget is drawn behind the value text only, not
	// the brackets.
	if (isHighlighted()) {
	  canvas.fillRect(startX + leftBracketWidth, 0, textWidth, getHeight());
	  canvas.setColor(getInverseColor());
	}

	canvas.drawString(usedValue, startX + leftBracketWidth, y, true);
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
