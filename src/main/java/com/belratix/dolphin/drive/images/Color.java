/*
 * Holds one RGBA color as four short channels, with copy and set helpers, channel-wise equality,
 * packing into an Android ARGB int, and linear blending toward another color.
 */
package com.belratix.dolphin.drive.images;

public class Color
{
  public Color(int r, int g, int b)
  {
    set(r,g,b,255);
  }
  
  public Color(int r, int g, int b, int a)
  {
    set(r,g,b,a);
  }
  
  public Color(Color color_) 
  {
    set(color_.r, color_.g, color_.b, color_.a);
  }
  
  /**
   * Leaves alpha unchanged, so reset() turns the color white but keeps whatever alpha it already
   * had.
   */
  public void set(int r, int g, int b)
  {
    this.r = (short) r;
    this.b = (short) b;
    this.g = (short) g;
  }
  
  public void set(int r, int g, int b, int a)
  {
    this.r = (short) r;
    this.b = (short) b;
    this.g = (short) g;
    this.a = (short) a;
  }
  
  public void set(Color color)
  {
    r = color.r;
    g = color.g;
    b = color.b;
    a = color.a;
  }
  
  public int toARGB()
  {
    // android.graphics.Color.argb packs alpha, red, green and blue into one int, each channel
    // expected in 0..255.
    return android.graphics.Color.argb(this.a, this.r, this.g, this.b);
  }

  public void reset()
  {
    set(255,255,255);
  }
  
  
  public boolean equals(Object o)
  {
    boolean result = false;
    
    if(o instanceof Color)
    {
      Color other = (Color) o;
      
      if(other.r == r &&
         other.g == g &&
         other.b == b &&
         other.a == a)
      {
        result = true;
      }
    }
    
    return result;
  }
  
  public Color lerp(Color other, float interpolatePercent)
  {
    // Each channel is a*(1-t)+b*t truncated to short; for r=0, other.r=200, t=0.25 this gives
    // 0*0.75+200*0.25 = 50. A t outside 0..1 extrapolates past either color.
    Color result = new Color((short)(r * (1-interpolatePercent) + other.r * interpolatePercent),
                             (short)(g * (1-interpolatePercent) + other.g * interpolatePercent),
                             (short)(b * (1-interpolatePercent) + other.b * interpolatePercent),
                             (short)(a * (1-interpolatePercent) + other.a * interpolatePercent));
    
    return result;
  }
  
  public short r;
  public short g;
  public short b;
  public short a;
}
