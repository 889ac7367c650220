/*
 * Describes one requested board action: what to do, at which point, with which item and rotation,
 * plus an optional info string and an optional wait override.
 */
package com.belratix.dolphin.controllers.helpers;

import com.belratix.app.model.Cell;
import com.belratix.dolphin.drive.geometry.Vertex;

public class ActionWrapper {
    
	/**
	 * Protected, so same-package code such as ActionQueueBase reads and snaps it directly; other
	 * callers get Vertex.make of it through getTargetPoint.
	 */
	protected Vertex targetPoint;
    public int action = GameMode.GameActionNone;
    public Cell cell;
    public int itemId;
    /**
     * isValidAction turns this into a wall type for wall items; the constructors leave it at 0.
     */
    public int itemRotation;
    
    public String info;
    /**
     * Seconds to wait before performing. 0, the value the shorter constructors pass, lets the
     * queue use its per-action default.
     */
    public float time;
    
    
    public ActionWrapper(int action, Vertex point, int itemId, String info, float time) {
        this.action = action;
        this.targetPoint = Vertex.make(point);
        this.itemId = itemId;
        this.info = info;
        this.time = time;
    }
    
    public ActionWrapper(int action, Vertex point, int itemId) {
       this(action, point, itemId, null);
    }
    
    public ActionWrapper(int action, Vertex point, int itemId, String info) {
        this(action, point, itemId, info, 0);
     }
    
    public static ActionWrapper wrapperWithAction( int action, Vertex point, int itemId) {
        return (new ActionWrapper(action, point, itemId));
    }
    
    public static ActionWrapper wrapperWithAction( int action, Vertex point, int itemId, String info) {
        return (new ActionWrapper(action, point, itemId, info));
    }
    
    @Override
    public String toString() {
        return "[action=" + GameMode.actionToString(action) + ",targetPoint=" + targetPoint + ",itemId=" + itemId + ",cell=" + cell + ",itemRotation=" + itemRotation + ",info=" + info + "]";
    }   
    
	public Vertex getTargetPoint() {
		return Vertex.make(targetPoint);
	}
}
