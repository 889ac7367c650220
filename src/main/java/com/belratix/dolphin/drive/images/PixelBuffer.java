/*
 * Reads S8i image data from an app resource or a file into RawPixelData, filling a caller-supplied
 * Header and PixelBufferBitMask along the way. Both public readers open a JFile and hand it to one
 * stream parser, which reads the header, then a pixel block sized from the header's rect, then the
 * mask dimensions and bytes. The parser is synchronized on the class and on the mask, and it
 * writes the passed header and mask in place, so the caller sees them filled. A PixelBuffer
 * instance holds the resulting data, mask, header and file path for subclasses.
 */
package com.belratix.dolphin.drive.images;

import android.util.Log;

import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.drive.JFile;
import com.belratix.dolphin.drive.geometry.Rect;

import javax.microedition.khronos.opengles.GL10;

public class PixelBuffer 
{
	public RawPixelData getPixelData() {
		return data;
	}
	
	public PixelBufferBitMask getMask() {
		return mask;
	}
	
	public String getFilePath() {
		return filePath;
	}
	
	public static final int PB_RGBA = GL10.GL_RGBA;
	public static final int PB_RGB = GL10.GL_RGB;
	public static final int S8i_16_BIT = 1;
	public static final int S8i_32_BIT = 2;
	
	/**
	 * Image metadata; size is not set by readFromJFile and keeps whatever value it had before.
	 */
	public static class Header 
	{ 
		public void set(Header other)
		{
			if(other != null)
			{
				file_format = other.file_format;
				size = other.size;
				format = other.format;
				bpp = other.bpp;
				rect.set(other.rect);
			}
		}
		
		int file_format;  // file format (S8i_16_BIT, S8i_32_BIT)
		long size;            // size of image (or image + masks)   
		long format;          // PB_RGBA pr PB_RGB...
		long bpp;             // 16 or 32 usually
		Rect rect = new Rect();
    
		/**
		 * Reads in order: one byte file_format, an int format, seven ignored bytes, an int bpp,
		 * then rect x, y, width and height as floats.
		 */
		void readFromJFile(JFile file)
		{
			file_format = file.readByte();
			format = file.readInt();
			// seven bytes that are skipped
			file.readByte();
			file.readByte();
			file.readByte();
			file.readByte();
			file.readByte();
			file.readByte();
			file.readByte();
			bpp = file.readInt();
			rect.x = file.readFloat();
			rect.y = file.readFloat();
			rect.width = file.readFloat();
			rect.height = file.readFloat();
		}

		void reset()
		{
			file_format = 0;
			size = 0;
			format = 0;
			bpp = 0;
			rect.x = 0;
			rect.y = 0;
			rect.width = 0; 
			rect.height = 0;
		}
	 }; 

	public void setPixelFormat(int pbpp)
	  {
	  	header.bpp = pbpp;
	  	// Only 32 maps to RGBA; any other value, for example 24, ends up as RGB.
	  	switch((int)header.bpp)
	  	{
	  		case 32:
	  			header.format = PB_RGBA;
	  			break;
	  		case 16:  // normal case
	  		default:
	  			header.format = PB_RGB;
	  			break;
	  	}
	  }
	
	
  public static RawPixelData readS8iFromResource(String filePath, PixelBufferBitMask mask, Header header)
  {
    RawPixelData pdata = null;	
    
    // another program created the pixel data, so read it
    JFile file = new JFile();
    try
    {
      // Resources are opened through the game activity; a failed open or an OutOfMemoryError while
      // reading both yield null.
      if(file.openFromResource(filePath, CallCenter.getGameActivity()))
      {
        pdata = readS8iFromFileStream(file, mask, header);
      }
    }
    catch(java.lang.OutOfMemoryError e)
    {
    }
  
    return (pdata);
  }
  
  
  public static RawPixelData readS8iFromFile(String filePath, PixelBufferBitMask mask, Header header)
  {
    RawPixelData pdata = null;
    
    // another program created the pixel data, so read it
    JFile file = new JFile();
  
    try
    {
      if(file.openFromFile(filePath))
      {
        pdata = readS8iFromFileStream(file, mask, header);
      }
    }
    catch(java.lang.OutOfMemoryError e)
    {
    }
  
    return (pdata);
  }
  
  private static synchronized RawPixelData readS8iFromFileStream(JFile file, PixelBufferBitMask mask, Header header)
  {
    RawPixelData pdata = new RawPixelData();
    
    long s_size = 0;
    long count = 0;
    synchronized(mask)
    {
      if (file == null) {
        return null;
      }
      
      // read the contents from the file
      header.readFromJFile(file);
      // An unknown file_format sets pdata to null but still reads the mask, so the call returns
      // null after the mask has been filled.
      switch(header.file_format )
      {
        default:
          pdata = null;
          break;
    
        case S8i_16_BIT:
          // One short per pixel: a 64x32 rect needs 2048 shorts, while the 32-bit case below reads
          // 4 bytes per pixel, 8192 bytes.
          s_size = pixelDataLength(header.rect, 1);
          if (s_size < 0) {
            file.close();
            return null;
          }
          pdata.pixel16Data = new short[(int)s_size];
          if ( pdata != null ) {
            file.readShorts(pdata.pixel16Data);
          }
          break;
          
        case S8i_32_BIT:
          s_size = pixelDataLength(header.rect, 4);
          if (s_size < 0) {
            file.close();
            return null;
          }
          pdata.pixel32Data = new byte[(int)s_size];
          if(pdata != null) {
            file.readBytes(pdata.pixel32Data);
          }
          break;
      }
    
      // The mask block follows the pixels: a byte count, width and height, then the mask bytes.
      mask.size = file.readInt();
      mask.width = file.readInt();
      mask.height = file.readInt();
    
      // error check mask
      if (mask.width <= 0 || mask.height<=0) {
        Log.d("opengl", "PixelBuffer.readS8iFromFileStream: mask had a bad width or height! (" + file.path() + "[" + mask.width + ", " + mask.height + "])");
        return null;
      }
      
      try {
        // create recomputes mask.size from width and height, replacing the count just read, so the
        // loop reads the computed number of bytes. create does not allocate when that size is over
        // its limit, so the array may be null or too short, which the next check catches.
        mask.create( mask.width, mask.height );
        if (mask.mask == null || mask.mask.length < mask.size) {
          return null;
        }
        for( count = 0; count < mask.size ; count++ ) {
          mask.mask[(int)count] = file.readByte();
        }
      } catch (Exception e) {
        return null;
      }
    }
    
      file.close();
    
    return pdata;
  }
  
  /**
   * Truncates the float width and height to int. Negative sizes, or a product above
   * Integer.MAX_VALUE, give -1; for example 50000x50000x1 = 2,500,000,000 returns -1.
   */
  private static long pixelDataLength(Rect rect, int elementsPerPixel)
  {
    long w = (int)rect.width;
    long h = (int)rect.height;
    if (w < 0 || h < 0) {
      return -1;
    }
    long length = w * h * elementsPerPixel;
    return length > Integer.MAX_VALUE ? -1 : length;
  }
  
	protected RawPixelData data;
  protected String filePath;

	/**
	 * mask and header are the objects the read methods fill in place.
	 */
	protected PixelBufferBitMask mask = new PixelBufferBitMask();
	public Header header = new Header();
	protected boolean unloadable = false;
	protected boolean unloaded = false;
	
	public PixelBuffer() 
	{
		this.data = null;
	}
	
}
