/*
 * Billboard whose frame list holds a single line model, replaced by setModel.
 */
package com.belratix.dolphin.drive;

public class LineBillboard extends Billboard3DPrimitive 
{
	public void setModel(LineModel3D model)
	{
		frames.clear();
		frames.add(model);	
	}		
	
	public LineBillboard(DriveStar scene)
	{
		super(scene);
	}		
}
