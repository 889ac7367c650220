/*
 * Binds an Avatar model to the shared avatar drive-star base and adds no behaviour of its own.
 */
package com.belratix.app.view;

import com.belratix.app.model.Avatar;
import com.belratix.dolphin.view.AvatarDriveStarBase;

public class AvatarDriveStar extends AvatarDriveStarBase {
    public AvatarDriveStar(Avatar model) {
        super(model);
    }

}
