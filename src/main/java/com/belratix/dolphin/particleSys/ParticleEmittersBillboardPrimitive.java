/*
 * Draws a set of particle emitters, one per scheme loaded for a file, as a billboard primitive and
 * repeats their life cycle a set number of times. setSchemeFile builds the emitters; each draw
 * measures wall-clock time since the last draw, binds each emitter's texture and blend mode, then
 * updates and draws it inside a matrix that scales about the billboard position. Drawing can be
 * held back by a start delay or by another such primitive that has not ended. When every emitter
 * reports its cycle ended, the cycle count drops and, after a randomized pause, the emitters
 * restart.
 */
package com.belratix.dolphin.particleSys;

import com.belratix.app.model.GameContext;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveScene;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.GLWrapper;
import com.belratix.dolphin.drive.TextureManager;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class ParticleEmittersBillboardPrimitive extends BillboardPrimitive
{
	private static final Random random = new Random();
	
	private Vertex tempPos       = Vertex.make();
	private Vertex startPosition = Vertex.make();
	
	private ArrayList<ParticleEmitter> emitters = new ArrayList<ParticleEmitter>();
    private double lastDrawTime = (double)(System.currentTimeMillis()) / 1000.0;
    /**
     * -1 repeats forever; a positive count drops as each cycle ends, and 0 marks the primitive as
     * ended.
     */
    private int cycles = -1;
    public  double delay  = 0.0;
    
    public ParticleEmittersBillboardPrimitive waitOnParticleBillboard = null;
    
    private long  lastCycleEndTime = 0;
    private float cycleDelayBase   = 0;
    private float nextCycleDelay   = 0;
    
    public ParticleEmittersBillboardPrimitive(DriveStar _owner)
    {
    	super(_owner);
    }
    
    @Override
    public void dealloc()
    {
    	clearEmitters();
    	
    	if (waitOnParticleBillboard != null)
    	{
    		waitOnParticleBillboard.ownerRelease();
            waitOnParticleBillboard.dealloc();
            waitOnParticleBillboard = null;
    	}
        
        super.dealloc();
    }
    
	public void clearEmitters()
	{
    	if (emitters != null)
    	{
    		for (ParticleEmitter emitter : emitters)
    			emitter.dealloc();
    		
    		emitters.clear();
    		emitters = null;
    	}
	}
	
	public void setSchemeFile(String file)
	{
		setSchemeFile(file, -1);
	}
	
	public void setSchemeFile(String file, int cycles_)
	{
		setSchemeFile(file, cycles_, 0.0f);
	}
	
	/**
	 * cycleDelay_ is the base pause in seconds between cycles; each actual pause falls between one
	 * and two times this value.
	 */
	public void setSchemeFile(String file, int cycles_, float cycleDelay_)
	{
    	this.cycleDelayBase = cycleDelay_;
    	this.cycles         = cycles_;
    	
		ArrayList<ParticleScheme> schemes = ParticleSystem.instance.schemesFromFile(file);
    	if ( schemes != null)
    	{
    		if (emitters == null)
    			emitters = new ArrayList<ParticleEmitter>();
    		
    		for (ParticleScheme scheme: schemes)
    		{
    			// Each emitter starts at the billboard center offset by its scheme start position.
    			startPosition.set(scheme.startPositionX, scheme.startPositionY, scheme.startPositionZ);
    			billboardCenter().add(startPosition, tempPos);
    			ParticleEmitter emitter = new ParticleEmitter(tempPos, horizontalFlip, scheme);
    			emitters.add(emitter);
    		}
    	}
	}
	
	public void setAllowParticleGeneration(boolean allowed)
	{
    	if (emitters != null)
    		for (ParticleEmitter emitter : emitters)
    			emitter.allowParticleGeneration = allowed;
	}
	
	public void start()
	{
    	if (emitters != null) 
    		for (ParticleEmitter emitter : emitters)
    			emitter.start();
	}
	
	public void stop() 
	{
    	if (emitters != null) 
    		for (ParticleEmitter emitter : emitters) 
    			emitter.stop();
	}
	
	public void restart() 
	{
		stop();
		start();
	}
	
    public boolean useTexture(String fileName)
    {
		setTextureFile(fileName);
		return TextureManager.instance.use(texKey, false);    	
    }
    
    public double timeElapsed() 
    {
        double currentTime  = (double)(System.currentTimeMillis()) / 1000.0;
        double secondsPassed = currentTime - this.lastDrawTime;
        // Gaps longer than the configured timeout count as zero, so a long pause does not make
        // particles burst out or jump.
        if (secondsPassed > GameContext.instance().appConstants.getParticleTimeout()) 
        	secondsPassed = 0.0;
        lastDrawTime = currentTime;
        return secondsPassed;
    }    
    
    public boolean isEnded()
    {
    	return cycles == 0;
    }
    
    private boolean hiddenByScale()
    {
    	return (this.scale.x == 0) || (this.scale.y == 0) || (this.scale.z == 0);
    }
    
    private void setupScaleMatrix()
    {
		Vertex pos = getPosition();
		
		GLWrapper.gl.glScalef(scale.x, scale.y, scale.z);

		// Translating by pos/scale - pos after the scale keeps the billboard position fixed: with
		// scale 2 and pos.x 10 the shift is -5, and 2*(10-5) maps 10 back to 10. The hiddenByScale
		// check in draw keeps these divisions away from a zero scale.
		float xTranslation = pos.x  / scale.x  - pos.x ;
		float yTranslation = pos.y  / scale.y  - pos.y ;
		float zTranslation = pos.z  / scale.z  - pos.z ;		
        GLWrapper.gl.glTranslatef(xTranslation, yTranslation, zTranslation);
    }
    
	@Override
    public void draw()
	{
    	if ((emitters == null) || isEnded() || hiddenByScale() || isHidden())
    		return;
    	
        float throttle = ParticleSystem.instance.globalParticleThrottle;
        if (throttle == 0f) return;
        
        // lastDrawTime advances only in timeElapsed, which is not reached while waiting, so the
        // delay counts from construction or from the last drawn frame.
        double currentDelay = (double)(System.currentTimeMillis()) / 1000.0 - lastDrawTime;
        
        if (((delay > 0.0) && (currentDelay < delay)) ||	// Don't start emmiter till delay is expired 
              ((waitOnParticleBillboard != null) && (!waitOnParticleBillboard.isEnded()))	// Don't start emmiter till previous is ended
              )
                return;
        
        // delay is expired, reset it and proceed
        delay = 0.0;
        waitOnParticleBillboard = null;	
        
    	double secondsPassed = timeElapsed();

        DriveScene scene = DriveScene.instance();
        float zoom = scene.getCamera().zoomFactor();
        
        boolean isEndOfLiveCycle = true;
        
		GLWrapper.gl.glPushMatrix();
		
        setupScaleMatrix();
         
        Vertex bbCenter = billboardCenter();
        for (int i=0 ; emitters != null && i<emitters.size() ; i++) 
        {
        	ParticleEmitter emitter = emitters.get(i);
        	// An emitter whose texture cannot be used is skipped for this frame and keeps the
        	// cycle from counting as ended.
        	if (!useTexture(emitter.scheme.texturePath)) 
        	{
        		isEndOfLiveCycle = false;
        		continue;
        	}
        	
        	GLWrapper.gl.glBlendFunc(emitter.scheme.blendSrc, emitter.scheme.blendDst);
        	emitter.update(secondsPassed, bbCenter, zoom, throttle);
        	emitter.draw();
        	
        	if (isEndOfLiveCycle && !emitter.isEndOfLiveCycle)
        		isEndOfLiveCycle = false;
        }
        
        // Restores the default alpha blend after the per-scheme blend functions.
        GLWrapper.gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        GLWrapper.gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        
        // Put it back
        GLWrapper.gl.glPopMatrix();

        if (isEndOfLiveCycle) 
        {
            // A lastCycleEndTime of zero means this end has not been counted yet, so cycles drops
            // once per cycle, not on every frame of the pause. With cycles 2, the first end leaves
            // 1 and restarts; the second leaves 0, and isEnded stops further drawing.
            if (lastCycleEndTime == 0 && cycles > 0) cycles--;
            if (cycles == -1 || cycles > 0) 
            {
            	if (lastCycleEndTime == 0)
            	{
            		lastCycleEndTime = System.currentTimeMillis();
            		// Pause in milliseconds: a base of 2 s gives 2000 to 4000 ms.
            		nextCycleDelay = cycleDelayBase * (1 + random.nextFloat()) * 1000;
            	}
            	
            	if ((System.currentTimeMillis() - lastCycleEndTime) < nextCycleDelay)
            		return;
            	
            	lastCycleEndTime = 0;
                restart();
            }
        }
    }
}
