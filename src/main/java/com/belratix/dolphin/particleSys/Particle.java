/*
 * Simulates one billboard particle. The constructor copies its emitter's position, scheme and flip
 * flag, then randomizes start position, velocity, life span, angle and spin from the scheme's base
 * values and variances. Each update advances age and, while the particle is live, blends its color
 * through three scheme colors, moves it under gravity and magnetism, and interpolates its size.
 * The owning emitter reads the public position, color, angle, width and height to build a
 * camera-facing quad.
 */
package com.belratix.dolphin.particleSys;

import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.drive.images.Color;

import java.util.Random;

public class Particle 
{
	/**
	 * Square root of two; both billboard sides are enlarged by it in updateSize.
	 */
	private static final float kBillboardScaleModifier = 1.4142135f;
	private static final Random random = new Random();
	
	public float angle;
	
	public Vertex position         = Vertex.make();
	public Color color             = new Color(255, 255, 255, 255);
	private Vertex emitterPosition = Vertex.make();
	private Vertex startPosition   = Vertex.make();
	private Vertex velocity        = Vertex.make();
	
	private Color startColor           = new Color(255, 255, 255, 255);
	private Color middleColor          = new Color(255, 255, 255, 255);
	private Color endColor             = new Color(255, 255, 255, 255);
	
	public float width;
	public float height;
	public float size;
	
	private float angleVelocity;
	private Vertex randPosVertex = Vertex.make();
	private Vertex randVelVertex = Vertex.make();
	private Vertex cachedResult  = Vertex.make();
	
	
	
	private float age      = 0;
	private float lifeSpan = 1.0f;
	
	public  ParticleScheme scheme;
	private boolean        horizontalFlip;
	
	public Particle(ParticleEmitter _emitter)
	{
		// emitterPosition is a copy taken now, so the magnetism target stays where the emitter was
		// at birth even if the emitter later moves.
		emitterPosition.set(_emitter.position);
		startPosition.set(_emitter.scheme.startPositionX, _emitter.scheme.startPositionY, _emitter.scheme.startPositionZ);
		scheme         = _emitter.scheme;
		horizontalFlip = _emitter.horizontalFlip;
		setUpParticleWithScheme();
	}
	
	public void dealloc()
	{
		scheme = null;
	    velocity = null;
	    startPosition = null;
	    emitterPosition = null;
	    position = null;
	    cachedResult = null;
	    randVelVertex = null;
	    randPosVertex = null;
	    endColor = null;
	    middleColor = null;
	    startColor = null;
	    color = null;
	}
	
	private float rnd()
	{
		return random.nextFloat();
	}

	private void setUpParticleWithScheme()
	{
		cachedResult.set(scheme.velocityX, scheme.velocityY, scheme.velocityZ);
		// A horizontally flipped emitter swaps the x and z axes of the start offset and base
		// velocity; updatePosition swaps gravity the same way.
		if (horizontalFlip)
		{
			startPosition.set(startPosition.z, startPosition.y, startPosition.x);
			cachedResult.set(cachedResult.z, cachedResult.y, cachedResult.x);			
		}
		
		// Each random term lies in [-0.5, 0.5), so the offset spans half the variance either side;
		// a variance of 4 gives -2 to +2 on that axis.
		randPosVertex.set(rnd() - 0.5f, rnd() - 0.5f, rnd() - 0.5f );
		randPosVertex.multiply(scheme.startPositionVarianceX, scheme.startPositionVarianceY, scheme.startPositionVarianceZ, randPosVertex);
		randPosVertex.add(startPosition, randPosVertex);
		
		// The spawn point is emitter position plus scheme start position plus this random offset.
		randPosVertex.add(emitterPosition, position);
		randVelVertex.set(rnd() - 0.5f, rnd() - 0.5f, rnd() - 0.5f );
				
		randVelVertex.multiply(scheme.velocityVariance, randVelVertex);
		// Base velocity is scaled by 0.01 but the random part is not; velocityX 100 with variance
		// 1 gives an x velocity between 0.5 and 1.5.
		cachedResult.multiply(0.01f, cachedResult);
		cachedResult.add(randVelVertex, velocity);
		
		// rnd()*2 - 0.5 lies in [-0.5, 1.5), so a base of 2 with variance 1 yields a life span
		// between 1.5 and 3.5.
		lifeSpan = scheme.lifeSpan + ((rnd() * 2.0f) - 0.5f) * scheme.lifeSpanVariance;		
		angle = scheme.angle + (rnd() - 0.5f) * scheme.angleVariance;

		angleVelocity = scheme.angleVelocity + (rnd() - 0.5f) * scheme.angleVelocityVariance;
	}

	public boolean isLive()
	{
		// An age equal to lifeSpan still counts as live.
		return (age <= lifeSpan);
	}
	
	private void updateColor(float moment)
	{
		startColor.set(scheme.startColorR, scheme.startColorG, scheme.startColorB, scheme.startColorA);
		middleColor.set(scheme.middleColorR, scheme.middleColorG, scheme.middleColorB, scheme.middleColorA);
		endColor.set(scheme.endColorR, scheme.endColorG, scheme.endColorB, scheme.endColorA);
		
		Color src, dst;
		float m;
		// The first half of life blends start to middle color and the second half middle to end;
		// moment 0.75 gives m 0.5, halfway from middle to end.
		if (moment < 0.5f)
		{
			src = startColor;
			dst = middleColor;
			m    = moment * 2f;
		} else
		{
			src = middleColor;
			dst = endColor;
			m   = (moment - 0.5f) * 2.0f;
		}
		
		color.set(src.lerp(dst, m));
	}
	
	private void updatePosition(double timeElapsed)
	{
		if (horizontalFlip)
		{
			velocity.x += (scheme.gravityZ / 100.0f) * timeElapsed;
			// Gravity Y is subtracted, so a positive gravityY pulls downward.
			velocity.y -= (scheme.gravityY / 100.0f) * timeElapsed;
			velocity.z += (scheme.gravityX / 100.0f) * timeElapsed;
		}else
		{
			velocity.x += (scheme.gravityX / 100.0f) * timeElapsed;
			velocity.y -= (scheme.gravityY / 100.0f) * timeElapsed;
			velocity.z += (scheme.gravityZ / 100.0f) * timeElapsed;
		}
		
		velocity.multiply((float) timeElapsed, cachedResult);
        position.add(cachedResult, position);
        
        angle += angleVelocity * timeElapsed;
        
        // This subtracts a unit vector pointing away from the birth emitter position, so a
        // positive magnetism pulls the particle back toward it and a negative one pushes it out.
        if (scheme.magnetism != 0.0f) 
        {
            position.subtract(emitterPosition, cachedResult);
            cachedResult.normalize();
            cachedResult.multiply((float)timeElapsed * (scheme.magnetism * 0.01f), cachedResult);
            velocity.subtract(cachedResult, velocity);
        }
	}
	
	private void updateSize(float moment, float zoom)
	{
		width  = scheme.startWidth + (scheme.endWidth - scheme.startWidth) * moment;
		height = scheme.startHeight + (scheme.endHeight - scheme.startHeight) * moment;
        
		width  *= kBillboardScaleModifier;
		height *= kBillboardScaleModifier;
		
		// Start sizes of 1 by 1 become about 1.414 each after scaling, so size is
		// 2.828*50/(0.5+zoom), about 141 at zoom 0.5.
		size = (width + height) * 50.0f / (0.5f + zoom);
		// The negative width mirrors the quad the camera builds from it.
		if (horizontalFlip)
			width *= -1f;
		
	}
	
	public void update(double timeElapsed, float zoom)
	{
		// With a lifeSpan of zero, age is never advanced, so the particle stays live at age zero
		// and none of its state changes.
		if (0 != lifeSpan)
		{
			age += timeElapsed;
			if (isLive())
			{
				float moment = age / lifeSpan;
				updateColor(moment);
				// Movement time is scaled by 45, while color and size use the raw age ratio.
				updatePosition(45.0f * timeElapsed);
				updateSize(moment, zoom);
			}
		}
	}
}
