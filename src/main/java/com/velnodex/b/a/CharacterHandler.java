package com.velnodex.b.a;

/**
 * Handler of a character selector's choice.
 */
public interface CharacterHandler {
}
