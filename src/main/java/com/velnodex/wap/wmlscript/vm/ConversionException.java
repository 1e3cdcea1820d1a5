package com.velnodex.wap.wmlscript.vm;

/**
 * A Value cannot be converted to the type asked for.
 */
class ConversionException extends Exception {
}
