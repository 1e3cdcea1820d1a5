package com.velnodex.wap.a;

import com.velnodex.wap.core.StringToken;

/**
 * A token of a parsed string.
 */
public class d extends StringToken {

  public d(String text, int type) {
    super(text, type);
  }

  public int a() {
    return getType();
  }

  public void a(int type) {
    setType(type);
  }

  public String if_() {
    return getText();
  }

  public void a(String text) {
    setText(text);
  }
}
