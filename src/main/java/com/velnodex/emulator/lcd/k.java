package com.velnodex.emulator.lcd;

/**
 * Timer action: when run, does the key's action on the screen, as l.key does for the current
 * screen.
 */
public class k implements Runnable {

  private com.velnodex.b.a.h screen;

  private int key;

  public k(com.velnodex.b.a.h screen, int key) {
    this.screen = screen;
    this.key = key;
  }

  public void run() {
    screen.action(key);
  }
}
