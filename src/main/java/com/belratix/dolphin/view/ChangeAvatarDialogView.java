/*
 * Builds a ProfileAvatar from the stored avatar string and lets the gender buttons and one
 * AvatarMarketTabView per market tab change that same object. refresh redraws the preview from the
 * avatar's JSON after each change, and the coin and gem labels show the user's cash and favour
 * amount. saveAvatar refuses to save while any worn item is unbought. Otherwise it closes the
 * dialog and passes the avatar to updateUserInfoAvatar.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.AvatarMarketTab;
import com.belratix.dolphin.model.ProfileAvatar;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.List;

/**
 * Dresses the player's avatar: boy or girl, and the clothing of each avatar market tab (a tab's name is the avatar
 * location it dresses). OK saves it once every item worn is bought.
 */
public class ChangeAvatarDialogView extends DialogView implements AvatarMarketTabView.ParentView {
	/**
	 * Shared with every tab view; the gender buttons and the tabs change it, and the preview
	 * always redraws from it.
	 */
	protected ProfileAvatar avatar;
	protected S8ImageView avatarImageView;
	protected TextView coinsLabel;
	protected TextView gemsLabel;

	public ChangeAvatarDialogView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.change_avatar_dialog_view, this, true);
		avatar = ProfileAvatar.profileAvatarFromJson(GameContext.instance().userInfo.avatar);
		avatarImageView = (S8ImageView) findViewById(R.id.avatar_image_view);
		coinsLabel = (TextView) findViewById(R.id.coins_label);
		gemsLabel = (TextView) findViewById(R.id.gems_label);

		ViewGroup tabsContainer = (ViewGroup) findViewById(R.id.tabs_container);
		List<AvatarMarketTab> tabs = GameContext.instance().avatarMarketTabs;
		// With no market tabs loaded, the dialog still opens but offers only the gender choice.
		if (tabs != null) {
			for (AvatarMarketTab tab : tabs) {
				// The dialog is passed twice: once as the listener and once as the ParentView the
				// tab calls back.
				tabsContainer.addView(new AvatarMarketTabView(context, tab, tab.name, avatar, this, this));
			}
		}

		findViewById(R.id.male_button).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setGender("male");
			}
		});
		findViewById(R.id.female_button).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setGender("female");
			}
		});
		findViewById(R.id.okay_button).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				saveAvatar();
			}
		});
		findViewById(R.id.close_button).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		// Both are filled once here, so the dialog opens showing the current balances and the
		// avatar preview.
		updateCoinsAndFavorPoints();
		refresh();
	}

	/** Shows the avatar as it is being dressed. */
	@Override
	public void refresh() {
		avatarImageView.setImageResource(ImageUtilExtensions.avatarProfileImageWithAvatar(avatar.JSONFragment()));
	}

	public void updateCoinsAndFavorPoints() {
		UserInfo userInfo = GameContext.instance().userInfo;
		coinsLabel.setText(StringUtil.stringWithAmount(userInfo.cash));
		// The gems label shows favorAmount, not a separate gem count.
		gemsLabel.setText(StringUtil.stringWithAmount(userInfo.favorAmount));
	}

	protected void setGender(String gender) {
		AppBase.instance().playTapSound();
		avatar.setGender(gender);
		refresh();
	}

	protected void saveAvatar() {
		// Checked first so that nothing is saved while an unbought item is worn; the dialog stays
		// open so the player can buy or swap it.
		if (!avatar.unpurchasedItems().isEmpty()) {
			MessageDialogView.getViewWithFailureMessage(getContext(), getResources().getString(R.string.avatar_items_not_bought)).show();
			return;
		}
		// Only an avatar with every worn item bought reaches this point.
		dismiss();
		avatar.updateUserInfoAvatar();
	}
}
