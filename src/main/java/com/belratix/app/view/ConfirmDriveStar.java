/*
 * Chooses the texture of the confirm button from the current game mode. The harvest, show-market
 * and put-in-world modes check further state to choose between two textures. It also lists the
 * confirm textures used here.
 */
package com.belratix.app.view;

import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.model.UserItem;
import com.belratix.dolphin.view.ConfirmDriveStarBase;

public class ConfirmDriveStar extends ConfirmDriveStarBase {

    public ConfirmDriveStar(DriveModel model_) {
        super(model_);
    }

    /**
     * The array initializer runs on each call, so every caller gets a new array.
     */
    public static String []getListOfConfirmTextures()
	{
		final String []textures={
"confirmActionClear.s8i",
"confirmModePlow.s8i",
"confirmModeHarvest.s8i",
"confirmActionMarket.s8i",
"confirmActionDelete.s8i",
"confirmModePlant.s8i",
"confirmActionPlaceDecoration.s8i",
"confirmActionBuyAnimal.s8i",
"confirmModeWater.s8i",
"confirmActionMarket.s8i",
"confirmActionClean.s8i",
"confirmActionServe.s8i",
"confirmActionPrepare.s8i"};
		return textures;
	}

    /**
     * Unknown modes and GameModeNone both return "empty".
     */
    @Override
    public String textureForMode(int mode) {
        String textureName = "";

        switch (mode) {
            case GameMode.GameModeNone:
                textureName = "empty";
                break;
            case GameMode.GameModeShowMarket:
                // Category 7 gets the market texture; any other attached category gets the plow
                // texture.
                if(getAttachedCategory()== 7){
                    textureName =  "confirmActionMarket.s8i";
                }else{
                    textureName = "confirmModePlow.s8i";
                }
                break;
            case GameMode.GameModeMarket:
                textureName = "confirmModePlant.s8i";
                break;
            case GameMode.GameModeHarvest:{
                // A factory item on the attached cell shows the serve texture, and anything else
                // shows harvest. The cell's item is dereferenced whenever a cell is attached.
                Cell cell = ConfirmModel.instance().getAttachedCell();
                if(cell!=null&&cell.getItem().isFactory()){
                    textureName =  "confirmActionServe.s8i";
                }else{
                    textureName = "confirmModeHarvest.s8i";
                }
                break;}
            case GameMode.GameModeShowActions:
                textureName = "confirmModePlow.s8i";
                break;
            case GameMode.GameModePrepare:
                textureName = "confirmActionPrepare.s8i";
                break;
            case GameMode.GameModePutInWorld:
            {
                // Defaults to the plant texture. It shows the decoration texture only when
                // storedItems has a positive count under the cell item's unrotated id, keyed as a
                // string. For example, id 42 with a count of 3 under "42" gives the decoration
                // texture.
                boolean isPlant =true;
                Cell cell = Cursor.instance().getAttachedCell();
                if(cell!=null){
                     if(GameContext.instance().storedItems != null){
                        UserItem userItem=GameContext.instance().storedItems.get(String.valueOf(cell.getItem().getUnrotatedItemId()));
                        if(null != userItem && userItem.count > 0){
                            isPlant =false;
                        }
                    }
                }
                if(isPlant){
                    textureName = "confirmModePlant.s8i";
                }else{
                    textureName =  "confirmActionPlaceDecoration.s8i";
                }
                break;
            }
            case GameMode.GameModeClear:
                textureName = "confirmActionClean.s8i";
                break;
            case GameMode.GameModeSell:
                textureName = "confirmActionDelete.s8i";
                break;
            case GameMode.GameModeStorage:
                textureName = "confirmActionPlaceDecoration.s8i";
                break;
            case GameMode.GameModeWater:
                textureName = "confirmModeWater.s8i";
                break;
            default:
                textureName = "empty";
                break;
        }

        return textureName;
	}
}
