/*
 * Manages the tappable billboards attached to a drive star and lets the game add them, hit-test
 * screen taps against them, remove collected ones and keep their visibility in step with game
 * state. addMicroTappableBillboard appends one entry to billboards and, when a particle scheme is
 * configured, one entry to particleBillboards. collect takes the particle billboard for a tappable
 * from the same index as the tappable. tapped and refresh both read hideMicroTappables, which
 * canShowMicrotappables drives. dealloc nulls both lists, so no other method may be called after
 * it.
 */
package com.belratix.dolphin.view;

import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.particleSys.ParticleEmittersBillboardPrimitive;

import java.util.ArrayList;
import java.util.List;

public class MicroTappableDriveStar extends DriveStar {
    /**
     * Largest distance, in the screen units returned by screenCoordinatesForVertex, between a tap
     * and a billboard's projected centre that still counts as a hit.
     */
    public static final int SELECTION_RADIUS = 40;

    protected List<BillboardPrimitive> billboards;
    protected List<ParticleEmittersBillboardPrimitive> particleBillboards;
    /**
     * While true, tapped ignores every tap. It is set when billboards are added and resynchronised
     * by refresh.
     */
    protected boolean hideMicroTappables;

    public MicroTappableDriveStar(DriveModel driveModel) {
        super(driveModel);
        setPosition(Vertex.make(0.0F, 0.0F, 0.0F));
        billboards = new ArrayList<BillboardPrimitive>();
        particleBillboards = new ArrayList<ParticleEmittersBillboardPrimitive>();
        hideMicroTappables = false;
    }

    /**
     * Particle billboards are released and also deallocated, while plain billboards are only
     * released. Both lists are then nulled, so any later add, collect, tapped or refresh call
     * would dereference null.
     */
    public void dealloc() {
        for (BillboardPrimitive b : billboards) {
            b.ownerRelease();
        }

        for (ParticleEmittersBillboardPrimitive pb : particleBillboards) {
            pb.ownerRelease();
            pb.dealloc();
        }

        particleBillboards.clear();
        billboards = null;
        particleBillboards = null;

        super.dealloc();
    }

    /**
     * Does nothing unless canShowMicrotappables is true. The three ids are passed straight to the
     * new MicroTappableBillboardPrimitive.
     */
    public void addMicroTappableBillboard(int tappableId, int type, int id){
        boolean hideAfterAdd = false;

        if(canShowMicrotappables()){

           BillboardPrimitive currBillboard = new MicroTappableBillboardPrimitive(this, tappableId, type, id);

           billboards.add(currBillboard);

           // Add particles
           StormHashMap particleEffects = GameContext.instance().driveStarData.getDictionary("eventParticles");
           if (particleEffects != null) {
               // The scheme name is read from the "microtappable" key of the shared
               // "eventParticles" dictionary, and ".sch" is appended to it. If either lookup is
               // missing, the tappable is added without particles.
               String particleFile = particleEffects.getString("microtappable");

               if (particleFile != null) {
                   particleFile = particleFile + ".sch";

                   ParticleEmittersBillboardPrimitive currParticleBillboard = new ParticleEmittersBillboardPrimitive(this);
                   currParticleBillboard.setSchemeFile(particleFile, -1, 2.0F);
                   currParticleBillboard.setHidden(false);
                   currParticleBillboard.setLayer(1100);
                   currParticleBillboard.priority = 50;
                   // Copying the tappable's offset places the effect on the same spot as the
                   // billboard it decorates.
                   currParticleBillboard.setOffset(currBillboard.getOffset());

                   particleBillboards.add(currParticleBillboard);
               }
           }

           // The condition is checked again here. Because hideAfterAdd is a local that stays
           // false, the flag ends up false whenever tappables may still be shown.
           if(!canShowMicrotappables()) {
               hideMicroTappables = true;
           } else {
               hideMicroTappables = hideAfterAdd;
           }
        }
    }

    /**
     * A billboard not in the list is ignored. For a billboard that is found, its owner is cleared
     * and it is removed, and the particle billboard at the same index is disposed of as well.
     */
    public void collect(BillboardPrimitive tappableBillboard) {
        int indexFound = billboards.indexOf(tappableBillboard);

        if(-1 != indexFound) {
            tappableBillboard.setOwner(null);
            billboards.remove(indexFound);

            // This guard covers tappables added while no particle scheme was configured, which
            // left particleBillboards shorter than billboards.
            if(indexFound < particleBillboards.size()) {
                ParticleEmittersBillboardPrimitive particleBillboard = particleBillboards.get(indexFound);

                if(particleBillboard != null) {
                    particleBillboard.setOwner(null);
                    particleBillboard.dealloc();
                    particleBillboards.remove(indexFound);
                }
            }
        }
    }

    /**
     * Returns the billboard nearest the tap if it lies within SELECTION_RADIUS, otherwise null.
     * For a tap at (100,100), a billboard at (120,130) is sqrt(400+900) ≈ 36.1 away and is
     * returned, while one at (130,140) is 50 away and is rejected.
     */
    public BillboardPrimitive tapped(CGPoint point) {
        BillboardPrimitive tappedBillboard = null;

        if(!hideMicroTappables) {

        float minDist = Float.MAX_VALUE;
        int indexFound = -1;
        int currCount = 0;

        for (BillboardPrimitive b : billboards) {
            // The billboard's position plus its offset is projected to screen space, so distances
            // are measured in pixels on screen and not in world units.
            Vertex currPosition = b.getPosition().add(b.getOffset());
            CGPoint bPoint = DriveEngine.currentScene.screenCoordinatesForVertex(currPosition);

            float sqrX = (bPoint.x - point.x);
            sqrX *= sqrX;
            float sqrY = (bPoint.y - point.y);
            sqrY *= sqrY;

            float dist = (float) (Math.sqrt(sqrX + sqrY));

            if (dist < minDist) {
                minDist = dist;
                indexFound = currCount;
            }

            currCount++;
        }

        // With an empty list, minDist stays at Float.MAX_VALUE and this test fails, so the index
        // of -1 is never used.
        if (minDist <= SELECTION_RADIUS) {
            tappedBillboard = billboards.get(indexFound);
        }

        }

        return tappedBillboard;
    }

    /**
     * Tappables are shown only outside the tutorial, outside moving/editing mode and on the home
     * board.
     */
    protected boolean canShowMicrotappables(){
        return (!TutorialParser.instance().isUserInTutorial()
                && !CallCenter.getGameActivity().inMovingEditingMode()
                && (GameContext.instance().isCurrentBoardHome()));
    }

    public void refresh(){
        // Visibility is out of sync when "can show" equals "hidden".
        if(canShowMicrotappables() == hideMicroTappables){
            // The flag becomes the opposite of "can show". For example, if showing is allowed and
            // the flag is true, it flips to false and every billboard and particle billboard is
            // unhidden.
            hideMicroTappables = !canShowMicrotappables();

            for(BillboardPrimitive b : billboards){
                b.setHidden(hideMicroTappables);
            }

            for(BillboardPrimitive pb : particleBillboards){
                pb.setHidden(hideMicroTappables);
            }
        }
    }
}
