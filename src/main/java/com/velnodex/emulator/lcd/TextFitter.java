package com.velnodex.emulator.lcd;

/**
 * Fits a string to a width.
 */
public class TextFitter {

  /** The longest start of the string that is no wider than the width in the font. */
  public static String fit(String text, LcdFont font, int width) {
	int end = text.length();
	// Drops one character at a time, and gives "" when even the first one is too wide.
	while (end > 0 && font.getStringWidth(text.substring(0, end)) > width) {
	  end--;
	}
	return text.substring(0, end);
  }
}
