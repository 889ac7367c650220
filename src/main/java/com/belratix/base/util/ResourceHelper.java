/*
 * Looks up Android resource ids by name through reflection on the generated R classes, with one
 * entry point per resource type. Each wrapper passes its R subclass to getResource, which reads
 * the static int field of that name and returns 0 when the lookup fails, logging the failure only
 * if AppConfig enables it.
 */
package com.belratix.base.util;

import android.util.Log;

import com.belratix.app.AppConfig;
import com.belratix.app.R;

public class ResourceHelper {
    public static int getId(String stringId) {
        return getResource(R.id.class, stringId);
    }
    public static int getDrawable(String stringDrawable) {
        return getResource(R.drawable.class, stringDrawable);
    }
    public static int getLayout(String stringLayout) {
        return getResource(R.layout.class, stringLayout);
    }
    public static int getString(String stringString) {
        return getResource(R.string.class, stringString);
    }
    public static int getAnim(String stringAnim) {
        return getResource(R.anim.class, stringAnim);
    }
    public static int getRaw(String stringRaw) {
    	return getResource(R.raw.class, stringRaw);
    }

    protected static int getResource(Class<?> resourceClass, String resourceName) {
        int resourceId = 0;
        try {
            // getInt(null) works because R fields are static; a name with no such field throws
            // NoSuchFieldException, which the catch below turns into 0.
            resourceId = resourceClass.getField(resourceName).getInt(null);
        }
        catch (Exception e) {
        	if (AppConfig.RESOURCE_HELPER_LOGGING)
        		Log.d("Storm8", String.format("resource %s.%s doesn't exist", resourceClass.getName(), resourceName), e);
        }
        return resourceId;
    }
}
