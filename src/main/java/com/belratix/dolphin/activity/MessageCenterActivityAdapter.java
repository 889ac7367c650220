/*
 * Feeds the message center list as sections of rows through TableViewAdapter's section callbacks.
 * Section 0 is a header-only line showing the new-message count. Sections 1 to 3 list received
 * gifts, group invites and part requests. When the RPG flag is set, sections 4 to 6 add attacks,
 * protection events and hitlist news. Row counts and row data come from the shared MessageSources
 * that the activity refreshes, and the activity's getViewExtra builds the rows for sections 4 to
 * 6.
 */
package com.belratix.dolphin.activity;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.MessageCenterActivity;
import com.belratix.app.view.NeighborRequestRowView;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.view.TableViewAdapter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.helpers.MessageSources;
import com.belratix.dolphin.model.ReceivedGiftItem;
import com.belratix.dolphin.view.PartRequestRowView;
import com.belratix.dolphin.view.ReceivedGiftRowView;

class MessageCenterActivityAdapter extends TableViewAdapter {
	
	private MessageCenterActivityBase messageCenterActivity;
	private MessageSources messageSources;
	
	MessageCenterActivityAdapter(MessageCenterActivityBase messageCenterActivity){
		this.messageCenterActivity = messageCenterActivity;
		this.messageSources = MessageCenterActivity.messageSources();
	}
	
	protected int getSections() {
		// Seven sections with RPG_STORY set, otherwise four; for example, with the flag off only
		// sections 0 to 3 exist, so the attack, defend and hitlist sections never appear.
		return AppBase.RPG_STORY() ? 7 : 4;
	}

	protected View getHeader(int section, View v, ViewGroup parent){
		View view;
		if (0 == section) {
			TextView tv;
			// A recycled view is reused as is, and only a new header is made clickable. Style and
			// text are reapplied in both cases, so a recycled header shows the current count.
			if (null == v){
				tv = new TextView(messageCenterActivity);
				view = tv;
				tv.setClickable(true);
			}
			else {
				tv = (TextView) v;
				view = tv;
			}
			tv.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
			// White text when CRIME_STORY is set, black otherwise, on a transparent background.
			tv.setTextColor(AppBase.CRIME_STORY() ? 0xffffffff : 0xff000000);
			tv.setBackgroundColor(0x00000000);
			tv.setText("  You have " + messageCenterActivity.newMessagesCount() + " messages.");
		} else {
			ImageView iv;
			int drawableId;
			if (null == v){
				iv = new ImageView(messageCenterActivity);
				view = iv;
				iv.setClickable(true);
			}
			else {
				iv = (ImageView) v;
				view = iv;
			}
			if (1 == section) {
				drawableId = R.drawable.section_header_pending_gifts;
				iv.setImageResource(drawableId);
			} else if (2 == section) {
				drawableId = R.drawable.section_header_neighbor_requests;
				iv.setImageResource(drawableId);
			} else if (3 == section){
				drawableId = R.drawable.section_header_materials_requests;
				iv.setImageResource(drawableId);
			} else if (4 == section){
				// Sections 4 and up resolve their drawables by name at run time through
				// ResourceHelper. Any section above 5 falls into the last branch and gets the
				// hitlist header.
				drawableId = ResourceHelper.getDrawable("section_header_received_attacks");
				iv.setImageResource(drawableId);
			} else if (5 == section) {
				drawableId = ResourceHelper.getDrawable("section_header_defend");
				iv.setImageResource(drawableId);
			} else {
			  	drawableId = ResourceHelper.getDrawable("section_header_hitlist_news");
			  	iv.setImageResource(drawableId);
			}
		}
		return view;
  }
	
  protected int getRows(int section) {
	    if (1 == section) {
	      return messageSources.receivedGifts.size();
	    }
	    if (2 == section) {
	      return messageSources.groupInvites.size();
	    }
	    if (3 == section) {
	      return messageSources.partRequests.size();
	    }
	    
	    if (4 == section) {
	       return messageSources.attacks.size();
	    }
	    
	    if (5 == section) {
	      return messageSources.protectionEvents.size();
	    }
	    
	    if (6 == section) {
	      return messageSources.hitlistNews.size();
	    }
	    
	    // Section 0 and any unmatched section have no rows.
	    return 0;
  }
  
  protected boolean showHeaderForEmptySection(int section) {
    // Only the count header is drawn while its section is empty; any other empty section shows no
    // header.
    return section == 0;
  }
  
  /**
   * In each branch convertView is cast to that section's row class, so a recycled cell must have
   * been made for the same section.
   */
  protected View getView(int section, int row, View convertView, ViewGroup parent) {
	    View cell = convertView;
	   
	    if (1 == section) {
	      if (null == cell) {
	        cell = new ReceivedGiftRowView(messageCenterActivity);
	      }
	      ReceivedGiftRowView rgrw = (ReceivedGiftRowView)cell;
	      // Set on every bind, including reused rows, so the row's PageSource is always this
	      // activity.
	      rgrw.pageSource = messageCenterActivity;
	      ReceivedGiftItem receivedGiftItem = (ReceivedGiftItem)messageSources.receivedGifts.get(row);
	      rgrw.setWithReceivedGiftItem(receivedGiftItem);
	    }
	    else if (2 == section) {
	      if (null == cell) {
	        cell = new NeighborRequestRowView(messageCenterActivity);
	      }
	      NeighborRequestRowView nrc = (NeighborRequestRowView)cell;
	      StormHashMap requestItem = (StormHashMap)messageSources.groupInvites.get(row);
	      nrc.setWithRequestItem(requestItem);
	    } else if (3 == section) {
	      if (null == cell) {
	        cell = new PartRequestRowView(messageCenterActivity);
	      }
	      PartRequestRowView prrv = (PartRequestRowView)cell;
	      StormHashMap requestItem = (StormHashMap)messageSources.partRequests.get(row);
	      prrv.setWithRequestItem(requestItem);
	    } else if ((section >= 4) && (section <= 6)) {
	      // The base activity's getViewExtra returns null, so rows for these sections come from a
	      // subclass override.
	      cell = messageCenterActivity.getViewExtra(section,row,convertView,parent,messageSources);
	    }
	    return cell;
  }
}
