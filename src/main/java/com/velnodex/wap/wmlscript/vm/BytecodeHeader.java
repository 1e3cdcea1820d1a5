/*
 * Decodes the leading version byte and code-size field of a compiled unit. The constructor
 * consumes exactly these from the reader, so it must run before anything else is read, and the
 * getters return the decoded values.
 */
package com.velnodex.wap.wmlscript.vm;

import java.io.IOException;

class BytecodeHeader
{
    private int major;
    private int minor;
    private long codeSize;
    
    public BytecodeHeader(UnitReader reader) throws IOException
    {
        byte versionByte = reader.readByte();
        
        // The high nibble plus one gives the major version and the low nibble the minor, so byte
        // 0x01 yields version 1.1.
        major = 1 + (versionByte >>> 4);
        minor = versionByte & 0xf;
        codeSize = reader.readMultiByteInt();
    }
    
    public int getMajor()
    { 
        return major; 
    }
    
    public int getMinor()
    { 
        return minor; 
    }
    
    public long getCodeSize()
    { 
        return codeSize; 
    }
    
    public String toString()
    {
        return "WMLScript Bytecode Header:\n" + 
        		"   major Version: " + major + "\n" + 
        		"   minor Version: " + minor + "\n" + 
        		"       code size: " + codeSize + "\n" + "\n";
    }
}
