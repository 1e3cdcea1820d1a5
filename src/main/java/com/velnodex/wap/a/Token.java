package com.velnodex.wap.a;

import com.velnodex.wap.core.StringToken;

/**
 * A token of a parsed string.
 */
public class Token extends StringToken {

  /**
   * The type is kept as given; WmlHandler's splitKeywords later changes it for keyword pieces.
   */
  public Token(String text, int type) {
    super(text, type);
  }
}
