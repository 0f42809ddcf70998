package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest {

	/**
	 * 退出游戏 asks to confirm (the right soft key declines), then shows the end prompt, whose right
	 * soft key ends the MIDlet too.
	 */
	@Test
	public void quitConfirmsThenEndsTheMidlet() {
		GameCanvas canvas = Phone.startToMainMenu();
		Phone.press(Phone.LEFT);
		assertEquals("退出游戏", canvas.mainMenuItems[canvas.mainMenuIndex]);
		Phone.press(Phone.FIRE);
		assertTrue(canvas.showingQuitConfirm);
		Phone.press(Phone.SOFT_RIGHT);
		assertFalse(canvas.showingQuitConfirm);
		assertFalse(canvas.showingEndWebPrompt);

		Phone.press(Phone.FIRE);
		Phone.press(Phone.SOFT_LEFT);
		assertFalse(canvas.showingQuitConfirm);
		assertTrue(canvas.showingEndWebPrompt);
		assertTrue(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet);
		canvas.keyPressed(Phone.SOFT_RIGHT);
		assertTrue("the MIDlet has ended", Phone.ended());
	}
}
