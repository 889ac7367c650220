package com.belratix.dolphin.controllers;

// Told by the game controller after a key of the game data has been merged into the GameContext.
public interface PostGameDataUpdateDelegate {
	public void gameDataDidUpdate(String updatedDataName);
}
