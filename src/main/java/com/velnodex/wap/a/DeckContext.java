package com.velnodex.wap.a;

/**
 * The context that the variables of a parsed deck belong to.
 */
public class DeckContext {
}
