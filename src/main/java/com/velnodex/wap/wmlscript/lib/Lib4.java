package com.velnodex.wap.wmlscript.lib;

/**
 * Script library "WMLBrowser"; its functions are served by the browser's library of that name.
 */
public class Lib4 extends com.velnodex.emulator.a.Library {

    /**
     * Only the library name is set; this class declares no functions of its own.
     */
    public Lib4() {
        super("WMLBrowser");
    }
}
