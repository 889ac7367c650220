/*
 * Gift-picking page built on the market screen. It takes its items from the game's gift catalog
 * instead of the market stock, sorts them by display order, filters them by subcategory, and fills
 * up to four subcategory buttons from the gift categories. Tapping an item copies the target
 * account, the item and the close-page settings into CallCenter under "GiftRecipientActivity" and
 * then starts that page, which reads its state from there. Each category refresh reloads the
 * catalog before the list is rebuilt and clears any recipient selection.
 */
package com.belratix.dolphin.activity;

import android.content.Intent;
import android.view.View;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.view.S8ImageButton;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.CategorySlot;
import com.belratix.dolphin.model.GiftItem;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.view.GiftItemView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class GiftActivityBase extends MarketActivity
{
    public int recipientAccountId;
    public int selectedItemId;
    /**
     * Created with capacity 1 in the constructor. refreshForCategory recreates it if it is null
     * and empties it on every refresh.
     */
    protected HashSet<Object> selectedRecipients;
    public HashMap<String, GiftItem> giftItems;

    public GiftActivityBase()
    {
        selectedRecipients = new HashSet<Object>(1);
    }
    
    public Class<? extends View> getItemViewClass(Object item)
    {
        return GiftItemView.class;
    }

    public int getLayout(){
        return R.layout.gift_activity;
    }
    
    public void setTitleImage(S8ImageView titleImageView, CategorySlot selectedCategory) {
        if (titleImageView != null) {
            titleImageView.setImageResource(R.drawable.header_pickagift);
        }
    }

    public void fetchGiftItems() {
        giftItems = GameContext.instance().giftItems;
    }

    /**
     * The entries are copied into an array so they can be sorted. The gift map's keys are item ids
     * held as strings and are parsed with Integer.valueOf, so a non-numeric key throws
     * NumberFormatException.
     */
    public void populateCurrentItemList(int category, int subCategory) {
        Collection<Map.Entry<String,GiftItem>> entries = giftItems.entrySet();
        Map.Entry<String,GiftItem>[] entriesArray = new Map.Entry[entries.size()];
        entries.toArray(entriesArray);
        // Sorts ascending by displayOrder, for example orders 3, 1, 2 become 1, 2, 3. The
        // comparator returns -1, 0 or 1 explicitly rather than subtracting. Arrays.sort on objects
        // is stable, so equal orders keep their entrySet order.
        Arrays.sort(entriesArray,
                new Comparator<Map.Entry<String,GiftItem>>(){
                    public int compare(Map.Entry<String,GiftItem> obj1, Map.Entry<String,GiftItem> obj2){

                        int num1 = obj1.getValue().displayOrder;
                        int num2 = obj2.getValue().displayOrder;

                        if(num1 == num2) return 0;
                        if(num1 < num2) return -1;
                        return 1;
                    }
            }
        );

        for(Map.Entry<String,GiftItem> e : entriesArray){
            GameContext gc = GameContext.instance();
            // A gift is skipped when its id has no entry in gc.items, when it is virtual, or when
            // it falls outside the chosen subcategory. For example, subCategory 5 keeps only items
            // whose category is 5.
            Item item = gc.items.get(Integer.valueOf(e.getKey()));
            // subcategory 0 shows every category
            if ((item == null) ||
                    (subCategory != 0 && item.category != subCategory) ||
                    (item.isVirtual())) {
                continue;
            }

            currentItemList.add(item);
        }
    }

    /**
     * The gift map is refetched before refreshForCategoryHelper runs. Clearing selectedRecipients
     * afterwards means that switching category drops any earlier selection.
     */
    public void refreshForCategory(int category, int subcategory){
        fetchGiftItems();

        refreshForCategoryHelper(category, subcategory);
        if (selectedRecipients == null) {
            selectedRecipients = new HashSet<Object>(1);
        }
        selectedRecipients.clear();
    }
    
    /**
     * Button slot i takes categories[i-1]. The value goes through String.valueOf and then
     * Integer.valueOf, so both Integer and numeric-string entries work. A missing entry leaves
     * subcategory 0, and that button is disabled and hidden. For example, categories [2, 7] give
     * buttons 1 and 2 tagged 2 and 7 with category2_button.png and category7_button.png, while
     * buttons 3 and 4 are hidden. The loop stops at the first null button and leaves the later
     * slots untouched.
     */
    public void setupCategories(int category) {
        ArrayList<Object> categories = GameContext.instance().giftCategories;
        
        for (int i = 1; i <= 4; i++) {
            S8ImageButton subcatButton = null;
        	int subcategory = 0;
        	
        	if (categories != null && i - 1 < categories.size()) {
        	    subcategory = Integer.valueOf(String.valueOf(categories.get(i - 1)));
        	}

        	if (i == 1) {
        		subcatButton = subcategory1Button;
        	} else if (i == 2) {
        		subcatButton = subcategory2Button;
        	} else if (i == 3) {
        		subcatButton = subcategory3Button;
        	} else if (i == 4) {
        		subcatButton = subcategory4Button;
        	}

        	if (subcatButton == null){
        	    break;
        	}
            if (subcategory != 0) {
            	String fileName = "category" + subcategory + "_button.png";
                subcatButton.setTag(new Integer(subcategory));
                subcatButton.setEnabled(true);
                subcatButton.setImageUrl(ImageUtilExtensions.itemCategoryImageUrlWithFileName(fileName));
            } else {
                subcatButton.setEnabled(false);            
                subcatButton.setVisibility(View.INVISIBLE);
            }
        }
    }
    
    /**
     * When a close page is set, ProfileActivity is preset to its newsfeed section and
     * SocialActivity to its neighborList section before the transition. Without a close page the
     * activity is force-closed.
     */
    public void goBack(View button) {
        if (onClosePageName != null && onClosePageName.length() > 0) {
            // choose the section shown when returning to these pages
            if (onClosePageName.equals("ProfileActivity")) {
                CallCenter.set(onClosePageName, "currentSection", "newsfeed");
            } else if (onClosePageName.equals("SocialActivity")) {
                CallCenter.set(onClosePageName, "currentSection", "neighborList");
            }
            
            Intent intent = CallCenter.getActivityIntent(this, onClosePageName);
            transitToActivity(intent, onCloseEnterAnimation, onCloseExitAnimation, AppBase.menuSlideInSound);
        } else {
            forceClose();
        }
    }
    
    /**
     * Every value the recipient page needs is placed in CallCenter before the intent is built.
     * onClosePageName and the close animations are carried along so the recipient page can close
     * back to the same place this page would.
     */
    public void itemSelected(int tapedItemId, boolean isRepeat) {
        selectedItemId = tapedItemId;
        
        // so jump to the recipient page
        CallCenter.set("GiftRecipientActivity", "accountId", recipientAccountId);
        CallCenter.set("GiftRecipientActivity", "itemId", tapedItemId);        
        CallCenter.set("GiftRecipientActivity", "onClosePageName", onClosePageName);
        CallCenter.set("GiftRecipientActivity", "onCloseEnterAnimation", onCloseEnterAnimation);
        CallCenter.set("GiftRecipientActivity", "onCloseExitAnimation", onCloseExitAnimation);
        
        Intent intent = CallCenter.getActivityIntent(this, "GiftRecipientActivity");
        transitToActivity(intent, R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
    }
}
