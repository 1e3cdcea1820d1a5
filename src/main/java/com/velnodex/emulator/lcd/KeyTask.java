package com.velnodex.emulator.lcd;

/**
 * Timer action: when run, does the key's action on the screen, as Lcd.key does for the current
 * screen.
 */
public class KeyTask implements Runnable {

  private com.velnodex.b.a.Screen screen;

  private int key;

  public KeyTask(com.velnodex.b.a.Screen screen, int key) {
    this.screen = screen;
    this.key = key;
  }

  public void run() {
    // Acts on the screen it was given, even when that screen is no longer current, and does none
    // of Lcd.key's highlight moves.
    screen.action(key);
  }
}
