/*
 * Pools the vertices of many models in one array. Each model gets an integer vertex key that maps
 * to its start index and vertex count. Requests append to the end and grow the array, deletes null
 * out slots, and resize repacks all live models contiguously. draw rebuilds direct float buffers
 * only when something has changed, optionally sorting triangles back to front relative to the
 * camera plane, then sets GL state and issues one triangle draw. The camera plane is kept in
 * static fields shared with the static comparator.
 */
package com.belratix.dolphin.drive;

import android.util.Log;

import com.belratix.dolphin.drive.geometry.Vertex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public class TextureModelGroup 
{
	/**
	 * Plane coefficients a·x+b·y+c·z+d, set by sortVerticesByCamera just before sorting and read
	 * by the comparator; they are static, so every group shares them.
	 */
	protected static float cameraPlane_a;
	protected static float cameraPlane_b;
	protected static float cameraPlane_c;
	protected static float cameraPlane_d;
	
	protected Map<Integer, MetaModelInfo>	vertexKeyToMetaInfo=new HashMap<Integer, MetaModelInfo>();

	/**
	 * Keys start at 100 and only grow; a deleted key is never reissued.
	 */
	protected int nextVertexKey=100;
	/**
	 * nextStartIndex is where the next model is placed; it only moves back when resize repacks.
	 * pointCount counts live vertices and drops on delete.
	 */
	protected int nextStartIndex=0;
	protected int maxIndex=1000;
	protected int pointCount=0;
	
	/**
	 * Set by every change to the vertex data; cleared only after draw has rebuilt its buffers.
	 */
	protected boolean cacheIsDirty=true;

	public int layer;
	protected InterleavedVertex[] interleavedVertexArray=new InterleavedVertex[maxIndex];
    public boolean shouldSort = false;
    public boolean ztest = true;
	public boolean zwrite = true;
	public boolean alphaBlend = false;
   
	@Override
	public String toString(){
		return "TextureModelGroup[vertextToMetaInfo="+vertexKeyToMetaInfo.size()+
				",pointCount="+pointCount+
				",nextVertexKey="+nextVertexKey+
				",nextStartIndex="+nextStartIndex+
				",maxIndex="+maxIndex+
				"]";
	}

	  public void metaInfoRemoveAllObjects() 
	  {
		  for (MetaModelInfo mi : vertexKeyToMetaInfo.values()) {
			  mi.release();
		  }
		  vertexKeyToMetaInfo.clear();
		  cacheIsDirty = true;
	  }
	  
	  /**
	   * Copies each model's vertices into a new array in HashMap iteration order and rewrites its
	   * startIndex, removing holes left by deletes. newMaxIndex must be at least the sum of all
	   * numPoints, or the copy runs past the new array.
	   */
	  protected void resize(int newMaxIndex)
	  {
		  int newPointCount = 0;
		  InterleavedVertex[]	newPoints = new InterleavedVertex[newMaxIndex];
		  Iterator<Map.Entry<Integer, MetaModelInfo>>	it = vertexKeyToMetaInfo.entrySet().iterator();
		  while (it.hasNext()) {
			  Map.Entry<Integer, MetaModelInfo>	me = it.next();
			  MetaModelInfo	mi = me.getValue();	
			  int oldStartIndex = mi.startIndex;
			  mi.startIndex = newPointCount;
			  for (int i = oldStartIndex; i < oldStartIndex + mi.numPoints; i++)
				  newPoints[newPointCount++] = interleavedVertexArray[i];
		  }
		  interleavedVertexArray = newPoints;
		  maxIndex = newMaxIndex;
		  pointCount = newPointCount;
		  nextStartIndex = pointCount;
		  cacheIsDirty = true;
	  }
	  
	  /**
	   * Sums the live vertex counts and resizes only when that sum differs from pointCount, with a
	   * floor of 1000 slots: models of 30 and 60 points give 90, which becomes 1000.
	   */
	  public void compact()
	  {
		  int newPointCount = 0;
		  Iterator<Map.Entry<Integer, MetaModelInfo>>	it = vertexKeyToMetaInfo.entrySet().iterator();
		  while (it.hasNext()) {
			  Map.Entry<Integer, MetaModelInfo>	me = it.next();
			  MetaModelInfo	mi = me.getValue();	
			  newPointCount += mi.numPoints;
		  }
		  if (newPointCount != pointCount) {
			  if (newPointCount < 1000)
				  newPointCount = 1000;
			  resize(newPointCount);
		  }
	  }
	  
	  /**
	   * Grows when the new model would reach or pass capacity, to the larger of the needed size
	   * and double the capacity: start 990, request 30, capacity 1000 gives max(1020, 2000) =
	   * 2000. The slots stay null until setVertexArrayForKey fills them.
	   */
	  public int requestVertexKeyWithNumberOfVertices(int modelNumberOfPoints)
	  {
		  int vertexKey;
		  if ((nextStartIndex+modelNumberOfPoints)>=maxIndex)
			  resize(Math.max(nextStartIndex+modelNumberOfPoints, maxIndex*2));
		  vertexKey=nextVertexKey++;
		 
		  MetaModelInfo	modelInfo=new MetaModelInfo();
          modelInfo.startIndex=nextStartIndex;
          modelInfo.numPoints=modelNumberOfPoints;
		  vertexKeyToMetaInfo.put(vertexKey, modelInfo);
		  
		  nextStartIndex+=modelNumberOfPoints;
		  pointCount+=modelNumberOfPoints;
		 
		  return vertexKey;
	  }

	  /**
	   * Returns null for an unknown key; otherwise a new list holding the stored vertex objects
	   * themselves, so changes to them show in this group.
	   */
	  public List<InterleavedVertex> rawDataForVertexKey(int vertexKey)
	  {	
		   
	       MetaModelInfo mi = vertexKeyToMetaInfo.get(new Integer(vertexKey));
	       List<InterleavedVertex> list = null;
	       
	       if (mi != null)
	       {
		       list = new ArrayList<InterleavedVertex>(mi.numPoints);

		       for (int i = 0; i < mi.numPoints && (mi.startIndex + i) < interleavedVertexArray.length; i++)
		    	   list.add(interleavedVertexArray[mi.startIndex + i]);
	       	}
	       
	       return list;
	  }
	  
	  /**
	   * Stores the given vertex references in the key's slots; the loop is bounded only by the
	   * list size and the array length, so callers pass at most numPoints vertices to stay inside
	   * the key's range.
	   */
	  public void setVertexArrayForKey(int vertexKey, List<InterleavedVertex> vertexVector)
	  {
		  MetaModelInfo mi = vertexKeyToMetaInfo.get(vertexKey);
		  if (mi != null)
		  {
			  for (int i = 0; i < vertexVector.size() && (mi.startIndex + i) < interleavedVertexArray.length; i++)
				  interleavedVertexArray[mi.startIndex + i] = vertexVector.get(i);
		  }
		  cacheIsDirty = true;
	  }
	  
	  /**
	   * Leaves a null hole without moving nextStartIndex, so the space is reused only after a
	   * resize; draw skips the nulls.
	   */
	  public void deleteVertexKey(int vertexKey)
	  {
		  MetaModelInfo mi = vertexKeyToMetaInfo.get(vertexKey);
		  if (mi != null) 
		  {
			  for (int i = mi.startIndex ; i < mi.startIndex + mi.numPoints; i++)
			      interleavedVertexArray[i] = null;
			  pointCount -= mi.numPoints;
			  vertexKeyToMetaInfo.remove( vertexKey );
	  		  cacheIsDirty = true;
		  }
		  else
		  {
			  Log.d("Storm8", "TextureModelGroup.deleteVertexKey(" + vertexKey + ") was passed an invalid key");
		  }
	  }
	  
	  /**
	   * Holds one triangle's three vertices so they move together while sorting.
	   */
	  class TriangleVertices {

	    InterleavedVertex vertices[]=new InterleavedVertex[3];
	  	    
	  }
	  
	  /**
	   * Orders triangles by the signed plane distance of their centroids, largest first, i.e. back
	   * to front: if lhs is at 5 and rhs at 2, compare(2, 5) is negative and lhs comes first. The
	   * two scratch centers are shared, so this comparator must not run in two sorts at once.
	   */
	  public final static Comparator<TriangleVertices>	triangleVerticesComparator = new Comparator<TriangleVertices>()
	  {
		  private final InterleavedVertex	center0 = new InterleavedVertex();
		  private final InterleavedVertex	center1 = new InterleavedVertex();

		  @Override  
		  public int compare(TriangleVertices lhs, TriangleVertices rhs)  
		  {  
			  center0.x=(lhs.vertices[0].x+lhs.vertices[1].x+lhs.vertices[2].x)/3f; 
			  center0.y=(lhs.vertices[0].y+lhs.vertices[1].y+lhs.vertices[2].y)/3f; 
			  center0.z=(lhs.vertices[0].z+lhs.vertices[1].z+lhs.vertices[2].z)/3f; 

			  center1.x=(rhs.vertices[0].x+rhs.vertices[1].x+rhs.vertices[2].x)/3f; 
			  center1.y=(rhs.vertices[0].y+rhs.vertices[1].y+rhs.vertices[2].y)/3f; 
			  center1.z=(rhs.vertices[0].z+rhs.vertices[1].z+rhs.vertices[2].z)/3f; 

			  float d0=cameraPlane_a*center0.x+cameraPlane_b*center0.y+cameraPlane_c*center0.z+cameraPlane_d;
			  float d1=cameraPlane_a*center1.x+cameraPlane_b*center1.y+cameraPlane_c*center1.z+cameraPlane_d;

			  return Float.compare(d1, d0);  
		  }  
	  }; 

	  /**
	   * Builds the plane from the camera's forward vector through its position, so d = -n·p makes
	   * the value 0 at the camera. Triangles are read as consecutive triples from index 0, which
	   * relies on draw packing the non-null vertices to the front; a remainder that is not a
	   * multiple of three is only logged and left in place.
	   */
	  private void sortVerticesByCamera() {
		  // camera plane
		  Vertex	cameraNormal = DriveEngine.currentScene.camera.forwardVector; 
		  Vertex	cameraPosition = DriveEngine.currentScene.camera.position; 
		  cameraPlane_a=cameraNormal.x;
		  cameraPlane_b=cameraNormal.y;
		  cameraPlane_c=cameraNormal.z;
		  cameraPlane_d=-cameraNormal.dotProduct(cameraPosition);

		  if (pointCount%3!=0) {
			  System.err.println("Wrong number of vertices");
		  }
		  
		  int triangleNum=pointCount/3;
		  
		  ArrayList<TriangleVertices> triangleArray=new ArrayList<TriangleVertices>(triangleNum);
		  int i;
		  for (i=0;i<triangleNum;i++) {
			  TriangleVertices toAdd=new TriangleVertices();
			  toAdd.vertices[0]=interleavedVertexArray[i*3];
			  toAdd.vertices[1]=interleavedVertexArray[i*3+1];
			  toAdd.vertices[2]=interleavedVertexArray[i*3+2];
			  triangleArray.add(i, toAdd);
		  } 	  
		  Collections.sort(triangleArray, triangleVerticesComparator);
		  for (i=0;i<triangleNum;i++) {
			  interleavedVertexArray[i*3]=triangleArray.get(i).vertices[0];
			  interleavedVertexArray[i*3+1]=triangleArray.get(i).vertices[1];
			  interleavedVertexArray[i*3+2]=triangleArray.get(i).vertices[2];
		  }
	  }
	  
	  /**
	   * Kept between calls and reused while the cache is clean.
	   */
	  FloatBuffer vertBuff;
	  FloatBuffer texBuff;
	  FloatBuffer colorBuff;
	  ByteBuffer vertexBuffer;
	  ByteBuffer textureBuffer;
	  ByteBuffer colorBuffer;
	  
	  /**
	   * Each vertex needs 3, 2 and 4 floats of 4 bytes, so 300 points need 3600, 2400 and 4800
	   * bytes. If allocation fails, nothing is drawn and cacheIsDirty stays true, so the next call
	   * tries again.
	   */
	  public void draw()
	  {
		  // generate the buffer
		  int i;
		  int vpos = 0;
		  int tpos = 0;
		  int cpos = 0;
		  
		  if (cacheIsDirty)
		  {
		      try
		      {
		    	  vertexBuffer=ByteBuffer.allocateDirect(pointCount*3*4);
		    	  vertexBuffer.order(ByteOrder.nativeOrder());
		    	  textureBuffer=ByteBuffer.allocateDirect(pointCount*2*4);
		    	  textureBuffer.order(ByteOrder.nativeOrder());
		    	  colorBuffer=ByteBuffer.allocateDirect(pointCount*4*4);
		    	  colorBuffer.order(ByteOrder.nativeOrder());
		      }
		      catch (OutOfMemoryError er)
		      {
					return;
		      }
			  
		      vertBuff = vertexBuffer.asFloatBuffer();
		      texBuff = textureBuffer.asFloatBuffer();
		      colorBuff = colorBuffer.asFloatBuffer();

		      // Sorting works on a packed copy; the stored array is restored afterwards, so
		      // startIndex values are not disturbed by the reorder.
		      InterleavedVertex[] unsorted = interleavedVertexArray;
		      if (shouldSort) {
		    	  interleavedVertexArray = new InterleavedVertex[unsorted.length];
		    	  int n = 0;
		    	  for (InterleavedVertex v : unsorted)
		    		  if (v != null)
		    			  interleavedVertexArray[n++] = v;
		    	  sortVerticesByCamera();
		      }
		      // Null slots are skipped, so the buffers hold only live vertices packed from index
		      // 0; colors are scaled from 0–255 to 0–1, with alpha fixed at 1.
		      for ( i = 0; i < interleavedVertexArray.length; i++)
		      {
		    	if (interleavedVertexArray[i] == null) {
		    		continue;
		    	}
		      	vertBuff.put(vpos++, interleavedVertexArray[i].x);
		        vertBuff.put(vpos++, interleavedVertexArray[i].y);
		        vertBuff.put(vpos++, interleavedVertexArray[i].z);
	        
		        texBuff.put(tpos++, interleavedVertexArray[i].u);
		        texBuff.put(tpos++, interleavedVertexArray[i].v);
	        
		        colorBuff.put(cpos++, interleavedVertexArray[i].r/255.0f);
		        colorBuff.put(cpos++, interleavedVertexArray[i].g/255.0f);
		        colorBuff.put(cpos++, interleavedVertexArray[i].b/255.0f);
		        colorBuff.put(cpos++, 1.0f);
		      }
		      interleavedVertexArray = unsorted;
		      cacheIsDirty = false;
		  }

		  // The depth and blend states are set on every draw, so one group's settings do not carry
		  // over to the next.
		  GLWrapper.SetState(20,ztest);
		  GLWrapper.SetState(21,zwrite);
		  
		  if (alphaBlend) {
		  	GLWrapper.SetState(0, true);
		  	GLWrapper.SetState(1, true);
		  } else {
		  	GLWrapper.SetState(0, false);
		  	GLWrapper.SetState(1, false);
		  }
			
		  
		  
		  // Only the color array is disabled after the draw; the vertex and texture arrays stay
		  // enabled.
		  GLWrapper.gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		  GLWrapper.gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		  GLWrapper.gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		  GLWrapper.gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertBuff);
		  GLWrapper.gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuff);
		  GLWrapper.gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuff);
		  GLWrapper.gl.glDrawArrays(GL10.GL_TRIANGLES,0, pointCount);
		  GLWrapper.gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		  
	  }
	  
}
