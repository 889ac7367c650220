package com.belratix.example;

import android.view.View;
import android.widget.TextView;

import com.belratix.app.GameTestSupport;
import com.belratix.app.R;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.stubs.StandInGL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import javax.microedition.khronos.opengles.GL11;

/**
 * Starts the game as a player does, with Robolectric as its Android host and the stand-in game server:
 * it logs in, draws a frame, and prints what the player sees.  Run: mvn -B -ntp test -Dtest=PlayTheGame
 * (add -DnewPlayer=true to start as a new player, who is shown the tutorial).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayTheGame extends GameTestSupport {
	@Test
	public void play() throws Exception {
		GL11 gl = drawFrame();
		System.out.println("Coins: " + text(R.id.coins_label) + "  Gems: " + text(R.id.gems_label) + "  Level: "
				+ text(R.id.level_label) + "  Experience: " + text(R.id.experience_label) + "  Rating: " + text(R.id.rating_label));
		for (Cell cell : GameContext.instance().board.cells) {
			System.out.println("  " + cell.getItem().name + " at " + cell.x / 120 + "," + cell.z / 120);
		}
		if (game.findViewById(R.id.info_message_label).getVisibility() == View.VISIBLE) {
			System.out.println("Message: " + text(R.id.info_message_label));
		}
		System.out.println("Frame drawn with " + StandInGL.callCount(gl, "glDrawArrays") + " draw calls");
	}

	private String text(int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}
}
