package com.velnodex.b.a;

import com.velnodex.emulator.lcd.LcdFont;
import com.velnodex.emulator.lcd.LcdCanvas;

import java.awt.Dimension;

/**
 * Displays the characters of a text one per row, highlighting the cursor row and scrolling vertically.
 */
public class ScrollingTextWidget extends com.velnodex.emulator.lcd.Widget {
  public static final int MARGIN = 1;
  public static final int BORDER = 1;
  public static final int SPACING = 1;

  private ScrollingText text;
  private TextStyle style;
  private int visibleRows;
  private int cursor;
  private int topRow;

  public Dimension getPreferredSize() {
	LcdFont font = getFont();

	if (text.isHidden()) {
	  return new Dimension(0, 0);
	}

	// Width is one glyph plus a margin of MARGIN on each side and one pixel; e.g. max width 6 gives 9.
	return new Dimension(font.getMaxWidth() + MARGIN * 2 + 1, getParent().getSize().height);
  }

  public ScrollingTextWidget(ScrollingText text, TextStyle style) {
	this.text = text;
	this.style = style;
  }

  /**
   * Clamps the cursor to the text, then scrolls so it stays inside the visible rows.
   */
  public void moveCursor(int delta) {
	int textLength = text.getText().length();
	int newPos = cursor + delta;

	// With empty text this sets -1, which the next check raises to 0.
	if (newPos >= textLength) {
	  newPos = textLength - 1;
	}

	if (newPos < 0) {
	  newPos = 0;
	}

	if (newPos < topRow) {
	  topRow = newPos;
	} else if (newPos >= topRow + visibleRows) {
	  topRow = newPos - visibleRows + 1;
	}

	cursor = newPos;
  }

  public char currentChar() {
	return text.getText().charAt(cursor);
  }

  public void paint(LcdCanvas canvas) {
	LcdFont font = getFont();
	int rowHeight = font.getMaxHeight() + SPACING;
	int width = getWidth();
	int height = getHeight();
	int textStartY;
	int frameStartY;
	int frameHeight;
	int y;
	String contents;
	int selectedRow = cursor - topRow;
	int textEndX;
	int textEndY;
	char c;

	// At least one row is shown even when the height cannot fit one.
	visibleRows = (height - BORDER * 2) / rowHeight;

	if (visibleRows <= 0) {
	  visibleRows = 1;
	}

	frameHeight = rowHeight * visibleRows;
	// The rows are aligned to the bottom of the widget, inside the border and padding.
	textStartY = height - frameHeight  - BORDER - SPACING;
	frameStartY = height - frameHeight - BORDER * 2 - SPACING * 2;
	textEndX = width;
	textEndY = textStartY + font.getMaxAscent();

	// draw border for whole field
	canvas.drawRect(0, frameStartY, width, frameHeight + SPACING * 2 + BORDER * 2);

	// draw one character per row
	contents = text.getText();

	// Text shorter than the rows leaves the rows after it empty.
	for (int i = 0; i < visibleRows && topRow + i < contents.length(); i++) {
	  y = textEndY + rowHeight * i + SPACING;

	  if (i == selectedRow) {
		canvas.fillRect(MARGIN, textStartY + rowHeight * i, width, rowHeight);
		canvas.setColor(getInverseColor());
	  } else {
		canvas.setColor(getNormalColor());
	  }

	  c = contents.charAt(topRow + i);

	  // Each character is centred horizontally in the full width.
	  canvas.drawString(String.valueOf(c), (textEndX - font.getCharWidth(c)) / 2, y, false);

	  canvas.setColor(getNormalColor());
	}
  }
}
