/*
 * Reads a stream opened from app assets or from a local file, decoding little-endian ints, floats
 * and shorts or the whole content as text. One of the open methods must succeed before any read;
 * they set the shared realReader, and close releases it. Each read swallows its exceptions and
 * returns or leaves a default (0, an unchanged array or an empty string), so end of stream and an
 * unopened reader both look like zero data.
 */
package com.belratix.dolphin.drive;

import android.app.Activity;

import com.belratix.base.RootAppBase;
import com.belratix.base.view.ImageUtil;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class JFile {
	private String filePath;
	private DataInputStream realReader = null; 
	
	public boolean openFromResource( String pathName_, Activity activity_ )
	{
		filePath = pathName_;
		boolean isOpenSuccess = false;
		try
		{
			// Drops any query after "?" and any leading directories, so a/b/car.obj?x=1 opens the
			// asset car.obj.
			String fileName = extractFileName(pathName_);
			InputStream stream = RootAppBase.instance().getAssets().open(fileName);
			openFromInputStream(stream);
			isOpenSuccess = true;
		}
		catch (IOException e){	}
		return isOpenSuccess;
	}

	public String path()
	{
		return filePath;
	}	
	
	private String extractFileName(String pathName_)
	{
		String fileName = pathName_;
		int questionMarkPos = fileName.indexOf("?");
		if (questionMarkPos >= 0)
			fileName = fileName.substring(0, questionMarkPos);
		
		int lastSlashPos = fileName.lastIndexOf("/");
		if (lastSlashPos >= 0)
			fileName = fileName.substring(lastSlashPos + 1);
		
		return fileName;
	}
	
	public boolean openFromFile( String pathName )
	{	
		filePath = pathName;
		// The path becomes an item image URL and then a local file. The stream opens only if that
		// file exists and is readable.
		String url = ImageUtilExtensions.itemImageUrlWithFileName(pathName);
		File file = ImageUtil.getFileForFullUrl(url);
		if( file != null && file.exists() && file.canRead() )
		{
			try
			{
				InputStream stream = new FileInputStream(file);
				openFromInputStream(stream);
				return true;
			}
			catch (IOException e){	}		
		}
		return false;
	}
	
	private void openFromInputStream(InputStream input_stream){
		realReader = new DataInputStream( new BufferedInputStream ( input_stream ) );		
	}
	
	/**
	 * Nulling the reader makes later reads return defaults and a second close do nothing.
	 */
	public void close()
	{
		if( realReader != null )
		{	
			try 
			{
				realReader.close();
			}
			catch (IOException e) {}
			realReader = null;
		}		
	}
	
	public byte readByte() 
	{
		byte val = 0;
		try
		{
			val =  realReader.readByte();
		}
		catch (Exception e) { }
		return val;
	}	
	
	public void skip( int bytes)
	{
		try
		{
			realReader.skipBytes(bytes);
		}
		catch (Exception e){ }
	}
	
	public int readInt() 
	{
		int val = 0;
		try
		{
			// DataInputStream reads big-endian, so the bytes are reversed: 01 00 00 00 gives 1,
			// not 16777216.
			val = Integer.reverseBytes (realReader.readInt() ); //little endian byte order
		}
		catch (Exception e){ }
		return val;
	}

	public float readFloat()
	{
		float val = 0f;
		try
		{
			val = Float.intBitsToFloat(readInt() );
		}
		catch (Exception e){ }
		return val;
	}
	
	public void readBytes( byte[] bytes_ )
	{
		try
		{
			realReader.readFully(bytes_);
		}
		catch (Exception e){}
	}
	
	public void readShorts( short[] shorts_ )
	{
		try
		{
			byte buffer[] = new byte[shorts_.length*2];
			realReader.readFully(buffer);
			// Reads 2 bytes per short in one call and decodes them little-endian. If the stream
			// ends early, shorts_ is left unchanged.
			ShortBuffer shortBuffer = ByteBuffer.wrap( buffer ).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();	   
			
			shortBuffer.get(shorts_);			
		}
		catch (Exception e){}
	}
	
	public String readObj()
	{
		String str = null;
		try
		{
			str = this.readFully();
			return str;
		}
		catch (OutOfMemoryError e)
		{
			return new String();
		}
		catch (Exception e)
		{
			return new String();
		}
	}
	
	public String readFully()   
	{
		String val = "";
		try
		{
			StringBuffer stringBuffer = new StringBuffer();
			while (true)
			{
				// Each byte is cast to char on its own, giving characters U+0000 to U+00FF, so
				// multi-byte encodings are not decoded. An IOException discards what was read and
				// returns an empty string.
				int readInt = realReader.read();
				if (readInt == -1)
				{
					break;
				}
				stringBuffer.append((char) readInt);
			}
			val = stringBuffer.toString();
		}
		catch (IOException e){}
		return val;
	}
	
	public void readFloats( float[] floats_ )
	{
		try
		{
			for( int i=0; i<floats_.length; i++ )
			{
				floats_[i] = readFloat();
			}
		}
		catch (Exception e){ }
	}
}
