/*
 * Tutorial dialog with one visit button. The button closes the dialog, then either opens the
 * friend board for the given profile id or, when the id is null or empty, calls complete on the
 * TutorialParser.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.belratix.app.R;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.view.DialogView;

public class TutorialVisitDialogView extends DialogView {
    private String profileId;
	public TutorialVisitDialogView (Context context, String pId) {
        super(context);
        profileId = pId;
        LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.tutorial_visit_dialog_view, this, true);
        View button = this.findViewById(R.id.visit_button);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View btn) { TutorialVisitDialogView.this.visitButtonClicked(); }
        });		
	}
    
    public void visitButtonClicked() {
        // The dialog closes in both branches before the next action runs.
        this.dismiss();
        
        if (profileId != null && profileId.length() > 0) {
        	CallCenter.getGameActivity().gotoFriendsBoard(profileId);
        } else {
            TutorialParser.instance().complete();
        }
    }
}
