/*
 * Implements the "Lang" script functions. Each argument passes through given, which turns null
 * into an InvalidArgumentException. Integer results are Longs and others Floats. The parse and
 * test functions share two regular expressions that match only a leading prefix. _random and _seed
 * share one static generator.
 */
package com.velnodex.wap.wmlscript.lib;

import com.velnodex.emulator.a.Library;
import com.velnodex.emulator.a.LibraryException;
import com.velnodex.emulator.a.InvalidArgumentException;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Script library "Lang"; a null argument is an invalid one and throws InvalidArgumentException.
 */
public class Lib0 extends Library {

    /**
     * Matches optional leading whitespace, a sign and digits at the start: " -12ab" matches "
     * -12".
     */
    private static final Pattern INT = Pattern.compile("^\\s*[+-]?\\d+");
    /**
     * Accepts "3", "3.", "3.5" or ".5" with an optional exponent: "1.5e3x" matches "1.5e3".
     */
    private static final Pattern FLOAT = Pattern.compile("^\\s*[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");

    // libraries are made anew for each call, so the generator is shared
    private static Random random = new Random();

    public Lib0() {
        super("Lang");
    }

    public Number _abs(Number value) throws InvalidArgumentException {
        // Only a Long stays integral; any other Number is taken as a float.
        if (given(value) instanceof Long) {
            return new Long(Math.abs(value.longValue()));
        }
        return new Float(Math.abs(value.floatValue()));
    }

    public Number _min(Number value1, Number value2) throws InvalidArgumentException {
        // Compared as doubles so Long and Float mix; on a tie value1 is returned.
        return given(value2).doubleValue() < given(value1).doubleValue() ? value2 : value1;
    }

    public Number _max(Number value1, Number value2) throws InvalidArgumentException {
        return given(value2).doubleValue() > given(value1).doubleValue() ? value2 : value1;
    }

    // parsing stops at the first character that cannot continue the number
    public Long _parseInt(String value) throws InvalidArgumentException {
        Matcher m = INT.matcher(given(value));
        try {
            if (m.find()) {
                // The trim drops the leading whitespace the match can include. Digits beyond the
                // range of long throw NumberFormatException, which ends as the invalid-argument
                // throw below.
                return new Long(m.group().trim());
            }
        } catch (NumberFormatException e) {
        }
        throw new InvalidArgumentException("not an integer: " + value);
    }

    public Float _parseFloat(String value) throws InvalidArgumentException {
        Matcher m = FLOAT.matcher(given(value));
        if (!m.find()) {
            throw new InvalidArgumentException("not a float: " + value);
        }
        // Float parsing ignores the leading whitespace the match may include.
        return new Float(m.group());
    }

    public Boolean _isInt(String value) throws InvalidArgumentException {
        given(value);
        // Only the prefix is tested, so "7x" gives true.
        return new Boolean(INT.matcher(value).find());
    }

    public Boolean _isFloat(String value) throws InvalidArgumentException {
        given(value);
        return new Boolean(FLOAT.matcher(value).find());
    }

    public Long _maxInt() {
        return new Long(Integer.MAX_VALUE);
    }

    public Long _minInt() {
        return new Long(Integer.MIN_VALUE);
    }

    public Boolean _float() {
        return Boolean.TRUE;
    }

    // ends the script with the value
    public String _exit(Object value) throws LibraryException {
        throw new LibraryException("exit", value);
    }

    public String _abort(String description) throws LibraryException {
        throw new LibraryException(description == null ? "invalid" : description);
    }

    // an integer from 0 to value, both included
    public Long _random(Number value) throws InvalidArgumentException {
        long max = given(value).longValue();
        if (max < 0) {
            throw new InvalidArgumentException("negative: " + value);
        }
        // nextDouble is below 1, so truncating it times max + 1 gives 0..max: with max 3, 0.99 × 4
        // = 3.96 gives 3.
        return new Long((long) (random.nextDouble() * (max + 1)));
    }

    // a negative value seeds at random
    public String _seed(Number value) throws InvalidArgumentException {
        long seed = given(value).longValue();
        // A non-negative seed makes the sequence repeatable.
        random = seed < 0 ? new Random() : new Random(seed);
        return "";
    }

    public Long _characterSet() {
        // 106 is UTF-8's MIB, as in CharsetRegistry.
        return new Long(106);
    }

    private static <T> T given(T value) throws InvalidArgumentException {
        if (value == null) {
            throw new InvalidArgumentException("");
        }
        return value;
    }
}
