/*
 * Lets a BillboardAnimation drive a billboard primitive frame by frame. animate stores the
 * animation and starts it on this primitive. Each draw call then updates the animation and copies
 * its position, offset, alpha, size and texture onto the billboard, drawing it only while visible
 * is true. When the animation reports an end, the field is cleared and the animationEnded hook and
 * delegate run. The frame on which the animation first reports having started runs the
 * animationStarted hook and delegate. dealloc, animate, draw and the animation accessors share the
 * lock on this object.
 */
package com.belratix.dolphin.view;

import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.drive.images.Color;

public class AnimatedBillboardPrimitive extends BillboardPrimitive {
    public Delegate delegate;
    public boolean visible = true;
    
    private BillboardAnimation animation;

    public AnimatedBillboardPrimitive(DriveStar owner) {
        super(owner);
    }

    @Override
    public void dealloc() {
        synchronized(this) {
            if (animation != null) {
                animation.startWith(null);
                animation = null;
            }
        }
        
        this.delegate = null;
        super.dealloc();
    }

    public synchronized void animate(BillboardAnimation newAnimation) {
        this.animation = newAnimation;
        newAnimation.startWith(this);
    }
    
    public void animationStarted() {
    }
    
    public void animationEnded() {
    }

    @Override
    public void draw() {
        synchronized(this) {
            if (animation != null) {
                // Read before update, so that a change from not started to started during this
                // frame can be detected below.
                boolean oldStarted = animation.hasStarted();
                animation.update();
                
                Vertex newPosition = animation.position();
                Vertex newOffset = animation.offset();

                // A non-negative animated height moves into the offset and the position is
                // flattened to y = 0. For example, a position y of 2.5 becomes an offset y of 2.5.
                // A negative y leaves the offset's y as the animation gave it.
                if (newPosition.y >= 0) {
                    newOffset.y = newPosition.y;    
                }
                newPosition.y = 0;

                Vertex curPosition = this.getPosition();

                // The billboard sort is marked dirty only when x or z changes, since y is always 0
                // at this point.
                if (newPosition.x != curPosition.x || newPosition.z != curPosition.z) {
                    DriveEngine.currentScene.dirtyBillboardSort();
                    this.setPosition(newPosition);
                }

                if (!newOffset.equals(this.getOffset())) {
                    this.setOffset(newOffset);
                }

                // newColor refers to the same Color object as this.color, so the alpha is written
                // in place.
                Color newColor = this.color;
                newColor.a = animation.alpha();
                this.color.set(newColor);
                
                this.width = animation.width();
                this.height = animation.height();
                this.setTextureFile(animation.texture());

                if (this.visible) {
                    super.draw();
                }

                // The field is cleared before the end hooks run. Because the started check sits in
                // the else branch, an animation that starts and ends within one frame reports only
                // its end.
                if (animation.hasEnded()) {
                    animation = null;
                    animationEnded();
                    if (delegate != null) delegate.animationEnded(this);
                } else if (oldStarted == false && animation.hasStarted() == true) {
                    animationStarted();
                    if (delegate != null) delegate.animationStarted(this);
                }
            } else {
                // With no animation, drawing depends only on the visible flag.
                if (this.visible)
                    super.draw();
            }
        }
    }

    synchronized public BillboardAnimation getAnimation() {
        return animation;
    }

    synchronized public void setAnimation(BillboardAnimation animation) {
        this.animation = animation;
    }

    public interface Delegate {
        void animationStarted(AnimatedBillboardPrimitive animatedBillboard);
        void animationEnded(AnimatedBillboardPrimitive animatedBillboard);
    }

}
