package com.velnodex.b.a;

/**
 * Model of a character mode: the characters to choose from and the current one.
 */
public interface CharacterModel {

  /**
   * The characters to choose from, drawn one per row by CharacterSelector.
   */
  public String getCharacters();

  /** Position of the current character. */
  public int getPosition();
}
