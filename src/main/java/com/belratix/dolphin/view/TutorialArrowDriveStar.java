/*
 * Draws a tutorial arrow in the drive scene as one billboard that follows a TutorialArrowModel. On
 * each refresh, driven by the superclass's self-refresh, it syncs visibility and the x/z position
 * from the model. While the arrow is shown it then flashes or bounces it, and finally hands on to
 * the superclass refresh. The billboard is created lazily on first access, with size and offset
 * chosen by the story flags in AppBase.
 */
package com.belratix.dolphin.view;

import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveScene;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.TutorialArrowModel;

public class TutorialArrowDriveStar extends SelfRefreshDriveStar 
{
	private FarmBillboardPrimitive billboard;
	private boolean showingArrow;
	private float bounceAnimation = 0;
	
	public TutorialArrowDriveStar(DriveModel model_) 
	{
		super(model_, 15);
	}
	
	@Override
	public void dealloc()
	{
		if(this.billboard() != null)
		{
			this.billboard.dealloc();
			this.billboard = null;
		}
		
		super.dealloc();
	}
	
	public TutorialArrowModel arrow()
	{
		return (TutorialArrowModel) this.getModel();
	}
	
	public FarmBillboardPrimitive billboard()
	{
		if (this.billboard == null)
		{	
			this.billboard = new FarmBillboardPrimitive(this);
			
			if(AppBase.RPG_STORY())
			{
				this.billboard.width = 0.6f;
				this.billboard.height = 0.6f;
			}
			else
			{
				this.billboard.width = 0.8f;
				this.billboard.height = 0.8f;
			}
			
			this.billboard.setLayer(1200);
			
			if(AppBase.CITY_STORY() || AppBase.ZOO_STORY() || AppBase.RPG_STORY())
				this.billboard.setOffset(Vertex.make(0.3f,0,-0.5f));
			else
				this.billboard.setOffset(Vertex.make(-1,0,-1.2f));
			
			// The field is already assigned at this point, so billboard() returns it rather than
			// creating another.
			this.billboard().setTextureFile("tutorialArrow.s8i");
	
			this.billboard.setHidden(this.arrow().hidden());
		}
		return this.billboard;
	}
	
	public void updateVisibility()
	{
		// The two values agree only when out of sync, since showingArrow should equal "not
		// hidden"; for example, the initial false combined with a visible arrow triggers the
		// switch to shown.
		if (this.showingArrow == this.arrow().hidden())
		{
			this.showingArrow = !this.arrow().hidden();
			
			this.billboard().setHidden(this.arrow().hidden());
			
			if (this.showingArrow)
			{
				billboard().setTextureFile("tutorialArrow.s8i");
			}
			else
			{
				billboard().setTextureFile("empty");
			}
		}
	}
	
	public void updatePosition()
	{
		Vertex modelPosition = this.arrow().position();
	
		if (modelPosition.x != this.position().x || modelPosition.z != this.position().z)
		{
			// Copies only x and z from the model and keeps this object's own height.
			setPosition(Vertex.make(modelPosition.x, this.position().y, modelPosition.z));	
		}
	}

	@Override
	protected void selfRefresh() 
	{
		this.refresh();
	}
	
	@Override
	public void refresh()
	{
		this.updateVisibility();
		this.updatePosition();	
	
		if (this.showingArrow)
		{
			if (this.arrow().animation == TutorialArrowModel.AnimationType.FLASH_ANIMATION)
				this.flash();
			else if (this.arrow().animation == TutorialArrowModel.AnimationType.BOUNCE_ANIMATION)
			{
				this.bounce();
			}
		}
		
		super.refresh();
	}
	
	@Override
	public BillboardPrimitive [] billboardList()
	{
		BillboardPrimitive [] list = {billboard};
		return list;
	}
	
	protected void flash()
	{
		long ms = (System.currentTimeMillis() % 1400);
		// The cosine maps the cycle onto 0..1: alpha is 255 at 0 ms, 0 at 700 ms, and back to 255
		// at 1400 ms.
		double r = (Math.cos((((double)ms)/1400) * 2 * Math.PI) + 1) / 2;// 1.4 second flash period
		
		int alpha = (int)(255 * r);
		
		if(alpha > 255)
		{
			alpha = 255;
		}
		
		this.billboard().color.a = (short)alpha;
		// Marks the scene dirty so the changed alpha gets redrawn.
		DriveEngine.currentScene.dirtyScene();
	}
	
	protected void bounce()
	{				
		this.bounceAnimation += 0.5f;
		int deviceWidth=ScreenMetrics.orientedWidth();
		float zoomFactor=0.0f;
		// bounce the arrow up/down
		if(deviceWidth==960 || deviceWidth==480){
			// on 480/960 wide screens, raise the arrow according to the camera zoom
			zoomFactor = DriveScene.instance().getCamera().zoomFactor();
			zoomFactor=zoomFactor*0.7f;
		}
		// Replaces the offset set at creation with a purely vertical one; bounceAnimation grows by
		// 0.5 on each refresh, so the height swings by 0.1 around zoomFactor.
		this.billboard.setOffset(Vertex.make(0,((float)Math.cos(this.bounceAnimation))*0.1f+zoomFactor,0));
		
	}
}
