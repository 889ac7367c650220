/*
 * Plain data holder for an item's meter consumption, period and per-period earnings.
 */
package com.belratix.dolphin.model;

public class DjSet {
    public int itemId;
    public int meterConsumptionRate;
    public int meterPeriod;
    public int earningPerPeriod;


}
