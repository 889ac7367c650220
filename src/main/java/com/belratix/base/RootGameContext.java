package com.belratix.base;

import com.belratix.app.model.AppConstants;
import com.belratix.dolphin.particleSys.ParticleScheme;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Root of the game's state. The server's gameData is merged onto the public fields by name
 * (see GameContextBase.mergeChanges), so field names are the keys on the wire.
 */
public abstract class RootGameContext {
    private static RootGameContext lastCreated;

    public String contentCdnVersion;
    public AppConstants appConstants;
    public StormHashMap ads;
    public StormHashMap news;
    public HashMap<String, ArrayList<ParticleScheme>> particleSystemSchemes;

    /** Client time (ms) at which each merged key last arrived. */
    private final HashMap<String, Long> timestamps = new HashMap<String, Long>();

    protected RootGameContext() {
        lastCreated = this;
    }

    public static RootGameContext instance() {
        Object context = ConfigManager.instance().getValue(ConfigManager.C_GAME_CONTEXT);
        return context instanceof RootGameContext ? (RootGameContext) context : lastCreated;
    }

    public void updateTimestampForKey(String key) {
        synchronized (timestamps) {
            timestamps.put(key, System.currentTimeMillis());
        }
    }

    public void removeTimestampForKey(String key) {
        synchronized (timestamps) {
            timestamps.remove(key);
        }
    }

    /** Whether the key arrived from the server less than the given number of seconds ago. */
    public boolean isKeyValid(String key, int seconds) {
        Long time;
        synchronized (timestamps) {
            time = timestamps.get(key);
        }
        return time != null && System.currentTimeMillis() - time < seconds * 1000L;
    }

    public abstract boolean hasChangeEvents();

    public abstract void mergeChanges(StormHashMap changes);

    public abstract void cacheUserInfo();

    public abstract float getNewbieHelpTextDelayMultiplierInSeconds();

    public abstract float getZoomMinRatio();

    public abstract String getGameGuide();

    public abstract int getGuideImagePath();
}
