/*
 * Declares four overloads for showing an animated label at a board location, carrying amount, xp,
 * cash and reputation values, optionally with a franchisee id and label type, or as a list of
 * values.
 */
package com.belratix.dolphin.activity;

import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.List;

public interface AnimatedLabelInterface 
{
	void showAnimatedLabel(long franchiseeId, long amount, long xp, long cash,
			long reputation, int labelType, Vertex location); 
	void showAnimatedLabel(long franchiseeId, long amount, long xp, long cash,
			long reputation, Vertex location); 
	void showAnimatedLabel(long amount, long xp, long cash, long reputation,
			Vertex location); 
	void showAnimatedLabel(List<Long> userInfoToShow, Vertex location);
}
