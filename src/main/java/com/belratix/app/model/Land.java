/*
 * Background model that always draws itself through a new BackgroundSceneDriveStar.
 */
package com.belratix.app.model;

import com.belratix.app.view.BackgroundSceneDriveStar;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;

public class Land extends DriveModel {
	
	public DriveStar driveStarInstanceForThisModel(){
		return new BackgroundSceneDriveStar(this);
	}
}
