package com.velnodex.wap.wmlscript.vm;

import java.io.IOException;
import java.io.InputStream;
import java.util.EmptyStackException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

public class WmlScriptVm implements com.velnodex.emulator.a.LibraryProvider 
{
    public static final boolean DEBUG = false;
    private boolean flag = false;
    private boolean longFlag = false;
    private UnitReader reader;
    private ConstantPool pool;
    private BytecodeHeader header;
    private PragmaPool pragmas;

    private Object result;
    /**
     * Maps each library's first property token, its numeric id as text, to its property key. It
     * stays null until listLibraries runs and is rebuilt by each call.
     */
    private Hashtable libraryNames;
    private com.velnodex.emulator.a.Executive executive;
    private FunctionPool functions;
    /**
     * Keys without a comma name a library, with the value "id className version..."; keys of the
     * form "libId,funcId" hold "functionName argCount typeCode...".
     */
    private Properties libraryProps;

    public static final int MODE_NONE = 0;
    public static final int MODE_VOID = 1;
    public static final int MODE_OTHER = 2;
    private int state = MODE_NONE;

    /**
     * Operand stack shared by frames, callFunction and the library calls; it holds Value objects.
     */
    private Stack stack;

    public WmlScriptVm(InputStream input, InputStream libInput, com.velnodex.emulator.a.Executive executive) throws VmException 
    {
        this.executive = executive;
        try 
        {
            reader = new UnitReader(input);
            header = new BytecodeHeader(reader);
            // Restarting the count after the header makes the size check below cover only the
            // bytes that follow it.
            reader.resetCount();
            pool = new ConstantPool(reader);
            pragmas = new PragmaPool(reader, pool);
            functions = new FunctionPool(reader, this);
        } 
        catch (IOException ioe)
        {
            throw new VmException(VmException.BAD_FORMAT, "input stream error (" + ioe.getMessage() + ")");
        }
        long readBytes = reader.getCount();
        // A header declaring 100 bytes while the pools consume 98 fails here with "expected 100
        // bytes, read 98".
        if (readBytes != header.getCodeSize()) throw new VmException(VmException.BAD_FORMAT, "expected " + header.getCodeSize() + " bytes, read " + readBytes);
        try 
        {
            libraryProps = com.velnodex.a.Util.loadProperties("libraryConvertors.properties", null);            
        } 
        catch (IOException e) 
        {
            throw new VmException(VmException.INTERNAL, "bad lib properties (" + e.getMessage() + ")");
        }
        // Registration happens only after a successful load, so a unit failing any check above is
        // never registered.
        this.executive.getRegistry().register(this);
        stack = new Stack();
    }
    
    /**
     * Lists the keys of libraries whose entry carries a version not above this unit's version, and
     * rebuilds the id-to-key map that callLibrary uses. For a key K valued "3 C 1.1 1.2", a
     * version 1.2 unit lists K and maps "3" to K, while a version 1.0 unit skips it. Each library
     * is listed at most once, because the loop stops at the first version that passes.
     */
    public String[] listLibraries()
    {
        libraryNames = new Hashtable();
        Vector libNames = new Vector(); 
        Enumeration e = libraryProps.propertyNames();
        float verNum = getVersion();
        while (e.hasMoreElements()) 
        {
            String propName = (String) e.nextElement();
            if (propName.indexOf(",") == -1) 
            {
                StringTokenizer tokenizer = new StringTokenizer(libraryProps.getProperty(propName), " ");
                String name = tokenizer.nextToken();
                // Skips the class name, which only loadLibrary uses.
                tokenizer.nextToken();
                boolean verCheck = false;
                while (tokenizer.hasMoreTokens() && !verCheck) 
                {
                    if (new Float(tokenizer.nextToken()).floatValue() <= verNum) 
                    {
                        libNames.addElement(propName);
                        libraryNames.put(name, propName);
                        verCheck = true;
                    }
                }
            }
        }
        //Vector data copied to string array
        String[] libTempNames = new String[libNames.size()];
        libNames.copyInto(libTempNames);
        return libTempNames;
    }

    /**
     * Instantiates the class named by the second token of the library's entry through its
     * no-argument constructor. Any failure there, such as a missing class or a class of the wrong
     * type, returns null.
     */
    public com.velnodex.emulator.a.Library loadLibrary(String name) 
    {
        //Take lib property file data
        StringTokenizer tokenizer = new StringTokenizer(libraryProps.getProperty(name), " ");
        //skip lib name
        tokenizer.nextToken();
        //instantiate the library class
        String initClassName = tokenizer.nextToken();
        try 
        {
            return (com.velnodex.emulator.a.Library) Class.forName(initClassName).newInstance();
        } 
        catch (Exception e) 
        {
            return null;
        }
    }

    /**
     * Joins major and minor as text and parses the result, so major 1 and minor 2 give 1.2.
     */
    public float getVersion() 
    {
        try 
        {
            return (new Float(header.getMajor() + "." + header.getMinor())).floatValue();
        } 
        catch (NumberFormatException e) 
        {
            return 0.0f;
        }
    }

    public ConstantPool getPool() 
    {
        return pool;
    }

    public FunctionPool getFunctions() 
    {
        return functions;
    }

    public boolean isFlag()
    {
    	return flag;
    }
    
    public boolean isLongFlag() 
    {
        return longFlag;
    }

    public Object getResult() 
    {
        return result;
    }

    public int getState() 
    {
        return state;
    }

    /**
     * An empty stack yields the string value "<empty stack>" instead of an error, unlike pop,
     * which throws STACK_UNDERFLOW.
     */
    public Value peek() throws VmException 
    {
        try 
        {
            //Returns the topmost Value in the stack
            return (Value) stack.peek();
        } 
        catch (EmptyStackException e) 
        {
            return new Value("<empty stack>");
        }
    }

    public Value pop() throws VmException 
    {
        try 
        {
            return (Value) stack.pop();
        } 
        catch (EmptyStackException e) 
        {
            throw new VmException(VmException.STACK_UNDERFLOW, "");
        }
    }

    public void push(Value value) 
    {
        stack.push(value);
    }

    Stack getStack() 
    { 
        return stack; 
    }
    
    /**
     * Parses a call such as f('a', 3, 2.5, true) and pushes the arguments left to right, so the
     * last one is on top, as Frame expects when it pops them into descending slots. It then checks
     * the count against the function's declared argument count, runs the function in a Frame and
     * pops one value as the result.
     */
    public Value callFunction(String name) throws VmException 
    {
        //Check call syntax name(args)
        int openPos = name.indexOf('(');
        // The last ')' closes the list, so f(')') keeps the quoted ')' as its argument.
        int closePos = name.lastIndexOf(')');
        if (openPos < 0 || closePos < 0 || openPos > closePos) 
        {
            throw new VmException(VmException.BAD_FORMAT, "bad function call syntax (parentheses)");
        }
        String functionName = name.substring(0, openPos).trim();

        //Break up argument list and push arguments onto stack
        String argList = name.substring(openPos + 1, closePos);
        int count = 0;
        int pos = 0, len = argList.length();
        while (pos < len)
        {
            char c = argList.charAt(pos++);
            if (Character.isWhitespace(c))
            {
                continue;
            }
            String s = "";
            count++;                                            // local count of arguments
            // Quoted strings may use either quote character. A backslash makes the next character
            // literal, so \' gives a quote and \n gives n, not a newline.
            if (c == '\'' || c == '"')
            {
                //string - up to closing quote
                char quote = c;
                if (pos < len)
                {
                    c = argList.charAt(pos++);
                }
                while (c != quote && pos < len)
                {
                    if (c == '\\')
                    {
                        // The escaped character must be followed by at least one more character,
                        // leaving room for the closing quote.
                        if (pos < len - 1)
                        {
                            c = argList.charAt(pos++);
                        }
                        else
                        {
                            throw new VmException(VmException.BAD_FORMAT, "bad escape format in string");
                        }
                    }
                    s += c;
                    c = argList.charAt(pos++);
                }
                // Reaching the end of the list without the matching quote, as in 'abc, fails here.
                if (c != quote)
                {
                    throw new VmException(VmException.BAD_FORMAT, "bad argument format for string");
                }
                push(new Value(s));

                // Reads one character past the closing quote so the check below can see a comma or
                // stray text.
                if (pos < len)
                {
                    c = argList.charAt(pos++);
                }
            }
            else
            {
                //any other representation - up to a comma
                while (c != ',' && pos < len) 
                {
                    // Unquoted tokens run up to a comma. When the list ends first, the loop exits
                    // before appending the final character, so it is added just below.
                    s += c;
                    c = argList.charAt(pos++);
                }
                if (c != ',') 
                {
                    s += c;         // last char
                }
                s = s.trim();
                if (s.equals("invalid")) 
                {
                    push(new Value());
                } 
                else if (s.equals("true")) 
                {
                    push(new Value(true));
                } 
                else if (s.equals("false")) 
                {
                    push(new Value(false));
                } 
                else 
                {
                    // Integers are tried first. Text that fails parseInt, such as 2.5 or
                    // 3000000000, becomes a float, the latter 3.0E9.
                    try 
                    {
                        int i = Integer.parseInt(s);
                        push(new Value(i));
                    } 
                    catch (NumberFormatException e) 
                    {
                        try
                        {
                            float f = new Float(s).floatValue();
                            push(new Value(f));
                        }
                        catch (NumberFormatException e1)
                        {
                            throw new VmException(VmException.BAD_FORMAT, "bad argument format");
                        }
                    }
                }
            }

            //If a comma is found, then the ending point is found. Otherwise String is checked to find additionals white spaces
            while (pos < len && c != ',')
            {
                // Between an argument and the next comma only whitespace is allowed, so 'a' b
                // fails with "bad argument list format".
                c = argList.charAt(pos++);
                if (!Character.isWhitespace(c))
                {
                    throw new VmException(VmException.BAD_FORMAT, "bad argument list format");
                }
            }
        }
        
        //call function
        int functionId = functions.getIndex(functionName);
        // An empty list such as f() gives a count of 0.
        int expectedCount = functions.getFunction(functionId).getArgCount();
        if (count != expectedCount) {
            throw new VmException(VmException.WRONG_ARGUMENT_COUNT, "got " + count + ", expected " + expectedCount);
        }
        // The constructor runs the whole call, and the frame object itself is not kept.
        new Frame(functionId, this);

        //return a Value or throw an exception if the stack was unbalanced
        return pop();
    }

    /**
     * Fetches compiled script content through the Browser library and pushes its value. One kind
     * of library exception pushes invalid instead of failing; the other becomes LIBRARY_EXIT, carrying
     * its value when it has one.
     */
    public void callContent(String url) throws VmException 
    {
        ScriptResult result = null;
        try 
        {
            result = (ScriptResult) executive.callLibrary("Browser", "getContent", new String[] { url, "application/vnd.wap.wmlscriptc" });
        } 
        catch (com.velnodex.emulator.a.InvalidArgumentException iae) 
        {
            push(new Value());
        } 
        catch (com.velnodex.emulator.a.LibraryException lfe) 
        {
            if (lfe.hasValue())
            {
                Value value = new Value(lfe.getValue());
                throw new VmException(VmException.LIBRARY_EXIT, value.toString(), value);
            }
            else
            {
                throw new VmException(VmException.LIBRARY_EXIT, lfe.getMessage());
            } 
        } 
        catch (Exception e) 
        {
            // This also catches the ClassCastException raised when the library returns something
            // other than a ScriptResult, which is reported as LIBRARY_FAILED.
            throw new VmException(VmException.LIBRARY_FAILED, e.getMessage());
        }
        // After the invalid push above, result stays null, so that path pushes only once; a null
        // result from the library pushes nothing at all.
        if (result != null) 
        {
            push(result.getValue());
        }
    }

    /**
     * Calls function funcId of library libId. It finds the library key through the map filled by
     * listLibraries and reads the function's entry under "libId,funcId". It then pops the
     * arguments, converts each by its type code and pushes the library's result as one Value.
     * Without a prior listLibraries call, every library is reported as not found.
     */
    public void callLibrary(int funcId, int libId) throws VmException 
    {
        String libName = null;
        if (libraryNames != null) 
        {
            //Get java lib name from name map
            libName = (String) libraryNames.get(String.valueOf(libId));
        }
        if (libName == null) 
        {
            throw new VmException(VmException.LIBRARY_FAILED, "Library " + libId + " not found");
        }

        //Function on the library
        String libraryKey = libId + "," + funcId;

        String libFunc = libraryProps.getProperty(libraryKey);
        if (libFunc == null) 
        {
            throw new VmException(VmException.LIBRARY_FAILED, "Function not found");
        }
        try 
        {
            //Setup argument values
            StringTokenizer tokenizer = new StringTokenizer(libFunc, " ");
            String funcName = tokenizer.nextToken();
            int argCount = Integer.parseInt(tokenizer.nextToken());
            Value[] argValues = new Value[argCount];
            int[] argTypes = new int[argCount];
            // Popping from the highest index restores call order, so argValues[0] is the first
            // argument that was pushed.
            for (int i = argCount - 1; i >= 0; i--) 
            {
                argValues[i] = pop();
            }
            for (int i = 0; i < argCount; i++) 
            {
                argTypes[i] = Integer.parseInt(tokenizer.nextToken());
            }

            //Convert argument values
            Object[] argConvValues = new Object[argCount];
            for (int i = 0; i < argCount; i++) 
            {
                // TYPE_NUMBER_PAIR and TYPE_STRING_PAIR describe a pair of arguments: both are converted to the one type
                // chosen from the pair, so the pair consumes two type slots and the index skips
                // ahead.
                if (argTypes[i] == Value.TYPE_NUMBER_PAIR || argTypes[i] == Value.TYPE_STRING_PAIR) 
                {
                    // With entry "f 2 6 6" and arguments "3" and 1.5, the pair lookup reads entry
                    // 11, which is FLOAT, so the two become Floats 3.0 and 1.5 and the second code
                    // 6 is skipped.
                    int resultType = Value.resultType(argValues[i], argValues[i + 1], argTypes[i]);
                    argConvValues[i] = Value.convert(argValues[i], resultType);
                    i++;
                    argConvValues[i] = Value.convert(argValues[i], resultType);
                } 
                else 
                {
                    // A failed conversion leaves null in that slot, and the library is still
                    // called.
                    argConvValues[i] = Value.convert(argValues[i], argTypes[i]);
                }
            }

            //Invoke Library and get result.
            Object result = executive.callLibrary(libName, funcName, argConvValues);

            //Read library result, convert value
            if (result == null) 
            {
                // Long and Float results pass through the checking constructors, so a Long of
                // 3000000000 or an infinite Float comes back as invalid. Null becomes an empty
                // string, and any other object becomes its toString.
                push(new Value(""));
            } 
            else if (result instanceof Long) 
            {
                push(new Value(((Long) result).longValue()));
            } 
            else if (result instanceof Float) 
            {
                push(new Value(((Float) result).floatValue()));
            } 
            else if (result instanceof Boolean) 
            {
                push(new Value(((Boolean) result).booleanValue()));
            } 
            else 
            {
                push(new Value(result.toString()));
            }
        } 
        catch (com.velnodex.emulator.a.InvalidArgumentException iae) 
        {
            // The library rejecting its arguments puts invalid on the stack instead of raising an
            // error.
            push(new Value());
        }
        catch (com.velnodex.emulator.a.LibraryException lfe) 
        {
            if (lfe.hasValue())
            {
                Value errValue = new Value(lfe.getValue());
                throw new VmException(VmException.LIBRARY_EXIT, errValue.toString(), errValue);
            }
            throw new VmException(VmException.LIBRARY_EXIT, lfe.getMessage());
        }
        catch (VmException e) 
        {
            // Rethrown unchanged so that a STACK_UNDERFLOW from pop keeps its code instead of
            // being wrapped as LIBRARY_FAILED by the catch below.
            throw e;
        }
        catch (Exception e) 
        {
            // This also covers malformed entries: a non-numeric count or type code raises
            // NumberFormatException, which is reported as LIBRARY_FAILED.
            throw new VmException(VmException.LIBRARY_FAILED, e.getMessage());
        }
    }   
}
