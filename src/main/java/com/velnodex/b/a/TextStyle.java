package com.velnodex.b.a;

/**
 * Style of a ScrollingTextWidget.
 */
public interface TextStyle {
}
