/*
 * Stores a one-bit-per-pixel mask with rows kept bottom-up, each row padded to (width/8)+1 bytes,
 * and bits taken most significant first. create sizes and zeroes the array, setPixel and getPixel
 * find bits with the same row formula, and set deep-copies another mask.
 */
package com.belratix.dolphin.drive.images;

import java.util.Arrays;

public class PixelBufferBitMask
{
  /**
   * Byte count above which create skips allocation.
   */
  private static final int hardLimitOnSize = 2000000;
		  
  
  public PixelBufferBitMask()
  {
  }
  
  public void set( PixelBufferBitMask other )
  {
    if ( other != null && other.mask != null )
    {
      width = other.width;
      height = other.height;
      size = other.size;
  
      if (size >= 0) {
        mask = new byte[size];
        System.arraycopy(other.mask, 0, mask, 0, size);
      }
    }
  }
  
  public synchronized void create( int w, int h ) throws Exception {
    width = w;
    height = h;                                      
    // For example w=10, h=5 gives 2 bytes per row and size 10; w=16 gives 3 bytes per row.
    int word_offset = ((w / 8) + 1);
    
    int w2 = word_offset < 1 ? 1 : word_offset;
    int h2 = h < 1 ? 1 : h;
    size = ((((w2) * 8) / 8) * h2);
    
    // Above the limit, width, height and size are still updated, but mask keeps its earlier array.
    if ( size <= hardLimitOnSize ) {
      mask = new byte[size];
      Arrays.fill(mask, (byte)0);
    }
  }
  
  public void reset()
  {
    width = 0;
    height = 0;
    size = 0;
    mask = null;
  }
  
  private static void setBit( byte[] data, int pos, int val ) {
    int posByte = pos/8;
    int posBit = pos%8;
    byte oldByte = data[posByte];
    // Clears bit 7-posBit, then ORs val into that position; val must be 0 or 1.
    oldByte = (byte) (((0xFF7F>>posBit) & oldByte) & 0x00FF);
    byte newByte = (byte) ((val<<(8-(posBit+1))) | oldByte);
    data[posByte] = newByte;
  }
  
  public void setPixel( int x, int y, boolean on ){                                   
    if (mask != null ) { 
      if ( (x >= 0) && (y >= 0) && (x < width) && (y < height) ) {
        int v = 0;
        if ( on ) {v = 1;}
        // The bit index is rowBytes*8*(flipped row)+x. For width 10, height 5 and pixel (3,0) it
        // is 2*8*4+3 = 67, which is byte 8, bit 3, the same bit getPixel reads.
        setBit( mask, (((width/8)+1)*8*(height-1-y)+x), v );
      }
    }                                                       
  }
  
  public boolean getPixel( int x, int y ){
    if (mask != null ) {
      if ( (x >= 0) && (y >= 0) && (x < width) && (y < height) ){  
        int i = height - 1 - y;
        int byte_pos = x / 8 + ((width/8)+1) * i;
        int bit_pos = x % 8;                                                                              
        return( (((mask[byte_pos] >> (8-(bit_pos+1))) & 1) != 0) ); 
      }
    } 
    return false;                                                        
  }
  
  public int size()
  {
    return size;
  }
  
  public byte[] mask()
  {
    return mask;
  }
  
  byte[] mask;	
  int size;          // size of the mask data
  
  public int width;     // w + h if it is used as a collision mask
  public int height;
}
