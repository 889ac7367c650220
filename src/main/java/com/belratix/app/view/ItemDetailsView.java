/*
 * Shows a small floating label over a board cell. It has the item or dish name and a status line
 * such as time left, readiness, plates or stage. detailsShouldShow chooses whether it is visible,
 * and adds stove and counter rules to the base decision. updatePosition projects the cell's world
 * point to the screen and places the label above it. refreshData fills in the labels, using a
 * visitor-only label when onlyDetails is set.
 */
package com.belratix.app.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.StringUtil;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.view.ItemDetailsViewBase;

public class ItemDetailsView extends ItemDetailsViewBase {
    protected static ItemDetailsView instance = null;
    /**
     * The layout size in density-independent units. updatePosition scales the width by screen
     * density when centring, but scales the height only for stoves and counters.
     */
    protected static int WIDTH = 146;
    protected static int HEIGHT = 46;

    /**
     * Returns the view held by the game activity, not the static field.
     */
    public static ItemDetailsView instance() {
        return CallCenter.getGameActivity().getItemDetailsView();
    }

    @Override
    protected int getLayoutWidth() {
        return WIDTH;
    }

    @Override
    protected int getLayoutHeight() {
        return HEIGHT;
    }

    public ItemDetailsView(Context context) {
        super(context);
    }

    @Override
    protected boolean detailsShouldShow() {
        boolean showDetail = true;
        // In market tab mode, details are always shown.
        if (!CallCenter.getGameActivity().isMarketTabMode()) {
            boolean isForeign = GameContext.instance().isCurrentBoardForeign();
            // an own stove without a dish never shows details; a stove still cooking keeps them shown
            if (!isForeign && cell != null && cell.getItem().isStove() && cell.secondaryItemId == 0) {
                showDetail = false;
            } else if ((isForeign || cell == null || !cell.getItem().isStove() || cell.secondaryItemId == 0 || !cell.isPreprocessingCompleted() || cell.percentCompleted() == 1)
                    && (isForeign || cell == null || !cell.getItem().isCounter() || cell.secondaryItemId == 0)) {
                showDetail = super.detailsShouldShow();
            }
        }
        return showDetail;
    }

    @Override
    protected void updatePosition() {
        Vertex detailOffset = Vertex.make(0.0f, cell.getItem().getOffsetDetail(), 0);
        Item item = cell.getItem();
        // The width minus height difference is divided as integers, then half of it shifts the
        // anchor. Width 240 and height 120 give 1, so x += 0.5. Width 120 and height 360 give -2,
        // so z grows by 1.
        int wDiff = (item.width - item.height) / 120;
        if (wDiff > 0) {
            detailOffset.x += wDiff / 2.0f;
        } else if (wDiff < 0) {
            detailOffset.z -= wDiff / 2.0f;
        }

        float scale = getResources().getDisplayMetrics().density;
        Vertex itemOffset = cell.getItem().getOffset();
        CGPoint p = DriveEngine.currentScene.screenCoordinatesForVertex(cell.getPoint().add(detailOffset).add(itemOffset));
        // When the item offset's x and z differ noticeably, the label anchors without that offset.
        // For x = z = 0.5 the ratio is 0 and the offset is kept; for x = 1, z = 0 the ratio is 1
        // and it is dropped. The 0.01 floor keeps the division away from zero.
        float xOffset = Math.abs(itemOffset.x - itemOffset.z);
        float offsetMax = Math.max(Math.max(Math.abs(itemOffset.x), (Math.abs(itemOffset.z))), 0.01f);
        float offsetRatio = xOffset / offsetMax;
        if (offsetRatio > 0.1f) {
            p = DriveEngine.currentScene.screenCoordinatesForVertex(cell.getPoint().add(detailOffset));
        }
        // Centres the label horizontally on the projected point.
        p.x -=  getLayoutWidth() * scale/2f;
        if (cell.getItem().isStove() || cell.getItem().isCounter()) {
            // Stoves and counters are raised by 1.5 scaled label heights. Other items are raised
            // by half the unscaled height plus 10% of the screen height, scaled by the camera
            // zoom.
            p.y -=  ((getLayoutHeight() * scale) * 1.5);
        } else {
            p.y -= (getLayoutHeight() / 2 + ScreenMetrics.orientedHeight() * .1 * DriveEngine.currentScene.getCamera().zoomFactor());
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins((int) p.x, (int) p.y, 0, 0);
        this.setLayoutParams(params);
    }

    /**
     * Outside market mode, the first matching case sets the status text, in this order: ready,
     * spoiled, maturity countdown, counter plates, factory countdown or stage. For a counter or a
     * factory holding a dish, the title becomes the dish name.
     */
    @Override
    protected void refreshData() {
        String title = cell.getItem().name;
        String time = "";
        if (!CallCenter.getGameActivity().isMarketTabMode()) {
            if (cell.percentCompleted() == 1) {
                time = "Ready to Serve";
            } else if (cell.isDead()) {
                time = "Spoiled";
            } else if (cell.getItem().maturity > 0) {
                time = StringUtil.shortTimeRemainingString(cell.secondsToMaturity());
            } else if (cell.getItem().isCounter() && cell.secondaryItemId > 0) {
                title = cell.getSecondaryItem().name;
                // For a counter, the cell state is shown as the number of plates left.
                time = String.format("%d plates", cell.getState());
            } else if (cell.getItem().isFactory() && cell.secondaryItemId > 0) {
                title = cell.getSecondaryItem().name;
                if (cell.isPreprocessingCompleted()) {
                    time = StringUtil.shortTimeRemainingString(cell.secondsToMaturity());
                } else {
                    // Before preprocessing finishes, a factory shows its current stage number and
                    // no countdown.
                    time = String.format("Stage %d", cell.getState());
                }
            }
        }
        // onlyDetails shows just the visitor name label; otherwise the name and status labels
        // show. Both name labels get the same title.
        if(onlyDetails){
            visitorNameLabel.setVisibility(View.VISIBLE);
            nameLabel.setVisibility(View.INVISIBLE);
            percentLabel.setVisibility(View.INVISIBLE);
        }
        else{
            visitorNameLabel.setVisibility(View.INVISIBLE);
            nameLabel.setVisibility(View.VISIBLE);
            percentLabel.setVisibility(View.VISIBLE);
        }
        nameLabel.setText(title);
        visitorNameLabel.setText(title);
        percentLabel.setText(time);
    }
}
