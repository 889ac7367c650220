/*
 * Draws a building cell in the drive scene and keeps its billboards in step with the cell's game
 * state. refresh is throttled by BUILDING_REFRESH_INTERVAL, except in moving or editing mode. Each
 * pass it syncs the main billboard texture with the cell's frame, shows a status billboard when
 * the cell is dead or harvestable, shows a water billboard when watered, and tints the main
 * billboard while queued, then calls the superclass refresh. The status and water billboards are
 * created lazily and released in dealloc. billboardList adds them only while visible, and
 * selfRefresh bobs them vertically.
 */
package com.belratix.dolphin.view;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.ScreenShotActivity;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.List;

public class BuildingDriveStar extends FarmDriveStar
{
	
	/**
	 * Milliseconds that must pass between throttled passes of refresh and selfRefresh. It is 32 by
	 * default and raised to 500 in the constructor for ANIMAL_STORY when isHighEndDevice() returns
	 * 0.
	 */
	private int BUILDING_REFRESH_INTERVAL = 32; 

	/**
	 * Latch that checkIsDead sets, so the expired-contract texture is applied only on the
	 * transition into the dead state, not on every refresh.
	 */
	protected boolean isDead = false;
	/**
	 * Latch that checkCanHarvest sets, so the harvest texture is applied once per transition into
	 * the harvestable state.
	 */
	protected boolean canHarvest = false;
	/**
	 * Last queue state applied to the billboard colour; updateColor changes the colour only when
	 * cell.queued differs from it.
	 */
	protected boolean inQueue = false;
	
	/**
	 * Cosine phase for the water bob. It is seeded from the cell's coordinates and advanced by 0.5
	 * on each throttled selfRefresh.
	 */
	private float waterBounceAnimation;
	protected FarmBillboardPrimitive waterBillboard;
	
	/**
	 * Cosine phase for the status bob, seeded randomly in [0, 6) so that buildings do not bob in
	 * unison.
	 */
	private float statusBounceAnimation;
	private FarmBillboardPrimitive statusBillboard;

	/**
	 * Separate timestamps let refresh and selfRefresh be throttled independently; both start at 0,
	 * so the first call of each always passes the interval check.
	 */
	private long lastRefreshTime;
	private long lastSelfRefreshTime;
	
	public BuildingDriveStar(DriveModel driveModel) 
	{
		super(driveModel);
		setRefreshFrequency(15);	
		
		if (AppBase.ANIMAL_STORY() && GameContext.instance().isHighEndDevice() == 0)
		{
			BUILDING_REFRESH_INTERVAL = 500;
		}
	}
	
	@Override
	public void dealloc()
	{
		// The fields are nulled after release so that billboardList and selfRefresh, which test
		// for null, skip the freed billboards.
		if(statusBillboard != null)
		{
			statusBillboard.dealloc();
			statusBillboard = null;
		}
		
		if(waterBillboard != null)
		{
			waterBillboard.dealloc();
			waterBillboard = null;
		}
		
		super.dealloc();
	}

	/**
	 * Lazily builds the status billboard, hidden, on layer 100 with priority 10. The offset comes
	 * from the item's "status" view entry when present; texture and size are filled in later by
	 * checkIsDead or checkCanHarvest.
	 */
	public FarmBillboardPrimitive statusBillboard()
	{
		if(statusBillboard == null)
		{
			StormHashMap itemViewJar = cell().getItem().itemView.getDictionary("status"); 
			statusBillboard = new FarmBillboardPrimitive(this);

			if (itemViewJar != null)
			{
				float offsetX = itemViewJar.getFloat("offsetX");
				float offsetZ = itemViewJar.getFloat("offsetZ");
				statusBillboard.setOffset(Vertex.make(offsetX, 0, offsetZ));
			}
			statusBillboard.setHidden(true);
			statusBillboard.setLayer(100);
			statusBillboard.priority = 10;
			
			statusBounceAnimation = (float) (Math.random() * 6);
		}
		return statusBillboard;
	}
	
	/**
	 * Lazily builds the water billboard from the shared "watered" entry in driveStarData: its
	 * offset, width, height and texture. It starts hidden, on layer 100 with priority 9, so it
	 * ranks just below the status billboard.
	 */
	public FarmBillboardPrimitive waterBillboard()
	{
		if(waterBillboard == null)
		{
			StormHashMap parm = GameContext.instance().driveStarData.getDictionary("watered");

			waterBillboard = new FarmBillboardPrimitive(this);
			
			waterBillboard.setOffset(Vertex.make(parm.getFloat("offsetX"), 0,  parm.getFloat("offsetZ")));
			waterBillboard.width = parm.getFloat("width");
			waterBillboard.height =  parm.getFloat("height");
			waterBillboard.setTextureFile(parm.getString("texture"));
			waterBillboard.setHidden(true);
			waterBillboard.setLayer(100);
			waterBillboard.priority = 9;
			
			Cell cell = cell();
			// Seeding from x + z puts neighbouring cells out of phase; for example, a cell at (3,
			// 4) starts at phase 7.
			waterBounceAnimation = cell.x + cell.z;

		}
		return waterBillboard;
	}
	
	public void updateBillboard()
	{
		Cell cell = cell();
		if (shouldUpdateBillboard())
		{
			shouldAnimate();
			
			int currentFrameId = cell.frameId();
			// Texture work runs only when the cell's frame id changes; showingFrameId remembers
			// the frame that was last applied.
			if (currentFrameId != showingFrameId)
			{
				showingFrameId = currentFrameId;

				StormHashMap view = itemView();
				List<?> textures = cell.getItem().itemView.getArray("textures");
				
				BillboardPrimitive billboard = billboard();
				if (billboard != null)
				{
					billboard.setupWithView(view, true);
					if (textures != null)
					{	
						int textureCount = textures.size();
						// Frame ids past the end of the texture list clamp to the last entry; for
						// example, with 3 textures, frame 5 uses index 2.
						if (showingFrameId < textureCount)
						{
							Object textureName =  textures.get(showingFrameId);
							billboard.setTextureFile(textureName.toString());
						} else {
							Object textureName =  textures.get(textureCount-1);
							billboard.setTextureFile(textureName.toString());
						}
					} else {
						// Items with no "textures" array get a null texture file.
						billboard.setTextureFile(null);	
					}
				}
			}
		}
	}

	/**
	 * Returns true only on the home board, outside the move, storage, sell and put-in-world modes,
	 * when the cell is neither under construction nor being added, and when the current activity
	 * is not the screenshot activity.
	 */
	public boolean showStatus()
	{
		boolean show = false;
		
		GameContext gameContext = GameContext.instance();
		if (gameContext.isCurrentBoardHome())
		{
			GameActivity gvc = CallCenter.getGameActivity();
			if (gvc.mode != GameMode.GameModeMove && 
				gvc.mode != GameMode.GameModeStorage && 
				gvc.mode != GameMode.GameModeSell && 
				gvc.mode != GameMode.GameModePutInWorld && 
				gvc.mode != GameMode.GameModePutInWorldForFree && 
				!cell().isUnderConstruction() && 
				!cell().isBeingAdded() && 
				!(AppBase.instance().currentActivity() instanceof ScreenShotActivity) )
			{
				show = true;
			}
		}
		
		return show;
	}
	
	/**
	 * Returns false off the home board and leaves the latch untouched there. On a dead cell it
	 * unhides the status billboard on every call; when the cell is no longer dead it clears the
	 * latch so that the next death reapplies the texture.
	 */
	public boolean checkIsDead()
	{
		boolean dead = false;

		GameContext gameContext = GameContext.instance();
		if (gameContext.isCurrentBoardHome())
		{
			if(cell().isDead())
			{
				BillboardPrimitive billboard = statusBillboard();
	
				if(!isDead)
				{
					isDead = true;
					
					StormHashMap itemViewJar = gameContext.driveStarData.getDictionary("contractExpired");
					if (null != itemViewJar)
					{
						String textureFile = itemViewJar.getString("texture");
						billboard.width = itemViewJar.getFloat("width");
						billboard.height =  itemViewJar.getFloat("height");
						float offsetX = itemViewJar.getFloat("offsetX");
						float offsetZ = itemViewJar.getFloat("offsetZ");
						billboard.setOffset(Vertex.make(offsetX, 0, offsetZ));
						billboard.setTextureFile(textureFile);
					}
				}
				billboard.setHidden(false);
			}
			else
			{
				isDead = false;
			}
			dead = this.isDead;
		}
		
		return dead;
	}
	
	/**
	 * Works like checkIsDead but for harvestable cells, using the "statusHarvest" entry. The local
	 * canHarvest shadows the field; the field is the latch.
	 */
	public boolean checkCanHarvest()
	{
		boolean canHarvest = false;
		
		GameContext gameContext = GameContext.instance();
		if (gameContext.isCurrentBoardHome())
		{
			Cell cell = cell();
			if(cell.canHarvest())
			{
				BillboardPrimitive billboard = statusBillboard();
	
				if(!this.canHarvest)
				{
					this.canHarvest = true;
					
					StormHashMap harvestViewJar = gameContext.driveStarData.getDictionary("statusHarvest");
					if (null != harvestViewJar)
					{
						String textureFile = harvestViewJar.getString("texture");
						
						billboard.width = harvestViewJar.getFloat("width");
						billboard.height =  harvestViewJar.getFloat("height");
						
						float offsetX = 0;
						float offsetZ = 0;
						// these games take the offset from the item's own status view
						if(AppBase.ZOO_STORY() || AppBase.ANIMAL_STORY())
						{
							// ZOO_STORY and ANIMAL_STORY position the harvest icon with the item's
							// own status offset. EMPTY_MAP is passed as the default so the lookups
							// still run when the item has no "status" entry.
							StormHashMap itemViewJar = cell().getItem().itemView.getDictionary("status", StormHashMap.EMPTY_MAP); 
							
							offsetX = itemViewJar.getFloat("offsetX");
							offsetZ = itemViewJar.getFloat("offsetZ");
						} 
						else
						{
							offsetX = harvestViewJar.getFloat("offsetX");
							offsetZ = harvestViewJar.getFloat("offsetZ");
						}
						
						billboard.setOffset(Vertex.make(offsetX, 0, offsetZ));
						billboard.setTextureFile(textureFile);
					}
				}
				billboard.setHidden(false);
			}
			else
			{
				this.canHarvest = false;
			}
			canHarvest = this.canHarvest;
		}
		
		return canHarvest;
	}
	
	public void updateStatus()
	{
		// Short-circuit order gives dead precedence: when checkIsDead is true, checkCanHarvest is
		// not called on that pass. When neither holds, the status texture is set to "empty".
		if(!checkIsDead() && !checkCanHarvest())
		{
			FarmBillboardPrimitive status = statusBillboard();
			status.setTextureFile("empty");
		}
		else
		{	
			FarmBillboardPrimitive status = statusBillboard();
			// showStatus overrides the setHidden(false) done by the check methods, which hides the
			// icon, for example, in sell mode.
			status.setHidden(!showStatus());
		}
	}
	
	
	/**
	 * The water billboard is created only once the cell is watered and water may show; otherwise
	 * it is hidden only if it already exists, so cells never watered allocate none.
	 */
	public void updateWaterState()
	{
		Cell cell = cell();
		//show Water 
		if(cell.isWatered() && showWater())
		{
			waterBillboard().setHidden(false);
		}
		else if(waterBillboard != null)
		{
			waterBillboard.setHidden(true);
		}
	}
	
	/**
	 * A queued cell is tinted with components 150, 255, 150, 200 and restored to 255 for all four
	 * components when it leaves the queue.
	 */
	public void updateColor()
	{
		Cell cell = cell();
		boolean inQueue = cell.queued;
		if(inQueue != this.inQueue)
		{
			this.inQueue = inQueue;
			
			if(this.inQueue)
			{
				billboard().color.set(150,255,150,200);
			}
			else
			{
				billboard().color.set(255,255,255,255);
			}
		}
	}
	
	/**
	 * Uses the same mode exclusions as showStatus, without the home-board, construction and
	 * screenshot checks.
	 */
	public boolean showWater()
	{
		GameActivity gvc = CallCenter.getGameActivity();;
		return gvc.mode != GameMode.GameModeMove && 
				gvc.mode != GameMode.GameModeSell &&
				gvc.mode != GameMode.GameModePutInWorld &&
				gvc.mode != GameMode.GameModePutInWorldForFree &&
				gvc.mode != GameMode.GameModeStorage;
	}
	
	
	
	public void refresh()
	{
		// Throttled as a whole; moving or editing mode bypasses the interval so the billboards
		// follow drag operations without delay.
		if ((System.currentTimeMillis() - lastRefreshTime >= BUILDING_REFRESH_INTERVAL) || CallCenter.getGameActivity().inMovingEditingMode())
		{
			updateBillboard();
			updateStatus();
			updateWaterState();
			updateColor();
			
			// Runs after this class's own updates, followed by the timestamp, so the next interval
			// is measured from the end of this pass.
			super.refresh();
			
			lastRefreshTime = System.currentTimeMillis();
		}

	}
	
	/**
	 * Appends the visible status billboard, then the visible water billboard, after the
	 * superclass's entries and returns the new count. The caller's array needs room for up to two
	 * more entries.
	 */
	public int billboardList(BillboardPrimitive[] billboardList)
	{
		int billboardCount = super.billboardList(billboardList);
		
		if(statusBillboard != null && !statusBillboard.isHidden())
			billboardList[billboardCount++] = statusBillboard;
		
		if(waterBillboard != null && !waterBillboard.isHidden())
			billboardList[billboardCount++] = waterBillboard;
		
		return billboardCount;
	}

	@Override
	public void selfRefresh() 
	{
		if ((System.currentTimeMillis() - lastSelfRefreshTime >= BUILDING_REFRESH_INTERVAL) || CallCenter.getGameActivity().inMovingEditingMode())
		{
			if(waterBillboard != null && !waterBillboard.isHidden())
			{
				// Each step starts from the original offset and replaces only y, so the bob
				// oscillates between -0.10 and 0.10 instead of drifting.
				Vertex offset = waterBillboard.originalOffset();
				waterBounceAnimation += 0.5;
				offset.y = (float)(Math.cos(waterBounceAnimation) * 0.10);
				waterBillboard.setOffset(offset);
				
				// Marks the scene dirty so that the moved billboard is redrawn.
				DriveEngine.currentScene.dirtyScene();
			}
						
			if(statusBillboard != null && !statusBillboard.isHidden())
			{
				Vertex offset = statusBillboard.originalOffset();
				// Each step grows the phase by 15% plus 0.09, so the bob speeds up. Past pi, 10%
				// is taken back; for example, 3.2 becomes 3.77 and then 3.393. Once the phase
				// passes 2 pi it restarts at 0.
				statusBounceAnimation += statusBounceAnimation * 0.15F + 0.09F;
				if (statusBounceAnimation > Math.PI) {
					statusBounceAnimation -= statusBounceAnimation * 0.1F;
					if (statusBounceAnimation > 2 * Math.PI) {
						statusBounceAnimation = 0;
					}
				}
				
				offset.y = (float)(Math.cos(statusBounceAnimation) * 0.03);
				statusBillboard.setOffset(offset);
				
				DriveEngine.currentScene.dirtyScene();
			}
			
			super.selfRefresh();
			lastSelfRefreshTime = System.currentTimeMillis();
		}
	}
	
	/**
	 * Returns false for ANIMAL_STORY unless isHighEndDevice() returns exactly 1; in every other
	 * case it returns true.
	 */
	@Override
	public boolean shouldAnimate()
	{
		boolean shouldAnimate = true;
		
		if (AppBase.ANIMAL_STORY() && GameContext.instance().isHighEndDevice() != 1)
		{
			shouldAnimate = false;
		}
		return shouldAnimate;
	}

}
