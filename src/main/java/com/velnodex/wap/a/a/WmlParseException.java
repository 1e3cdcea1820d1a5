package com.velnodex.wap.a.a;

/**
* WmlParseException - Custom exception for wml parsing
*/
public
class WmlParseException extends Exception
{
    /**
     * Carries only a message string.
     */
    public WmlParseException(String s)
    {
        super(s);
    }
}
