package com.velnodex.wap.wmlscript.lib;

import com.velnodex.emulator.a.Library;
import com.velnodex.emulator.a.InvalidArgumentException;

/**
 * Script library "Float"; a null argument is an invalid one and throws InvalidArgumentException. A result no integer or
 * float can hold becomes invalid in the VM.
 */
public class Lib1 extends Library {

    public Lib1() {
        super("Float");
    }

    public Long _int(Number value) throws InvalidArgumentException {
        // The cast truncates toward zero, so -2.7 gives -2.
        return new Long((long) given(value).doubleValue());
    }

    public Long _floor(Number value) throws InvalidArgumentException {
        // Unlike int, this goes down: -2.5 gives -3.
        return new Long((long) Math.floor(given(value).doubleValue()));
    }

    public Long _ceil(Number value) throws InvalidArgumentException {
        return new Long((long) Math.ceil(given(value).doubleValue()));
    }

    // 0 to a negative power and a negative number to a fraction give invalid
    public Float _pow(Float value1, Float value2) throws InvalidArgumentException {
        return new Float((float) Math.pow(given(value1).floatValue(), given(value2).floatValue()));
    }

    // halves round up, towards positive infinity
    public Long _round(Number value) throws InvalidArgumentException {
        // For example, 2.5 gives 3 and -2.5 gives -2.
        return new Long(Math.round(given(value).doubleValue()));
    }

    public Float _sqrt(Float value) throws InvalidArgumentException {
        return new Float((float) Math.sqrt(given(value).floatValue()));
    }

    public Float _maxFloat() {
        return new Float(Float.MAX_VALUE);
    }

    public Float _minFloat() {
        // This is the smallest normal float, not Float.MIN_VALUE, which is subnormal.
        return new Float(Float.MIN_NORMAL);
    }

    private static Number given(Number value) throws InvalidArgumentException {
        if (value == null) {
            throw new InvalidArgumentException("");
        }
        return value;
    }
}
