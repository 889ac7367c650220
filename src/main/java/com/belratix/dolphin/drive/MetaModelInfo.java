/*
 * Start index and point count, both zero on construction.
 */
package com.belratix.dolphin.drive;

public class MetaModelInfo
{
	public int startIndex; 
	public int numPoints; 
    
	public void release()
	{
		
	}
	
	public MetaModelInfo()
	{
		startIndex = 0;
		numPoints = 0;		
	}
}
