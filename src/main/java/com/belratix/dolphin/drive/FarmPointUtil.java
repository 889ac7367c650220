/*
 * Static helpers that build, compare, grid-snap and convert integer FarmPoint coordinates. Farm
 * units relate to floating-point world Vertex units by a factor of 120: createWithVertex
 * multiplies and truncates, and the convertTo methods divide. snapToGrid rounds x and z down to
 * multiples of 120 divided by a denominator. createWithScreenPoint goes through the current
 * scene's screen-to-world mapping before scaling. A point whose three coordinates are all -1000
 * serves as the null marker.
 */
package com.belratix.dolphin.drive;

import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;

/*
 typedef struct {
	 int x;		   // x axis	
	 int y;			// height
	 int z;			 // z axis	
 } FarmPoint; 
 */

public class FarmPointUtil {
	/**
	 * One world unit equals 120 farm units, so world x 1.5 becomes farm x 180.
	 */
	static public final int kFarmToWorldPointRatio = 120;
	static public final int WORLD_POINT_DENOMINATOR = 2;
	
	/**
	 * FarmPointIsNull matches this sentinel only when all three components are -1000.
	 */
	static public FarmPoint FarmPointNull() {
		FarmPoint pt = new FarmPoint();
		pt.x = -1000;
		pt.z = -1000;
		pt.y = -1000;
		return pt;
	}
	
	static public boolean FarmPointIsNull(FarmPoint p) {
		if ((p.x == -1000) && (p.z == -1000) && (p.y == -1000))
			return true;
		else
			return false;
	}
	
	static public FarmPoint FarmPointMake(int x_, int z_){
		FarmPoint pt = new FarmPoint();
		pt.x = x_;
		pt.y = 0;
		pt.z = z_;
		return pt;
	}
	
	static public FarmPoint FarmPointMake3(int x_, int y_, int z_){
		FarmPoint pt = new FarmPoint();
		pt.x = x_;
		pt.y = y_;
		pt.z = z_;
		return pt;
	}
	
	static public FarmPoint createWithX(int x_,int z_)
	{
		return createWithX(x_,z_,0);
	}
	static public FarmPoint createWithX(int x_,int z_, int y_)
	{
		FarmPoint pt = new FarmPoint();
		pt.x = x_;
		pt.z = z_;
		pt.y = y_;
		
		return pt;
	}
	/**
	 * Only x and z are compared, so two points at different heights count as equal.
	 */
	static public boolean pointEquals(FarmPoint p1, FarmPoint p2)
	{
		if ((p1.x == p2.x) && (p1.z == p2.z))
			return true;
		else
			return false;
	}
	
	/**
	 * dst is the same object as src, so the input point is modified and returned. The step is 120
	 * / denominator in integer division; with denominator 2 the step is 60, x 130 becomes 120 and
	 * x -10 becomes -60. A zero denominator returns the point unchanged.
	 */
	static public FarmPoint snapToGrid(FarmPoint src, int xDenominator, int zDenominator){
		FarmPoint dst = src;
		if (xDenominator!=0 && zDenominator!=0){
			// Integer division truncates toward zero, which is right for non-negative values;
			// negative values need floor so that -10 snaps to -60 and not to 0.
			if (src.x>=0)
				dst.x = src.x/(kFarmToWorldPointRatio/xDenominator)*(kFarmToWorldPointRatio/xDenominator);
			else
				dst.x = (int) (Math.floor((float) src.x/(kFarmToWorldPointRatio/xDenominator)) *(kFarmToWorldPointRatio/xDenominator));
			if (src.z>=0)
				dst.z = src.z/(kFarmToWorldPointRatio/zDenominator)*(kFarmToWorldPointRatio/zDenominator);
			else
				dst.z = (int) (Math.floor((float)src.z/(kFarmToWorldPointRatio/zDenominator))*(kFarmToWorldPointRatio/zDenominator));
			dst.y = src.y;
		}
		return dst;
	}
	
	static public FarmPoint snapToGridDefault(FarmPoint src){
		return snapToGrid(src, WORLD_POINT_DENOMINATOR, WORLD_POINT_DENOMINATOR);
	}
	
	static public FarmPoint createWithVertex(Vertex v)
	{
		FarmPoint pt = new FarmPoint();
		
		// The int cast truncates toward zero, so 0.999 * 120 = 119.88 becomes 119.
		pt.x =(int)(v.x * kFarmToWorldPointRatio);
		pt.z =(int)(v.z * kFarmToWorldPointRatio);
		pt.y =(int)(v.y * kFarmToWorldPointRatio); 
		
		return pt;
	}
	
	
	static public Vertex convertToVertex(FarmPoint point)
	{	
		float x, y, z;
		x = (float)point.x*1.0f / kFarmToWorldPointRatio;
		z = (float)point.z*1.0f / kFarmToWorldPointRatio;
		y = (float)point.y*1.0f / kFarmToWorldPointRatio;
		
		Vertex pt = Vertex.make();
		
		pt.set(x, y, z);
		
		return pt;
	}	

	static public Vertex convertToExactVertex(FarmPoint point)
	{	
		float x, y, z;
		x = (float)point.x / kFarmToWorldPointRatio;
		z = (float)point.z / kFarmToWorldPointRatio;
		y = (float)point.y / kFarmToWorldPointRatio;
		
		Vertex pt = Vertex.make();
		
		pt.set(x, y, z);
		
		return pt;
	}	
	
	static public FarmPoint createWithScreenPoint(CGPoint inPoint)
	{
		Vertex v;
		// Relies on DriveEngine.currentScene being set when this is called.
		v = DriveEngine.currentScene.worldPointFromScreenPoint(inPoint);
		return FarmPointUtil.createWithVertex(v);
	}
}
