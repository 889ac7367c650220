package com.belratix.dolphin.model;

/** Which board the player is looking at: their own, a neighbour's, or (other game variants) a rival's, an RPG area or an arena. */
public enum CurrentBoardType {
    Home,
    Foreign,
    Rival,
    RpgArea,
    Arena
}
