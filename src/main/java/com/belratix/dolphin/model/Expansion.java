/*
 * Data holder for a map expansion: its position (x, z), size, costs, minimum level and permit
 * counts. It has a helper that builds a Rect from x, z, width and height.
 */
package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;
import com.belratix.dolphin.drive.geometry.Rect;

public class Expansion extends ModelObject {
    public int id;
    public int width;
    public int height;
    public int x;
    public int z;
    public int cost;
    public int minLevel;

    public int fertilizeCost;
    public int favorCost;

    public int maturity;

    public int numPermits;
    public int groupSize;

    public int direction;

    public Rect rect(){
        return new Rect(x, z, width, height);
    }
}
