package com.velnodex.wap.wmlscript.lib;

/**
 * Script library "Dialogs"; its functions (prompt, confirm, alert) come with the LCD.
 */
public class Lib5 extends com.velnodex.emulator.a.e {

    public Lib5() {
        super("Dialogs");
    }
}
