/*
 * Promoter avatar drive star that overrides only the status offset, returning the fixed vertex X
 * -0.1, Y 1.9, Z -0.25 on every call.
 */
package com.belratix.app.view;

import com.belratix.app.model.Avatar;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.view.PromoterAvatarDriveStarBase;

public class PromoterAvatarDriveStar extends PromoterAvatarDriveStarBase {
	public PromoterAvatarDriveStar(Avatar model_) {
        super(model_);
    }
	
	@Override
    public Vertex statusOffset() {
        float offsetX = -0.1f;
        float offsetY = 1.9f;
        float offsetZ = -0.25f;
        return Vertex.make(offsetX, offsetY, offsetZ);
    }
}
