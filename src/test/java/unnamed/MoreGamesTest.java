package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

public class MoreGamesTest {

	/**
	 * 更多游戏 shows the web prompt; the right soft key only closes it, the left soft key asks the
	 * phone to open the portal page and ends the MIDlet.
	 */
	@Test
	public void moreGamesOpensThePortalPageAndQuits() {
		final Vector messages = new Vector();
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable throwable) {
				messages.addElement(text);
			}
		});
		GameCanvas canvas = Phone.startToMainMenu();
		Phone.press(Phone.RIGHT);
		assertEquals("更多游戏", canvas.mainMenuItems[canvas.mainMenuIndex]);
		Phone.press(Phone.FIRE);
		assertTrue(canvas.showingWebAsk);
		Phone.press(Phone.SOFT_RIGHT);
		assertFalse(canvas.showingWebAsk);
		assertTrue(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet);

		Phone.press(Phone.FIRE);
		assertTrue(canvas.showingWebAsk);
		canvas.keyPressed(Phone.SOFT_LEFT);
		for (int i = 0; i < 100 && messages.isEmpty(); i++) {
			Phone.sleep(10);
		}
		assertEquals(1, messages.size());
		assertTrue((String) messages.elementAt(0), ((String) messages.elementAt(0)).indexOf("portal.example") > 0);
		assertTrue("the MIDlet has ended", Phone.ended());
		// The frame that quit may still be finishing, and it is counted when it ends.
		Phone.sleep(200);
		int frame = ScreenConfig.frameCount;
		Phone.sleep(300);
		assertEquals("the frame loop has stopped", frame, ScreenConfig.frameCount);
	}
}
