/*
 * Decodes a licence key string and checks it against a licensee name and e-mail, throwing
 * InvalidKeyException on any mismatch or when the key's expiry day has passed. The key is read as
 * a base-26 number whose low byte is a checksum over the remaining bits. Those bits are
 * unscrambled by a bit transposition into a 16-byte block packing two 32-bit string hashes, a
 * licence count and an expiry day, month and year. An object is built only when the key passes
 * every check.
 */
package com.velnodex.a.b;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.util.Calendar;
import java.util.TimeZone;

public class b
{
    private String licensee, email;
    private int licenseCount;
    private int year, month, day;
    
    public b(String key, String licensee, String email) throws InvalidKeyException
    {
        this.licensee = licensee;
        this.email = email;
        
        // Single-byte modulus for the checksum test below.
        byte[] modulusBytes = { 0x27 };
        
        StringBuffer buffer = new StringBuffer(key);
        StringBuffer buffer2 = new StringBuffer();
        
        // Dashes only group the key and are dropped before parsing. At least one other character
        // must remain, because the first character is read next.
        for (int i = 0; i < key.length(); ++i)
        {
            if (buffer.charAt(i) != '-')
                buffer2.append(buffer.charAt(i));
        }
        
        // This first character becomes a minus sign, so BigInteger parses a negative value.
        if (buffer2.charAt(0) == 0x58)
            buffer2.setCharAt(0, '-');
        
        // Radix 26 accepts the digits 0-9 and the letters a-p in either case; any other character
        // throws NumberFormatException.
        BigInteger value = new BigInteger(buffer2.toString(), 26);
        int remainder = value.intValue() & 0xFF;
        
        BigInteger modulus = new BigInteger(modulusBytes);
        BigInteger quotient = value.shiftRight(8);
        
        // BigInteger.mod returns 0 to modulus-1, so the expected checksum runs from 1 up to the
        // modulus and a checksum of 0 is always rejected.
        if (remainder != modulus.subtract(quotient.mod(modulus)).intValue())
        {
            throw new InvalidKeyException("Invalid license key, " + key);
        }
        
        // Unpack the numerical key into a byte array
        byte[] keyBytes = quotient.toByteArray();
        
        // Each holds one entry per bit of the 16-byte block.
        byte[] bytes = new byte[128];
        byte[] bits = new byte[128];
        
        byte mask[] = {
                          0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40, (byte) 0x80
                      };
        
        // Convert onto byte per bit form
        for (int i = 0; i < 16; ++i)
        {
            // Reads keyBytes 0 to 15 of the big-endian toByteArray result. The quotient must
            // therefore fill at least 16 bytes, and any further bytes are ignored.
            for (int j = 0; j < 8; ++j)
            {
                // An entry is nonzero exactly when that bit is set.
                bits[i * 8 + j] = (byte) (keyBytes[i] & mask[j]);
            }
        }
        
        // Transpose bit matrix
        int n = 0;
        for (int j = 0; j < 8; ++j) for (int i = 0; i < 16; ++i)
            {
                // This fills bytes[i*8+j] from bits[j*16+i], so output byte i, bit j comes from
                // input byte 2j+i/8, bit i%8. For example, output byte 0, bit 1 comes from input
                // byte 2, bit 0.
                bytes[i * 8 + j] = bits[n++];
            }
            
        // Convert back to byte by byte form
        byte[] block = new byte[16];
        
        for (int i = 0; i < 16; ++i)
        {
            block[i] = 0x00;
            
            for (int j = 0; j < 8; ++j)
            {
                if (bytes[i * 8 + j] != 0)
                {
                    block[i] |= mask[j];
                }
            }
        }
        
        // Pull out the values we expect
        int licenseeIdentifier = (int) readBits(block, 0, 4);
        int emailIdentifier = (int) readBits(block, 4, 4);
        // The block layout is little-endian: bytes 0-3 hold the name hash, 4-7 the e-mail hash,
        // 8-11 the licence count, 12 the day, 13 the month counted from 1, and 14-15 the year. Day
        // and month are read as signed bytes.
        licenseCount = (int) readBits(block, 8, 4);
        day = block[12];
        month = block[13];
        year = (int) readBits(block, 14, 2);
        
        // Verify if this is valid key for given client
        if (licenseeIdentifier != hashString(this.licensee))
        {
            throw new InvalidKeyException("Invalid licencee name for license key, " + key);
        }
        else if (emailIdentifier != hashString(this.email))
        {
            throw new InvalidKeyException("Invalid licencee e-mail address for license key, " + key);
        }
        else if (isExpired())
        {
            throw new InvalidKeyException("License key has expired, " + key);
        }
    }
    
    /**
     * Uses the same multiply-by-31 formula as String.hashCode, and int overflow wraps, so the
     * result can be compared with the 32-bit value in the key.
     */
    private int hashString(String s)
    {
        int h = 0;
        int offset = 0;
        char val[] = s.toCharArray();
        int count = s.length();
        
        for (int i = 0; i < count; i++)
        {
            h = 31 * h + val[offset++];
        }
        
        return h;
    }
    
    // Reads n bytes starting at offset as a little-endian number
    private long readBits(byte[] value, int offset, int n)
    {
        // Example: bytes {0x01, 0x02} at offset 0 with n=2 give 0x0201 = 513. Four bytes still fit
        // an int after the caller's cast.
        long block = 0;
        
        for (int i = offset + n - 1; i >= offset; --i)
        {
            block = (block << 8) | ((int) value[i] & 0xFF);
        }
        
        return block;
    }
    
    public String getLicensee()
    {
        return licensee;
    }
    
    public String getEmail()
    {
        return email;
    }
    
    public int getLicenseCount()
    {
        return licenseCount;
    }
    
    public boolean isExpired()
    {
        // Compares the current time in GMT with midnight GMT at the start of the stored day. The
        // month is reduced by one because Calendar months start at 0.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        long now = cal.getTime().getTime();
        
        cal.set(year, month - 1, day, 0, 0, 0);
        long expiry = cal.getTime().getTime();
        
        // The key counts as expired from any instant after that midnight.
        if (now > expiry)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}
