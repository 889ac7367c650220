/*
 * Drives an avatar's on-screen billboards from its model: a body billboard whose texture advances
 * with travelled distance, or with timed frames during a fight, and a status billboard whose
 * texture follows the avatar's emotion state. Both are created lazily. selfRefresh runs at most
 * once per interval; it lets the model act and step, then either resets the frame counters through
 * forceAvatarUpdate or calls refresh. refresh updates both billboards before the superclass
 * refresh. The frame fields are shared by nextFrameIndex, getParticleFromFrameInfo and
 * updateAvatarBillboard.
 */
package com.belratix.dolphin.view;

import com.belratix.app.model.GameContext;
import com.belratix.base.ConfigManager;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.AvatarBase;

import java.util.List;

public class AvatarDriveStarBase extends SelfRefreshDriveStar {

	public AvatarBase avatar;
	public FarmBillboardPrimitive avatarBillboard;
	public FarmBillboardPrimitive avatarStatusBillboard;

	/**
	 * Minimum number of milliseconds between selfRefresh passes; the constructor raises it to 140
	 * for Animal Story when isHighEndDevice() returns 0.
	 */
	private int AVATAR_REFRESH_INTERVAL = 16;	

	public AvatarDriveStarBase(AvatarBase model)
	{
		super(model, GameContext.instance().appConstants.avatarStepFrequency);
		avatar = model;

		animationFrameIndex = 0;
		animationFrameStartTime = 0;
		currentFrame = 0;
		// An empty string means any non-empty action seen later by nextFrameIndex differs from it
		// and restarts the frame state.
		currentAction = "";
        
        if(AppBase.ANIMAL_STORY() && GameContext.instance().isHighEndDevice() == 0)
            AVATAR_REFRESH_INTERVAL = 140;
	}

	/**
	 * The billboards are released before the superclass, and nulling them makes billboardList skip
	 * them while the lazy getters can create new ones.
	 */
	@Override
	public void dealloc()
	{
		if(avatarBillboard != null)
		{
			avatarBillboard.dealloc();
			avatarBillboard = null;
		}
		
		if (avatarStatusBillboard != null)
		{
			avatarStatusBillboard.dealloc();
			avatarStatusBillboard = null;
		}
		
		super.dealloc();
	}

	//! The Drive avatar billboard
	public FarmBillboardPrimitive avatarBillboard()
	{
		// Created on first access only, so size, priority and layer are set once and later calls
		// return the same instance.
		if(avatarBillboard == null)
		{
			avatarBillboard = new FarmBillboardPrimitive(this);
			avatarBillboard.setModelIsAvatar();

			avatarBillboard.width  = 1.0f;
			avatarBillboard.height = 2.0f;

			avatarBillboard.priority = 20;
			avatarBillboard.setLayer(100);
		}
		return avatarBillboard;
	}
	
	// The Drive avatar status billboard
	public FarmBillboardPrimitive avatarStatusBillboard()
	{
		if(avatarStatusBillboard == null)
		{
			avatarStatusBillboard = new FarmBillboardPrimitive(this);
			avatarStatusBillboard.setModelIsAvatar();
			
			// Without a statusIndicator dictionary the billboard keeps its default size.
			StormHashMap statusIndicator = GameContext.instance().driveStarData.getDictionary("statusIndicator");
			if (statusIndicator != null) {
				avatarStatusBillboard.width = statusIndicator.getFloat("width");
				avatarStatusBillboard.height = statusIndicator.getFloat("height");
			}

			avatarStatusBillboard.setLayer(100);
			
		}
		return avatarStatusBillboard;
	}

	// Flip the billboard for orientations 0 and 3
	protected boolean shouldFlipHorizontally() {
		return (avatar.avatarOrientation == 0 || avatar.avatarOrientation == 3);
	}
	
	protected int currentFrame;
	protected int animationFrameIndex;
	protected int animationFrameStartTime;
	protected float animationFrameDuration;
	/**
	 * Counts distance-mode frame advances; forceAvatarUpdate resets it to 0, which makes
	 * updateAvatarBillboard choose a frame on its next pass whatever the distance.
	 */
	protected int avatarStateIndex = 0;
	protected int avatarAdvanceStateCounter;
	protected float avatarDistanceSinceLastAnimation;
	protected String currentAction;

	/**
	 * Divides the configured distance per animation, so a subclass returning 2.0 advances frames
	 * after half the distance.
	 */
	protected float distancePerAnimationRatio()
	{
		return 1.0f;
	}

	/**
	 * In distance mode true stops on the last texture; in timed mode true lets the index wrap from
	 * the last frame back to 0, while false leaves it on the last frame.
	 */
	protected boolean holdLastFrame()
	{
		return false;
	}

	public int nextFrameIndex() {
		List<?> textures = avatar.getTextures();
		List<?> animationTimings = null;

		// Switching to another action restarts its timing sequence from frame 0.
		if (avatar.action != null && !this.currentAction.equals(avatar.action)) {
			this.currentAction = avatar.action;
			this.currentFrame = 0;
			this.animationFrameIndex = 0;
			this.animationFrameStartTime = 0;
		}

		if (avatar.action != null && avatar.action.length() > 0)
			animationTimings = (List<?>) avatar.animationTimings().get(avatar.action);

		// Timed mode applies only in a fight, when the action has a timing list and the stored
		// index is still inside it; otherwise the distance-based branch picks the frame.
		if (avatar.inFight() && animationTimings != null && animationFrameIndex < animationTimings.size()) {
			int nextFrame = this.animationFrameIndex;
			// A start time of 0 marks a fresh sequence. The clock counts whole seconds, so with
			// start 100 and duration 0.5 the frame advances once the clock reads 101.
			if (this.animationFrameStartTime == 0) {
				nextFrame = 0;
			} else if (this.animationFrameStartTime + this.animationFrameDuration <= System.currentTimeMillis() / 1000L) {
				if (nextFrame < animationTimings.size() - 1 || holdLastFrame()) {
					nextFrame = (nextFrame + 1) % animationTimings.size();
				}
			}
			// Loads the chosen entry's frameId and duration and restarts the timer; the returned
			// frameId is used by updateAvatarBillboard as an index into the texture list.
			if (nextFrame != this.animationFrameIndex || this.animationFrameStartTime == 0) {
				this.animationFrameStartTime = (int)(System.currentTimeMillis() / 1000L);
				StormHashMap animationTiming = (StormHashMap) animationTimings.get(nextFrame);
				this.currentFrame = animationTiming.getInt("frameId");
				this.animationFrameDuration = animationTiming.getFloat("duration");
				this.animationFrameIndex = nextFrame;
			}
			return this.currentFrame;

		} else {
			// Frame selection based on travelled distance
			int currentState = 0;
			// Example: with 4 textures and avatarStateIndex 6 the result is 6 % 4 = 2, or 3 when
			// holdLastFrame is true.
			if (avatarStateIndex >= textures.size() && holdLastFrame())
				currentState = textures.size() - 1;
			else
				currentState = avatarStateIndex % textures.size();

			return currentState;
		}
	}

	/**
	 * Returns the "particle" dictionary of the current timed frame, or null when the action has no
	 * timings or the index is out of range.
	 */
	public StormHashMap getParticleFromFrameInfo() {
		List<?> animationTimings = null;

		if (avatar.action.length() > 0)
			animationTimings = (List<?>) avatar.animationTimings().get(avatar.action);

		if (animationTimings != null && animationFrameIndex < animationTimings.size()) {
			StormHashMap animationTiming = (StormHashMap) animationTimings.get(animationFrameIndex);
			return animationTiming.getDictionary("particle");
		}

		return null;
	}

	@Override
    public int billboardList(BillboardPrimitive[] billboards)
	{
		// Entries are appended after the superclass's, so the caller's array needs room for up to
		// two more; the returned count includes all of them.
		int count = super.billboardList(billboards);

		if(avatarBillboard != null && !avatarBillboard.isHidden())
		{
			billboards[count] = avatarBillboard;
			count++;
		}

		if(avatarStatusBillboard != null && !avatarStatusBillboard.isHidden())
		{
			billboards[count] = avatarStatusBillboard;
			count++;
		}

		return count;

	}
	
	// By default, do nothing, but allow subclasses to do whatever they want with the texture that was updated
	public void textureWasUpdated(String newTexture) {
		
	}

	/**
	 * Only a visible model with a texture list advances the body texture; a hidden model just
	 * hides an existing billboard without creating one.
	 */
	public void updateAvatarBillboard() {
		if (!avatar.hide()) {
			List<?> textures = avatar.getTextures();
			
			if(textures != null) {
				avatarBillboard().setHidden(false);
				
				avatarBillboard().horizontalFlip = shouldFlipHorizontally();
				
				// Distance builds up across refreshes until it reaches the threshold. With
				// threshold 1.0, ratio 1 and 0.3 per refresh, the frame changes on the fourth
				// refresh (1.2).
				avatarDistanceSinceLastAnimation += avatar.lastTravelDistance;

				// A state index of 0 forces a frame choice right away, so a freshly reset avatar
				// gets a texture without moving.
				if( avatarStateIndex == 0 || avatarDistanceSinceLastAnimation >= GameContext.instance().appConstants.avatarDistancePerAnimation() / distancePerAnimationRatio())
				{
				    int nextFrame = nextFrameIndex();
					if (nextFrame >= 0 ) {
					    String textureFile = (String) textures.get(nextFrame);
					    
					    avatarBillboard().setTextureFile(textureFile);
					    
					    // a callback to allow subclasses to do things when a texture changes, we check here to make sure the avatar isn't hidden before going into here
					    textureWasUpdated(textureFile);
					}
					// Both counters move even when no texture was set.
					avatarStateIndex++;
					avatarDistanceSinceLastAnimation = 0;
				}
			}
		} else {
			if (avatarBillboard != null) {
				avatarBillboard.setHidden(true);
			}
		}
	}

	@Override
	public Vertex position()
	{
		// Places the avatar on the ground plane, with y fixed at 0.
		return Vertex.make(avatar.x, 0.0f, avatar.z);
	}
	
	// In Animal Story only promoters show a status indicator
	protected void updateAvatarStatusBillboard() {
	    if(AppBase.ANIMAL_STORY() && !avatar.isPromoter())
	        return;
	    StormHashMap statusIndicator = GameContext.instance().driveStarData.getDictionary("statusIndicator");
	    
	    // Also skipped when no statusIndicator configuration exists, or when DISABLE_AVATAR_STATUS
	    // is set and the avatar is not a promoter; in those cases the billboard is left as it was.
	    if (statusIndicator != null && !(ConfigManager.instance().boolValue("DISABLE_AVATAR_STATUS") && !avatar.isPromoter())) {
			if (!avatar.hide()) {
				avatarStatusBillboard().setHidden(false);
				
				switch (avatar.emotionState) {
				case Happy:
					avatarStatusBillboard().setTextureFile(statusIndicator.getString("happyTexture"));
					break;
				case Unhappy:
					avatarStatusBillboard().setTextureFile(statusIndicator.getString("unhappyTexture"));
					break;
				case Waiting:
					avatarStatusBillboard().setTextureFile(statusIndicator.getString("waitingTexture"));
					break;
				case WaitingForDrink:
					avatarStatusBillboard().setTextureFile(statusIndicator.getString("waitingForDrinkTexture"));
					break;
				case Thinking:
					avatarStatusBillboard().setTextureFile(statusIndicator.getString("thinkingTexture"));
					break;
				case NoMirror:
					avatarStatusBillboard().setTextureFile(statusIndicator.getString("noMirrorTexture"));
					break;
				case NoChangingRoom:
					avatarStatusBillboard().setTextureFile(statusIndicator.getString("noChangingRoomTexture"));
					break;
				// None and any unlisted state hide the billboard and return before the offset,
				// priority and layer are set.
				case None:
				default:
					avatarStatusBillboard().setHidden(true);
					return;
				}
				
				// The indicator sits 1.3 units above the configured offsetY. Copying the body
				// billboard's layer calls avatarBillboard(), which creates that billboard if it
				// does not exist yet.
				avatarStatusBillboard().setOffset(Vertex.make(statusIndicator.getFloat("offsetX"), 1.3f + statusIndicator.getFloat("offsetY"), statusIndicator.getFloat("offsetZ")));
				avatarStatusBillboard().priority = 1;
				avatarStatusBillboard().setLayer(avatarBillboard().getLayer());
			}
			else {
				if (avatarStatusBillboard != null) {
					avatarStatusBillboard.setHidden(true);
				}
			}
		}
		
	}
	
	/**
	 * Time of the last selfRefresh pass in milliseconds; 0 lets the first call run immediately.
	 */
	private long lastRefreshTime = 0;

	public void forceAvatarUpdate()
	{
		avatarAdvanceStateCounter = 0;
		avatarStateIndex = 0;
		refresh();
	}
    
    @Override
	public void refresh()
	{
		updateAvatarBillboard();
		updateAvatarStatusBillboard();
		super.refresh();
	}

    @Override
	protected void selfRefresh() {
		if (System.currentTimeMillis() - lastRefreshTime >= AVATAR_REFRESH_INTERVAL) {
			if (avatar.isActive()) {
				boolean needForceUpdate = false;

				// act, step and processActionAnimation all run on every pass. A true act or
				// action-animation result resets the frame counters through forceAvatarUpdate;
				// otherwise a plain refresh runs.
				boolean act = avatar.act();

				boolean step = avatar.step();

				boolean actionAnimation = avatar.processActionAnimation();

				if (act || actionAnimation) {
					needForceUpdate = true;
				}

				if (needForceUpdate)
					forceAvatarUpdate();
				else
					refresh();

				// A step marks the scene's billboard sort as dirty.
				if (step)
					DriveEngine.currentScene.dirtyBillboardSort();
			}
			
            // The timestamp also updates for inactive avatars, so they too are checked only once
            // per interval.
            lastRefreshTime = System.currentTimeMillis();
		}
	}

}
