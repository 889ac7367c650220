/*
 * Owns the particles for one scheme and turns them into an OpenGL ES vertex array. update
 * accumulates time against the scheme delay, spawns particles at the scheme creation rate scaled
 * by the throttle, advances every particle and drops the dead ones. draw then rebuilds one
 * camera-facing quad per live particle into an interleaved float buffer, points the GL vertex,
 * texture and color arrays into it, and issues an indexed triangle draw. particlesCreated, checked
 * against the scheme total, decides when the emitter reports the end of its life cycle.
 */
package com.belratix.dolphin.particleSys;

import com.belratix.dolphin.drive.Camera;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.GLWrapper;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Quad;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.HashSet;

import javax.microedition.khronos.opengles.GL10;

public class ParticleEmitter
{
	protected static final int kNumVertsPerQuad = 4;
	protected static final int kNumIndicesPerQuad = 6;
	/**
	 * Each vertex interleaves 3 position floats, 2 texture coordinates and 4 RGBA floats, a
	 * 36-byte stride; the offsets below count floats, not bytes.
	 */
	protected static final int kVertFloats = 9;
	protected static final int kFloatSizeBytes = 4;
	protected static final int kShortSizeBytes = 2;
	protected static final int kStrideBytes	= kVertFloats * kFloatSizeBytes;
	protected static final int kPosOffset = 0;
	protected static final int kTexCoordOffset = 3;
	protected static final int kColorOffset = 5;
	protected static final int kDefaultParticleCapacity = 10;
	/**
	 * Two triangles per quad, sharing the diagonal from corner 0 to corner 2.
	 */
	protected static final short kTriVertIndex[] = { 0, 1, 2, 0, 2, 3 };
	
	public final Vertex position = Vertex.make();
	private ArrayList<Particle> particles = new ArrayList<Particle>();
	/**
	 * Holds the particles that died during one update so they are removed after the loop instead
	 * of while indexing through the list.
	 */
	private HashSet<Particle> toRemove = new HashSet<Particle>();
	
	private Quad q = new Quad();
	private CGPoint qsize = new CGPoint(0f, 0f);
	
	// OpenGL stuff
	private FloatBuffer vertexBuffer = null;
	private ShortBuffer indexBuffer = null;
	private float[] vertices = new float[0];
	private int particleCapacity = 0;
	private short indices[] = new short[0];
	
	public  boolean horizontalFlip;
	public  ParticleScheme scheme;
	private int particlesCreated;
	private float currentDelay;
	private float birthTimeElapsed;
	
	public  boolean isEndOfLiveCycle;
	public  boolean allowParticleGeneration;
	
	public ParticleEmitter(Vertex _position, boolean _horizontalFlip, ParticleScheme _scheme)
    {
		position.set(_position);
    	horizontalFlip = _horizontalFlip;
    	scheme  = _scheme;
    	
    	particlesCreated = 0;
    	currentDelay = 0;
    	birthTimeElapsed = 0;
    	
    	isEndOfLiveCycle        = false;
    	allowParticleGeneration = true;
    	
    	allocateBuffers(kDefaultParticleCapacity);
    }
	
	public void dealloc()
	{
		Particle particle;
		int size = particles.size();
		if (size > 0)
		{
			for(int i=0 ; i < size ; i++) {
				particle = particles.get(i);
				particle.dealloc();
			}
			particles.clear();
		}

		size = toRemove.size();
		if(size > 0) {
			for(Particle itr : toRemove) {
				itr.dealloc();
			}
			toRemove.clear();
		}

		vertexBuffer = null;
		indexBuffer = null;
		vertices = null;
		// Zero capacity makes the next setUpVertexBuffers that sees any particle allocate new
		// buffers, which is how the emitter draws again after stop.
		particleCapacity = 0;
		indices = null;
	}
	
	public void start() 
	{
    	currentDelay = 0;
        isEndOfLiveCycle=false;
	}
	
	public void stop()
	{
		dealloc();
		// Resetting the count lets a restarted emitter generate a full totalParticles batch again.
		particlesCreated = 0;
	}
	
	public void restart() 
	{
		stop();
		start();
	}
	
	public boolean hasGeneratedAllParticles()
	{
    	// A totalParticles of zero means no limit, so such an emitter never reports having
    	// generated everything.
    	return scheme.totalParticles != 0 && particlesCreated >= scheme.totalParticles;
	}
	
    public boolean isAllParticlesDead() 
    {
    	return ((particles != null) && (particles.size() == 0));
    }
	
	public void generateParticle()
	{
    	if (!allowParticleGeneration)
    		return;
    	
    	// Once the quota is reached, the life cycle ends only after the last particle has died;
    	// until then the empty else does nothing.
    	if (hasGeneratedAllParticles())
    		if (isAllParticlesDead())
    			isEndOfLiveCycle = true;
    		else;
    	else
    	{
    		particles.add(new Particle(this));
    		particlesCreated++;
    	}
	}
	
	synchronized
	public void update(double timeElapsed, Vertex billboardCenter, float zoom, float throttle)
	{
    	// A zero creation rate skips the whole update, including the aging of existing particles.
    	if (scheme.creationRate == 0.0f)
    		return;
    	
    	currentDelay += timeElapsed;
    	if (currentDelay < scheme.delay)
    		return;
    	
		// The emitter follows the billboard center each frame, replacing the position given at
		// construction.
		position.set(billboardCenter);
		
		if (throttle > 0f)
		{
			// creationRate 20 with throttle 0.5 needs 0.1 s per particle; 0.25 s of accumulated
			// time spawns two and carries 0.05 s over.
			float requiredBirthTimeElapse = 1f / (scheme.creationRate * throttle);
			
	        birthTimeElapsed += timeElapsed;
	        while (birthTimeElapsed > requiredBirthTimeElapse)
	        {
	        	generateParticle();
	        	birthTimeElapsed -= requiredBirthTimeElapse;
	        }
		}
		
        toRemove.clear();
        for (int i=0 ; particles != null && i<particles.size() ; i++)
        {
        	Particle p = particles.get(i);
        	p.update(timeElapsed, zoom);
        	
        	// Dead particles are released at once but stay in the list until removeAll below, so
        	// index i keeps matching the list.
        	if (!p.isLive())
        	{
            	p.dealloc();
            	toRemove.add(p);
        	}
        }
        
        if (particles != null)
        	particles.removeAll(toRemove);
	}
	
	private void allocateBuffers(int numParticles)
	{
		particleCapacity = numParticles;
		
		// Four vertices of nine floats per particle; 10 particles need 360 floats, or 1440 bytes.
		int numFloats = numParticles * kNumVertsPerQuad * kVertFloats;
		vertices = new float[numFloats];
		int sizeInBytes = numFloats * kFloatSizeBytes;
		// The GL pointer calls read from these direct, native-order buffers.
		vertexBuffer = ByteBuffer.allocateDirect(sizeInBytes).order(ByteOrder.nativeOrder()).asFloatBuffer();
		int numIndices = numParticles * kNumIndicesPerQuad;
		indices = new short[numIndices];
		indexBuffer = ByteBuffer.allocateDirect(numIndices * kShortSizeBytes).order(ByteOrder.nativeOrder()).asShortBuffer();
		
		// fill in the indices buffer
		// 	0,1,2,0,2,3
		// 	4,5,6,4,6,7
		// 	8,9,10,8,10,11
		int ipos = 0;
		for (int k=0 ; particles != null && k<numParticles ; ++k)
		{
			for (int j=0 ; j < kNumIndicesPerQuad ; ++j, ++ipos)
			{
				// Quad k uses vertices 4k to 4k+3, so quad 1 yields 4,5,6,4,6,7.
				indices[ipos] = (short) (k * kNumVertsPerQuad + kTriVertIndex[j]);
			}
		}
		
		indexBuffer.position(0);
		indexBuffer.put(indices).position(0);
	}

    public void setUpVertexBuffers()
    {
		int numParticles = particles.size();
		if (numParticles == 0) 
			return;
		
		// Buffers only grow; when capacity exceeds the particle count, the extra space is left
		// unfilled and unused.
		if (numParticles > particleCapacity) 
			allocateBuffers(numParticles);
		
		// fill in the vertex buffer, update vertices for every particle
		int vpos = 0;
		
		Camera camera = DriveEngine.currentScene.getCamera();
		for (int k=0 ; particles != null && k<numParticles ; ++k)
		{
			// create a quad for each particle
			Particle p = particles.get(k);
			
			qsize.x = p.width;
			qsize.y = p.height;
			
			camera.cameraFacingQuad(qsize, p.position, p.angle, q);
			
			for (int j = 0; j < kNumVertsPerQuad; ++j)
			{
				vertices[vpos++] = q.vertex[j].x;
				vertices[vpos++] = q.vertex[j].y;
				vertices[vpos++] = q.vertex[j].z;
				vertices[vpos++] = q.u[j];
				vertices[vpos++] = q.v[j];
				// Color channels stored on a 0-255 scale become 0-1 floats here.
				vertices[vpos++] = p.color.r / 255f;
				vertices[vpos++] = p.color.g / 255f;
				vertices[vpos++] = p.color.b / 255f;
				vertices[vpos++] = p.color.a / 255f;
			}
		}
		
        vertexBuffer.position(0);
		vertexBuffer.put(vertices).position(0);
	}
    
    public void draw()
    {
        if (particles == null || particles.size() == 0)
        	return;
        
        setUpVertexBuffers();
        
        // which data are valid in each vertex
        // 0,1,2
        vertexBuffer.position(0);
        GLWrapper.gl.glVertexPointer(3, GL10.GL_FLOAT, kStrideBytes, vertexBuffer);
        
        GLWrapper.gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        // 3,4
        vertexBuffer.position(kTexCoordOffset);
        GLWrapper.gl.glTexCoordPointer(2, GL10.GL_FLOAT, kStrideBytes, vertexBuffer);
        GLWrapper.gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        // 5,6,7,8
        vertexBuffer.position(kColorOffset);
        GLWrapper.gl.glColorPointer(4, GL10.GL_FLOAT, kStrideBytes, vertexBuffer);
        GLWrapper.gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        
        // Six indices per live particle; setUpVertexBuffers regrows the index and vertex buffers
        // together, so both cover this count.
        GLWrapper.gl.glDrawElements(GL10.GL_TRIANGLES, kNumIndicesPerQuad * particles.size(), GL10.GL_UNSIGNED_SHORT, indexBuffer);
    }
}
