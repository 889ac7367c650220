/*
 * Shows a floating popup of up to five amount-and-icon rows over the scene, which plays an
 * animation and then hides itself. The constructor inflates five label/icon pairs and starts the
 * view GONE. Rows can be filled by setupAnimatedLabel, which resets them, reads amount/resource
 * pairs from a list and sets the anchor. They can also be filled by initialize followed by the
 * coin, gem and other setters, plus setCenter. animateLabel then positions the view with
 * RelativeLayout margins around the anchor, shows it and plays R.anim.animated_label.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;
import java.util.List;

public class AnimatedLabelView extends FrameLayout {
    
    /**
     * Row metrics are in density-independent units, and animateLabel scales them by display
     * density.
     */
    private final int ROW_WIDTH = 125;
    private final int ROW_HEIGHT = 28;
    private final int TOP_SPACING = 80;
    private final int ROW_SPACING = 7;
    private final int Y_DELTA = 50;
    
    /**
     * Number of rows filled so far, which is also the index of the next free row. initialize
     * resets it to 0.
     */
    private int position;
    /**
     * Anchor point in screen pixels, which animateLabel centers the popup on.
     */
    private int centerX;
    private int centerY;
    private List<TextView> itemLabels;
    private List<ImageView> itemIcons;

    public AnimatedLabelView(Context context) {
        super(context);
        LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.animated_label_view, this, true);
        centerX = 0;
        centerY = 0;
       
        itemLabels = new ArrayList<TextView>();
        itemIcons = new ArrayList<ImageView>();
        itemLabels.add((TextView) findViewById(R.id.item_label1));
        itemLabels.add((TextView) findViewById(R.id.item_label2));
        itemLabels.add((TextView) findViewById(R.id.item_label3));
        itemLabels.add((TextView) findViewById(R.id.item_label4));
        itemLabels.add((TextView) findViewById(R.id.item_label5));
        itemIcons.add((ImageView) findViewById(R.id.item_icon1));
        itemIcons.add((ImageView) findViewById(R.id.item_icon2));
        itemIcons.add((ImageView) findViewById(R.id.item_icon3));
        itemIcons.add((ImageView) findViewById(R.id.item_icon4));
        itemIcons.add((ImageView) findViewById(R.id.item_icon5));
        
        this.setVisibility(View.GONE);
    }
    
    public void setupAnimatedLabel(List<Long> data, Vertex point) {
        // Snaps the vertex to the grid and moves it back a quarter unit on x and z before
        // projecting it to screen coordinates. This changes the caller's Vertex.
        point.snapToGrid();
        point.x -= 0.25f;
        point.z -= 0.25f;
        CGPoint center = DriveEngine.currentScene.screenCoordinatesForVertex(point);
        setupAnimatedLabel(data, center);
    }
    
    public void setupAnimatedLabel(List<Long> data, CGPoint screenPoint) {
        this.initialize();

        int dataSize = data.size();
        // data alternates a signed amount at even indexes with a drawable resource id at the next
        // index, and a trailing unpaired entry is ignored. Example: [25, coinsId, 0, expId, -3,
        // gemId] fills two rows, "+25" and "-3", because the zero amount is skipped.
        for (int i = 0; i < dataSize - 1; i += 2) {
            // A bad entry, such as a null element that fails unboxing, is logged and skipped so
            // the remaining pairs still show.
            try {
                long value = data.get(i);
    
                if (value != 0) {
                    // %+,d always prints a sign and groups thousands, so 1200 becomes "+1,200" in
                    // an English locale.
                    String text = String.format("%+,d", value);
                    int resourceId = (int)data.get(i + 1).longValue();
                    if (text != null && resourceId >= 0) {
                        this.setLabelAndIcon(text, resourceId);
                    }
                }
            } catch (Exception e) {
                Log.d("Storm8", "Data format exception", e);
            }
        }
        this.setCenter((int)screenPoint.x, (int)screenPoint.y);
    }
    
    public void initialize() {
        for (int i = 0; i < this.itemLabels.size(); i++)
            this.itemLabels.get(i).setVisibility(View.GONE);
        for (int i = 0; i < this.itemIcons.size(); i++)
            this.itemIcons.get(i).setVisibility(View.GONE);
        this.position = 0;
    }
    
    private void setLabelAndIcon(String text, int resourceId) {
        // Rows beyond the fifth are dropped silently.
        if (position < this.itemLabels.size()) {
            this.itemLabels.get(position).setText(text);            
            this.itemIcons.get(position).setImageResource(resourceId);
            this.itemLabels.get(position).setVisibility(View.VISIBLE);
            this.itemIcons.get(position).setVisibility(View.VISIBLE);
            position += 1;
        }
        
    }
    
    public void setCoins(String str) {
        setLabelAndIcon(str, R.drawable.coins_small);    
    }
    
    public void setGems(String str) {
        setLabelAndIcon(str, R.drawable.gem_small);
    }
    
    public void setExperience(String str) {
        setLabelAndIcon(str, R.drawable.exp_small);
    }

    public void setKarma(String str) {
        setLabelAndIcon(str, R.drawable.karma_small);
    }
    
    public void setWater(String str) {
        setLabelAndIcon(str, R.drawable.water_small);
    }
    
    public void setEnergy(String str) {
        setLabelAndIcon(str, R.drawable.energy_small);
    }
    
    public void animateLabel() {
        
        float scale = this.getResources().getDisplayMetrics().density;

        // Height in unscaled units. Example with 3 rows: 3*28 + 2*7 = 98.
        int totalHeight = this.position * ROW_HEIGHT + (this.position - 1) * ROW_SPACING;
        
        ViewGroup parent = ((ViewGroup)this.getParent());
        Rect rect = new Rect();
        // The parent's visible rectangle, used to keep the popup clear of the bottom edge.
        parent.getLocalVisibleRect(rect);
        int extraMargin = 0;
        

        int top_y = centerY - (int)((totalHeight * scale)/2.0f);
        // Returns without showing the popup when its top would fall below the visible area.
        if (rect.bottom < top_y)
            return;
        // Shift the label up when it would sit too close to the bottom of the visible area
        if (top_y <= rect.bottom && rect.bottom < top_y + totalHeight/2 + (int)((Y_DELTA * scale)/2.0f))
            extraMargin = top_y - rect.bottom + (int)(totalHeight * scale);
        
        // Left margin that centers a scaled row width on centerX. With a density of 2 and centerX
        // of 400 it is 400 - 125 = 275.
        int left_x = centerX - (int)((ROW_WIDTH * scale)/2.0f);
        // Top margin despite the name: the popup starts TOP_SPACING scaled pixels above top_y, and
        // extraMargin raises it further near the bottom.
        int top_x = top_y - (int)((TOP_SPACING * scale)) - extraMargin;
        
        
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        params.setMargins(left_x, top_x, 0, 0);
        this.setLayoutParams(params);

        // Brought to front and made visible before animating, because the view stays GONE between
        // popups.
        this.bringToFront();
        this.setVisibility(View.VISIBLE);

        Animation anim = AnimationUtils.loadAnimation(this.getContext(), R.anim.animated_label);        
        anim.setZAdjustment(Animation.ZORDER_TOP);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {}
            public void onAnimationRepeat(Animation animation) {}
            // Hides the popup again once the animation finishes.
            public void onAnimationEnd(Animation animation) {
              AnimatedLabelView.this.setVisibility(View.GONE);
            }

          });
        (this).startAnimation(anim);
    }
   
    public void setCenter(int x, int y) {
        this.centerX = x;
        this.centerY = y;
    }
    
    /**
     * Pairs a list in setupAnimatedLabel's alternating amount/resource format with a screen point.
     */
    public static class AnimatedLabelViewInfo {
        public List<Long> data;
        public CGPoint center;
        
        public AnimatedLabelViewInfo(List<Long> data, CGPoint center) {
            this.data = null;
            
            this.data = data;
            this.center = center;
        }
    }
}
