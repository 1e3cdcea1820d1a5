package com.velnodex.wap.a;

import com.velnodex.wap.core.StringSegment;

import java.util.Vector;

/**
 * A parsed string: text, variable and keyword tokens.
 */
public class f extends StringSegment {
  private a_2 context;

  public f(a_2 context) {
    this.context = context;
  }

  /**
   * Adds a token of the given type.
   */
  public void a(String text, int type) {
    getTokens().addElement(new d(text, type));
  }

  public Vector if_() {
    return getTokens();
  }
}
