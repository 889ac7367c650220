/*
 * Singleton that looks up particle schemes by file name in the game context and keeps a global
 * throttle, from 0 to 1, that scales every emitter's creation rate.
 */
package com.belratix.dolphin.particleSys;

import com.belratix.app.model.GameContext;

import java.util.ArrayList;

public class ParticleSystem 
{
	public static ParticleSystem instance = new ParticleSystem(); 
	
	public float	 globalParticleThrottle = 1;	// 0.0 ... 1.0
	
	private ParticleSystem()
	{
	}
		
    public ArrayList<ParticleScheme> schemesFromFile(String file)
    {
    	return GameContext.instance().particleSystemSchemes != null ? GameContext.instance().particleSystemSchemes.get(file) : null;
    }
    
    public void updateGlobalParticleThrottle(float currentFPS)
    {
    	GameContext gcontext = GameContext.instance();

    	int targetFPS = gcontext.appConstants.getParticleTargetFPS();
    	int cutOffFPS = gcontext.appConstants.getParticleCutOffFPS();

        // With target 60 and cutoff 20, 30 fps gives a throttle of 0.5, and 15 fps gives 0, which
        // stops particle billboards from drawing.
        if (currentFPS >= targetFPS) 
        	globalParticleThrottle = 1f;
        else if (currentFPS < cutOffFPS) 
        	globalParticleThrottle = 0f;
        else 
        	globalParticleThrottle = currentFPS / targetFPS;
    }
}
