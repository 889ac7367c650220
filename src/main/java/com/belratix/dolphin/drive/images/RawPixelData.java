package com.belratix.dolphin.drive.images;

//
// class RawPixelData
// storage for the raw pixel data for an image
// currently supports 16 and 32 bit pixel formats
//

public class RawPixelData
{
  public short[] pixel16Data;
  public byte[] pixel32Data;
  
  /**
   * Counts elements, not bytes. The 16-bit array wins when both arrays are set, and the result is
   * 0 when neither is.
   */
  public int length()
  {
    return pixel16Data != null ? pixel16Data.length : pixel32Data != null ? pixel32Data.length : 0;
  }
  
  /**
   * True only when just the 32-bit array is present.
   */
  public boolean is32Bit()
  {
    return pixel16Data == null && pixel32Data != null;
  }
}
