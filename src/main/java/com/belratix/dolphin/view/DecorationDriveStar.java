/*
 * Draws a decoration cell: a main billboard whose texture frame comes from the item's view data, a
 * ready marker shown while the cell can be harvested, a water marker shown while it is watered,
 * and a pale green tint while the cell is queued. refresh runs these updates at most once per
 * DECORATION_REFRESH_INTERVAL milliseconds unless the game is in moving or editing mode, then
 * passes on to the parent refresh. The showing flags hold what is on screen so a billboard is
 * touched only on a change. The water marker bobs through a game-loop timer registered under a
 * fixed name, which clear and dealloc remove.
 */
package com.belratix.dolphin.view;

import com.belratix.app.controllers.GameController;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.GameActivityBase;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.drive.images.Color;

import java.util.Collections;
import java.util.List;

public class DecorationDriveStar extends FarmDriveStar {
	private static final String WATER_ANIMATION_TIMER_NAME = "DecorationDriveStar.animateWater";
	private long lastRefreshTime;
	/**
	 * Minimum milliseconds between refreshes: 32 by default, raised to 5000 in the constructor for
	 * ANIMAL_STORY when isHighEndDevice() returns 0.
	 */
	private int DECORATION_REFRESH_INTERVAL = 32;
	public boolean waterAnimationEnabled;
	/**
	 * Phase of the water bob, seeded from cell.x + cell.z so cells with different sums start out
	 * of step.
	 */
	private float bounceAnimation;

	private FarmBillboardPrimitive readyBillboard;
	private FarmBillboardPrimitive waterBillboard;

	GameLoopTimerSelector waterAnimationTimerSelector;
	private boolean showingReady;
	private boolean showingWater;

	private boolean showingQueued;
	
	public DecorationDriveStar(DriveModel model_) {
		super(model_);

		if(AppBase.ANIMAL_STORY() && GameContext.instance().isHighEndDevice() == 0)
			DECORATION_REFRESH_INTERVAL = 5 * 1000;
	}

	@Override
	public void dealloc() {
		// Each extra billboard is released and nulled, so a later getter call builds a fresh one.
		if(readyBillboard != null) {
			readyBillboard.dealloc();
			readyBillboard = null;
		}
		
		if(waterBillboard != null) {
			waterBillboard.dealloc();
			waterBillboard = null;
		}
		
		clearWaterAnimationTimerSelector();
		
		super.dealloc();
	}

	@Override
	public void clear() {
		clearWaterAnimationTimerSelector();
		super.clear();
	}
	
	/**
	 * Removes the timer by its shared name only when this star holds one, so a second call does
	 * nothing.
	 */
	public void clearWaterAnimationTimerSelector() {
		if (null != waterAnimationTimerSelector) {
			GameController.instance().removeGameLoopTimerSelector(WATER_ANIMATION_TIMER_NAME);
			waterAnimationTimerSelector = null;
		}
	}

	/**
	 * Size and texture come from the shared "ready" entry of driveStarData, with EMPTY_MAP used
	 * when it is missing, while the offset comes from this item's own view data.
	 */
	public FarmBillboardPrimitive readyBillboard() {
		if (readyBillboard == null) {
			StormHashMap ready = GameContext.instance().driveStarData.getDictionary("ready",
					StormHashMap.EMPTY_MAP);

			readyBillboard = new FarmBillboardPrimitive(this);
			StormHashMap itemView = itemView();

			readyBillboard.setOffset(itemView.getFloat("readyOffsetX"), 0.0f,
					itemView.getFloat("readyOffsetZ"));
			readyBillboard.width = ready.getFloat("width");
			readyBillboard.height = ready.getFloat("height");
			readyBillboard.setTextureFile(ready.getString("texture"));
			readyBillboard.setLayer(150);
		}

		return readyBillboard;
	}

	public void updateBillboard() {

		FarmBillboardPrimitive billboard = billboard();
	
		if (this.billboard != null) {

			// Skipped while the cell is under construction and the construction stage is in use.
			if (!cell().isUnderConstruction() || !useConstructableStage()) {
				StormHashMap itemView = itemView();

				float xOffset = itemView.getFloat("offsetX");
				float zOffset = itemView.getFloat("offsetZ");

				billboard.setOffset(xOffset, 0.0f, zOffset);

				List<?> textures = itemView.getArray("textures", Collections.EMPTY_LIST);
				billboard.width = itemView.getFloat("width");
				billboard.height = itemView.getFloat("height");

				if ((cell().getItem().flags & 0x100) != 0) {
					// For example with 4 textures and Math.random() returning 0.7, frame 2 is
					// chosen; with no textures the index is 0, which is not below the size, so
					// "empty" is shown.
					if (showingFrameId < 0) { // a random frame, picked once for the billboard
						showingFrameId = (int) (Math.random() * textures.size());
						if (showingFrameId < textures.size())
							billboard.setTextureFile(textures.get(showingFrameId).toString());
						else
							billboard.setTextureFile("empty");
					}
				} else if (!isInAnimation()) {
					// Frames follow the cell's frameId only when no animation is running, and an
					// index past the end of the texture list shows "empty".
					int frameId = cell().frameId();

					if (showingFrameId != frameId) {
						showingFrameId = frameId;
						if (showingFrameId < textures.size())
							billboard.setTextureFile(textures.get(showingFrameId).toString());
						else
							billboard.setTextureFile("empty");
					}
				}
			}
		}
	}

	public FarmBillboardPrimitive waterBillboard() {
		if (waterBillboard == null) {
			StormHashMap watered = GameContext.instance().driveStarData.getDictionary("watered",
					StormHashMap.EMPTY_MAP);

			waterBillboard = new FarmBillboardPrimitive(this);
			waterBillboard.setOffset(Vertex.make(watered.getFloat("offsetX"), 0.0f,
					watered.getFloat("offsetZ")));
			waterBillboard.width = watered.getFloat("width");
			waterBillboard.height = watered.getFloat("height");
			waterBillboard.setTextureFile(watered.getString("texture"));
			waterBillboard.priority = 6;
			waterBillboard.setLayer(150);
			// Starts hidden; updateWaterState shows it only while the cell is watered.
			waterBillboard.setHidden(true);

			Cell cell = cell();
			bounceAnimation = cell.x + cell.z;
		}

		return waterBillboard;
	}

	public void updateReadyState() {
		boolean ready = cell().canHarvest();
		if (showingReady != ready) {
			if (null != readyBillboard()) {
				readyBillboard.setHidden(!ready);
				showingReady = ready;
			}
		}
	}

	private void updateWaterState() {
		boolean watered = cell().isWatered();
		// In the Design display state the water marker is hidden and its timer removed, whatever
		// the cell's state.
		if (CallCenter.getGameActivity().displayState() == GameActivityBase.GameDisplayState.Design) {
			watered = false;
		}

		if (showingWater != watered) {
			waterBillboard().setHidden(!watered);
			showingWater = watered;
		}

		if (watered && waterAnimationEnabled) {
			// The timer is created once and kept while watering and animation are both on; when
			// either turns off the else branch removes it.
			if (waterAnimationTimerSelector == null) {
				Runnable handler = new Runnable() {
					@Override
					public void run() {
						animateWater();
					}
				};

				waterAnimationTimerSelector = GameLoopTimerSelector.timerSelector(
						WATER_ANIMATION_TIMER_NAME, handler, 1 / 15f, 1 / 15f, true);
				GameController.instance().addGameLoopTimerSelector(waterAnimationTimerSelector);
			}
		} else {
			if (null != waterAnimationTimerSelector) {
				clearWaterAnimationTimerSelector();
			}
		}
	}

	public void updateColor() {
		// Queued cells get a translucent pale green tint, others opaque white; the color is set
		// only when the queued state changes.
		boolean queued = cell().queued;
		
		if(showingQueued != queued)
		{
			Color color;
			if (queued)
				color = new Color(150, 255, 150, 200);
			else
				color = new Color(255, 255, 255, 255);

			FarmBillboardPrimitive billboard = billboard();
			if (billboard != null)
				billboard.color.set(color);
			
			showingQueued = queued;
		}
	}

	@Override
	public void refresh() {
		// With a 32 ms interval and a last refresh at 1000, a call at 1020 does nothing outside
		// moving or editing mode and a call at 1032 runs; the time is stored only after a full
		// pass.
		if (System.currentTimeMillis() - lastRefreshTime >= DECORATION_REFRESH_INTERVAL
				|| CallCenter.getGameActivity().inMovingEditingMode()) {
			updateBillboard();
			
			if (itemView().getBoolean("usesReady"))
				updateReadyState();
			
			updateColor();
			updateWaterState();
			

			super.refresh();

			lastRefreshTime = System.currentTimeMillis();
		}
	}

	@Override
	public BillboardPrimitive[] billboardList() {
		// Lists the main and construction-stage billboards only.
		BillboardPrimitive[] b = { billboard, constructableStageBillboard };
		return b;
	}
	
	private void animateWater() {
		StormHashMap watered = GameContext.instance().driveStarData.getDictionary("watered",
				StormHashMap.EMPTY_MAP);
		
		float xOffset = watered.getFloat("offsetX");
		float zOffset = watered.getFloat("offsetZ");
		// Each tick advances the phase by 0.5 and sets the height to 0.1 times its cosine, so the
		// marker moves between -0.1 and 0.1 and a full cycle takes about 12.6 ticks.
		bounceAnimation += 0.5f;
		waterBillboard().setOffset(xOffset, (float)Math.cos(bounceAnimation) * 0.1f, zOffset);
		// This call still passes through the interval check in refresh.
		refresh();
	}
	
}
