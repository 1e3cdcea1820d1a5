/*
 * Ends a Frame's execution loop early; Frame catches it and pushes nothing.
 */
package com.velnodex.wap.wmlscript.vm;

class StopSignal extends Exception
{
    public StopSignal()
    {
    }
}
