/*
 * Gives this app a progress drive star, built entirely by ProgressDriveStarBase.
 */
package com.belratix.app.view;

import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.view.ProgressDriveStarBase;

public class ProgressDriveStar extends ProgressDriveStarBase {

    public ProgressDriveStar(DriveModel model_) {
        super(model_);
    }
}
