/*
 * Models a walking avatar that carries a promotion ad. enter() places it on the current board
 * through a wall door, along roads, or at a random spot, depending on which story flag is set.
 * act() picks a new random destination whenever the avatar is Fresh and has reached its last one.
 * A tap opens the ad's dialog and consumes the first queued avatar ad; closing that dialog sets
 * the leaving state, and act() then routes to walkOut() to path back to the entry door. doorIsOpen
 * and doorLocation are shared by entering, leaving, hiding and closeDoor().
 */
package com.belratix.dolphin.model;

import android.view.View;

import com.belratix.app.controllers.GameController;
import com.belratix.app.model.Avatar;
import com.belratix.app.model.Board;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.app.view.PromoterAvatarDriveStar;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.promotion.view.PromotionAdDialogView;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.PathFinder;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.promotion.model.PromotionAdAvatar;

import java.util.List;

public class PromoterAvatar extends Avatar implements DialogView.Delegate {
	
	/**
	 * True between openDoorToEnter() and closeDoor(); setHide(true) checks it so hiding does not
	 * leave a door drawn open.
	 */
	private boolean doorIsOpen;
	/**
	 * Set only by the wall-door branch of enter(); walkOut() and closeDoor() aim at this same door
	 * later.
	 */
	private Vertex doorLocation;
	/**
	 * Kept so dealloc() can dismiss a dialog that is still on screen; cleared when the dialog
	 * reports closing.
	 */
	private PromotionAdDialogView currentlyShowingDialog;

	/**
	 * Set to null once its dialog has been shown, so later taps find nothing to present.
	 */
	public PromotionAdAvatar ad;
	
	private static Avatar.AvatarState kLeavingState_;
	/**
	 * Resolves the leaving state lazily by looking up an AvatarState constant by name through
	 * reflection: "Dead" in RPG story mode and "Leaving" otherwise. The result is cached in
	 * kLeavingState_.
	 */
	public static Avatar.AvatarState kLeavingState() {
		if(kLeavingState_ == null) {
			String ks;
			
			if (AppBase.RPG_STORY()) {
				ks = "Dead";
			} else {
				ks = "Leaving";
			}
			
			try {
				kLeavingState_ = (Avatar.AvatarState) Avatar.AvatarState.class.getField(ks)
				.get(null);
			} catch (Exception e) {
				// A failed lookup is not cached, so each later call retries it, and callers
				// compare against null meanwhile.
				return null;
			}
		}
		
		return kLeavingState_;
	}
	
	/**
	 * Set when enter() comes through a door, so act() closes that door once, on the first arrival.
	 */
	private boolean justEntered;
	
	public PromoterAvatar(PromotionAdAvatar ad) {
		this.ad = ad;
		currentlyShowingDialog = null;
	}
	
	/**
	 * In RPG story mode the look comes from the ad's avatarId, and itemId is left unchanged when
	 * there is no ad; other modes use the base random choice.
	 */
	@Override
	public void randomizeType() {
		if (AppBase.RPG_STORY()) {
			if (ad != null) {
				this.itemId = ad.avatarId;
			}
		} else {
			super.randomizeType();
		}
	}
	
	/**
	 * Starts hidden and marked as arrived, so nothing shows until enter() unhides it.
	 */
	public PromoterAvatar() {
		super();
		setHide(true);
		reachedDestination = true;
	}
	
    @Override
    public void dealloc() {
            ad = null;
            if (currentlyShowingDialog != null) {
                    currentlyShowingDialog.dismiss();
                    currentlyShowingDialog = null;
            }
    }

    /**
     * Returns true if the avatar is able to walk around
     * @return If the avatar is walking around
     */
    @Override
    public boolean walking(){
            return true;
    }
    
    public boolean active(){
    	return true;
    };

    public boolean isTappable() {
    	return true;
    }

    /**
     * In fashion story mode the handler is found by reflection, and the tap is ignored entirely
     * while both its harvest cell and current order slot are set. A reflection failure is
     * swallowed and the tap proceeds.
     */
    public void tapped() {
    
    	if (AppBase.FASHION_STORY()) {
		    try {
			    Class cls = Class.forName("com.belratix.app.controllers.helpers.FashionOrderSelectionHandler");
			    Object instance = cls.getMethod("instance",new Class[]{}).invoke(null);
			    
			    Object harvestCell = cls.getField("harvestCell").get(instance);
			    Object orderSlotView = cls.getField("currentOrderSlotView").get(instance);
			    
			    if ((harvestCell != null) && (orderSlotView != null)) {
			    	return;
			    }
		    } catch (Exception e) {
			    
		    }
	   }
	   
    	
    	if (ad != null && ad.dialog != null) {
            // Resets the shared dialog hold-off value to 0 right before the ad dialog is shown.
            ViewUtil.dontShowDialogsUntil = 0;
            currentlyShowingDialog = new PromotionAdDialogView(CallCenter.getGameActivity(), ad.dialog);
            currentlyShowingDialog.show(this);
            // Clearing ad stops a second tap from reopening the dialog, though each tap still
            // removes an entry from the ads array below.
            ad = null;
    	}
    	List<?> ads = GameContext.instance().ads.getDictionary("avatar").getArray("ads");
    	if (ads.size() > 0) {
    		ads.remove(0);
    	}
    	GameController.instance().sawPromotionAd();
    }
    
    /**
     * Resets the avatar, then hides it (closing any open door through setHide) and detaches its
     * view.
     */
    public void goAway(){
    	reset();
    	this.setHide(true);
    	refreshView();
    	clearAssociatedView();    	
    }
        
	/**
	 * States other than Fresh and the leaving state run the base behaviour. The leaving state
	 * calls walkOut(). A Fresh avatar that has arrived closes its entry door the first time, then
	 * gets a new random destination.
	 */
	@Override
    public boolean act() {
	    boolean continuing = false;
	    if(this.state != AvatarState.Fresh && this.state != kLeavingState()) {
	            continuing = super.act();
	    } else if(this.state == kLeavingState()) {
	            walkOut();
	    } else if(this.state == AvatarState.Out) {
	            if(doorIsOpen)
	                    closeDoor();
	    } else if(reachedDestination) {
	            if(justEntered) {
	                    justEntered = false;
	                    this.closeDoor();
	            }
	            reachedDestination = true;
	            stepProgress = 0;
	            pickNewPromotionDestination();
	    }
		    return continuing;
}
	
    @Override
    public void setHide(boolean value) {
            if(value && doorIsOpen)
                    closeDoor();
            super.setHide(value);
    }

	
	/**
	 * Returns true only when the wall-door branch succeeds; the zoo and RPG branches return false
	 * even when the avatar is shown.
	 */
	public boolean enter() {
		if(Board.currentBoard().boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE) != null) {
			
	   		// Only a Fresh avatar may come in through a door.
	   		if(state != AvatarState.Fresh)
				return false;
					
			Board board = associatedBoard();

			WallFeature wallFeature = (WallFeature)board.boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
				
			Wall.RestaurantDoor rDoor = wallFeature.findARandomUsableDoor();
				
			// If there is no usable door, don't add
			if(rDoor == null) {
				this.setHide(true);
				return false;
			}
			
			// The avatar starts standing on the chosen door.
			doorLocation = wallFeature.locationForDoor(rDoor);
			this.x = doorLocation.x;
			this.z = doorLocation.z;
				
			// Open door
			this.openDoorToEnter(true);
			this.randomizeType();
			
			this.setHide(false);
			justEntered = true;
			refreshView();
			return true;
		} else if (AppBase.ZOO2_STORY()) {
		    Board board = GameContext.instance().currentBoard();
		    
		    boolean hasRoads = true;
		    
		    if (board.pathFinder() == null) {
		        hasRoads = false;
		    } else {
		    	try {
		    		Object obj = board.getClass().getField("allRoads").get(board);
		    		
		    		if (obj == null) hasRoads = false;
		    		else {
		    			int size = (Integer) obj.getClass().getMethod("size",new Class[]{}).invoke(obj);
		    			 if (size <= 0) {
		    				 hasRoads = false;
		    			 }
		    		}
		    	} catch (Exception e) {
		    		hasRoads = false;
		    	}
		    }
		    
		    if (!hasRoads) {
		    	this.setHide(true);
				this.state = AvatarState.Out;
				refreshView();
				clearAssociatedView();
		    } else {
		    	try {
		    		// If the reflective enterZoo call fails, the avatar is still unhidden at its
		    		// current position.
		    		this.getClass().getMethod("enterZoo",new Class[]{}).invoke(this);
		    	} catch (Exception e) {
    			
		    	}
	    
		    	this.setHide(false);
				refreshView();
		    }

			return false;
		} else if (AppBase.RPG_STORY()) {
			this.randomizeType();
			try {
				this.getClass().getMethod("randomizePosition",new Class[]{}).invoke(this);
			} catch (Exception e) {
	    			
			}
			this.action = "Walk";
			this.setHide(false);
			refreshView();
			
			return false;
		}
		
		return false;
	}
	
	@Override
	public boolean walkOut() {
		// Whenever the state is the leaving state this returns true. With a wall and a known door,
		// the avatar paths back to the door and switches to WalkingOut; otherwise it is hidden as
		// Out immediately.
		if(state == kLeavingState()) {
			
			if(Board.currentBoard().boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE) != null && doorLocation != null) {
				this.setHide(false);
				reachedDestination = false;
				stepProgress = 0;
				boolean foundPath = this.setPath(Vertex.make(this.x,0,this.z),doorLocation,associatedBoard().pathFinder());
				
				// An avatar already on the door counts as arrived and opens the door facing
				// outward, since enter is false.
				if(doorLocation.x == this.x && doorLocation.z == this.z){
					reachedDestination = true;
					this.openDoorToEnter(false);
				} else {
					// If there is no way out for the path, treat the destination as reached
					if(!foundPath) {
						reachedDestination = true;
					}
				}
			
				state = AvatarState.WalkingOut;
				
			} else {
				// No path out, just leave.
				this.setHide(true);
				this.state = AvatarState.Out;
				refreshView();
				clearAssociatedView();
			}
			return true;
		}
		
		return false;
	}
	
	/**
	 * The x wall is used when z is 0 and the x wall holds a door decoration at x; the avatar then
	 * faces 0 when entering or 2 when leaving. Otherwise the z wall tile at z is opened, facing 1
	 * or 3.
	 */
	@Override
	public void openDoorToEnter(boolean enter) {
		WallFeature wallFeature = (WallFeature) Board.currentBoard().boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
		
		if (wallFeature != null) {
			Wall wall_x = wallFeature.wallx();
			Wall wall_z = wallFeature.wallz();
			Item decoration = null;
			
			if(wall_x != null)
				decoration = Item.loadById(wall_x.getDecorationItemId((int)this.x));
		
			if(this.z==0 && decoration != null && decoration.isDoor()) {
				// This if the decoration is set, and it's a door.
				this.avatarOrientation = enter ? 0 : 2;
				if(wall_x.getWallTile((int)this.x)!= null){
					wall_x.getWallTile((int)this.x).setOpenDoor(true);
					wall_x.refreshView();
				}
			} else {
				this.avatarOrientation = enter ? 1 : 3;
				if(wall_z.getWallTile((int)this.z) != null){
					wall_z.getWallTile((int)this.z).setOpenDoor(true);
					wall_z.refreshView();
				}
			}
			
			// Set whenever a wall feature exists, even if no wall tile was found to open.
			doorIsOpen = true;
		}
	}
	
    public String texturesActionKeyForCurrentState() {
            return "walk";
    }

	/**
	 * Works from doorLocation, not the current position, so it needs enter() to have set a door.
	 * Unlike openDoorToEnter, it picks the x wall from the decoration alone, without checking z.
	 */
	@Override
	public void closeDoor() {
		WallFeature wallFeature = (WallFeature) Board.currentBoard().boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
		if (wallFeature != null) {
			Wall wall_x = wallFeature.wallx();
			Wall wall_z = wallFeature.wallz();
			Item decoration = Item.loadById(wall_x.getDecorationItemId((int)this.doorLocation.x));
			
			if(decoration != null && decoration.isDoor()) {
				// This if the decoration is set, and it's a door.
				if(wall_x.getWallTile((int)this.doorLocation.x)!= null) {
					wall_x.getWallTile((int)this.doorLocation.x).setOpenDoor(false);
					wall_x.refreshView();
				}
			} else {
				if(wall_z.getWallTile((int)this.doorLocation.z) != null) {
					wall_z.getWallTile((int)this.doorLocation.z).setOpenDoor(false);
					wall_z.refreshView();
				}
			}
			doorIsOpen = false;
		}
	}
	
	/**
	 * Closing the ad dialog starts the exit: the next act() sees the leaving state and calls
	 * walkOut().
	 */
	@Override
	public void dialogDidClose(View dialog) {
		this.state = PromoterAvatar.kLeavingState();
		currentlyShowingDialog = null;
	}
	
    private PathFinder pathFinder() {
            return GameContext.instance().currentBoard().pathFinder();
    }
    
    /**
     * Tries up to 99 random targets and keeps the first one setPath() can reach. If every attempt
     * fails, whatever the last attempt left in path stays.
     */
    private void pickNewPromotionDestination() {
        Board board = GameContext.instance().currentBoard();
        // A 1200-wide board gives xCount 10, so random x values fall in [0, 10).
        int xCount = board.width / 120;
        int zCount = board.height / 120;

        for(int i=99;i>0;i--) {
                float x_rand = (float)(Math.random()*xCount);
                float z_rand = (float)(Math.random()*zCount );
                if(setPath(Vertex.make(this.x, 0, this.z), Vertex.make(x_rand, 0, z_rand), pathFinder()))
                        break;
        }

        // Drop the last point of the path
        if (this.path.points != null && this.path.points.size() >= 1) {
                this.path.points.remove(this.path.points.size() - 1);
        }

        // While this is false, act() skips the Fresh branch and does not pick another target.
        reachedDestination = false;
    }
    
    @Override
    public boolean isPromoter() {
    	return true;
    }

	@Override
	public DriveStar driveStarInstanceForThisModel() {
		return new PromoterAvatarDriveStar(this);
	}
}
