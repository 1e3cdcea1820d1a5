package com.velnodex.wap.wmlscript.vm;

/**
 * WMLScript operand: an integer held as a Long within int range, a finite float, a string, a
 * boolean, or invalid with a null payload.
 */
class Value
{
    public final static int TYPE_INTEGER    = 0;
    public final static int TYPE_FLOAT      = 1;
    public final static int TYPE_STRING     = 2;
    public final static int TYPE_BOOLEAN    = 3;
    public final static int TYPE_INVALID    = 4;

    public final static int TYPE_NUMBER     = 5;
    public final static int OP_A            = 6;
    public final static int OP_B            = 7;
    public static final int TYPE_SAME       = 8;
    
    /**
     * Indexed by type1*5 + type2 over the five base types, e.g. float(1) with string(2) gives slot
     * 7. Unset slots are 0, which means integer, e.g. int with int or int with boolean.
     */
    private static final short[] resultTypeA = new short[25];
    private static final short[] resultTypeB = new short[25];
    static
    {
        resultTypeA[1] = TYPE_FLOAT;                // int      float
        resultTypeA[2] = TYPE_NUMBER;               // int      string
        resultTypeA[4] = TYPE_INVALID;              // int      invalid
        resultTypeA[5] = TYPE_FLOAT;                // float    int
        resultTypeA[6] = TYPE_FLOAT;                // float    float
        resultTypeA[7] = TYPE_FLOAT;                // float    string
        resultTypeA[8] = TYPE_FLOAT;                // float    boolean
        resultTypeA[9] = TYPE_INVALID;              // float    invalid
        resultTypeA[10] = TYPE_NUMBER;              // string   int
        resultTypeA[11] = TYPE_FLOAT;               // string   float
        resultTypeA[12] = TYPE_NUMBER;              // string   string
        resultTypeA[13] = TYPE_NUMBER;              // string   boolean
        resultTypeA[14] = TYPE_INVALID;             // string   invalid
        resultTypeA[16] = TYPE_FLOAT;               // boolean  float
        resultTypeA[17] = TYPE_NUMBER;              // boolean  string
        resultTypeA[19] = TYPE_INVALID;             // boolean  invalid
        resultTypeA[20] = TYPE_INVALID;             // invalid  int
        resultTypeA[21] = TYPE_INVALID;             // invalid  float
        resultTypeA[22] = TYPE_INVALID;             // invalid  string
        resultTypeA[23] = TYPE_INVALID;             // invalid  boolean
        resultTypeA[24] = TYPE_INVALID;             // invalid  invalid
    }
    /**
     * Same layout as resultTypeA, but any pair involving a string resolves to string rather than a
     * number.
     */
    static
    {
        resultTypeB[1] = TYPE_FLOAT;                // int      float
        resultTypeB[2] = TYPE_STRING;               // int      string
        resultTypeB[4] = TYPE_INVALID;              // int      invalid
        resultTypeB[5] = TYPE_FLOAT;                // float    int
        resultTypeB[6] = TYPE_FLOAT;                // float    float
        resultTypeB[7] = TYPE_STRING;               // float    string
        resultTypeB[8] = TYPE_FLOAT;                // float    boolean
        resultTypeB[9] = TYPE_INVALID;              // float    invalid
        resultTypeB[10] = TYPE_STRING;              // string   int
        resultTypeB[11] = TYPE_STRING;              // string   float
        resultTypeB[12] = TYPE_STRING;              // string   string
        resultTypeB[13] = TYPE_STRING;              // string   boolean
        resultTypeB[14] = TYPE_INVALID;             // string   invalid
        resultTypeB[16] = TYPE_FLOAT;               // boolean  float
        resultTypeB[17] = TYPE_STRING;              // boolean  string
        resultTypeB[19] = TYPE_INVALID;             // boolean  invalid
        resultTypeB[20] = TYPE_INVALID;             // invalid  int
        resultTypeB[21] = TYPE_INVALID;             // invalid  float
        resultTypeB[22] = TYPE_INVALID;             // invalid  string
        resultTypeB[23] = TYPE_INVALID;             // invalid  boolean
        resultTypeB[24] = TYPE_INVALID;             // invalid  invalid
    }

    private int type;
    private Object value;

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

    /**
     * Values outside the int range become invalid rather than wrapping, e.g. 2147483648 gives
     * invalid.
     */
    public Value(long i)
    {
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

    /**
     * Infinity and NaN become invalid, so division overflow cannot leave a non-finite float on the
     * stack.
     */
    public Value(float i)
    {
        value = new Float(i);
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
    
    Object getValue()
    {
        return value;
    }
    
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
                String value2 = ((String) value).trim();

                // A leading '#' is refused explicitly; an empty or all-blank string is refused too.
                if (value2.charAt(0) == '#')
                {
                    throw new ConversionException();
                }

                return Long.parseLong(value2);
            }
            catch (RuntimeException e)
            {
                throw new ConversionException();
            }
        }
        case TYPE_BOOLEAN:
        {
            return ((Boolean) value).booleanValue() ? (long) 1 : (long) 0;

        }
        case TYPE_INVALID:
        default:
            throw new ConversionException();
        }
    }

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

    public String toStringValue() throws ConversionException
    {
        switch (type)
        {
        case TYPE_INTEGER:
        {
            return ((Long) value).toString();
        }
        case TYPE_FLOAT:
        {
            return ((Float) value).toString();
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

    public boolean toBoolean() throws ConversionException
    {
        switch (type)
        {
        case TYPE_INTEGER:
        {
            return ((Long) value).longValue() == 0 ? false : true;
        }
        case TYPE_FLOAT:
        {
            return ((Float) value).floatValue() == 0 ? false : true;
        }
        case TYPE_STRING:
        {
            return "".equals(value) ? false : true;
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

    public boolean hasValue()
    {
        // True for any non-null payload, so false only for invalid.
        return value instanceof Object;
    }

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
     * Only OP_A and OP_B are looked up; any other operation gives invalid.
     */
    public static int resultType(Value val1, Value val2, int opname)
    {
        if (opname == OP_A)
        {
            return resultTypeA[val1.getType() * 5 + val2.getType()];
        }
        else if (opname == OP_B) 
        {
            return resultTypeB[val1.getType() * 5 + val2.getType()];
        }
        return TYPE_INVALID;
    }

    /**
     * Type codes match the TYPE_ constants. Code 5 prefers an integer and falls back to float,
     * e.g. "2.5" gives 2.5. Code 8 keeps the value's own type. A failed conversion gives null.
     */
    public static Object convert(Value val, int type)
    { 
        try
        { 
            switch(type)
            {
            case 0:  return new Long(val.toLong());
            case 3:  return new Boolean(val.toBoolean());
            case 1:  return new Float(val.toFloat());
            case 2:  return val.toStringValue();
            case 8: return convert(val, val.getType());
            case 5: 
                try 
                {
                 return new Long(val.toLong());
                }
                catch (ConversionException e) 
                {
                   return new Float(val.toFloat());
                }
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
