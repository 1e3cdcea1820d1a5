/*
 * Holds one script value as a type code plus a Java payload: a Long within int range, a finite
 * Float, a String, a Boolean, or null for invalid. Constructors turn out-of-range longs and
 * non-finite floats into invalid. The to* methods convert between types and throw
 * ConversionException where no conversion exists. For library calls, resultType picks one common
 * type for a pair of operands from two lookup tables, and convert then turns a Value into the Java
 * object of a requested type, giving null on failure.
 */
package com.velnodex.wap.wmlscript.vm;

class Value
{
    public final static int TYPE_INTEGER    = 0;
    public final static int TYPE_FLOAT      = 1;
    public final static int TYPE_STRING     = 2;
    public final static int TYPE_BOOLEAN    = 3;
    public final static int TYPE_INVALID    = 4;

    /**
     * Codes 5 to 8 never tag a Value, since the constructors only set 0 to 4; they serve as
     * conversion requests for resultType and convert.
     */
    public final static int TYPE_NUMBER     = 5;
    public final static int TYPE_NUMBER_PAIR            = 6;
    public final static int TYPE_STRING_PAIR            = 7;
    public static final int TYPE_SAME       = 8;
    
    /**
     * Indexed by the first type times five plus the second type. Unset entries stay 0, which is
     * TYPE_INTEGER, so int-int, int-boolean, boolean-int and boolean-boolean all resolve to
     * integer; the same holds for stringPairTypes.
     */
    private static final short[] numberPairTypes = new short[25];
    private static final short[] stringPairTypes = new short[25];
    static
    {
        numberPairTypes[1] = TYPE_FLOAT;                // int      float
        numberPairTypes[2] = TYPE_NUMBER;               // int      string
        numberPairTypes[4] = TYPE_INVALID;              // int      invalid
        numberPairTypes[5] = TYPE_FLOAT;                // float    int
        numberPairTypes[6] = TYPE_FLOAT;                // float    float
        numberPairTypes[7] = TYPE_FLOAT;                // float    string
        numberPairTypes[8] = TYPE_FLOAT;                // float    boolean
        numberPairTypes[9] = TYPE_INVALID;              // float    invalid
        numberPairTypes[10] = TYPE_NUMBER;              // string   int
        numberPairTypes[11] = TYPE_FLOAT;               // string   float
        numberPairTypes[12] = TYPE_NUMBER;              // string   string
        numberPairTypes[13] = TYPE_NUMBER;              // string   boolean
        numberPairTypes[14] = TYPE_INVALID;             // string   invalid
        numberPairTypes[16] = TYPE_FLOAT;               // boolean  float
        numberPairTypes[17] = TYPE_NUMBER;              // boolean  string
        numberPairTypes[19] = TYPE_INVALID;             // boolean  invalid
        numberPairTypes[20] = TYPE_INVALID;             // invalid  int
        numberPairTypes[21] = TYPE_INVALID;             // invalid  float
        numberPairTypes[22] = TYPE_INVALID;             // invalid  string
        numberPairTypes[23] = TYPE_INVALID;             // invalid  boolean
        numberPairTypes[24] = TYPE_INVALID;             // invalid  invalid
    }
    /**
     * Same layout as numberPairTypes, but any pair involving a string resolves to string rather than a
     * number.
     */
    static
    {
        stringPairTypes[1] = TYPE_FLOAT;                // int      float
        stringPairTypes[2] = TYPE_STRING;               // int      string
        stringPairTypes[4] = TYPE_INVALID;              // int      invalid
        stringPairTypes[5] = TYPE_FLOAT;                // float    int
        stringPairTypes[6] = TYPE_FLOAT;                // float    float
        stringPairTypes[7] = TYPE_STRING;               // float    string
        stringPairTypes[8] = TYPE_FLOAT;                // float    boolean
        stringPairTypes[9] = TYPE_INVALID;              // float    invalid
        stringPairTypes[10] = TYPE_STRING;              // string   int
        stringPairTypes[11] = TYPE_STRING;              // string   float
        stringPairTypes[12] = TYPE_STRING;              // string   string
        stringPairTypes[13] = TYPE_STRING;              // string   boolean
        stringPairTypes[14] = TYPE_INVALID;             // string   invalid
        stringPairTypes[16] = TYPE_FLOAT;               // boolean  float
        stringPairTypes[17] = TYPE_STRING;              // boolean  string
        stringPairTypes[19] = TYPE_INVALID;             // boolean  invalid
        stringPairTypes[20] = TYPE_INVALID;             // invalid  int
        stringPairTypes[21] = TYPE_INVALID;             // invalid  float
        stringPairTypes[22] = TYPE_INVALID;             // invalid  string
        stringPairTypes[23] = TYPE_INVALID;             // invalid  boolean
        stringPairTypes[24] = TYPE_INVALID;             // invalid  invalid
    }

    /**
     * One of the codes 0 to 4; value is null exactly when this is TYPE_INVALID.
     */
    private int type;
    private Object value;

    /**
     * Dispatches on the runtime class and copies type and payload from a typed instance, so the
     * range and finiteness checks still apply. Classes not listed fall to the string branch: an
     * Integer 5 becomes the string "5", not an integer.
     */
    public Value(Object value)
    {
        Value tempValue;
        if (value == null)
        {
            tempValue = new Value();
        }
        else if (value instanceof Long)
        {
            tempValue = new Value(((Long) value).longValue());
        }
        else if (value instanceof Float)
        {
            tempValue = new Value(((Float) value).floatValue());
        }
        else if (value instanceof Boolean)
        {
            tempValue = new Value(((Boolean) value).booleanValue());
        }
        else
        {
            tempValue = new Value(value.toString());
        }
        this.type = tempValue.getType();
        this.value = tempValue.getValue();
    }
    /**
     * A byte or an int always fits the int range, so these two constructors need no check.
     */
    public Value(byte i)
    {
        value = new Long(i);
        type = TYPE_INTEGER;
    }
    
    public Value(int i)
    {
        value = new Long(i);
        type = TYPE_INTEGER;
    }

    public Value(long i)
    {
        // Longs outside int range become invalid: 2147483648L gives invalid, while 2147483647L
        // stays an integer.
        value = new Long(i);
        if ((Long) value > Integer.MAX_VALUE || (Long) value < Integer.MIN_VALUE)
        {
            value = null;
            type = TYPE_INVALID;
        }
        else
        {
            type = TYPE_INTEGER;
        }
    }

    public Value(float i)
    {
        value = new Float(i);
        // Infinity and NaN become invalid, for example the result of 1f/0f.
        if (((Float) value).isInfinite() || ((Float) value).isNaN())
        {
            value = null;
            type = TYPE_INVALID;
        }
        else
        {
            type = TYPE_FLOAT;
        }
    }
    
    public Value(boolean i)
    {
        value = new Boolean(i);
        type = TYPE_BOOLEAN;
    }
    
    public Value(String i)
    {
        value = new String(i);
        type = TYPE_STRING;
    }

    public Value()
    {
        value = null;
        type = TYPE_INVALID;
    }
    
    public int getType()
    {
        return type;
    }
    
    /**
     * Raw payload: a Long, Float, String or Boolean, or null for invalid.
     */
    Object getValue()
    {
        return value;
    }
    
    /**
     * Floats are refused rather than truncated, so 2.0 fails. Strings are trimmed and parsed in
     * base ten, so " 42 " gives 42 while "4.2" fails.
     */
    public long toLong() throws ConversionException
    {
        switch (type)
        {
        case TYPE_INTEGER:
        {
            return ((Long) value).longValue();
        }
        case TYPE_FLOAT:
        {
            throw new ConversionException();
        }
        case TYPE_STRING:
        {
            try
            {
                String trimmed = ((String) value).trim();

                // A leading '#' is refused explicitly; an empty or all-blank string is refused too.
                if (trimmed.charAt(0) == '#')
                {
                    throw new ConversionException();
                }

                return Long.parseLong(trimmed);
            }
            catch (RuntimeException e)
            {
                // Reached both by a parse failure and by the index error that charAt raises on an
                // empty trimmed string.
                throw new ConversionException();
            }
        }
        case TYPE_BOOLEAN:
        {
            return ((Boolean) value).booleanValue() ? 1 : 0;

        }
        case TYPE_INVALID:
        default:
            throw new ConversionException();
        }
    }

    /**
     * Integers convert through float and may round, so 16777217 gives 16777216.0. Strings are
     * parsed by the Float constructor, so "2.5" and " 2.5 " both give 2.5.
     */
    public float toFloat() throws ConversionException
    {
        switch (type)
        {
        case TYPE_INTEGER:
        {
            return (float) ((Long) value).longValue();
        }
        case TYPE_FLOAT:
        {
            return ((Float) value).floatValue();
        }
        case TYPE_STRING:
        {
            try
            {
                return (new Float((String) value)).floatValue();
            }
            catch (NumberFormatException e)
            {
                throw new ConversionException();
            }
        }
        case TYPE_BOOLEAN:
        {
            return ((Boolean) value).booleanValue() ? 1f : 0f;
        }
        case TYPE_INVALID:
        default:
        {
            throw new ConversionException();
        }
        }
    }

    /**
     * Integers and floats print through their wrapper's toString, for example 42, 2.5, or 1.0E10
     * for 1e10f; invalid has no string form and throws.
     */
    public String toStringValue() throws ConversionException
    {
        switch (type)
        {
        case TYPE_INTEGER:
        {
            return value.toString();
        }
        case TYPE_FLOAT:
        {
            return value.toString();
        }
        case TYPE_STRING:
        {
            return (String) value;
        }
        case TYPE_BOOLEAN:
        {
            return ((Boolean) value).booleanValue() ? "true" : "false";
        }
        case TYPE_INVALID:
        default:
            throw new ConversionException();
        }
    }

    /**
     * Strings are true unless empty, so "false" and "0" are both true; 0.0 and -0.0 are both
     * false.
     */
    public boolean toBoolean() throws ConversionException
    {
        switch (type)
        {
        case TYPE_INTEGER:
        {
            return ((Long) value).longValue() != 0;
        }
        case TYPE_FLOAT:
        {
            return ((Float) value).floatValue() != 0;
        }
        case TYPE_STRING:
        {
            return !"".equals(value);
        }
        case TYPE_BOOLEAN:
        {
            return ((Boolean) value).booleanValue();
        }
        case TYPE_INVALID:
        default:
            throw new ConversionException();
        }
    }

    /**
     * False only for invalid values, since every other constructor stores a non-null payload.
     */
    public boolean hasValue()
    {
        return value != null;
    }

    /**
     * Gives "invalid" for an invalid value, the same word that callFunction reads back as an
     * invalid argument.
     */
    public String toString()
    {
        try
        {
            return toStringValue();
        }
        catch (ConversionException e)
        {
            return "invalid";
        }
    }

    /**
     * Only TYPE_NUMBER_PAIR and TYPE_STRING_PAIR are looked up; any other operation gives invalid.
     */
    public static int resultType(Value val1, Value val2, int opname)
    {
        if (opname == TYPE_NUMBER_PAIR)
        {
            // For string (2) and float (1) this reads entry 11, which is FLOAT, while the string
            // table gives STRING for the same pair. Values only carry codes 0 to 4, so the index
            // stays within 0 to 24.
            return numberPairTypes[val1.getType() * 5 + val2.getType()];
        }
        else if (opname == TYPE_STRING_PAIR) 
        {
            return stringPairTypes[val1.getType() * 5 + val2.getType()];
        }
        return TYPE_INVALID;
    }

    /**
     * Type codes match the TYPE_ constants. TYPE_NUMBER prefers an integer and falls back to float,
     * e.g. "2.5" gives 2.5. TYPE_SAME keeps the value's own type. A failed conversion gives null.
     */
    public static Object convert(Value val, int type)
    { 
        try
        { 
            switch(type)
            {
            case TYPE_INTEGER:  return new Long(val.toLong());
            case TYPE_BOOLEAN:  return new Boolean(val.toBoolean());
            case TYPE_FLOAT:  return new Float(val.toFloat());
            case TYPE_STRING:  return val.toStringValue();
            // Recurses with the value's own code. An invalid value's code 4 has no case here, so
            // it falls to default and gives null.
            case TYPE_SAME: return convert(val, val.getType());
            // Tries toLong first, so "7" gives Long 7 and true gives Long 1; a float such as 2.0
            // fails toLong and comes back as a Float.
            case TYPE_NUMBER: 
                try 
                {
                 return new Long(val.toLong());
                }
                catch (ConversionException e) 
                {
                   return new Float(val.toFloat());
                }
            // Codes 4, 6 and 7, and any unknown code, give null without converting the value.
            default: return null;
            }
        }
        catch (ConversionException e)
        {    
            return null;
        }        
    }
    public String describe()
    {
        return "";
    }    
}
