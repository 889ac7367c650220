/*
 * Holds one particle effect's settings as public fields that Particle and ParticleEmitter read
 * directly; a flipped emitter swaps their x and z values.
 */
package com.belratix.dolphin.particleSys;

import com.belratix.base.ModelObject;

public class ParticleScheme extends ModelObject
{
    public String schemeName;
    public String texturePath;
    public int version;
    public float startPositionX;
    public float startPositionY;
    public float startPositionZ;
    
    public float velocityX;
    public float velocityY;
    public float velocityZ;
    
    public float gravityX;
    public float gravityY;
    public float gravityZ;
    public float lifeSpan;
    public float startWidth;
    public float startHeight;
    public float endWidth;
    public float endHeight;
    public int totalParticles;
    /**
     * Color channels use a 0-255 scale; the emitter divides them by 255 for GL.
     */
    public int startColorR;
    public int startColorG;
    public int startColorB;
    public int startColorA;
    public int middleColorR;
    public int middleColorG;
    public int middleColorB;
    public int middleColorA;
    public int endColorR;
    public int endColorG;
    public int endColorB;
    public int endColorA;
    public float startPositionVarianceX;
    public float startPositionVarianceY;
    public float startPositionVarianceZ;
    
    public float velocityVariance;
    public float magnetism;
    public float lifeSpanVariance;
    /**
     * Particles per second before the global throttle; zero stops the emitter's update entirely.
     */
    public float creationRate;
    public float delay;
    /**
     * Passed straight to glBlendFunc as the source and destination factors.
     */
    public int blendSrc;
    public int blendDst;
    
    public float angle;
    public float angleVariance;
    public float angleVelocity;
    public float angleVelocityVariance;	
}
