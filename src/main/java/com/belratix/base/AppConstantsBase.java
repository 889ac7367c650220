/*
 * Holds app-wide settings such as URLs, asset paths and particle limits, with getters that fall
 * back to built-in defaults when a value is unset.
 */
package com.belratix.base;

public class AppConstantsBase {
	public int adRefreshSeconds;
	public float adEngagementCallTimeoutInSeconds;
	public String baseUrl;
	public String iapUrl;
	public String googleAnalyticsAccountId;
	public String googleAnalyticsTrackingPrefix;
	public String defaultImagePath;
	public String defaultSoundPath;
	public String defaultPackagePath;
	public String avatarThumbnailPath;
	public String serverImagePathRoot;
	public int saleEndTime;
	public StormHashMap uiImagePaths;
	
	// Particle System Settings
	public float particleTimeout;
	public int particleTargetFPS;
	public int particleCutOffFPS;
	private final float DEFAULT_PARTICLE_TIMEOUT = 0.5f;
	private final int DEFAULT_PARTICLE_TARGET_FPS = 30;
	private final int DEFAULT_PARTICLE_CUT_OFF_FPS = 8;

	public String defaultImagePath() {
		return this.defaultImagePath;
	}
	
	/**
	 * Any zero or negative value counts as unset, so a stored 0 or -1 yields 0.5; the two FPS
	 * getters below follow the same rule.
	 */
	public float getParticleTimeout() {
        return (particleTimeout <= 0) ? DEFAULT_PARTICLE_TIMEOUT : particleTimeout;
    }
    
    public int getParticleTargetFPS() {
        return (particleTargetFPS <= 0) ? DEFAULT_PARTICLE_TARGET_FPS : particleTargetFPS;
    }
    
    public int getParticleCutOffFPS() {
        return (particleCutOffFPS <= 0) ? DEFAULT_PARTICLE_CUT_OFF_FPS : particleCutOffFPS;
    }
    
    private float cameraSlope;
    
    /**
     * The cast throws ClassCastException for a non-Float argument, and unboxing a null argument
     * throws NullPointerException.
     */
    public void setCameraSlope(Object theCameraSlope) {
        cameraSlope = (Float) theCameraSlope;
    }

    /**
     * Only exactly zero falls back to 0.495; unlike the particle getters, a negative slope is
     * returned unchanged.
     */
    public float cameraSlope()
	{
    	// If the slope is not defined or zero, we will use a default.
    	return (0.0f != cameraSlope) ? cameraSlope : 0.495f;
	}
}
