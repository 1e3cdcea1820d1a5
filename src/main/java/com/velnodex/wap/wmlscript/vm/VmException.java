package com.velnodex.wap.wmlscript.vm;

/**
 * Script error carrying a numeric code and, optionally, the script Value that caused it.
 */
public class VmException extends Exception
{
    public static final int BAD_FORMAT           = 1;
    public static final int LIBRARY_FAILED       = 2;
    public static final int WRONG_ARGUMENT_COUNT = 3;
    public static final int NO_SUCH_FUNCTION     = 4;
    public static final int ERROR_5              = 5;
    public static final int ERROR_6              = 6;
    public static final int STACK_UNDERFLOW      = 7;
    public static final int LIBRARY_EXIT         = 8;
    public static final int ERROR_9              = 9;
    public static final int ERROR_10             = 10;
    public static final int ERROR_11             = 11;
    public static final int ERROR_12             = 12;
    public static final int INTERNAL             = 0;
    
    private Value value;
    private int code;

    public VmException(int code, String message)
    {
        super(message);
        this.code = code;
        value = null;
    }

    /**
     * The payload is wrapped with Value(Object), so null becomes invalid, and a Long outside int
     * range or a non-finite Float also become invalid. A Value is kept as it is.
     */
    public VmException(int code, String message, Object value)
    {
        super(message);
        this.code = code;
        this.value = value instanceof Value ? (Value) value : new Value(value);
    }
    
    public boolean hasValue()
    {
        return value != null;
    }

    public Value getValue()
    {
        return value;
    }

    public int getCode()
    {
        return code;
    }
}
