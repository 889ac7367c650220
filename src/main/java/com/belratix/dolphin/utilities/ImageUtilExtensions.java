/*
 * Builds the URLs for remote content images by joining a folder path with a file name and
 * appending "?v=" and the content CDN version, so each URL changes whenever that version changes.
 * Most paths and the version come from the shared GameContext instance and its AppConstants, which
 * must be set up before any of these methods run. The item URL helpers return an empty string for
 * a null or empty name, while the area, guide, achievement, quest and habitat builders format
 * whatever they are given. The avatar methods turn a JSON avatar string into a bundled drawable id
 * instead of a URL.
 */
package com.belratix.dolphin.utilities;

import com.belratix.app.model.AppConstants;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.view.ImageUtil;
import com.belratix.base.view.S8ImageButton;
import com.belratix.dolphin.AppBase;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageUtilExtensions extends ImageUtil {

   /***********     General Helpers     ***********/
   
   static public String itemThumbnailImageUrlWithFileName(String fileName) {
      String thumbImageUrl = "";
      
      if (fileName != null && !fileName.isEmpty()) {
         AppConstants appConstants = GameContext.instance().appConstants;
         thumbImageUrl = appConstants.itemThumbnailImagePath + fileName + 
                         "?v=" + GameContext.instance().contentCdnVersion;
      }
      
      return thumbImageUrl ;
   }
   
   static public String itemPreviewImageUrlWithFileName(String fileName) {
      String previewImageUrl = "";
      
      if (fileName != null && !fileName.isEmpty()) {
         AppConstants appConstants = GameContext.instance().appConstants;
         previewImageUrl = appConstants.itemPreviewImagePath + fileName + 
                         "?v=" + GameContext.instance().contentCdnVersion;
      }
      
      return previewImageUrl ;
   }
   
   /**
    * Adds the color index before the extension, so "hat.png" with index 2 becomes "hat-2.png" and
    * is then passed to the one-argument builder; every ".png" in the name is replaced, and a name
    * without ".png" is used unchanged.
    */
   static public String itemPreviewImageUrlWithFileName(String fileName, int colorIndex) {
      String previewImageUrl = "";
      
      if (fileName != null && !fileName.isEmpty()) {
         previewImageUrl =  itemPreviewImageUrlWithFileName(fileName.replace(".png", "-" + colorIndex + ".png"));
      }
      
      return previewImageUrl ;
   }
   
   /**
    * Adds the crop size before the extension, so "hat.png" with x 100 and y 50 becomes
    * "hat_100x50.png".
    */
   static public String itemPreviewImageUrlWithFileNameWithCropping(String fileName, int x, int y) {
      String previewImageUrl = "";
      
      if (fileName != null && !fileName.isEmpty()) {
         String fileNameWithCropping = fileName.replace(".png", "_" + x + "x" + y + ".png");
       
         AppConstants appConstants = GameContext.instance().appConstants;
         previewImageUrl = appConstants.itemPreviewImagePath + fileNameWithCropping + 
                           "?v=" + GameContext.instance().contentCdnVersion;
      }
      
      return previewImageUrl ;
   }
   
   /**
    * Puts the color suffix ahead of the crop suffix, so "hat.png" with index 2 and a 100 by 50
    * crop becomes "hat-2_100x50.png".
    */
   static public String itemPreviewImageUrlWithFileNameWithCropping(String fileName, int colorIndex, int x, int y) {
      String previewImageUrl = "";
      
      if (fileName != null && !fileName.isEmpty()) {
         String fileNameWithCropping = fileName.replace(".png", 
                                                        "-" + colorIndex + "_" + x + "x" + y + ".png");
       
         AppConstants appConstants = GameContext.instance().appConstants;
         previewImageUrl = appConstants.itemPreviewImagePath + fileNameWithCropping + 
                           "?v=" + GameContext.instance().contentCdnVersion;
      }
      
      return previewImageUrl ;
   }
   
   /**
    * fileName must not be null, because replace is called on it before any check. "sofa-red.png"
    * is looked up as the drawable "sofa_red", and a zero id counts as no bundled image, so the
    * button loads the category image URL instead.
    */
   static public void setImageButtonToFileName(S8ImageButton button, String fileName) {
      int resourceId = ResourceHelper.getDrawable(fileName.replace(".png", "").replace('-', '_'));
      if (resourceId != 0) {
         button.setImageResource(resourceId);
      } else {
         button.setImageUrl(itemCategoryImageUrlWithFileName(fileName));
      }
   }
   
   static public String itemCategoryImageUrlWithFileName(String fileName) {
      String categoryImageUrl = "";
      
      if (fileName != null && !fileName.isEmpty()) {
         AppConstants appConstants = GameContext.instance().appConstants;
         categoryImageUrl = appConstants.itemCategoryImagePath + fileName + 
                         "?v=" + GameContext.instance().contentCdnVersion;
      }
      
      return categoryImageUrl ;
   }
   
   static public String itemImageUrlWithFileName(String fileName) {
      String imageUrl = "";
      
      if (fileName != null) {
         if (fileName.startsWith("http://")) {
            imageUrl = fileName;
         } else if (!fileName.isEmpty()) {
            AppConstants appConstants = GameContext.instance().appConstants;
            imageUrl = appConstants.itemImagePath + fileName + 
                         "?v=" + GameContext.instance().contentCdnVersion;
         }
      }
      
      return imageUrl;
   }
   
   static public String colorButtonImageUrlWithFileName(String fileName) {
      String colorButtonUrl = "";
      
      if (fileName != null && !fileName.isEmpty()) {
         AppConstants appConstants = GameContext.instance().appConstants;
         colorButtonUrl = appConstants.colorButtonImagePath + fileName + 
                         "?v=" + GameContext.instance().contentCdnVersion;
      }
      
      return colorButtonUrl ;
   }

   
   /**** Avatar images ****/
   
   static public int avatarThumbnailImageWithAvatar(String avatarString) {
      int resourceId;
      
      if ((AppBase.RPG_STORY() || AppBase.ANIMAL_STORY()) && avatarString != null) {
         try {
            JSONObject dict = new JSONObject(avatarString);
            String gender = dict.getString("gender");
            int index = dict.getInt("index");
            
            if (index == 0)
               index = 1;
            
            String avatarResourceString = String.format("avatar_%s_%d_thumb", gender , index);
            resourceId = ResourceHelper.getDrawable(avatarResourceString);
         } catch (JSONException e) {
            resourceId = ResourceHelper.getDrawable("avatar_male_1_thumb");
         }
      } else {
         // Only this exact text counts as male, so any other string, spacing or null gives the
         // girl image.
         if (avatarString != null && avatarString.equals("{\"gender\":\"male\"}")) {
            resourceId = ResourceHelper.getDrawable("avatar_boy_thumb");
         } else {
            resourceId = ResourceHelper.getDrawable("avatar_girl_thumb");
         }
         
      }
      
      return resourceId;
   }
   
   /**
    * Uses the same rules as the thumbnail lookup but drops the "_thumb" suffix, so
    * {"gender":"male","index":0} gives "avatar_male_1".
    */
   static public int avatarProfileImageWithAvatar(String avatarString) {
      int resourceId;
      
      if ((AppBase.RPG_STORY() || AppBase.ANIMAL_STORY()) && avatarString != null) {
         try {
            JSONObject dict = new JSONObject(avatarString);
            String gender = dict.getString("gender");
            int index = dict.getInt("index");
            
            if (index == 0)
               index = 1;
            
            String avatarResourceString = String.format("avatar_%s_%d", gender , index);
            resourceId = ResourceHelper.getDrawable(avatarResourceString);
         } catch (JSONException e) {
            resourceId = ResourceHelper.getDrawable("avatar_male_1");
         }
      } else {
         if (avatarString != null && avatarString.equals("{\"gender\":\"male\"}")) {
            resourceId = ResourceHelper.getDrawable("avatar_boy");
         } else {
            resourceId = ResourceHelper.getDrawable("avatar_girl");
         }
         
      }
      
      return resourceId;
   }


   
   /**
    * Looks up the relative path for the name in uiImagePaths, then prefixes the server image root
    * and appends the version.
    */
   static public String uiImagePathWithName(String name) {
      GameContext gameContext = GameContext.instance();
      AppConstants appConstants = gameContext.appConstants;
      String result = appConstants.uiImagePaths.getString(name);
      return appConstants.serverImagePathRoot + result + "?v=" + gameContext.contentCdnVersion;
   }
   
   /**
    * Area 4 gives "area_small_4.png" under the area image path; the intro variant gives
    * "area_intro_4.png".
    */
   static public String areaSmallImageUrlWithAreaId(int areaId) {
      GameContext gameContext = GameContext.instance();
      AppConstants appConstants = gameContext.appConstants;
      return String.format("%sarea_small_%d.png?v=%s", appConstants.areaImagePath, areaId, gameContext.contentCdnVersion);
   }
   
   static public String areaIntroImageUrlWithAreaId(int areaId) {
      GameContext gameContext = GameContext.instance();
      AppConstants appConstants = gameContext.appConstants;
      return String.format("%sarea_intro_%d.png?v=%s", appConstants.areaImagePath, areaId, gameContext.contentCdnVersion);
   }
   
   /**
    * Each guide builder adds a fixed suffix to the name under the character image path, so "guide"
    * gives "guide_cta.png" here and "guide_thumb.png" in the thumbnail builder.
    */
   static public String guideCtaImageUrl(String name) {
      GameContext gameContext = GameContext.instance();
      AppConstants appConstants = gameContext.appConstants;
      return String.format("%s%s_cta.png?v=%s", appConstants.characterImagePath(), name, gameContext.contentCdnVersion);
   }
   
   static public String guideFullScreenImageUrl(String name) {
      GameContext gameContext = GameContext.instance();
      AppConstants appConstants = gameContext.appConstants;
      return String.format("%s%s_fullscreen.png?v=%s", appConstants.characterImagePath(), name, gameContext.contentCdnVersion);
   }
   
   static public String guidePopupImageUrl(String name) {
      GameContext gameContext = GameContext.instance();
      AppConstants appConstants = gameContext.appConstants;
      return String.format("%s%s_popup.png?v=%s", appConstants.characterImagePath(), name, gameContext.contentCdnVersion);
   }
   
   static public String guideThumbnailImageUrl(String name) {
      GameContext gameContext = GameContext.instance();
      AppConstants appConstants = gameContext.appConstants;
      return String.format("%s%s_thumb.png?v=%s", appConstants.characterImagePath(), name, gameContext.contentCdnVersion);
   }
   
   static public String guideTutorialImageUrl(String name) {
      GameContext gameContext = GameContext.instance();
      AppConstants appConstants = gameContext.appConstants;
      return String.format("%s%s_tutorial.png?v=%s", appConstants.characterImagePath(), name, gameContext.contentCdnVersion);
   }
   
   /**
    * The file name is inserted as given, with no null or empty check, so null is formatted as the
    * text "null".
    */
   static public String achievementImageUrl(String fileName) {
      GameContext gameContext = GameContext.instance();
      AppConstants appConstants = gameContext.appConstants;
      return String.format("%s%s?v=%s", appConstants.achievementImagePath, fileName, gameContext.contentCdnVersion);
   }
   
   /**
    * Adds an extra "&x=1" query parameter after the version.
    */
   static public String questThumbnailImageUrlWithFileName(String name) {
      GameContext gameContext = GameContext.instance();
      AppConstants appConstants = gameContext.appConstants;
      return String.format("%s%s?v=%s&x=1", appConstants.questThumbnailImagePath, name, gameContext.contentCdnVersion);
   }
   
   /**
    * The folder is supplied by the caller rather than read from AppConstants; habitat 3 at level 2
    * gives "thumb_habitat3-2.png".
    */
   static public String habitatImageUrl(int habitatId, int level, String habitatImagePath) {
      GameContext gameContext = GameContext.instance();

      return String.format("%sthumb_habitat%d-%d.png?v=%s", 
                           habitatImagePath, 
                           habitatId, 
                           level, 
                           gameContext.contentCdnVersion);
   }
}
