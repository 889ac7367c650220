/*
 * Gives this app an on-board block expansion drive star, built entirely by its base class.
 */
package com.belratix.app.view;

import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.view.OnBoardBlockExpansionDriveStarBase;

public class OnBoardBlockExpansionDriveStar extends OnBoardBlockExpansionDriveStarBase {
    public OnBoardBlockExpansionDriveStar(DriveModel model_) {
        super(model_);
    }
}
