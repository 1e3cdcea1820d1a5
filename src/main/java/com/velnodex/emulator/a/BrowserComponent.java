package com.velnodex.emulator.a;

/**
 * The browser as a component of the executive.
 */
public interface BrowserComponent {
}
