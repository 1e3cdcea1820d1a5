/*
 * Holds a mutable integer position that format parsing in the String library passes between
 * helpers, reading, moving and resetting it.
 */
package com.velnodex.wap.wmlscript.lib;

class Cursor {

    private int position;

    public Cursor(int startPosition) {
        this.position = startPosition;
    }

    public void setPosition(int startPosition) {
        this.position = startPosition;
    }

    public int getPosition() {
        return this.position;
    }

    public void advance(int amount) {
        this.position += amount;
    }
}
