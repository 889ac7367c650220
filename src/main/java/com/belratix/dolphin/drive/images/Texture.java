/*
 * Turns a PixelBuffer into an OpenGL ES texture that is loaded lazily and released on demand. The
 * first use() reads S8i data (resource, then file, then a placeholder). sendImageToGraphicsCard
 * then creates a texture name, sets wrap and filter parameters, and calls updateGraphicsCardImage,
 * which binds through use() and uploads with glTexImage2D. Later use() calls only bind texID, and
 * every call stamps lastUsedTime. A texID of 0 means there is no texture on the card, and
 * freeGraphicsCardImage sets it back to 0 so the next use() reloads. All GL calls go through the
 * shared GLWrapper.gl.
 */
package com.belratix.dolphin.drive.images;

import com.belratix.app.model.GameContext;
import com.belratix.dolphin.drive.GLWrapper;
import com.belratix.dolphin.drive.TextureManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Texture extends PixelBuffer
{
    /**
     * OpenGL texture name; 0 until an upload creates one.
     */
    public int texID = 0;
    /**
     * Chooses GL_REPEAT over GL_CLAMP_TO_EDGE on both axes.
     */
    public boolean tiled;
    /**
     * Milliseconds at the last use(); 0 if the texture has never been used.
     */
    public long lastUsedTime;

    public Texture()
    {}

    public Texture(String _filePath, boolean _isTiled)
    {
        super();

        filePath = _filePath;
        tiled = _isTiled;
    }

    public void unload()
    {
        // Also true for a texture that was never used, since its lastUsedTime stays 0.
        if (texID != 0 || data != null || lastUsedTime == 0)
        {
            freeGraphicsCardImage();
            freeLocalCopy();
        }
    }

    /**
     * Deletes the card-side texture when the object is collected, then chains to the superclass.
     */
    public void finalize()
    {
        freeGraphicsCardImage();

        try
        {
            super.finalize();
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    public void setColorType(int t)
    {
        color_type = t;
    }

    public void freeLocalCopy()
    {
        data = null;
        // reset nulls the mask array and zeroes its dimensions.
        mask.reset();
    }

    public void freeGraphicsCardImage()
    {
        if (texID != 0)
        {
            int[] texBuff = new int[] { texID };
            IntBuffer buffer = IntBuffer.wrap(texBuff);
            GLWrapper.gl.glDeleteTextures(1, buffer);
            // Zeroing texID makes the next use() load again rather than bind a deleted name.
            texID = 0;
        }
    }

    public void createAndSendS8iTexture(
            RawPixelData pixels,
            PixelBufferBitMask mask,
            PixelBuffer.Header header)
    {
        // Copies mask and header into this texture's own instances, then always takes the 16-bit
        // upload path.
        this.mask.set(mask);
        this.header.set(header);
        color_type = Texture.COLOR_16_BIT;

        sendImageToGraphicsCard(pixels);
    }

    /**
     * 4*3*4 = 48 bytes, or 12 floats; the texture-coordinate buffer below is 32 bytes, or 8
     * floats. Both use native byte order.
     */
    static private final ByteBuffer vbb = ByteBuffer.allocateDirect(4 * 3 * 4);
    static
    {
        vbb.order(ByteOrder.nativeOrder());
    }
    static private final FloatBuffer verticesBuffer = vbb.asFloatBuffer();
    static
    {
        verticesBuffer.position(0);
    }

    static private final ByteBuffer tbb = ByteBuffer.allocateDirect(4 * 2 * 4);
    static
    {
        tbb.order(ByteOrder.nativeOrder());
    }
    static private final FloatBuffer texCoordsBuffer = tbb.asFloatBuffer();
    static
    {
        texCoordsBuffer.position(0);
    }

    public void use()
    {
        // A texID of 0 means nothing is on the card yet, so this branch loads pixel data.
        if (texID == 0)
        {
            // Load texture for first time

            long t = System.currentTimeMillis();
            
            RawPixelData pixels = null;
            // Resources are tried only when the content version equals this value; otherwise
            // loading goes straight to the file path.
            if(GameContext.instance().contentCdnVersion.equals("1020")) 
            {
              // load content from resources
              pixels = PixelBuffer.readS8iFromResource(this.getFilePath(), this.mask, this.header);
            }            
            if(pixels == null)
            {
              // try to load the content from file
              pixels = PixelBuffer.readS8iFromFile(this.getFilePath(), this.mask, this.header);
            }
            
            // Both sources failed, so a placeholder image is read into the same mask and header,
            // and the texture is passed to TextureManager.loadTexture.
            if(pixels == null) 
            {
              pixels = PixelBuffer.readS8iFromResource("itemLoading.s8i", this.mask, this.header);
              TextureManager.instance.loadTexture(this);
            }
            
            color_type = Texture.COLOR_16_BIT;
            // With null pixels or no GL context this returns without creating a name, so texID
            // stays 0 and the next use() tries again.
            sendImageToGraphicsCard(pixels);

            // Time and count are added only on the load path, not on a plain bind.
            TextureManager.instance.textureLoadTime += System.currentTimeMillis() - t;
            TextureManager.instance.texturesLoadedThisFrame++;
        }
        else
        {
            GLWrapper.gl.glBindTexture(GL10.GL_TEXTURE_2D, texID);
        }
        
        // We just got used, update our time
        lastUsedTime = System.currentTimeMillis();
    }

    /**
     * Any color_type other than COLOR_16_BIT goes to sendFullColorPixelDataToCard.
     */
    public static final int COLOR_FULL = 0;
    public static final int COLOR_16_BIT = 1;

    public int color_type;

    private void sendFullColorPixelDataToCard(int internal_format)
    {
        // Reads the inherited data field, not the pixels passed to the upload methods.
        if (data.is32Bit())
        {
            ByteBuffer buffer = ByteBuffer.wrap(data.pixel32Data);
            GLWrapper.gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, internal_format,
                    (int) header.rect.width, (int) header.rect.height, 0,
                    internal_format, GL10.GL_BYTE, buffer);
        }
        else
        {
            // Allocates length*16 bytes (100 shorts give 1600 bytes) and rewinds after the put so
            // GL reads from the start.
            ByteBuffer bb = ByteBuffer.allocateDirect(data.length() * 16);
            ShortBuffer buffer = bb.asShortBuffer();
            buffer.put(data.pixel16Data);
            buffer.position(0);

            GLWrapper.gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, internal_format,
                    (int) header.rect.width, (int) header.rect.height, 0,
                    internal_format, GL10.GL_UNSIGNED_SHORT, buffer);
        }
    }

    public int getWidth()
    {
        return (int) header.rect.width;
    }

    public int getHeight()
    {
        return (int) header.rect.height;
    }

    private void updateGraphicsCardImage(RawPixelData pixels)
    {
        if (GLWrapper.gl == null || pixels == null)
            return;

        // bpp 24 selects GL_RGB; any other bpp, including 16 and 32, uploads as GL_RGBA.
        int internal_format = GL10.GL_RGBA;

        // default to 32 bit images
        if (header.bpp == 24)
        {
            internal_format = GL10.GL_RGB;
        }

        // Reached only after sendImageToGraphicsCard has set a nonzero texID, so the use() below
        // just binds and stamps lastUsedTime instead of loading again.
        GLWrapper.gl.glEnable(GL10.GL_TEXTURE_2D);

        // Make sure we have bound the texture before doing the other applys
        use();

        switch (color_type)
        {
            case Texture.COLOR_16_BIT:
            {
                // 32-bit data goes up as unsigned bytes in both branches; only the 16-bit branch
                // depends on bpp.
                if (pixels.is32Bit())
                {
                    // Texture is 32bit
                    ByteBuffer buffer = ByteBuffer.wrap(pixels.pixel32Data);

                    if (header.bpp == 24)
                    {
                        GLWrapper.gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, internal_format,
                                (int) header.rect.width,
                                (int) header.rect.height, 0,
                                internal_format, GL10.GL_UNSIGNED_BYTE, buffer);
                    }
                    else
                    {
                        GLWrapper.gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, internal_format,
                                (int) header.rect.width,
                                (int) header.rect.height, 0,
                                internal_format, GL10.GL_UNSIGNED_BYTE, buffer);
                    }
                }
                else
                {
                    // 16-bit pixels are packed 5_6_5 when bpp is 24 and 4_4_4_4 otherwise, one
                    // short per pixel.
                    ShortBuffer buffer = ShortBuffer.wrap(pixels.pixel16Data);

                    if (header.bpp == 24)
                    {
                        GLWrapper.gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, internal_format,
                                (int) header.rect.width,
                                (int) header.rect.height, 0,
                                internal_format, GL10.GL_UNSIGNED_SHORT_5_6_5,
                                buffer);
                    }
                    else
                    {
                        GLWrapper.gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, internal_format,
                                (int) header.rect.width,
                                (int) header.rect.height, 0,
                                internal_format, GL10.GL_UNSIGNED_SHORT_4_4_4_4,
                                buffer);
                    }
                }
                break;
            }

            default:
                sendFullColorPixelDataToCard(internal_format);
        }
    }

    /**
     * Creates a texture from the pixel data passed in
     * 
     * @param pixels pixel data to create the image from.
     */
    private void sendImageToGraphicsCard(RawPixelData pixels)
    {
        if (GLWrapper.gl == null || pixels == null)
            return;

        int[] tempInt = { texID };
        ByteBuffer theBytes = ByteBuffer.allocateDirect(4);
        theBytes.asIntBuffer();
        IntBuffer tempIntBuffer = IntBuffer.wrap(tempInt);
        // glGenTextures writes a fresh name into tempInt, which then replaces the old texID value.
        GLWrapper.gl.glGenTextures(1, tempIntBuffer);
        texID = tempInt[0];
        GLWrapper.gl.glEnable(GL10.GL_TEXTURE_2D);

        GLWrapper.gl.glBindTexture(GL10.GL_TEXTURE_2D, texID);

        // Parameters and upload are skipped if generation gave 0 or the name is not a texture
        // after binding.
        if (GLWrapper.gl.glIsTexture(texID) && texID != 0)
        {
            if (tiled)
            {
                GLWrapper.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
                        GL10.GL_REPEAT);

                GLWrapper.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
                        GL10.GL_REPEAT);
            }
            else
            {
                GLWrapper.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
                        GL10.GL_CLAMP_TO_EDGE);

                GLWrapper.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
                        GL10.GL_CLAMP_TO_EDGE);
            }

            // scale methods
            GLWrapper.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
                    GL10.GL_LINEAR);

            GLWrapper.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
                    GL10.GL_LINEAR);

            updateGraphicsCardImage(pixels);
        }
    }
}
