/*
 * Dialog offering to unlock items early for favor points. The constructor inflates the layout,
 * wires the close and unlock buttons, and fills in the header, image, level and cost text. It sums
 * unlockFp over the items still above the user's level and shows the lowest such level. The main
 * button spends nothing unless the user's favorAmount covers that sum; it then tries each locked
 * item and reports successes to itemUnlockedDelegate.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.Arrays;
import java.util.List;

public class UnlockDialogView extends DialogView {
    private List<Item> items;
    /**
     * Computed once in the constructor; unlockItem compares it with favorAmount without
     * recomputing it.
     */
    private int unlockFpSum;

    protected TextView headerLabel;
    protected TextView levelLabel;
    protected TextView costLabel;
    protected S8ImageView itemImageView;
    protected View mainButton;
    protected ImageButton closeButton;
    
    public ItemUnlockedProtocol itemUnlockedDelegate;

    public UnlockDialogView(Context context, List<Item> items, String name, String imagePath, ItemUnlockedProtocol dlgt) {
        super(context);

        // Inflation must come before the setText calls below, which use the views it looks up.
        this.initializeView();

        this.items = items;
        this.itemUnlockedDelegate = dlgt;
        
        headerLabel.setText(name);
        itemImageView.setImageUrl(imagePath);
        
        int minLevel = Integer.MAX_VALUE;
        int userLevel = GameContext.instance().userInfo.getLevel();
        unlockFpSum = 0;
        // Example: with user level 6 and items at levels 5 (10 points) and 8 (20 points), only the
        // second counts, so the sum is 20 and minLevel is 8. If no item is above the user's level,
        // the sum stays 0 and minLevel stays Integer.MAX_VALUE.
        for (Item item : items) {
            if (item.minLevel > userLevel) {
                unlockFpSum += item.unlockFp();
                
                if (item.minLevel < minLevel) {
                    minLevel = item.minLevel;
                }
            }
        }

        levelLabel.setText("will become available when you reach level " + minLevel + ".");
        if (AppBase.FASHION_STORY())
            costLabel.setText(unlockFpSum + "?");
        else
            costLabel.setText("Do you want to unlock it now for " + unlockFpSum +  "?");
    }

    public UnlockDialogView(Context context, Item item, ItemUnlockedProtocol dlgt) {
        // Single-item form: wraps the item in a one-element list and uses its name and thumbnail
        // URL.
        this(context, Arrays.asList((new Item[]{item})), item.name,
        		ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath),
        		dlgt);
    }

    public static UnlockDialogView viewWithItem(Context context, Item item, ItemUnlockedProtocol dlgt) {
        return (new UnlockDialogView(context, item, dlgt));
    }

    private void initializeView()
    {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(getLayout(), this, true);

        headerLabel = (TextView)this.findViewById(R.id.header_label);
        levelLabel = (TextView)this.findViewById(R.id.level_label);
        costLabel = (TextView)this.findViewById(R.id.cost_label);
        itemImageView = (S8ImageView)this.findViewById(R.id.item_image_view);
        itemImageView.setUsePrivateDrawable(true);

        mainButton = this.findViewById(R.id.main_button);
        closeButton = (ImageButton) this.findViewById(R.id.close_button);

         // connect the buttons to behavior
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                UnlockDialogView.this.dismiss();
            }
        });

         // connect the buttons to behavior
        mainButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                UnlockDialogView.this.unlockItem(view);
            }
        });
    }

    /**
     * Subclasses can override this to inflate a different layout that has the same ids.
     */
    protected int getLayout()
    {
        return R.layout.unlock_dialog_view;
    }

    /////////////////////////////////////////////////////////////////
    // Button click handler - Unlock

    public void unlockItem(View view)
    {
        // An empty list makes the button do nothing and leaves the dialog open.
        if (items.size() > 0)
        {
            UserInfo userInfo = GameContext.instance().userInfo;
            if (unlockFpSum <= userInfo.favorAmount)
            {
                int userLevel = userInfo.getLevel();
                for (Item item : items) {
                    // Only items still above the user's level with a positive cost are tried, and
                    // only a true tryUnlock notifies the delegate.
                    if (userLevel < item.minLevel && item.unlockFp() > 0) {
                        if (item.tryUnlock()) {
                            itemUnlockedDelegate.itemWasUnlocked(item);
                        }
                    }
                }
                
                this.dismiss();
            }
            else
            {
                // With too few points this dialog stays open and the insufficient-favor dialog is
                // shown instead.
                DialogManager.instance().showDialog(this.getContext(),"dialogInsufficientFP");
            }
        }
    }
}
