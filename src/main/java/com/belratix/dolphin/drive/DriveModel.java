package com.belratix.dolphin.drive;

public class DriveModel {
    // Classes who want to be represented on the page (or what not) can
    // return this in the driveStarInstanceForThisModel() function.
    protected DriveStar associatedView = null;
    
    /// Whether this view needs to be regenerated on the next pass.
    public boolean associatedViewDirty = true;
    
    // Sub classes can opt to override this function
    public DriveStar driveStarInstanceForThisModel() {
        return new DriveStar(this);
    }
    
    public DriveStar associatedView() {
        // If the factory returns null, associatedView stays null and the next call tries again.
        // The old view is deallocated before it is replaced.
        if ((associatedView == null) || associatedViewDirty) {
            if (associatedView != null) {
                associatedView.dealloc();
            }
            associatedView = driveStarInstanceForThisModel();
            associatedViewDirty = false;
            if (associatedView != null)
                associatedView.refresh();
        }
        return associatedView;
    }

    public void refreshView() {
        // If associatedView() builds a new view it has already refreshed it, so a rebuilt view is
        // refreshed twice here.
        if (associatedView() != null)
            associatedView.refresh();
        else
            associatedView();
    }

    public void clearAssociatedView() {
        if (associatedView != null) {
            associatedView.dealloc();
        }
        // Clearing the reference makes the next associatedView() build a new view.
        associatedView = null;
    }
    
    public void dealloc() {
        clearAssociatedView();
    }
}
