/*
 * Game-level ground feature manager that adds nothing to its base.
 */
package com.belratix.app.model;

import com.belratix.dolphin.model.GroundFeatureManagerBase;

public class GroundFeatureManager extends GroundFeatureManagerBase {
	
}
