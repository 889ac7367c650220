package com.belratix.app.model;

import com.belratix.base.AppConstantsBase;
import com.belratix.base.view.ImageUtil;

import java.util.ArrayList;

/** Game rules and paths sent by the server in gameData.appConstants. */
public class AppConstants extends AppConstantsBase {
    // customers
    public float avatarFrequency;
    public float maxAvatarFrequency;
    public int baseRating;
    public int maxRating;
    public int maxAvatars;
    public int avatarEatingTime;
    public int maxAvatarWaitTime;
    public float avatarStepSize;
    public int avatarStepFrequency;
    public float avatarDistancePerAnimation;
    public String defaultAvatar;
    public ArrayList<String> mandatoryAvatarItemLocations;

    // simulation while away
    public boolean fastSimulationDisabled;
    public float fastSimulationMultiplier;
    public float fastItemMultiplier;

    // storage, gifts, social
    public int storedItemTimeout;
    public boolean giftRecipientPreSelect;
    public int changeNameCost;
    public String invitationEmailSubject;
    public String invitationEmailBody;
    public String invitationTextBody;

    public boolean isCollectionEnabled;
    /** Chance (0..1) that work on a cell turns up a collection item. */
    public float collectionFindChance;
    public int newbieLevel;
    public float newbieHelpTextDelayMultiplier;
    public float zoomMinRatio;

    // board
    public int wallItemIdOffset;
    public int wallDecorationItemIdOffset;
    public int groundTileItemIdOffset;
    public int defaultGroundTileItemId;
    public int expansionGroundTileItemId;
    public int expansionPermitId;
    public int cashStoreCategory;

    // quests and achievements
    public ArrayList<Integer> hiddenQuestIds;
    public int guestbookFirstQuestId;
    public int questIntroDialogDelay;
    public float rewardMassCollectionDelay;
    public ArrayList<String> achievementRankNames;

    // mastery
    public int masteryPointsForHarvestingItem;
    public int masteryPointsForPlantingItem;
    public int minimumLevelForItemMastery;

    // helping a neighbour's table
    public int waterActionCashBonus;
    public int waterActionExpBonus;
    public int waterActionKarmaBonus;

    // energy
    public int defaultMaxEnergy;
    public int maxEnergyLevelIncrement;
    public int energyIncrement;
    public int energyRecoveryTime;

    // image locations
    public String itemThumbnailImagePath;
    public String itemPreviewImagePath;
    public String itemCategoryImagePath;
    public String itemImagePath;
    public String colorButtonImagePath;
    public String areaImagePath;
    public String achievementImagePath;
    public String questThumbnailImagePath;
    public String characterImagePath;

    /** Name of the guide character shown in dialogs (a drawable of that name), or null. */
    public String gameGuide;

    public AppConstants() {
    }

    /** JSON numbers arrive as Double or Integer; the base class takes a Float. */
    @Override
    public void setCameraSlope(Object theCameraSlope) {
        super.setCameraSlope(theCameraSlope instanceof Number ? (Object) ((Number) theCameraSlope).floatValue()
                : theCameraSlope);
    }

    public String characterImagePath() {
        return characterImagePath != null ? characterImagePath : serverImagePathRoot;
    }

    public String gameGuide() {
        return gameGuide;
    }

    /** Drawable of the guide character, 0 when there is none. */
    public int guideImagePath() {
        return gameGuide == null || gameGuide.length() == 0 ? 0 : ImageUtil.getResourceIdByName(gameGuide + ".png");
    }

    /** World distance a customer walks between two animation frames (one step when the server gives none). */
    public float avatarDistancePerAnimation() {
        return avatarDistancePerAnimation > 0 ? avatarDistancePerAnimation : avatarStepSize;
    }
}
