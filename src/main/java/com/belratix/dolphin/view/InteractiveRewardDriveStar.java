/*
 * Manages the reward billboards that appear in the scene and fly to their counters. showReward
 * creates animated billboard primitives and files them in rewardBillboards, one list per reward
 * type. This object is their animation delegate: when a billboard's animation ends, it either
 * chains into the collect animation or reports the value to the model's delegate. Removal methods
 * deallocate billboards and report any value still held. Screen hit tests pick visible,
 * collectable billboards near a touch point. Static helpers give per-type textures, durations and
 * target sizes and positions, plus random target points kept inside rewardTargetWindow and outside
 * rewardBlockWindow.
 */
package com.belratix.dolphin.view;

import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward.RewardType;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.drive.geometry.Size;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InteractiveRewardDriveStar extends SelfRefreshDriveStar implements AnimatedBillboardPrimitive.Delegate {
	
    /**
     * Largest screen distance from a touch point at which selectRewardAtScreenPoint still accepts
     * a billboard.
     */
    private static final int REWARD_SELECTION_RADIUS = 40;
    
    /**
     * Keyed by RewardType.toString(), and each value is a list of that type's billboards.
     * showReward creates a list the first time a type is shown, so lookups for a type never shown
     * return null.
     */
    public StormHashMap rewardBillboards = new StormHashMap();
    
    /**
     * When this rect is empty, isPointInTargetWindow accepts every point, so target points are not
     * restricted.
     */
    public Rect rewardTargetWindow = ScreenMetrics.orientedRect();
    /**
     * Starts empty, which makes isPointInBlockWindow return false for every point until a region
     * is set.
     */
    public Rect rewardBlockWindow = new Rect(); // allows exclusion of screen regions from reward targeting

    public InteractiveRewardDriveStar(InteractiveReward model) {
    	super(model, 15);
    }
    
    public void selfRefresh() {
    	DriveEngine.currentScene.dirtyScene();
    }
    
    public void showReward(RewardType rewardType, int amount, Rect position) {
        // New billboards are appended to any list already stored for this type. A new list is
        // stored first so later calls find it.
        List<RewardBillboardPrimitive> billboardArray = getBillboards(rewardType);
        if(billboardArray == null) {
            billboardArray = new ArrayList();
            rewardBillboards.put(rewardType.toString(), billboardArray);
        }
        
        if (rewardType == RewardType.Cash) {
            // Cash is split into piles that double in size, and the last pile takes whatever
            // remains. For example, amount 100 with factor 10 gives piles of 10, 20 and 40. That
            // leaves 30, which is below 80, so the last pile is 30. A cash amount of zero or less
            // creates no billboards.
            int splitFactor = InteractiveReward.cashRewardPileAmount();
            // A negative pile size means the whole amount goes into a single billboard.
            if (splitFactor < 0) splitFactor = amount;
        
            while (amount > 0) {
                RewardBillboardPrimitive billboard = new RewardBillboardPrimitive(this, rewardType, (amount < splitFactor) ? amount : splitFactor, position);
                billboard.constantSize = true;
                billboard.delegate = this;
                billboardArray.add(billboard);
                billboard.startRewardAnimation();
                
                amount -= splitFactor;
                splitFactor *= 2;
            }
        
        } else {
            RewardBillboardPrimitive billboard;
            // Collection rewards use their own billboard subclass. All other non-cash types get a
            // single plain billboard.
            if (rewardType == RewardType.Collection) {
                billboard = new CollectionRewardBillboardPrimitive(this, amount, position);
            } else {
                billboard = new RewardBillboardPrimitive(this, rewardType, amount, position);
            }
            
            billboard.constantSize = true;
            billboard.delegate = this;
            billboardArray.add(billboard);
            billboard.startRewardAnimation();
        }
    }
    
    public void removeCollectedRewards() {
    	removeCollectedRewards(false);
    }

    /**
     * Flags every billboard of every type. Nothing is removed or reported here.
     */
    public void markAsSentToServer() {
    	for( String rewardType : rewardBillboards.keySet() ) {
    		List<RewardBillboardPrimitive> billboardArray = (List<RewardBillboardPrimitive>)rewardBillboards.getArray(rewardType);
    		for(RewardBillboardPrimitive billboard : billboardArray) {
    			billboard.sentToServer = true;
    		}
    	}
    }
    
    /**
     * Removes billboards whose canRemove() is true, or all of them when removeAll is set. Each
     * removed billboard with a positive value is reported to the model's delegate before it is
     * deallocated.
     */
    public void removeCollectedRewards(boolean removeAll) {
    	for( String rewardType : rewardBillboards.keySet() ) {
    		List<RewardBillboardPrimitive> billboardArray = (List<RewardBillboardPrimitive>)rewardBillboards.getArray(rewardType);
    		// Matches are gathered in a separate list and removed after the loop, because removing
    		// from billboardArray while iterating over it would throw
    		// ConcurrentModificationException.
    		List<RewardBillboardPrimitive> removeArray = new ArrayList<RewardBillboardPrimitive>();
    		
            for(RewardBillboardPrimitive billboard : billboardArray) {
            	if(billboard.canRemove() || removeAll == true) {
            		removeArray.add(billboard);
            	}
            }
            
            for(RewardBillboardPrimitive billboard : removeArray) {
                // A billboard that animationEnded has already reported has value 0, so it is not
                // reported again here.
                if (billboard.value > 0) {
                    ((InteractiveReward)model).delegate.rewardCollected(billboard.rewardType, billboard.value);
                }
                
                billboard.dealloc();
            }
            
            billboardArray.removeAll(removeArray);
    	}
    }
    
    public void animationStarted(final AnimatedBillboardPrimitive billboard) {
        // currently unused
    }
    
    /**
     * The work is posted to the UI thread, where billboard lists are used. A collected billboard
     * reports its value once. A billboard flagged rewarded but not yet collected goes on to its
     * collect animation.
     */
    public void animationEnded(final AnimatedBillboardPrimitive billboard) {
        AppBase.runOnUiThread(new Runnable() {
            public void run() {
                RewardBillboardPrimitive billboard2 = (RewardBillboardPrimitive)billboard;
                if (billboard2.collected) {
                    List<RewardBillboardPrimitive> billboardArray = getBillboards(billboard2.rewardType);
                    // Billboards already taken out of their list by the removal or cancel methods
                    // are skipped. That stops a second report of the same value.
                    if (billboardArray.contains(billboard)) {
                        if(billboard2.value > 0) {
                            ((InteractiveReward)model).delegate.rewardCollected(billboard2.rewardType, billboard2.value);
                            
                            billboard2.value = 0; // prevent multiple notifications
                        }
                    }
                } else if (billboard2.rewarded) {
                    billboard2.startCollectAnimation();
                }
            }
        });
    }
    
    /**
     * Starts the collect animation on every billboard of the type, whatever state it is in. Does
     * nothing if the type was never shown.
     */
    public void collectAll(RewardType rewardType) {
        List<RewardBillboardPrimitive> billboardArray = getBillboards(rewardType);
        if(billboardArray != null) {
            for(RewardBillboardPrimitive billboard : billboardArray) {
                billboard.startCollectAnimation();
            }
        }
    }
    
    /**
     * Reports each billboard's value and deallocates it without waiting for animations. The list
     * is cleared only after the loop so the iteration is not disturbed.
     */
    public void instantlyCollectAll(RewardType rewardType) {
        List<RewardBillboardPrimitive> billboardArray = getBillboards(rewardType);
        if(billboardArray != null) {
            for(RewardBillboardPrimitive billboard : billboardArray) {
                ((InteractiveReward)model).delegate.rewardCollected(rewardType, billboard.value);
                billboard.dealloc();
            }
            
            billboardArray.clear();
        }
    }
    
    /**
     * Deallocates the type's billboards without reporting any value to the delegate.
     */
    public void cancelAll(RewardType rewardType) {
        List<RewardBillboardPrimitive> billboardArray = getBillboards(rewardType);
        if(billboardArray != null) {
            for(RewardBillboardPrimitive billboard : billboardArray) {
                billboard.dealloc();
            }
            
            billboardArray.clear();
        } 
    }
    
    
    /**
     * Hides or shows billboards of every type at once.
     */
    public void setVisible(boolean visible) {
        Iterator<?> iterator = rewardBillboards.values().iterator();
        while (iterator.hasNext()) {
            List<RewardBillboardPrimitive> billboardArray = (List<RewardBillboardPrimitive>)iterator.next();
            
            Iterator<RewardBillboardPrimitive> iterator2 = billboardArray.iterator();
            while (iterator2.hasNext()) {
                RewardBillboardPrimitive billboard = iterator2.next();
                billboard.setHidden(!visible);
            }
        }
    }
    
    /**
     * Returns the nearest visible, collectable billboard within REWARD_SELECTION_RADIUS of the
     * point, or null if none is that close. Each billboard's position plus offset is projected to
     * screen coordinates for the distance test. For example, billboards at 30 and 35 give the one
     * at 30, and one at 45 is ignored.
     */
    public RewardBillboardPrimitive selectRewardAtScreenPoint(CGPoint screenPoint) {
        RewardBillboardPrimitive result = null;
        float smallest = Float.MAX_VALUE;
        
        Iterator<?> iterator = rewardBillboards.values().iterator();
        while (iterator.hasNext()) {
            List<RewardBillboardPrimitive> billboardArray = (List<RewardBillboardPrimitive>)iterator.next();
            
            Iterator<RewardBillboardPrimitive> iterator2 = billboardArray.iterator();
            while (iterator2.hasNext()) {
                RewardBillboardPrimitive billboard = iterator2.next();
                if (billboard.visible && billboard.canCollect()) {
                    Vertex position = billboard.getPosition().add(billboard.getOffset());
                    CGPoint viewPosition = DriveEngine.currentScene.screenCoordinatesForVertex(position);
                    
                    float dist = (float) Math.sqrt((viewPosition.x - screenPoint.x) * (viewPosition.x - screenPoint.x) + (viewPosition.y - screenPoint.y) * (viewPosition.y - screenPoint.y));
                    // The strict less-than keeps the first billboard found when two are the same
                    // distance away.
                    if (dist < smallest && dist <= REWARD_SELECTION_RADIUS) {
                        smallest = dist;
                        result = billboard;
                    }
                }
            }
        }
        
        return result;
    }
    
    /**
     * Returns every visible, collectable billboard strictly closer than radius, or an empty list
     * if there are none. Unlike the single selection, a billboard exactly at the radius is
     * excluded.
     */
    public List<RewardBillboardPrimitive> selectRewardsNearScreenPoint(CGPoint screenPoint, int radius) {
        List<RewardBillboardPrimitive> result = new ArrayList();
        
        Iterator<?> iterator = rewardBillboards.values().iterator();
        while (iterator.hasNext()) {
            List<RewardBillboardPrimitive> billboardArray = (List<RewardBillboardPrimitive>)iterator.next();
            
            Iterator<RewardBillboardPrimitive> iterator2 = billboardArray.iterator();
            while (iterator2.hasNext()) {
                RewardBillboardPrimitive billboard = iterator2.next();
                if (billboard.visible && billboard.canCollect()) {
                    Vertex position = billboard.getPosition().add(billboard.getOffset());
                    CGPoint viewPosition = DriveEngine.currentScene.screenCoordinatesForVertex(position);
                    
                    float dist = (float) Math.sqrt((viewPosition.x - screenPoint.x) * (viewPosition.x - screenPoint.x) + (viewPosition.y - screenPoint.y) * (viewPosition.y - screenPoint.y));
                    if (dist < radius) {
                	    result.add(billboard);
                    }
                }
            }
        }
        
        return result;
    }
    
    /**
     * Asks each billboard of every type to update its own collection target.
     */
    public void updateCollectionTarget() {
        Iterator<?> iterator = rewardBillboards.values().iterator();
        while (iterator.hasNext()) {
            List<RewardBillboardPrimitive> billboardArray = (List<RewardBillboardPrimitive>)iterator.next();
            
            Iterator<RewardBillboardPrimitive> iterator2 = billboardArray.iterator();
            while (iterator2.hasNext()) {
                RewardBillboardPrimitive billboard = iterator2.next();
                billboard.updateCollectionTarget();
            }
        }    
    }
    
    /**
     * Widens a copy so the stored window stays unchanged. The empty test uses the original rect,
     * because the widened copy would no longer be empty.
     */
    public boolean isPointInTargetWindow(CGPoint point) {
        Rect window = new Rect(rewardTargetWindow);
        window.width += 1; // include the right and bottom edges
        window.height += 1;
        return rewardTargetWindow.isEmpty() || window.contains(point);
    }
    
    /**
     * An empty block window blocks nothing. It is tested before widening for the same reason as in
     * isPointInTargetWindow.
     */
    public boolean isPointInBlockWindow(CGPoint point) {
        Rect window = new Rect(rewardBlockWindow);
        if (window.isEmpty()) {
            return false;
        }
        window.width += 1;
        window.height += 1;
        return window.contains(point);
    }
    
    /**
     * Collection and Item rewards use the first texture listed for the item whose id is metaData.
     * They fall back to the treasure box texture when the item or its textures are missing. Types
     * with no case here get "empty".
     */
    public static String texture(RewardType rewardType, int metaData) {
        String result;
        switch (rewardType) {
        case Cash:
            result = "coins_small.s8i";
            break;
        case Experience:
            result = "exp_small.s8i";
            break;
        case Collection:
        case Item:
            result = null;
            Item item = Item.loadById(metaData);
            if (item != null) {
                List<?> icons = item.itemView.getArray("textures");
                if (icons != null && !icons.isEmpty()) {
                    result = icons.get(0).toString();
                }
            }
            if (result == null) {
                result = "treasure_box_small.s8i";
            }
            break;
        case Karma:
            result = "karma_small.s8i";
            break;
        case Food:
            result = "food_small.s8i";
            break;
        default:
            result = "empty";
            break;
        }
        return result;
    }
    
    /**
     * Picks a random point in or near position, using factors in [0, 0.5) on each axis and a
     * different area for each type. The rect's y maps to the vertex's third coordinate, and the
     * second coordinate is 0. For example, Cash with x = 100, width = 40 and xFactor = 0.25 gives
     * 100 + 20 + 10 = 130. The point is then projected to the screen, clamped into the target
     * window and moved out of the block window.
     */
    public static Vertex rewardTargetPoint(RewardType rewardType, Rect position) {
        float xFactor = (float)(0.5d * Math.random());
        float yFactor = (float)(0.5d * Math.random());

        Vertex point;
        switch (rewardType) {
            case Cash:
                point = Vertex.make(position.x + position.width / 2 + position.width * xFactor, 0, position.y + position.height * yFactor);
                break;
            case Experience:
                point = Vertex.make(position.x + position.width * xFactor, 0, position.y + position.height / 2 + position.height * yFactor);
                break;
            case Collection:
                point = Vertex.make(position.x + position.width + position.width * xFactor / 2, 0, position.y + position.height + position.height * yFactor / 2);
                break;
            case Karma:
                point = Vertex.make(position.x + position.width * xFactor, 0, position.y + position.height / 2 + position.height * yFactor);
                break;
            case Food:
            case Item:
                point = Vertex.make(position.x - position.width / 2 + position.width * xFactor, 0, position.y + position.height * yFactor);
                break;
            default:
                point = Vertex.make(0, -1, 0); // go offscreen
                break;
        }    
        
        boolean changed = false;
        
        // The windows come from the singleton reward model's drive star, so this static method
        // needs InteractiveReward.instance() to be set up.
        InteractiveRewardDriveStar rewardDriveStar = InteractiveReward.instance().interactiveRewardDriveStar();
        Rect targetWindow = rewardDriveStar.rewardTargetWindow;
        
        // make sure targetPoint lies within the window
        CGPoint screenPoint = DriveEngine.currentScene.screenCoordinatesForVertex(point);
        // Each axis is clamped separately to the window's edges. For example, with a window from 0
        // to 480, x = 500 becomes 480.
        if (!rewardDriveStar.isPointInTargetWindow(screenPoint)) {
            if (screenPoint.x > targetWindow.x + targetWindow.width) {
                screenPoint.x = targetWindow.x + targetWindow.width;
                changed = true;
            } else if (screenPoint.x < targetWindow.x) {
                screenPoint.x = targetWindow.x;
                changed = true;
            }
            
            if (screenPoint.y > targetWindow.y + targetWindow.height) {
                screenPoint.y = targetWindow.y + targetWindow.height;
                changed = true;
            } else if (screenPoint.y < targetWindow.y) {
                screenPoint.y = targetWindow.y;
                changed = true;
            }
        }

        // make sure targetPoint is outside of blocked screen regions
        Rect blockRegion = rewardDriveStar.rewardBlockWindow;
        // Moves the point to one pixel outside the block, along the shortest move that stays in
        // the target window. For example, a block at x = 100 with width 50 and a point at x = 110
        // give a left move of -11 and a right move of 41, so the point moves left. The right or
        // bottom move is taken only when it is strictly shorter than the left or top move.
        if (rewardDriveStar.isPointInBlockWindow(screenPoint)) {
            float x1 = blockRegion.x - 1 - screenPoint.x;             // position to the left
            float x2 = blockRegion.x + blockRegion.width + 1 - screenPoint.x;   // position to the right
            float y1 = blockRegion.y - 1 - screenPoint.y;             // position to the top
            float y2 = blockRegion.y + blockRegion.height + 1 - screenPoint.y;  // position to the bottom
            
            float dx = Float.MAX_VALUE;
            float dy = Float.MAX_VALUE;
            
            CGPoint screenPoint1 = new CGPoint(screenPoint.x + x1, screenPoint.y);
            if (rewardDriveStar.isPointInTargetWindow(screenPoint1)) {
                dx = x1;
            }
            
            CGPoint screenPoint2 = new CGPoint(screenPoint.x + x2, screenPoint.y);
            if (Math.abs(x1) > Math.abs(x2) && rewardDriveStar.isPointInTargetWindow(screenPoint2)) {
                dx = x2;
            }

            CGPoint screenPoint3 = new CGPoint(screenPoint.x, screenPoint.y + y1);
            if (rewardDriveStar.isPointInTargetWindow(screenPoint3)) {
                dy = y1;
            }

            CGPoint screenPoint4 = new CGPoint(screenPoint.x, screenPoint.y + y2);
            if (Math.abs(y1) > Math.abs(y2) && rewardDriveStar.isPointInTargetWindow(screenPoint4)) {
                dy = y2;
            }
            
            // The axis with the smaller move wins, and ties go to the vertical move. If no move
            // fits on either axis, both stay at MAX_VALUE and the point does not move.
            if (Math.abs(dx) < Math.abs(dy)) {
                screenPoint.x += dx;
                changed = true;
            } else if (dy != Float.MAX_VALUE) {
                screenPoint.y += dy;
                changed = true;
            }
        }
        
        // The point is converted back to world space only when it was moved. Otherwise the vertex
        // computed from position is kept.
        if (changed) {
            point = DriveEngine.currentScene.worldPointFromScreenPoint(screenPoint);
        }
        
        return point;
    }
    
    /**
     * Reads the size of each type's target from the game activity. Types with no case here get
     * (-1, -1).
     */
    public static Size rewardTargetSize(RewardType rewardType) {
        Size result;
        switch (rewardType) {
            case Cash:
                result = CallCenter.getGameActivity().cashRewardSize();
                break;
            case Experience:
                result = CallCenter.getGameActivity().expRewardSize();
                break;
            case Collection:
                result = CallCenter.getGameActivity().collectionRewardSize();
                break;
            case Karma:
                result = CallCenter.getGameActivity().karmaRewardSize();
                break;
            case Food:
                result = CallCenter.getGameActivity().foodRewardSize();
                break;
            case Item:
                result = CallCenter.getGameActivity().itemRewardSize();
                break;
            default:
                result = new Size(-1, -1);
                break;
        }
        return result;
    }
    
    public static long rewardAnimationDuration(RewardType rewardType) {
        // A random 0 to 99 is added to each duration, so billboards started together end at
        // slightly different times.
        long kStaggerTime = (long)(100*Math.random());
        
        long result;
        // Every listed type gets 900 plus the stagger, and other types get 0.
        switch (rewardType) {
            case Cash:
                result = 900 + kStaggerTime;
                break;
            case Experience:
                result = 900 + kStaggerTime;
                break;
            case Collection:
                result = 900 + kStaggerTime;
                break;
            case Karma:
                result = 900 + kStaggerTime;
                break;
            case Food:
                result = 900 + kStaggerTime;
                break;
            case Item:
                result = 900 + kStaggerTime;
                break;
            default:
                result = 0;
                break;
        }    
        
        return result;
    }
    
    /**
     * Reads each type's collect position from the game activity. Types with no case here get (-1,
     * -1).
     */
    public static CGPoint collectTargetPoint(RewardType rewardType) {
        CGPoint result;
        switch (rewardType) {
            case Cash:
                result = CallCenter.getGameActivity().cashRewardPosition();
                break;
            case Experience:
                result = CallCenter.getGameActivity().expRewardPosition();
                break;
            case Collection:
                result = CallCenter.getGameActivity().collectionRewardPosition();
                break;
            case Karma:
                result = CallCenter.getGameActivity().karmaRewardPosition();
                break;
            case Food:
                result = CallCenter.getGameActivity().foodRewardPosition();
                break;
            case Item:
                result = CallCenter.getGameActivity().itemRewardPosition();
                break;
            default:
                result = new CGPoint(-1, -1);
                break;
        }
        
        return result;
    }
    
    /**
     * Returns the same per-type sizes as rewardTargetSize.
     */
    public static Size collectTargetSize(RewardType rewardType) {
        Size result;
        switch (rewardType) {
            case Cash:
                result = CallCenter.getGameActivity().cashRewardSize();
                break;
            case Experience:
                result = CallCenter.getGameActivity().expRewardSize();
                break;
            case Collection:
                result = CallCenter.getGameActivity().collectionRewardSize();
                break;
            case Karma:
                result = CallCenter.getGameActivity().karmaRewardSize();
                break;
            case Food:
                result = CallCenter.getGameActivity().foodRewardSize();
                break;
            case Item:
                result = CallCenter.getGameActivity().itemRewardSize();
                break;
            default:
                result = new Size(-1, -1);
                break;
        }
        
        return result;
    }
    
    /**
     * Every listed type has a fixed collect duration of 300, and other types get 0.
     */
    public static long collectAnimationDuration(RewardType rewardType) {
        long result;
        switch (rewardType) {
        case Cash:
            result = 300;
            break;
        case Experience:
            result = 300;
            break;
        case Collection:
            result = 300;
            break;
        case Karma:
            result = 300;
            break;
        case Food:
            result = 300;
            break;
        case Item:
            result = 300;
            break;
        default:
            result = 0;
            break;
        }       
        return result;
    }
    @SuppressWarnings("unchecked")
	private List<RewardBillboardPrimitive> getBillboards(RewardType rewardType) {
    	// Uses the same toString key that showReward stores under. Returns null for a type never
    	// shown, which most callers check for.
    	return (List<RewardBillboardPrimitive>)rewardBillboards.getArray(rewardType.toString());
    }
    
}
