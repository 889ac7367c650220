/*
 * Lazily turns the two stored ground strings into a Ground tied to the parent board. Setting
 * either string clears isReady, so the next call to prepare, ground, refreshView or
 * clearAssociatedView parses again. A null parse result stays cached until one of the strings is
 * set.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.Board;
import com.belratix.app.model.Ground;

public class GroundFeature implements BoardFeature {

	private String serializedGroundTiles;
	private String serializedBlockExpandedGroundTiles;
	private Board parentBoard;
	private Ground ground;
	private boolean isReady;
	
	public GroundFeature() {
		
	}
	
	public GroundFeature(Board parentBoard_) {
		parentBoard = parentBoard_;
	}
	
	@Override
	public void prepare() {
		// The flag is set before parsing, so a null result is not parsed again on every access.
		if (!isReady) {
			isReady = true;
			ground = Ground.deserializeGroundTiles(serializedGroundTiles, serializedBlockExpandedGroundTiles);
			if(ground != null){
				ground.setParentBoard(this.parentBoard);
			}
		}
	}
	
	public Ground ground() {
		prepare();
		return ground;
	}
	
	public void setSerializedGroundTiles(String serializedGroundTiles) {
		this.serializedGroundTiles = serializedGroundTiles;
		isReady = false;
	}
	
	public void setSerializedBlockExpandedGroundTiles(
			String serializedBlockExpandedGroundTiles) {
		this.serializedBlockExpandedGroundTiles = serializedBlockExpandedGroundTiles;
		isReady = false;
	}
	
	@Override
	public void refreshView() {
		if(this.ground() != null){
			this.ground().refreshView();
		}
	}
	
	@Override
	public void clearAssociatedView() {
		if(this.ground() != null){
			this.ground().clearAssociatedView();
		}
	}
}
