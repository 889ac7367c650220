package com.belratix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belratix.app.model.GameContext;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.activity.MainMenuActivity;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.view.DailyBonusView;
import com.belratix.stubs.StandInGL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import javax.microedition.khronos.opengles.GL11;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest extends GameTestSupport {
	@Test
	public void newUserLogsInAndSeesTheRestaurant() throws Exception {
		UserInfo user = GameContext.instance().userInfo;
		assertNotNull(user);
		// The labels group digits with commas, so commas are stripped before comparing with the
		// raw number: "1,250" becomes "1250".
		assertEquals(String.valueOf(user.cash), ((TextView) game.findViewById(R.id.coins_label)).getText().toString().replace(",", ""));
		assertEquals(String.valueOf(user.favorAmount), ((TextView) game.findViewById(R.id.gems_label)).getText().toString().replace(",", ""));
		assertTrue(((TextView) game.findViewById(R.id.level_label)).getText().toString().contains(String.valueOf(user.getLevel())));
		assertTrue(GameContext.instance().board.cells.size() > 0);
		// The daily bonus must be the first overlay shown after login.
		View bonus = ViewUtil.getShowingOverlays().get(0);
		assertTrue("the daily bonus is shown", bonus instanceof DailyBonusView);
		assertEquals(String.valueOf(GameContext.instance().loginInfo.bonusCash), ((TextView) bonus.findViewById(R.id.bonus_label)).getText());

		GL11 gl = drawFrame();
		// Draw calls of either kind count, so the check passes if the frame issued at least one
		// glDrawArrays or glDrawElements.
		assertTrue("the board's textures are drawn", StandInGL.callCount(gl, "glDrawArrays") + StandInGL.callCount(gl, "glDrawElements") > 0);

		game.findViewById(R.id.menu_button).performClick();
		// Robolectric records the started intent without opening the page, so only the target
		// class name is checked.
		Intent next = shadowOf(game).getNextStartedActivity();
		assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
	}
}
