/*
 * Scene node for a land model that lazily builds a land mesh, a tiled grass ground and a field of
 * tree billboards. The constructor sets a green clear colour and forces both builds. The ground
 * has no getter of its own and is created only inside landPrimitive(). dealloc releases all three.
 */
package com.belratix.app.view;

import com.belratix.app.model.Board;
import com.belratix.app.model.Land;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.GLWrapper;
import com.belratix.dolphin.drive.ModelPrimitive;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;
import java.util.List;

public class LandDriveStar extends DriveStar
{
	private Land land;	
	public Land land()
	{
		return land;
	}
	
	private ModelPrimitive landPrimitive = null;
	public ModelPrimitive landPrimitive()
	{
		// The first call builds both the land and the ground primitives, so the ground exists only
		// after this has run.
		if (this.landPrimitive == null)
		{	
			this.landPrimitive = new ModelPrimitive("land.obj");
			this.landPrimitive.setOwner(this);			
			Vertex position = Vertex.make(-5.84f, -0.01f, -5.84f);
            this.landPrimitive.setScale(47);
			this.landPrimitive.setPosition(position);
			this.landPrimitive.setTextureFile("land.s8i");
			
			this.groundPrimitive = new ModelPrimitive("ground.obj");
			this.groundPrimitive.setOwner(this);
			
			int tilesWidth = 40;
			// With 40 tiles the ground sits at 19 on both x and z.
			float horizontalPosition = tilesWidth / 2.0f - 1;
			
			this.groundPrimitive.setPosition(Vertex.make(horizontalPosition, -0.03f, (tilesWidth / 2.0f) - 1));
			// 40 / 8 gives a texture scale of 5.
			this.groundPrimitive.setTextureScale(tilesWidth / 8.0f);
			this.groundPrimitive.setScale(tilesWidth);
			this.groundPrimitive.setTextureFile("grassloop.s8i");
			
		}
		return this.landPrimitive;
	}	
	
	private List<BillboardPrimitive> decorPrimitives;
	public List<BillboardPrimitive> decorPrimitives()
	{
		if (this.decorPrimitives == null)
		{
			// 10 is only the starting capacity; the list grows as trees are added.
			this.decorPrimitives = new ArrayList<BillboardPrimitive>(10);			
			
			// Integer division: a board 2400 wide gives boardX 20 and a loop width of 40.
			int boardX = Board.currentBoard().width / 120;
			int boardY = Board.currentBoard().height / 120;
			int width = boardX * 2;
			int height = boardY * 2;
			
			// 12x12 tile, indexed py * 12 + px, with four tree cells: 1 is (1,0), 33 is (9,2), 75
			// is (3,6) and 116 is (8,9). The tile repeats across the area.
			int[] pattern = new int[12 * 12];
			pattern[1] = 1;
			pattern[33] = 1;
			pattern[75] = 1;
			pattern[116] = 1;
			int w = 12;
			
			for (int x = 0; x < width; x++)
			{
				int px = (x % w);
				for (int y = 0; y < height; y++)
				{
					int py = (y % w);
					// Cells with both x ≤ boardX + 2 and y ≤ boardY + 2 are skipped, keeping trees
					// off the board square plus a two-cell border.
					if ( (pattern[(py * w) + px] == 1) && (x > boardX + 2 || y > boardY + 2))
					{
						Vertex position = Vertex.make(x, 0.0f, y);
					
						BillboardPrimitive p = new BillboardPrimitive(this);						
						p.setPosition(Vertex.make(position.x, 0.0f, position.z));
						p.setOffset(Vertex.make(-0.57f, 0, -0.57f));
						p.setWidth(2.0f);
						p.setHeight(2.0f);
						p.setLayer(100);
						
						p.setTextureFile("tree.s8i");

						this.decorPrimitives.add(p);					
					}
				}
			}
		}	
		return this.decorPrimitives;
	}

	private ModelPrimitive groundPrimitive = null;
	
	public LandDriveStar(Land model)
	{
		super(model);
		// Set default clear color to green
		GLWrapper.SetClearColor(166, 212, 43);
		
		this.land = model;
		
		this.landPrimitive();
		this.decorPrimitives();
		
		this.setPosition(Vertex.make(0, 0, 0));
	}

	@Override
	public void dealloc()
	{
		if (this.landPrimitive != null)
		{
			this.landPrimitive.dealloc();
			this.landPrimitive = null;
		}

		if (this.groundPrimitive != null)
		{
			this.groundPrimitive.dealloc();
			this.groundPrimitive = null;
		}

		if (this.decorPrimitives != null)
		{
			for (BillboardPrimitive bp : this.decorPrimitives)
				bp.dealloc();
			// The list is emptied but left non-null, so a later decorPrimitives() call returns it
			// empty instead of rebuilding. The land and ground are nulled, so landPrimitive()
			// would rebuild them.
			this.decorPrimitives.clear();
		}
	}
}
