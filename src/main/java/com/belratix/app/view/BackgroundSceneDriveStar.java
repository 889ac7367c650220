/*
 * Sets up the restaurant background scene. It names the background and texture-atlas files and
 * takes the ground bounds from the current board's size. After the base load runs, it marks the
 * atlas's model group as alpha-blended and sorted, then builds a fixed set of particle emitters.
 * Those emitters live in particlePrimitives. They are created by constructParticles at the end of
 * loadFromLocalDrive and torn down in dealloc before the base cleanup.
 */
package com.belratix.app.view;

import com.belratix.app.model.Board;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveScene;
import com.belratix.dolphin.drive.ModelPrimitive;
import com.belratix.dolphin.drive.Primitive;
import com.belratix.dolphin.drive.TextureManager;
import com.belratix.dolphin.drive.TextureModelGroup;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.drive.images.Color;
import com.belratix.dolphin.particleSys.ParticleEmittersBillboardPrimitive;
import com.belratix.dolphin.utilities.DataReader;
import com.belratix.dolphin.view.BackgroundSceneDriveStarBase;

import java.util.ArrayList;

public class BackgroundSceneDriveStar extends BackgroundSceneDriveStarBase {
    /**
     * Holds the particle emitters this scene owns; it is null until constructParticles runs and
     * again after dealloc.
     */
    protected ArrayList<BillboardPrimitive> particlePrimitives;

    public BackgroundSceneDriveStar(DriveModel model_) {
        super(model_);
    }

    /**
     * Detaches, releases and frees every emitter before the base teardown, so none outlives the
     * scene that created them.
     */
    @Override
    public void dealloc() {
        if (particlePrimitives != null) {
            for (BillboardPrimitive bp : particlePrimitives) {
                bp.ownerClear();
                bp.ownerRelease();
                bp.dealloc();
            }
            particlePrimitives.clear();
        }
        particlePrimitives = null;
        super.dealloc();
    }

    @Override
    protected String backgroundFileName() {
        return "restaurant_background_lights_on.s8s";
    }

    /**
     * Used in loadFromLocalDrive to find the texture key, and through it the model group, whose
     * render state is adjusted.
     */
    protected String textureAtlasFileName() {
        return "restauranttextureatlastlightsoff.s8i";
    }

    /**
     * The ground rectangle starts at the origin and spans the current board; for example, a 20 by
     * 30 board gives Rect(0, 0, 20, 30).
     */
    @Override
    protected Rect groundBoundingBox() {
        Board b = Board.currentBoard();
        return new Rect(0, 0, b.width, b.height);
    }

    /**
     * The body is empty, so no ground plot is read from reader_ here.
     */
    @Override
    protected void loadGroundPlot(DataReader reader_) throws Exception {
    }

    protected void setLayers() {
        for (Primitive prim : models) {
            if (prim instanceof ModelPrimitive) {
                ModelPrimitive primitive = (ModelPrimitive) prim;
            }
        }
    }

    /**
     * Each add method creates one emitter with a scheme file, position and uniform scale, all on
     * layer 101 with priority 2. It appends the emitter to particlePrimitives, so that list must
     * already exist.
     */
    protected void addHouseParticles() {
        ParticleEmittersBillboardPrimitive bp = new ParticleEmittersBillboardPrimitive(this);
        bp.setSchemeFile("restaurant_house.sch");
        bp.setLayer(101);
        bp.setPosition(-3.55f, 0, -9.05f);
        bp.setScale(4.95f, 4.95f, 4.95f);
        bp.priority = 2;
        particlePrimitives.add(bp);
    }

    /**
     * Uses the same scheme and scale as the first house emitter, at a second position and mirrored
     * horizontally.
     */
    protected void addHouseTwoParticles() {
        ParticleEmittersBillboardPrimitive bp = new ParticleEmittersBillboardPrimitive(this);
        bp.setSchemeFile("restaurant_house.sch");
        bp.setLayer(101);
        bp.setPosition(-15.25f, 0, -10.75f);
        bp.setScale(4.95f, 4.95f, 4.95f);
        bp.priority = 2;
        bp.horizontalFlip = true;
        particlePrimitives.add(bp);
    }

    protected void addShopParticles() {
        ParticleEmittersBillboardPrimitive bp = new ParticleEmittersBillboardPrimitive(this);
        bp.setSchemeFile("restaurant_shop.sch");
        bp.setLayer(101);
        bp.setPosition(-9.25f, 0, 2.55f);
        bp.setScale(5.15f, 5.15f, 5.15f);
        bp.priority = 2;
        particlePrimitives.add(bp);
    }

    /**
     * Uses the shop scheme at a second position, mirrored horizontally like the second house
     * emitter.
     */
    protected void addShopTwoParticles() {
        ParticleEmittersBillboardPrimitive bp = new ParticleEmittersBillboardPrimitive(this);
        bp.setSchemeFile("restaurant_shop.sch");
        bp.setLayer(101);
        bp.setPosition(17.1f, 0, -9.4f);
        bp.setScale(5.15f, 5.15f, 5.15f);
        bp.priority = 2;
        bp.horizontalFlip = true;
        particlePrimitives.add(bp);
    }

    protected void addTreeParticles() {
        ParticleEmittersBillboardPrimitive bp = new ParticleEmittersBillboardPrimitive(this);
        bp.setSchemeFile("restaurant_tree.sch");
        bp.setLayer(101);
        bp.setPosition(-7.78f, 0, 10.07f);
        bp.setScale(2.45f, 2.45f, 2.45f);
        bp.priority = 2;
        particlePrimitives.add(bp);
    }

    protected void addTreeTwoParticles() {
        ParticleEmittersBillboardPrimitive bp = new ParticleEmittersBillboardPrimitive(this);
        bp.setSchemeFile("restaurant_tree.sch");
        bp.setLayer(101);
        bp.setPosition(-7.75f, 0, 25.85f);
        bp.setScale(2.45f, 2.45f, 2.45f);
        bp.priority = 2;
        particlePrimitives.add(bp);
    }

    protected void addTreeThreeParticles() {
        ParticleEmittersBillboardPrimitive bp = new ParticleEmittersBillboardPrimitive(this);
        bp.setSchemeFile("restaurant_tree.sch");
        bp.setLayer(101);
        bp.setPosition(26.35f, 0, -7.80f);
        bp.setScale(2.45f, 2.45f, 2.45f);
        bp.priority = 2;
        particlePrimitives.add(bp);
    }

    /**
     * Adds two snow emitters at unit scale whose x and z are swapped, (1, 0, 19) and (19, 0, 1),
     * which places them symmetrically about the x = z diagonal.
     */
    protected void addSnowParticles() {
        ParticleEmittersBillboardPrimitive bp = new ParticleEmittersBillboardPrimitive(this);
        bp.setSchemeFile("restaurant_snow.sch");
        bp.setLayer(101);
        bp.setPosition(1, 0, 19.0f);
        bp.setScale(1.0f, 1.0f, 1.0f);
        bp.priority = 2;
        particlePrimitives.add(bp);

        ParticleEmittersBillboardPrimitive bp2 = new ParticleEmittersBillboardPrimitive(this);
        bp2.setSchemeFile("restaurant_snow.sch");
        bp2.setLayer(101);
        bp2.setPosition(19.0f, 0, 1.0f);
        bp2.setScale(1.0f, 1.0f, 1.0f);
        bp2.priority = 2;
        particlePrimitives.add(bp2);
    }

    /**
     * Adds seven emitters in total: one each for house, shop and the first tree, two more trees,
     * and two snow emitters.
     */
    protected void constructRestaurantParticles() {
        addHouseParticles();
        addShopParticles();
        addTreeParticles();
        addTreeTwoParticles();
        addTreeThreeParticles();
        addSnowParticles();
    }

    /**
     * Each call replaces particlePrimitives with a new empty list before filling it.
     */
    protected void constructParticles() {
        particlePrimitives = new ArrayList<BillboardPrimitive>();
        constructRestaurantParticles();
    }

    @Override
    public void loadFromLocalDrive(String filename) {
        // The sky gradient colour is assigned before the base load begins.
        DriveEngine.currentScene.topGradientColor = new Color(134, 156, 229, 255);
        super.loadFromLocalDrive(filename);
        // The group is used directly, so the atlas texture must already map to a model group once
        // the base load has returned.
        TextureModelGroup group = DriveScene.instance().modelGroupForTexKey(TextureManager.instance.texKeyForTexFile(textureAtlasFileName()));
        // Blending with depth test and depth write turned off, sorting on, and layer -1 make the
        // atlas's models draw as sorted transparent overlays, not as depth-tested geometry.
        group.alphaBlend = true;
        group.ztest = false;
        group.zwrite = false;
        group.shouldSort = true;
        group.layer = -1;

        constructParticles();
    }
}
