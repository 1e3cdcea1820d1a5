package com.zerog.lax;

import java.io.OutputStream;

/**
 * An output stream that discards everything written to it.
 */
public class NullOutputStream extends OutputStream
{
	public void write(int b)
	{
	}

	/**
	 * Overridden as well, so bulk writes skip the per-byte loop in OutputStream.
	 */
	public void write(byte[] b, int off, int len)
	{
	}
}
