/*
 * Binds a Ground model to the ground drive-star base through either of two constructors, one of
 * which also passes a frequency.
 */
package com.belratix.app.view;

import com.belratix.app.model.Ground;
import com.belratix.dolphin.view.GroundDriveStarBase;

public class GroundDriveStar extends GroundDriveStarBase {
    public GroundDriveStar(Ground model_) {
        super(model_);
    }

    public GroundDriveStar(Ground model_, int frequency) {
        super(model_, frequency);
    }

}
