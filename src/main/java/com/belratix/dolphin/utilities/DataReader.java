/*
 * Thin wrapper over a DataInputStream for reading ints, floats, single-byte characters and
 * newline-terminated lines.
 */
package com.belratix.dolphin.utilities;

import java.io.DataInputStream;
import java.io.IOException;

public class DataReader
{
	protected DataInputStream data;
	public DataReader(DataInputStream stream) { data = stream; }
	
	public void dealloc()
	{
		data = null;
	}
	
	public int readInt() throws IOException {	return data.readInt();	}
	
    public float readFloat() throws IOException {	return data.readFloat();	}
       	
	public char readChar() throws IOException
	{
		// One byte becomes one char in the range 0 to 255, so multi-byte text encodings are not
		// decoded.
		return (char)(data.readByte() & 0xff);
	}
	
	/**
	 * Reads up to the first '\n', which is dropped, and keeps any '\r'. If the stream ends first,
	 * readByte throws EOFException and the partial line is lost.
	 */
	public String readLine() throws IOException
	{
        StringBuilder string = new StringBuilder(128);
        char c = readChar();
        while(c != '\n')
        {
        	string.append(c);
        	c = readChar();
        }

		return string.toString();
	}
}
