package com.velnodex.wap.core;

import java.util.Vector;

/**
 * A string made of StringTokens: an attribute value or a text content.
 */
public class StringSegment {
  private Vector tokens = new Vector();

  /**
   * The tokens in order; the encoder edits this vector in place.
   */
  public Vector getTokens() {
    // Returned without copying, so the table builders rewrite the segment's own tokens.
    return tokens;
  }
}
