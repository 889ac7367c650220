package com.belratix.dolphin.model;

/** A part of a board that is not a cell (its walls, its ground), with its own view. */
public interface BoardFeature {
	enum FeatureType {
		WALL_FEATURE_TYPE,
		GROUND_FEATURE_TYPE
	}

	/** Builds the feature's model from the board's serialized data, once. */
	void prepare();

	void refreshView();

	void clearAssociatedView();
}
