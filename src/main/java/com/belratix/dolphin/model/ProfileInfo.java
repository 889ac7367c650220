/*
 * Plain data holder for a player's profile: account and profile ids, name, level, rating,
 * population, meter values and stats.
 */
package com.belratix.dolphin.model;

public class ProfileInfo {
	public int accountId;
	public String profileId;
	public String name;
	public int level;
	public int rating;
	public int population;
	public int groupSize;
	public int meterLeft;
	public int meterLastCheckPoint;
	public int maxMeter;
	public int happiness, water;
	public String avatar;   
 }
