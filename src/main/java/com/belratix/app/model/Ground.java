/*
 * Game-level ground model that adds nothing to GroundBase.
 */
package com.belratix.app.model;

import com.belratix.dolphin.model.GroundBase;

public class Ground extends GroundBase {

	
	
}
