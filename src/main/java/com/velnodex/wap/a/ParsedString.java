package com.velnodex.wap.a;

import com.velnodex.wap.core.StringSegment;

/**
 * A parsed string: text, variable and keyword tokens.
 */
public class ParsedString extends StringSegment {
  private DeckContext context;

  public ParsedString(DeckContext context) {
    this.context = context;
  }

  /**
   * Adds a token of the given type.
   */
  public void addToken(String text, int type) {
    // Tokens keep the order they are added in. WmlHandler adds type 3 for text and 64 to 66 for
    // variables.
    getTokens().addElement(new Token(text, type));
  }
}
