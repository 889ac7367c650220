/*
 * Draws an interactive reward (cash, food, karma, experience or a collection) as a billboard that
 * goes through two animation phases. startRewardAnimation gives it a size and hops it from the
 * centre of its drop rect to a world target. startCollectAnimation queues a delayed arc to a
 * screen target. collect and collectWithinRadius start that arc at once when the player touches
 * it. The rewarded, collected and collectionStarted flags make each step happen once, and
 * canCollect and canRemove read them together with the current animation. When an animation starts
 * after collection, animationStarted shows a floating label on the UI thread.
 */
package com.belratix.dolphin.view;

import static javax.microedition.khronos.opengles.GL10.GL_ONE;
import static javax.microedition.khronos.opengles.GL10.GL_ONE_MINUS_SRC_ALPHA;
import static javax.microedition.khronos.opengles.GL10.GL_SRC_ALPHA;

import android.util.Log;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.SoundEffect;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.AnimatedLabelInterface;
import com.belratix.dolphin.activity.S8Activity;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward.RewardType;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.GLWrapper;
import com.belratix.dolphin.drive.TextureManager;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.drive.geometry.Size;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.drive.images.Color;

import java.util.ArrayList;
import java.util.List;

public class RewardBillboardPrimitive extends AnimatedBillboardPrimitive {
	public RewardType rewardType;
	public int value;
	protected Rect rect;
	public boolean rewarded;
	public boolean collected;
	/**
	 * Set when a touch starts the queued collect animation early. collected only means that
	 * animation has been queued.
	 */
	private boolean collectionStarted;
	public boolean sentToServer;
	/**
	 * lastTime and highlightAngle are used only by the highlight effect in draw.
	 */
	protected long lastTime;
	protected double highlightAngle;

	/**
	 * Places the billboard at the rect centre on the y = 0 plane: x 10 with width 4 gives x 12. It
	 * starts with zero size and hidden, until the reward animation runs.
	 */
	public RewardBillboardPrimitive(DriveStar owner, RewardType rewardType_, int value_, Rect rect_) {
		super(owner);
		rewardType = rewardType_;
		value = value_;
		rect = rect_;
		setPosition(Vertex.make(rect.x + rect.width / 2.0f, 0.0f, rect.y + rect.height / 2.0f));
		width = 0.0f;
		height = 0.0f;
		rewarded = false;
		collected = false;
		setHidden(true);
		constantSize = false;
		setLayer(1100);
		
		lastTime = System.currentTimeMillis();
	}
	
	/**
	 * Returns true only on the first call. The start size is the target size divided by 1.3, so a
	 * 65-unit target starts at 50 and the animation grows it to 65.
	 */
	protected boolean startRewardAnimation() {
		boolean changed = false;
		if (!rewarded) {
			setTextureFile(InteractiveRewardDriveStar.texture(rewardType, value));
			RewardAnimation animation = new RewardAnimation();
			animation.targetWorldPoint.set(InteractiveRewardDriveStar.rewardTargetPoint(rewardType, rect));
			Size size = InteractiveRewardDriveStar.rewardTargetSize(rewardType);
			width = size.width / 1.3f; height = size.height / 1.3f;
			animation.targetWidth = size.width; animation.targetHeight = size.height;
			animation.duration = InteractiveRewardDriveStar.rewardAnimationDuration(rewardType);
			animate(animation);
			rewarded = true;
			changed = true;
		}
		return changed;
	}
	
	/**
	 * The delay keeps the reward on show for the showing period before it flies off on its own,
	 * unless collect zeroes that delay.
	 */
	protected boolean startCollectAnimation() {
		boolean changed = false;
		if (!collected) {
			CollectAnimation animation = new CollectAnimation();
			animation.targetScreenPoint = InteractiveRewardDriveStar.collectTargetPoint(rewardType);
			Size size = InteractiveRewardDriveStar.collectTargetSize(rewardType);
			animation.targetWidth = size.width; animation.targetHeight = size.height;
			animation.delay = InteractiveReward.rewardShowingPeriod();
			animation.duration = InteractiveRewardDriveStar.collectAnimationDuration(rewardType);
			animate(animation);
			collected = true;
			changed = true;
		}
		return changed;
	}
	
	/**
	 * Does something only once collected is set, that is after startCollectAnimation. For Food,
	 * the label gets the value and a drawable id looked up by field name; if the lookup fails, the
	 * error is logged and the label gets only the value. Collection shows no label.
	 */
	public void animationStarted() {
		AppBase.runOnUiThread(
			new Runnable() {
		    	public void run() {
		    		if (collected) {
		    			S8Activity currentViewController = (S8Activity) AppBase.instance().currentActivity();
		    			if(currentViewController instanceof AnimatedLabelInterface) {
		    				switch (rewardType) {
		    					case Food:
		    						ArrayList<Long> images = new ArrayList<Long>();
		    					    images.add((long) value);
		    					    try {
		    							images.add((long) R.drawable.class.getField("food_small").getInt(null));
		    						} catch (Exception e) {
		    							Log.e("Storm8", "Exception in animationStarted", e);
		    						}
		    						((AnimatedLabelInterface) currentViewController).showAnimatedLabel(images, getPosition());
		    						break;
		    					case Collection:
		    						break;
		    					case Cash:
		    						((AnimatedLabelInterface) currentViewController).showAnimatedLabel(value, 0, 0, 0, getPosition());
		    						break;
		    					case Karma:
		    						((AnimatedLabelInterface) currentViewController).showAnimatedLabel(0, 0, 0, value, getPosition());
		    						break;
		    					case Experience:
		    						((AnimatedLabelInterface) currentViewController).showAnimatedLabel(0, 0, value, 0, getPosition());
		    						break;
		    				}
		    			}
		    		}
		    	}
			}
			);
	}

	/**
	 * True only after the reward phase, before any touch, and while the current animation exists
	 * and has not started yet.
	 */
	boolean canCollect() {
		return rewarded && !collectionStarted && getAnimation() != null && !getAnimation().hasStarted();
	}

	/**
	 * startWith begins the queued animation now, and zeroing the delay makes it fly at once
	 * instead of after the showing period.
	 */
	public void collect() {
		if (canCollect()) {
			collectionStarted = true;
			getAnimation().startWith(this);
			getAnimation().delay = 0.0f;
			if (rewardType == RewardType.Collection) {
				AppBase.instance().playSound("open_treasure_chest");
			} else {
				AppBase.instance().playSound("found_cash");
			}
		}
	}

	/**
	 * Collects every collectable reward near this one's screen point, which can include this one.
	 * Their delays are staggered: with an interval of 0.1, the third reward waits 0.2. Each sound
	 * plays at most once for the whole batch.
	 */
	public void collectWithinRadius(int collectRadius) {
	    GameContext gcontext = GameContext.instance();
	    float animationDelay = 0.0f;
	    float animationDelayInterval = gcontext.appConstants.rewardMassCollectionDelay;
	    boolean collectedCollection = false;
	    boolean collectedCash = false;
	    int collectedInt = 0;

	    CGPoint screenPoint = DriveEngine.currentScene.screenCoordinatesForVertex(getPosition());
	    List<RewardBillboardPrimitive> nearbyRewards = InteractiveReward.instance().interactiveRewardDriveStar().selectRewardsNearScreenPoint(screenPoint, collectRadius);
	    for (RewardBillboardPrimitive brb : nearbyRewards) {
	        if (brb.canCollect()) {
	            brb.collectionStarted = true;
	            brb.getAnimation().startWith(brb);
	            brb.getAnimation().delay = animationDelay;
	            
	            if (brb.rewardType == RewardType.Collection){
	                collectedCollection = true;
	            }else{
	                collectedCash = true;
	            }
	            collectedInt++;
	            
	            animationDelay += animationDelayInterval;
	        }
	    }

	    if (collectedCollection) {
	        SoundEffect.play("open_treasure_chest");
	    }
	    // In these two variants, the cash sound plays whenever anything was collected, even
	    // collections only. Elsewhere it plays only when a non-collection reward was taken.
	    if(AppBase.BAKERY_STORY() || AppBase.RESTAURANT_STORY()){
	        if(collectedInt > 0){
	            SoundEffect.play("found_cash");
	        }
	    }else if (collectedCash) {
	        SoundEffect.play("found_cash");
	    }
	}

	/**
	 * Measures in screen pixels from position plus offset, with a strict comparison: dx 3 and dy 4
	 * give a distance of 5, which fails for radius 5.
	 */
	public boolean isPointCenteredAbout(CGPoint screenPoint, int touchRadius) {
	    Vertex pos = getPosition().add(getOffset());
	    CGPoint screen = DriveEngine.currentScene.screenCoordinatesForVertex(pos);
	    float dx = screen.x - screenPoint.x;
	    float dy = screen.y - screenPoint.y;
	    float dist = (float)Math.sqrt(dx*dx + dy*dy);
	    return dist < touchRadius; 
	}
	
	/**
	 * Re-reads the target point so that a flight in progress heads for the current target
	 * position.
	 */
	public void updateCollectionTarget() {
		if (collected && getAnimation() != null) {
			getAnimation().targetScreenPoint = InteractiveRewardDriveStar.collectTargetPoint(rewardType); 
		}
	}

	/**
	 * Removable once the collect animation was queued and the billboard no longer holds an
	 * animation.
	 */
	boolean canRemove() {
		return collected && getAnimation() == null;
	}
	
	/**
	 * The nightclub variant draws two glowing quads behind the sprite. Other variants draw only
	 * the sprite.
	 */
	public void draw() {
	    if (AppBase.NIGHTCLUB_STORY()) {
	        // Integer division by 10: a 33 ms frame adds 3 to the angle.
	        long dx = Math.abs(System.currentTimeMillis() - lastTime)/10;
	        highlightAngle += dx;
	        lastTime = System.currentTimeMillis();

	        TextureManager.instance.use(
	            TextureManager.instance.texKeyForTexFile(
	                "rewardhighlight.s8i"
	            )
	        );
	        // Additive blending for the glow. The standard alpha blend is restored before
	        // super.draw, so the sprite and later drawing are unaffected.
	        GLWrapper.gl.glBlendFunc(GL_SRC_ALPHA, GL_ONE);

	        // The scale swings between about 1.63 and 1.87, (1.25 ± 1/12) × 1.4. The periods 8 and
	        // 11 keep the two quads pulsing out of step, and they are passed opposite angles.
	        float animScale = (float)(1.25f + Math.cos(highlightAngle / 8.0f)/12.0f);
	        animScale *= 1.4f;
	        setScale(Vertex.make(animScale, animScale, animScale));
	        Color orange = new Color(255, 128, 0, 255);
	        drawQuad(orange, (float)(highlightAngle));
	        
	        animScale = (float)(1.25f + Math.cos(highlightAngle / 11.0f)/12.0f);
	        animScale *= 1.4f;
	        setScale(Vertex.make(animScale, animScale, animScale));
	        Color blue = new Color(0, 128, 255, 255);
	        drawQuad(blue, (float)(-highlightAngle));
	        
	        // Resets the scale so the sprite itself is drawn at normal size.
	        setScale(Vertex.make(1.0f, 1.0f, 1.0f));
	        
	        GLWrapper.gl.glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
	        super.draw();
	    } else {
	        super.draw();
	    }
	}
	
	/**
	 * Hops the billboard toward its world target, bouncing with half the vertical speed each time
	 * it lands.
	 */
	private static class RewardAnimation extends BillboardAnimation {
		final Vertex velocity = Vertex.make();
		final Vertex pos = Vertex.make();
		double bounceTime;
		float gravity;
		
		public void initAnimation() {
			// Horizontal velocity is the full offset per unit of interpolate, so x and z arrive
			// exactly at interpolate 1. bounceHeight is 1.7 × -40 / 7, about -9.71, so the initial
			// vertical velocity is about +9.71.
			float dx = targetWorldPoint.x - startWorldPoint.x;
			float dz = targetWorldPoint.z - startWorldPoint.z;
			gravity = -40.0f;
			bounceTime = 0.0;
			float bounceHeight = 1.7f*gravity/7.0f;
			velocity.set(dx, -bounceHeight, dz);
			
		}
		
		public Vertex position() {
			// Only for interpolate above 0 and a target at or above y = 0. Otherwise the base
			// animation's position is used.
			if (interpolate > 0.0&& targetWorldPoint.y >= 0.0) {
				double dt = interpolate - bounceTime;
				pos.set(startWorldPoint.add(velocity.multiply((float)interpolate)));
				// Parabola measured from the last bounce: y = y0 + v·dt − 20·dt². With v ≈ 9.71,
				// it lands after about 0.49. The next hop at v ≈ 4.86 lasts about 0.24.
				pos.y = (float)(startWorldPoint.y + (double)velocity.y * dt + (double)gravity * 0.5 * dt * dt);
				if (pos.y < targetWorldPoint.y) {
					pos.y = targetWorldPoint.y;
					velocity.y = (float) ((double)velocity.y * 0.5);
					bounceTime = interpolate;
				}
				return pos;
			}
			else return super.position();
		}
	}
	
	/**
	 * Moves the billboard along a circular arc in screen space from its start to the target point,
	 * or in a straight line when one offset is zero.
	 */
	private static class CollectAnimation extends BillboardAnimation {
		CGPoint center;
		float radius;
		float startAngle;
		float targetAngle;
		
		public void initAnimation () { 
			
			// Works relative to the target with y pointing up: the start is (dx, dy) and the
			// target is the origin.
			startScreenPoint = DriveEngine.currentScene.screenCoordinatesForVertex(startWorldPoint);
			float dx = startScreenPoint.x - targetScreenPoint.x;
			Float dy = targetScreenPoint.y - startScreenPoint.y;
			
			radius = 0.0f;
			// A radius of 0 makes position() interpolate in a straight line, and it also avoids
			// dividing by dy below.
			if(dx == 0.0f || dy == 0.0f){
				return;
			}
			
			// middle point:
			float b = (dy) /2.0f;
			// The centre lies on the perpendicular bisector of the segment from the origin to (dx,
			// dy). Its slope is m, and bm is its y-intercept.
			float m = (-dx / dy);
			float bm = b - m*dx/2.0f; // y -dy/2 = - dx / dy * (x - dx/2) 
			CGPoint p1 = new CGPoint(), p2 = new CGPoint();
			
			// The candidate centres are where the bisector meets the box edges. For dx 4, dy 2: m
			// = -2 and bm = 5, which gives p1 (1.5, 2) and p2 (0, 5).
			if( dy < 0.0f)
			{
				p1.x = -bm/m;
				p1.y = 0.0f;
				p2.x = dx;
				p2.y = m*dx+bm;
			}
			else if(dy > 0.0f)
			{
				p1.x = (dy-bm)/m;
				p1.y = dy;
				p2.x = 0.0f;
				p2.y = bm;
			}
			
			float d1 = (float)Math.sqrt(p1.x*p1.x+p1.y*p1.y);
			float d2 = (float)Math.sqrt(p2.x*p2.x+p2.y*p2.y);
			
			// Takes the farther candidate, so the arc is flatter. In the example, p2 wins with
			// radius 5, which is also its distance to (4, 2).
			if(d1 < d2)
			{
				center = p2;
				radius = d2;
			}
			else 
			{
				center = p1;
				radius = d1;
			}		
			
			// For a zero y with negative x, atan2 can return +π; both special cases pin that case
			// to -π. In the example, the start angle is about -0.64 and the target angle is -π/2.
			startAngle = (float)Math.atan2(dy-center.y, dx - center.x);
			if(dy == center.y && dx < center.x)
			{
				startAngle = (float)-Math.PI;
			} 
			
			targetAngle = (float)Math.atan2(-center.y, -center.x);
			
			if(center.y == 0.0f && center.x > 0.0f)
			{
				targetAngle = (float)-Math.PI; 
			}
			
			// Moves the centre back to screen space. Its y is stored negated, so position() can
			// rebuild screen y as target.y minus the relative y.
			center.x += targetScreenPoint.x;
			center.y -= targetScreenPoint.y;
			
		}	
		
		public Vertex position() {
			// Falls back to the base animation when the target has a negative coordinate or
			// interpolate is 0.
			if (interpolate > 0.0f && targetScreenPoint.x >= 0.0f && targetScreenPoint.y >= 0.0f) {
				CGPoint point = new CGPoint();  
				if(radius == 0.0f)
				{
					point.x = (float) (startScreenPoint.x+(targetScreenPoint.x-startScreenPoint.x)*interpolate);
					point.y = (float) (startScreenPoint.y+(targetScreenPoint.y-startScreenPoint.y)*interpolate);
				}
				else 
				{
					// The angle moves linearly with interpolate, so the speed along the arc is
					// constant.
					float angle = (float)(startAngle + (targetAngle-startAngle)*interpolate);
					point.x = (float)(center.x+radius*Math.cos(angle));
					point.y = (float)(-center.y-radius*Math.sin(angle));
				}
				
				// Projects the screen point back into the world, because the billboard's position
				// is held in world coordinates.
				return DriveEngine.currentScene.worldPointFromScreenPoint(point, 0, 0, 0.0f);
			} else {
				return super.position();
			}
		}
	}
}
