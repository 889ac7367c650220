/*
 * Renders a dialog ad from its model and routes its touches. The constructor inflates the layout
 * and wires the listeners in init. refresh then sizes every child from the model's coordinates,
 * scaled by screen density, and dismisses the dialog when the model is not ready or has no
 * background image. The main button, and a full-size button when the screen is tappable, both run
 * the model's touch action and dismiss; the close button only dismisses.
 */
package com.belratix.base.promotion.view;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.promotion.model.PromotionAdDialog;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8ImageButton;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.drive.ScreenMetrics;

public class PromotionAdDialogView extends DialogView {

    protected PromotionAdDialog model;
    protected S8ImageButton closeButton;
    protected Button fullDialogButton;
    protected S8ImageView imageView;
    protected S8ImageButton mainButton;
    protected TextView labelView;
    protected View dynamicPositionView;

    public PromotionAdDialogView(Context context, PromotionAdDialog m) {
        super(context);
        this.model = m;
        this.init();
        this.refresh();
    }

    protected void init() {
        LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.promotion_ad_dialog_view, this, true);
        
        this.closeButton = (S8ImageButton)this.findViewById(R.id.close_button);
        this.fullDialogButton = (Button)this.findViewById(R.id.full_dialog_button);
        this.imageView = (S8ImageView)this.findViewById(R.id.image_view);
        this.labelView = (TextView)this.findViewById(R.id.label_view);
        this.mainButton = (S8ImageButton)this.findViewById(R.id.main_button);
        this.dynamicPositionView = this.findViewById(R.id.dynamic_position_view);

        this.closeButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                PromotionAdDialogView.this.closeButtonTapped(v);
            }
        });
        this.mainButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                PromotionAdDialogView.this.mainButtonClicked(v);
            }
        });
        this.fullDialogButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                PromotionAdDialogView.this.mainButtonClicked(v);
            }
        });
        
    }

    /**
     * Converts layout units to pixels by multiplying by ScreenMetrics.density and truncating; with
     * density 2.0, (10, 20, 100, 50) gives a 200x100 view with left margin 20 and top margin 40.
     */
    public static RelativeLayout.LayoutParams layoutParams(int roughX, int roughY, int roughWidth, int roughHeight) {
        float scale = ScreenMetrics.density;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( (int)(roughWidth*scale), (int)(roughHeight*scale));
        params.leftMargin = (int)(roughX*scale);
        params.topMargin = (int)(roughY*scale);
        
        return params;
    }

    public void refresh() {
        if (!this.model.isReady()){
            this.dismiss();
            return;
        }
        
        // One params object, anchored at the origin with the model's full width and height, is
        // shared by the positioning view, the background image and the full-dialog button.
        RelativeLayout.LayoutParams params = PromotionAdDialogView.layoutParams(0,0,this.model.width,this.model.height);
        this.dynamicPositionView.setLayoutParams(params);
        if (this.model.backgroundImageUrl != null && this.model.backgroundImageUrl.length() > 0) {
            this.imageView.setVisibility(View.VISIBLE);
            this.imageView.setImageUrl(this.model.backgroundImageUrl);
            this.imageView.setLayoutParams(params);
        } else {
            // we cannot display the ad without a background image to cover the whole screen
            Log.e("Storm8", "Error! Invalid backgroundImageUrl sent down for ad dialog");
            // dismiss is called here without returning, so the text and buttons below are still
            // configured.
            this.dismiss();
        }
        this.labelView.setText(this.model.text);
        this.labelView.setTextColor(Color.argb(this.model.textA, this.model.textR, this.model.textG, this.model.textB));
        this.closeButton.setImageUrl(this.model.closeButtonImageUrl);

        // The close button, action button and label are placed at absolute offsets within the
        // dialog, each scaled the same way as the background.
        this.closeButton.setLayoutParams(PromotionAdDialogView.layoutParams(this.model.closeX, this.model.closeY, this.model.closeW, this.model.closeH));
        this.mainButton.setLayoutParams(PromotionAdDialogView.layoutParams(this.model.buttonX, this.model.buttonY, this.model.buttonW, this.model.buttonH));
        this.labelView.setLayoutParams(PromotionAdDialogView.layoutParams(this.model.textX, this.model.textY, this.model.textW, this.model.textH));

        // With a positive closeDelay the close button fades in after that many seconds; 1.5
        // becomes a 1500 ms start offset. Otherwise it is made fully opaque at once.
        if (this.model.closeDelay > 0f){
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.promotion_fade_in);
            animation.setStartOffset((long)(this.model.closeDelay*1000));
            this.closeButton.startAnimation(animation);
        } else {
            this.closeButton.setAlpha(255);
        }

        this.fullDialogButton.setLayoutParams(params);

        // Only when the model sets isScreenTappable does the whole dialog area act like the main
        // button; INVISIBLE keeps the button in the layout but hidden.
        this.fullDialogButton.setVisibility(this.model.isScreenTappable ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The touch action runs before the dialog is dismissed.
     */
    public void mainButtonClicked(View sender) {
        this.model.executeTouchAction();
        this.dismiss();
    }

    public void closeButtonTapped(View sender) {
        this.dismiss();
    }
}
