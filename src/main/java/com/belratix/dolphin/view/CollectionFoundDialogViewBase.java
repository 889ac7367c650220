/*
 * A dialog that shows the collection set containing a just-found item, filling up to four slots
 * with that set's items. init loads the item, picks the first ensemble that contains it, fills the
 * slots, remembers the slot matching the found item, plays a sound and keeps the content view's
 * layout params as a template. show plays the show animation and adds this view to the activity.
 * When that animation ends, the item is stored on the board, the slots refresh, the found slot
 * pulses, and a delayed hide animation runs before the view dismisses itself. rewardPosition,
 * showFrame and hideFrame derive screen positions from the saved template.
 */
package com.belratix.dolphin.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.SoundEffect;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.model.Ensemble;

import java.util.ArrayList;

public class CollectionFoundDialogViewBase extends DialogView {

	/**
	 * 
	 * 
	 * 
	   Fields
	 * 
	 * 
	 */
	protected TextView descriptionLabel;	
	protected CollectionItemView item1View;
	protected CollectionItemView item2View;
	protected CollectionItemView item3View;
	protected CollectionItemView item4View;
	protected RelativeLayout contentView;
	protected RelativeLayout.LayoutParams originalFrame;
	protected int itemId;
	protected Context context;
	protected CollectionItemView itemView;

	/**
	 * 
	 * 
	 * 
	   Special Methods
	 * 
	 * 
	 */
	public CollectionFoundDialogViewBase(Context context, int itemId) {
		super(context);
		this.context = context;
		this.init(itemId);
	}
	
	/**
	 * init runs from the constructor, so a subclass override of this method executes before that
	 * subclass's own field initializers.
	 */
	public int getLayout() {
		return ResourceHelper.getLayout("collection_found_dialog_view");
	}
	
	protected void init(int itemId) {
		
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(this.getLayout(), this, true);
		
		this.descriptionLabel = (TextView) this.findViewById(R.id.name_label);
		this.item1View = (CollectionItemView) this.findViewById(ResourceHelper.getId("item_view_1"));
		this.item2View = (CollectionItemView) this.findViewById(ResourceHelper.getId("item_view_2")); 
		this.item3View = (CollectionItemView) this.findViewById(ResourceHelper.getId("item_view_3"));
		this.item4View = (CollectionItemView) this.findViewById(ResourceHelper.getId("item_view_4"));
		this.contentView = (RelativeLayout) this.findViewById(R.id.content_view);
		this.itemId = itemId;

		// Slots, the matching slot and originalFrame are set up only for collection items, and
		// rewardPosition and the frame methods depend on them.
		Item item = Item.loadById(itemId);
		if (item.isCollection()) {
			GameContext ctx = GameContext.instance();
			// Ensembles are held as plain objects and cast; the first one containing the item
			// wins, because of the break below.
			for (Object obj : ctx.ensembles) {
				Ensemble ensemble = (Ensemble) obj;
				if (ensemble.containsItem(item.id)) {
					
					ArrayList<CollectionItemView> itemViews = new ArrayList<CollectionItemView>();
					itemViews.add(this.item1View);
					itemViews.add(this.item2View);
					itemViews.add(this.item3View);
					itemViews.add(this.item4View);
					int num_items = ensemble.items.size();
					int num_views = itemViews.size();
					// Slots past the ensemble's item count become INVISIBLE and keep their layout
					// space, e.g. three items show slots 1 to 3 and hide slot 4.
					for (int i = 0; i < num_views; i++) {
						CollectionItemView view = itemViews.get(i);
						if (i < num_items) {
							view.setVisibility(VISIBLE);
							// Ensemble entries are turned into int ids through their string form.
							int id = Integer.parseInt(ensemble.items.get(i).toString());
							view.setup(Item.loadById(id));
							if (itemId == id) {
								this.itemView = view;
							}
						} else {
							view.setVisibility(INVISIBLE);
						}
					}
					
					this.descriptionLabel.setText(ensemble.name);
					break;
				}
			}
			SoundEffect.play("found_treasure");
			
			// These params are the template for showFrame and hideFrame, and the cast requires the
			// content view's params to be RelativeLayout params.
			this.originalFrame = (RelativeLayout.LayoutParams) this.contentView.getLayoutParams();			
		}
	}
	
	/**
	 * Returns the centre of the found item's slot offset by the shown dialog's margins, e.g. a
	 * slot leftMargin of 20 and width of 60 with a dialog leftMargin of 100 gives x = 20 + 30 +
	 * 100 = 150.
	 */
	public CGPoint rewardPosition() {
		RelativeLayout.LayoutParams itemFrame = (RelativeLayout.LayoutParams) this.itemView.getLayoutParams();
		RelativeLayout.LayoutParams dialogFrame = this.showFrame();

		return new CGPoint(itemFrame.leftMargin + itemFrame.width/2 + dialogFrame.leftMargin, 
		                  itemFrame.topMargin + itemFrame.height/2 + dialogFrame.topMargin);
	}
	
	public RelativeLayout.LayoutParams showFrame() {
		// Works on a copy so originalFrame itself is never changed.
		RelativeLayout.LayoutParams frame =  new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) this.originalFrame);
		frame.topMargin = 0;
		// Centres horizontally, e.g. an oriented width of 800 and a frame width of 400 gives
		// leftMargin 200.
		frame.leftMargin = (ScreenMetrics.orientedWidth() - frame.width)/2;
		
		return frame;
	}

	public RelativeLayout.LayoutParams hideFrame() {
	    RelativeLayout.LayoutParams frame = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) this.originalFrame);
		// A negative top margin equal to the height places the frame just above the top edge.
		frame.topMargin = -frame.height;
		frame.leftMargin = (ScreenMetrics.orientedWidth() - frame.width)/2;
		return frame;  
	}

	// ---- DialogView Methods ----
	
	@Override
	public void show() {
		
		// The show animation runs on the content view, and its end starts the rest of the sequence
		// in showAnimationDidStop.
		Animation a = AnimationUtils.loadAnimation(this.context, ResourceHelper.getAnim("show_collection_dialog"));
		a.setZAdjustment(Animation.ZORDER_TOP);
		a.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				CollectionFoundDialogViewBase.this.showAnimationDidStop();				
			}
			
		});
		this.contentView.startAnimation(a);

		
		// The context passed to the constructor must be an Activity; this view is added to its
		// content at wrap_content size.
		Activity currentActivity = (Activity) this.context; 
		currentActivity.addContentView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void animateItemView() {
	    // Fades from 1 to 0.3 in 400 ms; four reversing repeats make five passes, about 2000 ms in
	    // all.
	    AlphaAnimation alpha = new AlphaAnimation(1, 0.3f);
	    alpha.setDuration(400); 
	    alpha.setRepeatCount(4);
	    alpha.setRepeatMode(Animation.REVERSE);
	    itemView.itemButton.startAnimation(alpha);
	}
	
	public void showAnimationDidStop() {
		
	    // store item in board
	    BoardManager.instance().storeItem(this.itemId);
	    // The slots refresh only after the board has stored the item.
	    item1View.refreshState();
	    item2View.refreshState();
	    item3View.refreshState();
	    item4View.refreshState();		
		
	    animateItemView();

	    Animation a = AnimationUtils.loadAnimation(this.context, ResourceHelper.getAnim("hide_collection_dialog"));
	    a.setZAdjustment(Animation.ZORDER_TOP);
	    // The 2000 ms offset matches the five 400 ms pulse passes, so the dialog stays visible
	    // while the found item pulses.
	    a.setStartOffset(2000);
	    a.setAnimationListener(new Animation.AnimationListener() {

	    	@Override
	    	public void onAnimationStart(Animation animation) {
	    	}

	    	@Override
	    	public void onAnimationRepeat(Animation animation) {
	    	}

	    	@Override
	    	public void onAnimationEnd(final Animation animation) {
	    		// hideAnimationDidStop is posted to run outside of onAnimationEnd
	    		AppBase.runOnUiThread(new Runnable() {
	    			public void run() {
	    				CollectionFoundDialogViewBase.this.hideAnimationDidStop();				
	    			}
	    		});
	    	}
			
	    });
	    this.contentView.startAnimation(a);
	}
	
	public void hideAnimationDidStop() {
		this.hide();
	}
	
	/**
	 * The chain from hideAnimationDidStop to hide to dismiss gives subclasses two points at which
	 * to step in.
	 */
	public void hide() {
		this.dismiss();
	}
	
}
