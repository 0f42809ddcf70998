/*
 * Runs a MIDP game as a set of numbered screens, each handled by one method that runCurrentScreen
 * calls with a stage code: 0 on entry, 1 for input, 2 for drawing and 3 on exit. runFrame drives
 * these stages once per frame. requestScreen only records a target, so a change takes effect at
 * the end of the frame, after the old screen's exit stage has run. Play happens inside the game
 * screen's draw stage, where the tile map, the player, monsters, traps and pickups are updated and
 * drawn against a camera. The menu, help, item and craft screens share the menu backdrop, a
 * centred list drawer and wrap-around selection indexes. Images and sprites are loaded into fields
 * when first needed, and many are set to null on exit, followed by a garbage collection request
 * and a 50 ms sleep.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Helpers used here without a qualifier, such as graphics, pollKey, loadImage, drawText, quitApp
 * and eventLog, are not declared in this class, so they come from Animator or its supertypes.
 */
public final class GameCanvas extends Animator {

	/**
	 * Id of the screen that runCurrentScreen dispatches to; in this class only runFrame assigns
	 * it, at the end of a frame. Its default 0 matches no case, so the first frame does nothing
	 * but switch to the requested logo screen.
	 */
	public static int currentScreen;
	/**
	 * Target of the latest requestScreen call, or -1 when none is pending. It is still set while
	 * the exit stage runs, and runGameScreen relies on that to keep the stage when leaving for
	 * screens 9 or 13.
	 */
	public static int nextScreen;
	/**
	 * Set by requestScreen and cleared by runFrame, which then runs the exit stage and switches
	 * screens.
	 */
	public static boolean screenChangePending;
	/**
	 * When true, the next runFrame first runs the entry stage (0) of the current screen; runFrame
	 * sets it right after each switch.
	 */
	public static boolean initPending;

	// 游戏场景
	public TileMap currentMap;
	/**
	 * The hero persists across stages and screens; spawnPlayer reloads its sprite after the main
	 * menu's exit stage has released the image, and repositions it on every stage load.
	 */
	public Tank player = new Tank(0);
	public Track uiSprites;

	/**
	 * Monsters, traps and pickups are filled by spawnEntities from map tile codes and read back as
	 * Tank objects; all four vectors are emptied by clearEntities and by the main menu's exit
	 * stage.
	 */
	public Vector monsters = new Vector();
	public Vector traps = new Vector();
	public Vector pickups = new Vector();
	public Vector projectiles = new Vector();

	public Track[] monsterSprites;
	public Track strikeSprite;
	public Track itemSprite;
	public String[] spriteFileNames = {
		"/Monster_Green.Jsprite", "/Monster_Red.Jsprite"
	};

	/**
	 * Static, so it survives screen changes. Values 1 and 2 pick the map files in loadMap,
	 * advanceStage raises it to 3 on winning, and starting a game from the main menu resets it to
	 * 1 only when it is above 2.
	 */
	public static int level = 1;
	/**
	 * Frames shown on the win screen; the main menu is requested when it reaches 80.
	 */
	public int winTimer;
	public boolean firstFrame = true;
	/**
	 * Frames since game over, counted in the game screen's draw stage and reset on entering the
	 * main menu.
	 */
	public int endTimer;
	public boolean gameOver = false;
	/**
	 * Horizontal pixels between consecutive life icons in drawHud.
	 */
	public int heartSpacing = 10;
	public Image handImage;
	public Image cursorImage;

	public int[][] frameRects = { { 78, 61, 12, 12 }, { 90, 61, 15, 12 }, { 0, 0, 48, 23 }, { 0, 24, 48, 24 },
		{ 0, 48, 48, 24 }, { 0, 0, 15, 15 }, { 15, 0, 21, 15 }, { 36, 0, 15, 15 }, { 0, 15, 15, 17 },
		{ 15, 15, 21, 17 }, { 36, 15, 15, 17 }, { 0, 32, 18, 16 }, { 33, 32, 18, 16 }, { 18, 32, 15, 16 },
		{ 156, 73, 15, 13 }, { 156, 175, 4, 7 }, { 160, 175, 16, 3 }, { 176, 175, 4, 7 }, { 156, 182, 4, 11 },
		{ 176, 182, 4, 11 }, { 156, 193, 4, 7 }, { 160, 197, 16, 3 }, { 176, 193, 4, 7 }, { 51, 16, 15, 9 },
		{ 133, 0, 7, 7 }, { 140, 0, 7, 7 }, { 159, 0, 7, 7 }, { 133, 7, 7, 7 }, { 159, 12, 7, 7 }, { 184, 16, 7, 7 },
		{ 184, 23, 7, 7 }, { 133, 41, 7, 7 }, { 140, 41, 7, 7 }, { 184, 41, 7, 7 }, { 75, 0, 7, 7 }, { 82, 0, 7, 7 },
		{ 101, 0, 7, 7 }, { 75, 7, 7, 7 }, { 101, 12, 7, 7 }, { 126, 16, 7, 7 }, { 126, 34, 7, 7 }, { 75, 41, 7, 7 },
		{ 82, 41, 7, 7 }, { 126, 41, 7, 7 }, { 64, 16, 39, 38 }, { 0, 41, 67, 57 }, { 0, 0, 52, 41 },
		{ 60, 60, 20, 20 }, { 159, 159, 8, 8 }, { 167, 159, 8, 8 }, { 159, 167, 8, 8 }, { 167, 167, 8, 8 },
		{ 51, 25, 23, 17 }, { 32, 41, 9, 8 }, { 1, 60, 19, 20 }, { 20, 60, 20, 20 },
		{ 40, 60, 20, 20 }, { 60, 40, 20, 20 }, { 0, 0, 12, 12 }, { 12, 0, 19, 19 },
		{ 31, 0, 20, 19 }, { 51, 0, 19, 19 }, { 0, 12, 12, 12 }, { 12, 19, 20, 17 }, { 0, 24, 12, 12 },
		{ 33, 19, 16, 13 }, { 49, 19, 19, 19 }, { 0, 36, 12, 12 }, { 12, 36, 16, 16 },
		{ 28, 32, 19, 19 }, { 1, 41, 19, 19 }, { 0, 20, 20, 20 }, { 0, 0, 20, 20 },
		{ 20, 41, 20, 19 }, { 20, 20, 20, 20 }, { 20, 1, 20, 19 }, { 40, 40, 20, 20 },
		{ 40, 20, 20, 20 }, { 40, 0, 20, 20 }, { 60, 20, 20, 20 }, { 60, 0, 20, 20 } };

	/**
	 * 0 while the craft grid picks an equipment part (cells 0 to 2), 1 while it picks a gem to use
	 * on that part.
	 */
	public int fusionMode;
	/**
	 * Part chosen in fusion mode 0; it selects which gem rule canUseGem, drawItemDetail and
	 * applyGem apply.
	 */
	public int craftTab;
	public boolean recipeOpen;
	public boolean confirmingCraft;
	public boolean materialPicking;
	/**
	 * -1 hides the craft detail box, 0 shows recipe text, 1 shows gem text.
	 */
	public int craftAction;
	public boolean noGemsWarning;
	public Image uiBackground;
	public Image equipImage;
	public Image selectionImage;
	public Image gemImage;
	/**
	 * cursorCol and selectedItem move together and hold the same grid cell, 0 to 11, in the item
	 * and craft screens.
	 */
	public int cursorCol;
	public int selectedItem;
	public boolean showingSubMenu;
	public boolean showingDetail;
	public Image menuBackground;
	public Image panelImage;

	public String[] mainMenuItems = { "进入游戏", "更多游戏", "游戏帮助", "退出游戏" };
	/**
	 * Index 0 resumes play, 1 opens help and 2 opens the return-to-main-menu confirm; runPauseMenu
	 * picks actions by these indexes.
	 */
	public String[] pauseMenuItems = { "继续游戏", "游戏帮助", "回主菜单" };
	public String[] recipeActions = { "查看", "合成", "取消" };
	public String[] helpMenuItems = { "游戏简介", "玩法说明", "操作说明", "客户与支持", "回主菜单" };
	public String[] soundMenuItems = { "声音  开", "声音  关" };
	/**
	 * Index 0 loads the next stage and index 1 opens the craft screen (19).
	 */
	public String[] stageMenuItems = { "进入下关", "进入商店" };
	public String[] itemActions = { "查看", "使用", "取消" };
	public String[] synthActions = { "合成", "取消" };

	/**
	 * Selected entry, 0 or 1, of the craft confirm list; it is toggled with XOR.
	 */
	public int confirmChoice;
	public int mainMenuCount;
	public int mainMenuIndex;
	public int helpMenuCount;
	public int helpIndex;
	public int soundMenuCount;
	public int stageMenuIndex;
	public int stageMenuCount;
	public int soundMenuIndex;
	public int recipeIndex;
	public int recipeActionCount;
	public String[] storyLines;
	public int textLineCount;
	public int textHeight;
	public int textScrollY;
	public int pauseMenuCount;
	public int pauseMenuIndex;
	public int subMenuIndex;
	public int itemActionCount;
	/**
	 * True from loadStage until the game ends or the player returns to the main menu; the help and
	 * sound screens use it to go back to the game side instead of the main menu.
	 */
	public boolean gameActive;
	/**
	 * 0 shows the help list; pages 1 to 4 draw helpTexts rows 0 to 3.
	 */
	public int helpPage;
	public boolean showingWebAsk = false;
	public boolean showingQuitConfirm = false;
	public boolean showingEndWebPrompt = false;
	public boolean showingMainConfirm = false;
	public boolean showingQuit = false;
	public Shop shop;

	/**
	 * Frame counter for the main menu animation; static and never reset in this class.
	 */
	public static int animTick;
	public static int baseOffsetX = 0;
	public static int baseOffsetY = -95;
	/**
	 * Computed once at class load: -45 + 0 = -45, and menuOffsetY below is 125 + (-95) = 30, so
	 * later changes to the base offsets do not move the menu.
	 */
	public static int menuOffsetX = -45 + baseOffsetX;
	public static int menuOffsetY = 125 + baseOffsetY;

	public Random random;
	/**
	 * Counts loading-screen frames; loadTarget picks where loading leads: 0 the main menu, 1 the
	 * story, 2 the game with a fresh stage.
	 */
	public int loadTimer;
	public int loadTarget;
	public Image[] logoImages;
	public Image gameLogo;
	public Image bgImage;
	public Image webAskImage;
	public Image endWebImage;
	/**
	 * logoTimer counts logo frames, logoOffset is the vertical shift of the logo pieces, logoSpeed
	 * is its per-frame step in the later phases and logoHoldTicks counts frames at the final
	 * position.
	 */
	public int logoTimer;
	public int logoOffset = 0;
	public int logoHoldTicks = 0;
	public boolean logoDropped = false;
	public boolean logoDone = false;
	public int logoSpeed = 35;
	/**
	 * Shared by all instances; collectPickups adds entries and the game draw loop removes them
	 * once expired.
	 */
	public static Vector floatingTexts = new Vector();
	private static final int INIT_WIDTH = ScreenConfig.SCREEN_WIDTH;

	public String storyText = "在遥远的古代,\n" + "魔王一直是人类\n" + "的大敌,与人类\n" + "战争持续千年，\n" + "继承烈炎圣剑的\n" + "勇者亚尔斯兰彻\n" + "底击败了妖魔之\n" + "王,并将其封印\n" + ".然而妖魔王被\n" + "封印了40年之\n" + "后,随着封印力\n" + "量的减弱,妖魔\n" + "一族也可以蠢蠢\n" + "欲动,妖魔之王\n" + "挣脱禁锢的时刻\n" + "即将到来.而继\n" + "承了剑圣血脉的\n" + "少年勇,则重新\n" + "拿起圣剑踏上了\n" + "讨魔之路,为了\n" + "人类的未来与祖\n" + "先的荣耀,少年\n" + "的征程由此开始";

	/**
	 * Four help pages stored as rows of lines; help page n draws row n - 1, centred vertically by
	 * its own line count.
	 */
	public String[][] helpTexts = { { "\u6e38\u620f\u7b80\u4ecb", "\u52a8\u4f5c\u8fc7\u5173\u6e38\u620f",
		"\u7528\u957f\u5251\u548c\u5f13\u7bad", "\u53d8\u8eab\u89e3\u51b3\u6218\u6597",
		"\u6539\u9020\u9053\u5177\u88c5\u5907", "\u66f4\u5f3a\u80fd\u529b." },
		{ "\u88c5\u7532\u6539\u9020", "\u88c5\u7532\u7531\u5934\u76d4,\u80f8",
		"\u7532,\u62a4\u811a\u4e09\u90e8\u5206", "\u90e8\u5206\u5b9d\u77f3\u8bf4\u660e:",
		"\u6c34\u6676\u51cf\u84c4\u529b\u65f6\u95f4", ",\u94c1\u77ff\u77f3\u589e\u8010\u529b",
		",\u70bd\u706b\u77f3\u589e\u653b\u529b", "\u96c4\u9e70\u4e4b\u7ffc\u589e\u8df3\u8dc3" },
		{ "\u6e38\u620f\u64cd\u4f5c", "\u5de6\u79fb:\u5de6\u952e/\u65704", "\u53f3\u79fb:\u53f3\u952e/\u65706",
		"\u4e0a\u79fb:\u4e0a\u952e/\u65702", "\u4e0b\u79fb:\u4e0b\u952e/\u65708",
		"\u653b:\u786e\u8ba4\u952e/\u65705" },
		{ "星河互娱独家发行", "wap.portal.example", "\u5ba2\u670d\u7535\u8bdd\uff1a",
		"000-00000000", "\u5ba2\u670d\u4fe1\u7bb1\uff1a", "support@portal.example" } };

	/**
	 * Rows shown by drawItemDetail in mode 0, indexed by the selected grid cell.
	 */
	public String[][] recipeDescriptions = { { "\u8863\u670d", "\u7528\u94c1\u77ff\u77f3\u5347\u7ea7\u4e3a", "\u575a\u97e7\u4e4b\u8eaf",
		"\u7528\u70bd\u706b\u77f3 \u5347\u7ea7\u4e3a", "\u7a7f\u523a\u4e4b\u8eaf" },
		{ "\u5e03\u5e3d", "\u7528\u84dd\u6c34\u6676\u5347\u7ea7\u4e3a", "\u654f\u9510\u4e4b\u9885",
		"\u7528\u70bd\u706b\u77f3 \u5347\u7ea7\u4e3a", "\u6028\u6068\u4e4b\u9885" },
		{ "\u5e03\u9774", "\u7528\u7ffc\u4e4b\u77f3\u5347\u7ea7\u4e3a", "\u7a33\u5b9a\u4e4b\u9774" },
		{ "\u6c34\u7cbe\u7075", "\u6bcf\u96948\u79d2\u53d1\u52a8", "\u589e\u52a010\u70b9\u751f\u547d" } };

	// 每行: 名称, 说明, 可用部位类型, 所需等级
	public String[][] gemData = { { "\u5fae\u5c0f\u7684\u84dd\u6c34\u6676", "\u53ef\u4f7f\u84c4\u529b\u65f6\u95f4-1", "0",
		"0" }, { "\u5927\u578b\u7684\u84dd\u6c34\u6676", "\u53ef\u4f7f\u84c4\u529b\u65f6\u95f4-2", "0", "4" },
		{ "\u65e0\u6687\u7684\u84dd\u6c34\u6676", "\u53ef\u4f7f\u84c4\u529b\u65f6\u95f4-3", "0", "8" },
		{ "\u5584\u53d8\u7684\u70bd\u706b\u77f3", "\u53ef\u4f7f\u653b\u51fb\u529b+2", "2", "0" },
		{ "\u6052\u5b9a\u7684\u70bd\u706b\u77f3", "\u53ef\u4f7f\u653b\u51fb\u529b+3", "2", "4" },
		{ "\u88c2\u53d8\u7684\u70bd\u706b\u77f3", "\u53ef\u4f7f\u653b\u51fb\u529b+3", "2", "8" },
		{ "\u4e0d\u7eaf\u7684\u94c1\u77ff\u77f3", "\u53ef\u4f7f\u8010\u529b+3", "1", "0" },
		{ "\u7194\u70bc\u7684\u94c1\u77ff\u77f3", "\u53ef\u4f7f\u8010\u529b+4", "1", "4" },
		{ "\u7cbe\u70bc\u7684\u94c1\u77ff\u77f3", "\u53ef\u4f7f\u8010\u529b+5", "1", "8" },
		{ "\u96c4\u9e70\u4e4b\u7ffc", "\u53ef\u4f7f\u79fb\u52a8\u8dc3\u80fd\u529b+1", "3", "0" },
		{ "\u5929\u4f7f\u4e4b\u7ffc", "\u53ef\u4f7f\u79fb\u52a8\u8dc3\u80fd\u529b+2", "3", "4" },
		{ "\u51e4\u51f0\u4e4b\u7ffc", "\u53ef\u4f7f\u79fb\u52a8\u8dc3\u80fd\u529b+3", "3", "8" } };

	/**
	 * Called from the constructor so that nothing is pending and the first runFrame runs an entry
	 * stage.
	 */
	private static void resetPendingScreen() {
		nextScreen = -1;
		screenChangePending = false;
		initPending = true;
	}

	/**
	 * Records the target only. A second call in the same frame replaces the first, and the switch
	 * happens at the end of runFrame after the current screen's exit stage.
	 */
	private static void requestScreen(int screen) {
		nextScreen = screen;
		screenChangePending = true;
	}

	/**
	 * Requests the logo screen (2); the first frame runs on screen 0, which has no handler, and
	 * then switches to it.
	 */
	public GameCanvas(MIDlet midlet, Display display) {
		super(midlet, display);
		resetPendingScreen();
		requestScreen(2);
	}

	// stage: 0 = 进入, 1 = 按键, 2 = 绘制, 3 = 离开
	private void runCurrentScreen(int stage) throws Exception {
		// Ids without a case, for example 0, 5, 10 and 17, and screen 3 do nothing at any stage.
		switch (currentScreen) {
			case 1:
				runSceneWait(stage);
				break;
			case 2:
				runLogoScreen(stage);
				break;
			case 3:
				break;
			case 4:
				runLoadingScreen(stage);
				break;
			case 6:
				runMainMenu(stage);
				break;
			case 7:
				runPauseWait(stage);
				break;
			case 8:
				runEmptyScreen(stage);
				break;
			case 9:
				runItemScreen(stage);
				break;
			case 11:
				runSoundMenu(stage);
				break;
			case 12:
				runStoryScreen(stage);
				break;
			case 13:
				runPauseMenu(stage);
				break;
			case 14:
				runGameScreen(stage);
				break;
			case 15:
				runBlankScreen(stage);
				break;
			case 16:
				runHelpScreen(stage);
				break;
			case 18:
				runWinScreen(stage);
				break;
			case 19:
				runCraftScreen(stage);
				break;
			case 20:
				runStageMenu(stage);
				break;
		}
	}

	/**
	 * Stages 1 and 2 are played. Reaching the right edge of level 1 leads to the stage menu, whose
	 * 进入下关 opens the game screen with a fresh stage load; the right edge of level 2 leads to
	 * the win screen.
	 */
	private void advanceStage() {
		// Example: finishing level 1 makes level 2 and opens the stage menu; finishing level 2
		// makes level 3, opens the win screen and frees the stage.
		level++;
		if (level <= 2) {
			requestScreen(20);
			return;
		}
		requestScreen(18);
		clearEntities();
	}

	/**
	 * Drops the map and all entity lists so the next loadStage starts empty, then requests garbage
	 * collection and sleeps 50 ms, the same pattern most exit stages use.
	 */
	private void clearEntities() {
		currentMap = null;
		monsters.removeAllElements();
		traps.removeAllElements();
		pickups.removeAllElements();
		projectiles.removeAllElements();
		System.gc();
		try {
			Thread.sleep(50L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Order matters: loadMap sets the camera and the tile data that spawnPlayer and spawnEntities
	 * read, and gameActive is set last.
	 */
	private void loadStage() {
		loadMap();
		spawnPlayer();
		spawnEntities();
		loadUiSprites();
		gameActive = true;
	}

	private void runWinScreen(int stage) {
		// Entry resets the counter so every win shows the message for 80 frames.
		if (stage == 0) {
			winTimer = 0;
		}

		if (stage == 2) {
			winTimer += 1;
			if (80 == winTimer) {
				gameActive = false;
				requestScreen(6);
			}
			fillScreen(0, graphics);
			graphics.setColor(0xffffff);
			// Anchor 65 is Graphics.HCENTER | Graphics.BASELINE, which centres the text on the
			// screen centre.
			graphics.drawString("游戏通关!", ScreenConfig.CENTER_X, ScreenConfig.CENTER_Y, 65);
		}

		if (stage == 3) {
			System.gc();
			try {
				Thread.sleep(50L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void runGameScreen(int stage) throws Exception {
		if (stage == 0) {
			// firstFrame decides whether entry loads a new stage; it is false when returning from
			// the item or pause screen, so the running stage continues.
			if (firstFrame) {
				loadStage();
			}
			firstFrame = false;
		}

		if (stage == 1) {
			if (gameOver) {
				return;
			}
			int keyOp = 0;

			// Direction and action keys are read through separate polls, so a walk and a jump or
			// buff can both be handled in one frame.
			if ((keyOp = pollDirection()) == 3) {
				player.moveLeft();
			} else if (keyOp == 4) {
				player.moveRight();
			}

			if (keyOp == -1) {
				player.walkHeld = false;
			}

			// Each of the three buff checks needs the other two buffs off and its own mode flag
			// set, and none of them runs while player.state is 2. Example: with modeA set and no
			// buff active, activateSpeedBuff is called.
			if ((keyOp = pollKey()) == 5) {
				if ((player.state) != 2) {
					if ((!player.buffSpeed) && (!player.buffShield) && (player.normalMode)) {
						player.activateJumpBuff();
					}
					if ((!player.buffJump) && (!player.buffShield) && (player.modeA)) {
						player.activateSpeedBuff();
					}

					if ((!player.buffSpeed) && (!player.buffJump) && (player.modeB)) {
						player.activateShield();
					}
				}
			}
			if (keyOp == 1) {
				player.jump();
			}

			if (keyOp == 7) {
				player.jumpLeft();
			}

			if (keyOp == 9) {
				player.jumpRight();
			}

			// Both the item screen and the pause menu keep the stage loaded, because the exit
			// stage checks nextScreen for 9 and 13.
			if (keyOp == 18) {
				requestScreen(9);
			}

			if (keyOp == 19) {
				requestScreen(13);
			}
		}

		// Game logic runs in the draw stage: background, camera follow, back map layer, entity
		// updates (which also draw the entities), front map layer, floating texts, HUD and
		// game-over message, in that order so later items cover earlier ones.
		if (stage == 2) {
			fillScreen(0, graphics);
			// Levels other than 1 and 2 keep the black fill.
			if (level == 1) {
				graphics.setColor(0x1d0100);
				graphics.fillRect(0, 0, ScreenConfig.SCREEN_WIDTH, ScreenConfig.SCREEN_HEIGHT);
			}
			if (level == 2) {
				graphics.setColor(0xb6ecff);
				graphics.fillRect(0, 0, ScreenConfig.SCREEN_WIDTH, ScreenConfig.SCREEN_HEIGHT);
			}
			// Following before any drawing makes the map and the sprites use this frame's camera.
			TileMap.follow(player);

			if (currentMap != null) {
				currentMap.draw(graphics, -TileMap.cameraX, -TileMap.cameraY, 0);
			}

			updatePlayer();
			updateMonsters();
			updateTraps();
			collectPickups();

			if (currentMap != null) {
				currentMap.draw(graphics, -TileMap.cameraX, -TileMap.cameraY, 1);
			}

			// Texts are drawn at their world position shifted by the camera.
			for (int i = 0; i < floatingTexts.size(); i++) {
				FloatingText text = (FloatingText) floatingTexts.elementAt(i);
				if (text.isExpired()) {
					floatingTexts.removeElementAt(i);
					continue;
				}
				text.draw(graphics, TileMap.cameraX, TileMap.cameraY);
			}
			drawHud(graphics);

			// After game over the key stage returns early and updatePlayer does nothing while this
			// counter runs. At 80 frames it goes to the main menu, whose entry clears gameOver and
			// endTimer.
			if (gameOver) {
				endTimer++;
				graphics.setColor(0xFF0000);
				graphics.drawString("游戏结束!", ScreenConfig.CENTER_X, ScreenConfig.CENTER_Y, 65);
				if (80 == endTimer) {
					gameActive = false;
					requestScreen(6);
				}
			}
		}

		if (stage == 3) {
			// 切到物品或暂停界面时保留场景
			if (nextScreen != 9 && nextScreen != 13) {
				// Leaving for any other screen marks the stage for reload and drops the menu
				// images, which the screens that need them load again.
				firstFrame = true;

				menuBackground = null;
				panelImage = null;
				handImage = null;
				cursorImage = null;
				panelImage = null;

				System.gc();
				try {
					Thread.sleep(50L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return;
			}
			// Returning from the item screen or the pause menu resumes the same stage without
			// reloading.
			firstFrame = false;
		}
	}

	/**
	 * Runs the player's update and drawing for one frame, then checks the level exit and the lives
	 * count.
	 */
	private void updatePlayer() {
		if (gameOver) {
			return;
		}
		player.update();
		player.advanceCol();
		player.renderIfVisible();
		// Example: on a map 480 px wide, posX above 470 ends the level; the early return skips the
		// lives check for that frame.
		if (player.posX > TileMap.pixelWidth() - 10) {
			advanceStage();
			return;
		}
		// Once gameOver is set, updatePlayer returns at its first line on later frames.
		if (Tank.getLives() == 0) {
			gameOver = true;
		}
	}

	private void updateMonsters() {
		// The i-- after a removal keeps the loop on the element that moved into slot i.
		for (int i = 0; i < monsters.size(); i++) {
			if (((Tank) monsters.elementAt(i)).isFallen()) {
				monsters.removeElementAt(i--);
				continue;
			}
			// Monsters that are not near the player are neither updated nor drawn, so they stay
			// where they were.
			if (((Tank) monsters.elementAt(i)).isNear(player)) {
				((Tank) monsters.elementAt(i)).updateAgainst(player);
				((Tank) monsters.elementAt(i)).render();
				((Tank) monsters.elementAt(i)).advanceCol();
				// hitBy takes the attacker first and the defender second.
				player.hitBy((Tank) monsters.elementAt(i), player);
			}
		}
	}

	/**
	 * Each nearby trap hits every monster as well as the player.
	 */
	private void updateTraps() {
		// Only traps near the player animate and deal hits.
		for (int i = 0; i < traps.size(); i++) {
			if (((Tank) traps.elementAt(i)).isNear(player)) {
				((Tank) traps.elementAt(i)).syncDraw();
				((Tank) traps.elementAt(i)).render();
				((Tank) traps.elementAt(i)).advanceCol();
				player.hitBy((Tank) traps.elementAt(i), player);
				for (int j = 0; j < monsters.size(); j++) {
					((Tank) monsters.elementAt(j)).hitBy((Tank) traps.elementAt(i), (Tank) monsters.elementAt(j));
				}
			}
		}
	}

	/**
	 * A pickup is removed when it has fallen, or after the player touches it and its effect is
	 * applied; pickups that are far away or not touched stay in the list.
	 */
	private void collectPickups() {
		int i = 0;
		for (; i < pickups.size(); i++) {
			Tank pick = (Tank) pickups.elementAt(i);
			if (!pick.isFallen()) {
				if (!pick.isNear(player)) {
					continue;
				}
				pick.syncDraw();
				pick.render();
				pick.advanceCol();
				boolean touching = player.checkHit(pick);
				if (!touching) {
					continue;
				}
				// Kinds 30 to 34 are the tile codes that spawnEntities turns into pickups.
				switch (pick.kind) {
					case 30:
						// health is the value drawn as the HUD bar fraction. This pickup sets it
						// straight to 2.
						player.health = 2;
						floatingTexts.addElement(new FloatingText(0, pick.posX, pick.posY, "-HP -50"));
						break;
					case 31:
						// Experience: 50 per pickup. When it passes experienceNeeded, the
						// experienceLevel goes up, experience resets to 0, and the threshold
						// becomes (level + 1) * 30. Example: reaching level 2 sets a threshold of
						// 90.
						player.experience += 50;
						if (player.experience > player.experienceNeeded) {
							player.experienceLevel++;
							player.experience = 0;
							player.experienceNeeded = (player.experienceLevel + 1) * 30;
						}
						floatingTexts.addElement(new FloatingText(-1, pick.posX, pick.posY, "+EXP 50"));
						break;
					case 32:
						// >>> 1 clears the sign bit, so % 12 yields 0..11. That matches the 12
						// rows of gemData, whose index gemCounts also uses.
						int idx = (random.nextInt() >>> 1) % 12;
						player.gemCounts[idx]++;
						floatingTexts.addElement(new FloatingText(0, pick.posX, pick.posY, "+宝石 "));
						break;
					// Example: health 9 of 10 becomes 10; at or above maxHealth, health is set to
					// maxHealth.
					case 33:
						if (player.health < player.maxHealth) {
							player.health = Math.min(player.health + 2, player.maxHealth);
							floatingTexts.addElement(new FloatingText(0, pick.posX, pick.posY, "+HP 50"));
						} else {
							player.health = player.maxHealth;
							floatingTexts.addElement(new FloatingText(0, pick.posX, pick.posY, "+HP 50"));
						}
						break;
					// Same as kind 33 with a step of 5: health 3 of 10 becomes 8.
					case 34:
						if (player.health < player.maxHealth) {
							player.health = Math.min(player.health + 5, player.maxHealth);
							floatingTexts.addElement(new FloatingText(0, pick.posX, pick.posY, "+HP 100"));
						} else {
							player.health = player.maxHealth;
							floatingTexts.addElement(new FloatingText(0, pick.posX, pick.posY, "+HP 100"));
						}
						break;
				}
			}
			// The i-- offsets the removal so the next pickup is not skipped.
			pickups.removeElementAt(i--);
		}
	}

	// 游戏界面控制 显示
	private void drawHud(Graphics g) {
		// The bar sprite is clipped to 35 + 30 * health / maxHealth px. Example: health 5 of 10
		// gives 50 px. maxHealth must not be 0.
		g.setClip(0, 0, 35 + 30 * player.health / player.maxHealth, 33);
		uiSprites.draw(g, 35, 13, false, false, 1);
		// The clip is restored to the full screen before the frame and the life icons are drawn.
		g.setClip(0, 0, ScreenConfig.SCREEN_WIDTH, ScreenConfig.SCREEN_HEIGHT);
		uiSprites.draw(g, 0, 0, false, false, 0);
		// One icon per remaining life; with 4 lives and a spacing of 10 they sit at x = 40, 50, 60
		// and 70.
		for (int index = 0; index < Tank.getLives(); index++) {
			uiSprites.draw(g, 40 + index * heartSpacing, 30, false, false, 2);
		}
	}

	private void runHelpScreen(int stage) {
		// Opening help during play goes straight to page 3, which shows helpTexts row 2.
		if (stage == 0 && gameActive) {
			helpPage = 3;
		}

		if (stage == 1) {
			int key = pollKey();
			// Page 0 is the list; on the text pages only the back key (19) does anything.
			switch (helpPage) {
				case 0:
					switch (key) {
						case 1:
						case 8:
							// Adding count - 1 before the modulo moves up with wrap-around and no
							// negative value: index 0 of 5 becomes 4.
							helpIndex = (helpIndex + helpMenuCount - 1) % helpMenuCount;
							break;
						case 2:
						case 14:
							helpIndex = (helpIndex + 1) % helpMenuCount;
							break;
						case 5:
						case 18:
							switch (helpIndex) {
								case 0:
									helpPage = 1;
									break;
								case 1:
									helpPage = 2;
									break;
								case 2:
									helpPage = 3;
									break;
								case 3:
									helpPage = 4;
									break;
								case 4:
									requestScreen(6);
									break;
							}
							break;
						case 19:
							requestScreen(6);
							break;
					}
					break;
				// Back from a text page returns to the pause menu during play, and to the list
				// otherwise.
				default:
					if (key == 19) {
						if (gameActive) {
							requestScreen(13);
						} else {
							helpPage = 0;
						}
					}
					break;
			}
		}

		if (stage == 2) {
			// drawMenuList reads panelImage and handImage, which initMainMenu and runPauseMenu
			// load.
			drawMenuBackground();
			if (helpPage == 0) {
				drawPanel(0, 7, 10, true);
				drawMenuList(helpMenuCount, helpMenuItems, helpIndex);
			}
			switch (helpPage) {
				case 1: {
					drawPanel(0, 9, 12, true);
					int lineCount = helpTexts[0].length;
					setColor(0xffffff);
					for (int k = 0; k < lineCount; k++) {
						// Lines are centred as a block: with a 320 px screen, 6 lines and a 16 px
						// font, the first line is at (320 - 96) / 2 = 112.
						drawText(helpTexts[0][k], ScreenConfig.CENTER_X, (ScreenConfig.SCREEN_HEIGHT - lineCount * ScreenConfig.FONT_HEIGHT) / 2 + k * ScreenConfig.FONT_HEIGHT, ScreenConfig.ANCHOR_TOP_CENTER);
					}
					break;
				}
				case 2: {
					drawPanel(0, 9, 12, true);
					int lineCount = helpTexts[1].length;
					for (int k = 0; k < lineCount; k++) {
						if ((k == 0) || (k == 9)) {
							setColor(0xfff000);
						} else {
							setColor(0xffffff);
						}
						drawText(helpTexts[1][k], ScreenConfig.CENTER_X, (ScreenConfig.SCREEN_HEIGHT - lineCount * ScreenConfig.FONT_HEIGHT) / 2 + k * ScreenConfig.FONT_HEIGHT, ScreenConfig.ANCHOR_TOP_CENTER);
					}
					break;
				}
				case 3: {
					drawPanel(0, 9, 12, true);
					int lineCount = helpTexts[2].length;
					setColor(0xffffff);
					for (int k = 0; k < lineCount; k++) {
						drawText(helpTexts[2][k], ScreenConfig.CENTER_X, (ScreenConfig.SCREEN_HEIGHT - lineCount * ScreenConfig.FONT_HEIGHT) / 2 + k * ScreenConfig.FONT_HEIGHT, ScreenConfig.ANCHOR_TOP_CENTER);
					}
					break;
				}
				case 4: {
					drawPanel(0, 9, 12, true);
					int lineCount = helpTexts[3].length;
					setColor(0xffffff);
					for (int k = 0; k < lineCount; k++) {
						drawText(helpTexts[3][k], ScreenConfig.CENTER_X, (ScreenConfig.SCREEN_HEIGHT - lineCount * ScreenConfig.FONT_HEIGHT) / 2 + k * ScreenConfig.FONT_HEIGHT, ScreenConfig.ANCHOR_TOP_CENTER);
					}
					break;
				}
			}
		}

		// Exit resets the page and index, so a later visit from the main menu opens on the list
		// with the first entry selected.
		if (stage == 3) {
			helpIndex = 0;
			helpPage = 0;
			System.gc();
			try {
				Thread.sleep(50L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shared backdrop for menus: a brown fill, two light frames and the two soft-key labels in the
	 * bottom corners.
	 */
	private static void drawMenuBackground() {
		fillScreen(0, graphics);
		graphics.setColor(124, 60, 21);
		graphics.fillRect(0, 0, ScreenConfig.SCREEN_WIDTH, ScreenConfig.SCREEN_HEIGHT);
		graphics.setColor(225, 164, 80);
		graphics.drawRect(0, 0, ScreenConfig.SCREEN_WIDTH - 1, ScreenConfig.SCREEN_HEIGHT - 1);
		graphics.drawRect(2, 2, ScreenConfig.SCREEN_WIDTH - 5, ScreenConfig.SCREEN_HEIGHT - 5);
		setColor(0xffffff);
		// Anchor 20 is Graphics.TOP | Graphics.LEFT; the right label starts two character widths
		// plus 4 px from the right edge.
		drawText("确定", 4, ScreenConfig.SCREEN_HEIGHT - ScreenConfig.FONT_HEIGHT - 4, 20);
		drawText("返回", ScreenConfig.SCREEN_WIDTH - ScreenConfig.CHAR_WIDTH * 2 - 4, ScreenConfig.SCREEN_HEIGHT - ScreenConfig.FONT_HEIGHT - 4, 20);
	}

	private void drawPanel(int style, int columns, int rows, boolean framed) {
		setColor(0x3e242f);
	}

	/**
	 * Draws count panel images spaced 5 px apart and centred as a group, one label per item, and
	 * the hand marker at the selected row. It then runs the two confirm overlays, which draw over
	 * the list and read keys themselves.
	 */
	private void drawMenuList(int count, String[] items, int index) {
		int h = panelImage.getHeight();
		// Centres the span from the first to the last row: with a 320 px screen, 20 px panels and
		// 3 items, startY = (320 - (40 + 10)) / 2 = 135, and the rows sit at 135, 160 and 185.
		int startY = (ScreenConfig.SCREEN_HEIGHT - ((h * (count - 1)) + ((count - 1) * 5))) >> 1;
		for (int i = 0; i < count; i++) {
			drawImage(panelImage, ScreenConfig.CENTER_X, startY + i * h + i * 5, ScreenConfig.ANCHOR_CENTER);
		}

		int len = items.length;
		setColor(0xff0000);
		for (int i = 0; i < len; i++) {
			if (index == i) {
				// The text top is half a font height above the panel centre, so the text sits
				// centred on the panel; the selected item uses 0xffffff and the others 0xffdb8c,
				// each with 0x875444 as the second colour.
				drawColoredText(items[i], ScreenConfig.CENTER_X, startY + i * h + i * 5 - ScreenConfig.FONT_HEIGHT / 2, 0x875444, 0xffffff, ScreenConfig.ANCHOR_TOP_CENTER);
			} else {
				drawColoredText(items[i], ScreenConfig.CENTER_X, startY + i * h + i * 5 - ScreenConfig.FONT_HEIGHT / 2, 0x875444, 0xffdb8c, ScreenConfig.ANCHOR_TOP_CENTER);
			}
		}

		// The hand's right edge meets the panel's right edge, and its top is at the selected
		// panel's centre line.
		drawImage(handImage, ScreenConfig.CENTER_X + panelImage.getWidth() / 2 - handImage.getWidth(), startY + index * h + index * 5, 20);

		drawMainMenuConfirm();
		drawQuitConfirm();
	}

	/**
	 * Screens 15, 8, 7 and 1 have no entry, input or draw work; their exit stage only requests
	 * garbage collection and sleeps 50 ms.
	 */
	private static void runBlankScreen(int stage) {
		if (stage == 3) {
			System.gc();
			try {
				Thread.sleep(50L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void runPauseMenu(int stage) {
		if (stage == 0) {
			// Images are loaded only when missing, so repeated pauses reuse them.
			if (panelImage == null) {
				panelImage = loadImage("panel");
			}
			if (handImage == null) {
				handImage = loadImage("hand");
			}
			if (cursorImage == null) {
				cursorImage = loadImage("cur");
			}
			pauseMenuCount = pauseMenuItems.length;
			pauseMenuIndex = 0;
		}

		// While the confirm overlay is open, only it reads the keys.
		if (stage == 1 && !showingMainConfirm) {
			switch (pollKey()) {
				case 1:
				case 8:
					pauseMenuIndex = (pauseMenuIndex + pauseMenuCount - 1) % pauseMenuCount;
					break;
				case 2:
				case 14:
					pauseMenuIndex = (pauseMenuIndex + 1) % pauseMenuCount;
					break;
				case 5:
				case 18:
					switch (pauseMenuIndex) {
						case 0:
							requestScreen(14);
							break;
						case 1:
							requestScreen(16);
							break;
						case 2:
							// Index 2 opens the confirm overlay; drawMenuList runs it in the draw
							// stage, and its yes key leaves for the main menu.
							showingMainConfirm = true;
							break;
					}
					break;
				// Back resumes play, and the game screen's entry keeps the stage because its exit
				// saw nextScreen 13.
				case 19:
					requestScreen(14);
					break;
			}
		}

		if (stage == 2) {
			drawMenuBackground();
			drawPanel(0, 7, 10, true);
			drawMenuList(pauseMenuCount, pauseMenuItems, pauseMenuIndex);
		}

		if (stage == 3) {
			pauseMenuIndex = 0;
			System.gc();
			try {
				Thread.sleep(50L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void runStageMenu(int stage) {
		if (stage == 0) {
			stageMenuIndex = 0;
			stageMenuCount = stageMenuItems.length;
			if (panelImage == null)
				panelImage = loadImage("panel");
			if (handImage == null)
				handImage = loadImage("hand");
			if (cursorImage == null)
				cursorImage = loadImage("cur");
			firstFrame = true;
		}
		if (stage == 1) {
			switch (pollKey()) {
				case 1:
				case 8:
					stageMenuIndex = (stageMenuIndex + stageMenuCount - 1) % stageMenuCount;
					break;
				case 2:
				case 14:
					stageMenuIndex = (stageMenuIndex + 1) % stageMenuCount;
					break;
				case 5:
				case 18:
					switch (stageMenuIndex) {
						case 0:
							// Game stage 0 loads the stage, since firstFrame is true.
							clearEntities();
							requestScreen(14);
							break;
						case 1:
							// The second entry opens the craft screen (19), whose back key returns
							// here.
							requestScreen(19);
							break;
					}
					break;
			}
		}

		if (stage == 2) {
			drawMenuBackground();
			drawPanel(0, 9, 7, true);
			drawMenuList(stageMenuCount, stageMenuItems, stageMenuIndex);
		}

		if (stage == 3) {
			System.gc();
			try {
				Thread.sleep(50L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	// 合成,包括宝石合成
	private void runCraftScreen(int stage) {
		// Entry resets every craft flag, so the screen opens on the part grid in fusion mode 0
		// with no menu or dialog open.
		if (stage == 0) {
			cursorCol = 0;
			if (equipImage == null)
				equipImage = loadImage("ui_zb");
			if (handImage == null)
				handImage = loadImage("hand");
			if (cursorImage == null)
				cursorImage = loadImage("cur");
			gemImage = loadImage("ui_bs");
			selectedItem = 0;
			fusionMode = 0;
			craftTab = 0;
			showingDetail = false;
			recipeOpen = false;
			materialPicking = false;
			recipeIndex = 0;
			recipeActionCount = recipeActions.length;
			craftAction = -1;
			noGemsWarning = false;
			confirmingCraft = false;
		}
		if (stage == 1) {
			int key = pollKey();

			// While the confirm list is open it takes every key, and the method returns before the
			// other menus are checked.
			if (confirmingCraft) {
				switch (key) {
					case 1:
					case 8:
						// XOR toggles between 0 and 1, so up and down do the same thing in a
						// two-item list.
						confirmChoice ^= 1;
						return;
					case 2:
					case 14:
						confirmChoice ^= 1;
						return;
					case 5:
					case 18:
						// Choice 0 applies the gem only when it still fits the chosen part's rule;
						// otherwise the dialog stays open.
						if (confirmChoice == 0) {
							switch (craftTab) {

								case 0:
									if ((gemData[selectedItem][2].equals("1") || gemData[selectedItem][2].equals("2"))
										&& gemData[selectedItem][3].equals("" + player.experienceLevel)) {
										applyGem(0);
									}
									return;

								case 1:
									if (gemData[selectedItem][2].equals("0")
										|| ((gemData[selectedItem][2].equals("2"))
										&& (gemData[selectedItem][3].equals("" + player.experienceLevel)))) {
										applyGem(1);
									}
									return;

								case 2:
									if ((gemData[selectedItem][2].equals("3"))
										&& (gemData[selectedItem][3].equals("" + player.experienceLevel))) {
										applyGem(2);
									}
									return;
							}
							return;
						} else {
							// Choice 1 returns to the gem action menu without applying anything.
							confirmingCraft = false;
							materialPicking = true;
							subMenuIndex = 0;
							confirmChoice = 0;
							return;
						}
					case 19:
						confirmingCraft = false;
						return;
				}
				return;
			}

			// The recipe menu (recipeOpen, for a part) and the gem menu (materialPicking, for a
			// gem) share the recipeActions list and recipeIndex; the flag that is set tells which
			// menu is active.
			if (recipeOpen || materialPicking) {
				if (materialPicking) {
					canUseGem(selectedItem);
				}
				switch (key) {
					case 1:
					case 8:
						recipeIndex = (recipeIndex + recipeActionCount - 1) % recipeActionCount;
						return;
					case 2:
					case 14:
						recipeIndex = (recipeIndex + 1) % recipeActionCount;
						return;

					case 5:
					case 18:
						switch (recipeIndex) {
							case 0:
								if (recipeOpen) {
									// Viewing sets craftAction: 0 shows the part's recipe text, 1
									// shows the gem's description and whether it can be used.
									craftAction = 0;
									return;
								} else {
									craftAction = 1;
									return;
								}

							case 1:
								if (recipeOpen) {
									// Crafting from the recipe menu switches to fusion mode 1,
									// where the grid picks the gem to use.
									recipeOpen = false;
									craftAction = -1;
									subMenuIndex = 0;
									fusionMode = 1;
									cursorCol = 0;
									selectedItem = 0;
									return;
								}
								// Crafting from the gem menu opens the confirm list only when the
								// gem fits craftTab's rule; otherwise nothing changes.
								switch (craftTab) {

									case 0:
										if ((gemData[selectedItem][2].equals("1") || gemData[selectedItem][2].equals("2"))
											&& gemData[selectedItem][3].equals("" + player.experienceLevel)) {
											confirmingCraft = true;
											materialPicking = false;
										}
										return;

									case 1:
										if (gemData[selectedItem][2].equals("0")
											|| ((gemData[selectedItem][2].equals("2"))
											&& (gemData[selectedItem][3].equals("" + player.experienceLevel)))) {
											confirmingCraft = true;
											materialPicking = false;
										}
										return;

									case 2:
										if ((gemData[selectedItem][2].equals("3"))
											&& (gemData[selectedItem][3].equals("" + player.experienceLevel))) {
											confirmingCraft = true;
											materialPicking = false;
										}
										return;

								}
								return;
							case 2:
								recipeOpen = false;
								materialPicking = false;
								return;
						}
						return;
					case 19:
						// Back first closes an open detail box, and a second press closes the
						// menu.
						if (craftAction != -1) {
							craftAction = -1;
							return;
						}
						recipeOpen = false;
						materialPicking = false;
						return;
				}
				return;
			}

			switch (key) {
				case 1: // 上
				case 8:
					// The 12 cells form two rows of six, so up and down switch rows: cell 2 goes
					// to 8, and 8 goes back to 2.
					cursorCol += (cursorCol >= 6) ? -6 : 6;
					selectedItem += (selectedItem >= 6) ? -6 : 6;
					return;
				case 2: // 下
				case 14:
					cursorCol += (cursorCol >= 6) ? -6 : 6;
					selectedItem += (selectedItem >= 6) ? -6 : 6;
					return;
				case 3:
				case 10:
					// Adding 12 before the modulo wraps left from cell 0 to 11; right wraps from
					// 11 to 0.
					cursorCol = (cursorCol + -1 + 12) % 12;
					selectedItem = (selectedItem + -1 + 12) % 12;
					return;
				case 4:
				case 12:
					cursorCol = (cursorCol + 1) % 12;
					selectedItem = (selectedItem + 1) % 12;
					return;
				case 5:
				case 18:
					// While the no-gem warning shows, confirm and back only dismiss it.
					if (noGemsWarning) {
						noGemsWarning = false;
						return;
					}
					// In fusion mode 0, cells 0 to 2 choose the part and open its recipe menu;
					// other cells do nothing.
					if (fusionMode == 0) {
						if (cursorCol < 3) {
							craftTab = cursorCol;
							recipeIndex = 0;
							if ((fusionMode == 0) && (!recipeOpen)) {
								recipeOpen = true;
								return;
							}
						}
						return;
					}
					// In fusion mode 1, a gem with a zero count shows the warning instead of its
					// menu.
					if (!materialPicking) {
						if (player.gemCounts[selectedItem] > 0) {
							recipeIndex = 0;
							materialPicking = true;
						} else {
							noGemsWarning = true;
						}
					}
					return;

				case 19:
					if (noGemsWarning) {
						noGemsWarning = false;
						return;
					}
					// Back leaves gem picking first; a second back leaves for the stage menu.
					if (fusionMode == 1) {
						fusionMode = 0;
						selectedItem = 0;
						cursorCol = 0;
						return;
					}
					requestScreen(20);
					return;
			}
			return;
		}

		// Draw order stacks the action list, the detail box, the warning and the confirm list,
		// each over the previous one.
		if (stage == 2) {
			fillScreen(0, graphics);
			drawMenuBackground();
			if (recipeOpen || materialPicking) {
				drawMenuList(recipeActionCount, recipeActions, recipeIndex);
				switch (craftAction) {
					case 0:
						drawRecipeBox();
						// selectedItem equals cursorCol here and is 0 to 2, because recipes open
						// only from those cells.
						drawItemDetail(recipeDescriptions, selectedItem, 0);
						break;
					case 1:
						drawRecipeBox();
						drawItemDetail(gemData, selectedItem, 1);
						break;
				}
			}

			if (noGemsWarning) {
				drawPanel(0, 8, 8, true);
				graphics.setColor(0xff0000);
				graphics.drawString("没有宝石,", ScreenConfig.CENTER_X, ScreenConfig.CENTER_Y - ScreenConfig.FONT_HEIGHT / 2 - ScreenConfig.FONT_HEIGHT / 2 - 2, ScreenConfig.ANCHOR_TOP_CENTER);
				graphics.drawString("无法合成!", ScreenConfig.CENTER_X, ScreenConfig.CENTER_Y - ScreenConfig.FONT_HEIGHT / 2 + ScreenConfig.FONT_HEIGHT / 2 + 2, ScreenConfig.ANCHOR_TOP_CENTER);
			}
			if (confirmingCraft) {
				drawMenuList(2, synthActions, confirmChoice);
				return;
			}
			return;
		}

		// Exit releases the craft images; handImage and cursorImage stay loaded.
		if (stage == 3) {
			equipImage = null;
			gemImage = null;
			System.gc();
			try {
				Thread.sleep(50L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return;
		}
	}

	/**
	 * Spends one of the selected gem, may raise the part's step index, then applies the effect for
	 * craftTab; every caller passes craftTab as i.
	 */
	private void applyGem(int i) {
		player.gemCounts[selectedItem]--;
		subMenuIndex = 0;
		// Gems that need level 0 raise stepIdx[i] to at most 1, gems that need level 8 raise it to
		// at most 3, and level 4 gems leave it alone. Example: stepIdx 2 with a level 8 gem
		// becomes 3, and a second such gem keeps it at 3.
		if (gemData[selectedItem][3].equals("0")) {
			if (Tank.stepIdx[i] <= 0) {
				Tank.stepIdx[i]++;
			}
		} else if (gemData[selectedItem][3].equals("8")) {
			if (Tank.stepIdx[i] <= 2) {
				Tank.stepIdx[i]++;
			}
		}

		// Slots 0 and 1 add 1 to credits or score while the value is 20 or less, so the cap is 21.
		// Slot 2 lowers both jump pushes by 1 with no lower bound.
		switch (craftTab) {
			case 0:
				if (Tank.credits <= 20) {
					Tank.credits++;
				}
				break;
			case 1:
				if (Tank.score <= 20) {
					Tank.score++;
				}
				break;

			case 2:
				player.jumpPush--;
				player.airJumpPush--;
				break;
		}
		// Both menus close, which returns to the gem grid in fusion mode 1.
		materialPicking = false;
		confirmingCraft = false;
	}

	/**
	 * Scrolls the wrapped story text upward and then enters the game; the back key skips it.
	 */
	private void runStoryScreen(int stage) {
		if (stage == 0) {
			storyLines = wrapText(storyText);
			textLineCount = storyLines.length;
			textHeight = textLineCount * ScreenConfig.FONT_HEIGHT;
			textScrollY = 0;
			// Makes the game screen load a fresh stage when the story ends.
			firstFrame = true;
		}
		if (stage == 1) {
			int key = pollKey();
			if (key == 19) {
				requestScreen(14);
			}
		}
		if (stage == 2) {
			fillScreen(0, graphics);

			setColor(0xffffff);

			for (int i = 0; i < textLineCount; i++) {
				// Line i starts just below the bottom of the screen and rises by textScrollY.
				drawText(storyLines[i], ScreenConfig.CENTER_X, ScreenConfig.SCREEN_HEIGHT + i * ScreenConfig.FONT_HEIGHT - textScrollY, ScreenConfig.ANCHOR_TOP_CENTER);
			}

			textScrollY += 2;

			// Ends once the last line has passed the top band. With 20 lines, a 16 px font and a
			// 320 px screen the limit is 320 + 320 - 30 = 610, reached after 305 frames at 2 px
			// each.
			if (textScrollY >= textHeight + ScreenConfig.SCREEN_HEIGHT - 30) {
				requestScreen(14);
			}

			// The 30 px bands are drawn after the text, so they hide lines as they enter and leave
			// the screen.
			setColor(0);
			fillRect(0, 0, ScreenConfig.SCREEN_WIDTH, 30);
			fillRect(0, ScreenConfig.SCREEN_HEIGHT - 30, ScreenConfig.SCREEN_WIDTH, 30);
			setColor(0xff0000);
			drawText("跳过", ScreenConfig.SCREEN_WIDTH - ScreenConfig.CHAR_WIDTH * 2, ScreenConfig.SCREEN_HEIGHT - ScreenConfig.FONT_HEIGHT, 20);
		}

		if (stage == 3) {
			textScrollY = 0;
			System.gc();
			try {
				Thread.sleep(50L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * soundMenuCount is set by initMainMenu, since this screen has no entry stage.
	 */
	private void runSoundMenu(int stage) {
		if (stage == 1) {
			switch (pollKey()) {
				case 1:
				case 8:
					soundMenuIndex = (soundMenuIndex + soundMenuCount - 1) % soundMenuCount;
					break;
				case 2:
				case 14:
					soundMenuIndex = (soundMenuIndex + 1) % soundMenuCount;
					break;
				// Back calls shop.buy and returns to the pause menu during play, or to the main
				// menu otherwise.
				case 19:
					shop.buy(player);
					requestScreen(gameActive ? 13 : 6);
					break;
			}
		}

		if (stage == 2) {
			drawMenuBackground();
			drawPanel(0, 9, 7, true);
			drawMenuList(soundMenuCount, soundMenuItems, soundMenuIndex);
		}

		if (stage == 3) {
			soundMenuIndex = 0;
			System.gc();
			try {
				Thread.sleep(50L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void runItemScreen(int stage) {
		if (stage == 0) {
			if (equipImage == null) {
				equipImage = loadImage("ui_zb");
			}
			cursorCol = 0;
			if (selectionImage == null) {
				selectionImage = loadImage("r");
			}
			if (gemImage == null) {
				gemImage = loadImage("ui_bs");
			}
			// Set once, from the length of itemActions.
			if (itemActionCount == 0) {
				itemActionCount = itemActions.length;
			}
			subMenuIndex = 0;
			cursorCol = 0;
			selectedItem = 0;
			if (handImage == null) {
				handImage = loadImage("hand");
			}
			if (cursorImage == null) {
				cursorImage = loadImage("cur");
			}
			if (panelImage == null) {
				panelImage = loadImage("panel");
			}
		}

		if (stage == 1) {
			int key = pollKey();

			// While a detail is shown only back works, and it reopens the action menu.
			if (showingDetail) {
				if (key == 19) {
					showingDetail = false;
					subMenuIndex = 0;
					showingSubMenu = true;
				}

				return;
			}
			if (showingSubMenu) {
				switch (key) {
					case 1:
					case 8:
						subMenuIndex = (subMenuIndex + itemActionCount - 1) % itemActionCount;
						return;
					case 2:
					case 14:
						subMenuIndex = (subMenuIndex + 1) % itemActionCount;
						return;
					case 5:
					case 18:
						// Index 0 opens the detail, 1 sets the item's in-use flag and 2 clears it;
						// after each choice adjustScore is called and the menu closes.
						if (subMenuIndex == 0) {
							showingDetail = true;
						} else if (subMenuIndex == 1) {
							if (selectedItem < 4) {
								if (!Tank.itemsInUse[selectedItem]) {
									Tank.itemsInUse[selectedItem] = true;
								}
							}
						} else if (subMenuIndex == 2) {
							if (Tank.itemsInUse[selectedItem]) {
								Tank.itemsInUse[selectedItem] = false;
							}
						}
						player.adjustScore(selectedItem);
						subMenuIndex = 0;
						showingSubMenu = false;
						break;
				}
				return;
			}

			switch (key) {
				case 1:
				case 8:
					cursorCol += (cursorCol >= 6) ? -6 : 6;
					selectedItem += (selectedItem >= 6) ? -6 : 6;
					return;
				case 2:
				case 14:
					cursorCol += (cursorCol >= 6) ? -6 : 6;
					selectedItem += (selectedItem >= 6) ? -6 : 6;
					return;
				case 3:
				case 10:
					cursorCol = (cursorCol + -1 + 12) % 12;
					selectedItem = (selectedItem + -1 + 12) % 12;
					return;
				case 4:
				case 12:
					cursorCol = (cursorCol + 1) % 12;
					selectedItem = (selectedItem + 1) % 12;
					return;
				case 5:
				case 18:
					// Only cells 0 to 3 have an action menu.
					if (selectedItem < 4) {
						showingSubMenu = true;
					}
					return;
				// Back returns to play, and the game screen keeps its stage because it left for
				// screen 9.
				case 19:
					requestScreen(14);
					return;
			}
		}

		// The draw stage draws only the action menu and the detail box; the grid itself is not
		// drawn here.
		if (stage == 2) {
			if (showingSubMenu) {
				drawMenuList(itemActionCount, itemActions, subMenuIndex);
			}
			if (showingDetail) {
				drawRecipeBox();
				drawItemDetail(recipeDescriptions, selectedItem, 0);
			}
		}
		// Exit releases the selection, gem and panel images; equipImage and handImage stay loaded.
		if (stage == 3) {
			selectedItem = 0;
			selectionImage = null;
			gemImage = null;
			panelImage = null;
			System.gc();
			try {
				Thread.sleep(50L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Draws a panel and centred text for one row of allText. Mode 0 prints every string; mode 1
	 * prints a gem row without its last two columns and adds a usability line.
	 */
	private void drawItemDetail(String[][] allText, int item, int mode) {
		int panelWidth = 10;
		int panelHeight = 12;
		// Screens narrower than 240 px get the smaller 8 by 10 panel.
		if (ScreenConfig.SCREEN_WIDTH < 240) {
			panelWidth = 8;
			panelHeight = 10;
		}
		drawPanel(0, panelWidth, panelHeight, true);

		setColor(0xffffff);
		if (mode == 0) {
			int lines = allText[item].length;
			// Example: 5 lines with a 16 px font start 40 px above CENTER_Y.
			int startY = ScreenConfig.CENTER_Y - lines * ScreenConfig.FONT_HEIGHT / 2;
			for (int li = 0; li < allText[item].length; li++) {
				drawText(allText[item][li], ScreenConfig.CENTER_X, startY + li * ScreenConfig.FONT_HEIGHT, ScreenConfig.ANCHOR_TOP_CENTER);
			}
		} else if (mode == 1) {
			// 最后两列是用途和等级, 不显示
			int maxLines = allText[item].length - 2;
			// Example: a 4-column gem row gives 2 lines and maxY 32; the text starts at CENTER_Y -
			// 16 and the usability line is at CENTER_Y + 16.
			int maxY = maxLines * ScreenConfig.FONT_HEIGHT;
			int bottomY = ScreenConfig.CENTER_Y - maxY / 2;
			for (int i = 0; i < allText[item].length - 2; i++) {
				drawText(allText[item][i], ScreenConfig.CENTER_X, bottomY + i * ScreenConfig.FONT_HEIGHT, ScreenConfig.ANCHOR_TOP_CENTER);
			}

			graphics.setColor(0xff0000);
			System.out.println("DD:" + craftTab);

			// The status uses the same per-part rule as canUseGem: green 0x00ff00 when the gem
			// fits, red otherwise.
			if (craftTab == 0) {
				if (((allText[item][2].equals("1")) || (allText[item][2].equals("2"))) && (allText[item][3].equals("" + player.experienceLevel))) {
					graphics.setColor(0xff00);
					graphics.drawString("可以使用", ScreenConfig.CENTER_X, bottomY + maxY, ScreenConfig.ANCHOR_TOP_CENTER);
				} else {
					graphics.setColor(0xff0000);
					graphics.drawString("不可使用", ScreenConfig.CENTER_X, bottomY + maxY, ScreenConfig.ANCHOR_TOP_CENTER);
				}
			}
			else if (craftTab == 1)
			{
				if ((allText[item][2].equals("0")) || ((allText[item][2].equals("2")) && (allText[item][3].equals("" + player.experienceLevel)))) {
					graphics.setColor(0xff00);
					graphics.drawString("可以使用", ScreenConfig.CENTER_X, bottomY + maxY, ScreenConfig.ANCHOR_TOP_CENTER);
				} else {
					graphics.setColor(0xff0000);
					graphics.drawString("不可使用", ScreenConfig.CENTER_X, bottomY + maxY, ScreenConfig.ANCHOR_TOP_CENTER);
				}
			}
			else if (craftTab == 2)
			{
				if ((allText[item][2].equals("3")) && (allText[item][3].equals("" + player.experienceLevel))) {
					graphics.setColor(0xff00);
					graphics.drawString("可以使用", ScreenConfig.CENTER_X, bottomY + maxY, ScreenConfig.ANCHOR_TOP_CENTER);
				} else {
					graphics.setColor(0xff0000);
					graphics.drawString("不可使用", ScreenConfig.CENTER_X, bottomY + maxY, ScreenConfig.ANCHOR_TOP_CENTER);
				}
			}
		}
	}

	/**
	 * Brown box inset 10 px left and right and 20 px top and bottom, with one frame 1 px outside
	 * it and one 1 px inside.
	 */
	private static void drawRecipeBox() {
		graphics.setColor(0x7c3c15); // 124,60,21
		int w = ScreenConfig.SCREEN_WIDTH - 20;
		int h = ScreenConfig.SCREEN_HEIGHT - 40;
		graphics.fillRect(10, 20, w, h);
		graphics.setColor(0xe1a450); // 225,164,80
		graphics.drawRect(9, 19, w + 2, h + 2);
		graphics.drawRect(11, 21, w - 2, h - 2);
	}

	/**
	 * Tab 0 needs type 1 or 2, tab 1 needs type 0 or 2, and tab 2 needs type 3. Every case except
	 * type 0 on tab 1 also needs the required level to equal experienceLevel exactly. Example: a
	 * row with type 2 and level 4 fits tabs 0 and 1 only at experienceLevel 4, not at 5.
	 */
	private boolean canUseGem(int idx) {
		if (craftTab == 0) {
			if ((!gemData[idx][2].equals("1")) && (!gemData[idx][2].equals("2"))) {
				return false;
			}
			if (!gemData[idx][3].equals("" + player.experienceLevel)) {
				return false;
			}

			return true;
		}

		if (craftTab == 1) {
			if ((!gemData[idx][2].equals("0")) && ((!gemData[idx][2].equals("2")) || (!gemData[idx][3].equals("" + player.experienceLevel)))) {
				return false;
			}
			return true;
		}

		if (craftTab == 2) {
			if ((gemData[idx][2].equals("3")) && (gemData[idx][3].equals("" + player.experienceLevel))) {
				return true;
			}

			return false;
		}

		return false;
	}

	private static void runEmptyScreen(int stage) {
		if (stage == 3) {
			System.gc();
			try {
				Thread.sleep(50L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private static void runPauseWait(int stage) {
		if (stage == 3) {
			System.gc();
			try {
				Thread.sleep(50L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	// 游戏菜单加载
	private void initMainMenu() {
		// Images are loaded only when missing, so a return to the menu reuses those still held;
		// the Shop is created once, but init runs on every entry.
		if (menuBackground == null) {
			menuBackground = loadImage("menubg");
		}
		if (panelImage == null) {
			panelImage = loadImage("panel");
		}
		if (uiBackground == null) {
			uiBackground = loadImage("ui_b");
		}
		if (handImage == null) {
			handImage = loadImage("hand");
		}
		if (cursorImage == null) {
			cursorImage = loadImage("cur");
		}

		// Counts come from the array lengths, while actions are chosen by index in the key
		// handlers.
		mainMenuCount = mainMenuItems.length;
		helpMenuCount = helpMenuItems.length;
		soundMenuCount = soundMenuItems.length;

		mainMenuIndex = 0;

		if (shop == null) {
			shop = new Shop();
		}

		shop.init(player);

		System.out.println("------------------------------");
	}

	// 退出确认
	private void drawQuitConfirm()
	{
		// While showingQuit is set, this covers the screen and reads keys itself: 18 ends the
		// session and quits the application, and 19 closes the overlay.
		if (showingQuit) {
			graphics.setColor(0);
			graphics.fillRect(0, 0, ScreenConfig.SCREEN_WIDTH, ScreenConfig.SCREEN_HEIGHT);
			graphics.setColor(0xFFFFFF);
			graphics.drawString("确认退出", ScreenConfig.SCREEN_WIDTH / 2 - 35, ScreenConfig.SCREEN_HEIGHT / 2 + 5, 20);
			graphics.drawString("是", 5, ScreenConfig.SCREEN_HEIGHT - 20, 20);
			graphics.drawString("否", ScreenConfig.SCREEN_WIDTH - 20, ScreenConfig.SCREEN_HEIGHT - 20, 20);

			int key = pollKey();
			switch (key) {
				case 18:
					gameActive = false;
					requestScreen(6);
					showingQuit = false;
					quitApp();
					return;
				case 19:
					showingQuit = false;
					System.out.println("==================m_bIsQuit" + showingQuit);
					System.out.println();
					break;
			}
		}
	}

	// 确认回到主菜单
	private void drawMainMenuConfirm()
	{
		// While set, this covers the screen and reads keys itself: 18 ends the game session and
		// goes to the main menu, and 19 closes the overlay and returns to the list.
		if (showingMainConfirm) {
			graphics.setColor(0);
			graphics.fillRect(0, 0, ScreenConfig.SCREEN_WIDTH, ScreenConfig.SCREEN_HEIGHT);
			graphics.setColor(0xFFFFFF);
			graphics.drawString("确认回到主菜单", ScreenConfig.SCREEN_WIDTH / 2 - 35, ScreenConfig.SCREEN_HEIGHT / 2 + 5, 20);
			graphics.drawString("是", 5, ScreenConfig.SCREEN_HEIGHT - 20, 20);
			graphics.drawString("否", ScreenConfig.SCREEN_WIDTH - 20, ScreenConfig.SCREEN_HEIGHT - 20, 20);

			int key = pollKey();
			switch (key) {
				case 18:
					gameActive = false;
					requestScreen(6);
					showingMainConfirm = false;
					return;
				case 19:
					showingMainConfirm = false;
					System.out.println("==================m_bIsMain" + showingMainConfirm);
					System.out.println();
					break;
			}
		}
	}

	/**
	 * Handles the web prompt keys: 18 tries to open a web page, ignores any failure and quits; 19
	 * closes the prompt, and also quits when it was the exit prompt.
	 */
	private void runWebPrompt(boolean init) {
		// With init true, keys are not read, so the call that opens the prompt cannot also accept
		// it in the same frame.
		// 只在非初始化调用时处理按键
		if (!init) {
			switch (pollKey()) {
				case 18:
					try {
						openUrl("http://go.portal.example/gcomm1/portal/spchannel.do?url=http://games.portal.example/wap/s.do?j=3channel");
					} catch (Exception e) {
					}
					quitApp();
					return;
				case 19:
					showingWebAsk = false;
					if (showingEndWebPrompt) {
						quitApp();
					}
					return;
			}
		}
	}

	private void runMainMenu(int stage) throws IOException {
		// Entry clears the game-over state and, on first use, creates the Random that gem pickups
		// use.
		if (stage == 0) {
			endTimer = 0;
			gameOver = false;
			if (random == null) {
				random = new Random();
			}
			initMainMenu();
		}
		// The prompt handlers run in the draw stage after the menu, so each overlay reads its keys
		// and draws over the menu in the same frame.
		if (stage == 2) {
			animTick++;
			fillScreen(0xffffff, graphics);
			drawImage(menuBackground, ScreenConfig.CENTER_X, ScreenConfig.CENTER_Y, ScreenConfig.ANCHOR_CENTER);
			// 半透明且随时间闪烁的文字颜色
			int g = 0x7f000000 + (255 + Animator.wave(animTick * 10)) / 2 * 65536;
			// All three channels get (255 + wave) / 2 and the alpha is 0x7f; with a wave value of
			// 0, each channel is 127, a mid grey.
			g += (255 + Animator.wave(animTick * 10)) / 2 * 256;
			g += (255 + Animator.wave(animTick * 10)) / 2;
			drawOutlinedText(graphics, mainMenuItems[mainMenuIndex], ScreenConfig.CENTER_X + menuOffsetX + 20, ScreenConfig.CENTER_Y + menuOffsetY, g, 0xff000000, 253456);
			// The arrows shift by the wave value arithmetically shifted right by 6, that is
			// divided by 64 and rounded down.
			graphics.drawString("<<", ScreenConfig.CENTER_X + menuOffsetX + (Animator.wave(animTick * 22) >> 6) - 1, ScreenConfig.CENTER_Y + menuOffsetY, 20);
			graphics.drawString(">>", (ScreenConfig.CENTER_X + 10) + menuOffsetX + 65 + (Animator.wave(-animTick * 22) >> 6) + 1, ScreenConfig.CENTER_Y + menuOffsetY, 20);
			if (showingWebAsk) {
				runWebPrompt(false);
				drawImage(webAskImage, ScreenConfig.CENTER_X, ScreenConfig.CENTER_Y, ScreenConfig.ANCHOR_CENTER);
			}
			if (showingEndWebPrompt) {
				runWebPrompt(false);
				if (endWebImage == null) {
					graphics.fillRect(0, 0, 20, 30);
				}
				drawImage(endWebImage, ScreenConfig.CENTER_X, ScreenConfig.CENTER_Y, ScreenConfig.ANCHOR_CENTER);
			}

			if (showingQuitConfirm) {
				graphics.setColor(0);
				graphics.fillRect(0, 0, ScreenConfig.SCREEN_WIDTH, ScreenConfig.SCREEN_HEIGHT);
				graphics.setColor(0xffffff);
				graphics.drawString("确认退出", ScreenConfig.SCREEN_WIDTH / 2 - 20, ScreenConfig.SCREEN_HEIGHT / 2 + 5, 20);
				graphics.drawString("是", 5, ScreenConfig.SCREEN_HEIGHT - 20, 20);
				graphics.drawString("否", ScreenConfig.SCREEN_WIDTH - 20, ScreenConfig.SCREEN_HEIGHT - 20, 20);
				switch (pollKey()) {
					// Yes switches to the exit web prompt, which from the next frame answers 18 by
					// opening the page and quitting, and 19 by quitting.
					case 18:
						showingQuitConfirm = false;
						showingEndWebPrompt = true;
						runWebPrompt(true);
						break;
					case 19:
						showingQuitConfirm = false;
						break;
				}
			}
		}
		if (stage == 1) {
			switch (pollKey()) {
				case 3:
				case 10:
					// Left and right cycle the entries with wrap-around: index 0 of 4 goes to 3.
					mainMenuIndex = (mainMenuIndex + (mainMenuCount - 1)) % mainMenuCount;
					break;
				case 4:
				case 12:
					mainMenuIndex = (mainMenuIndex + 1) % mainMenuCount;
					break;
				case 5:
					switch (mainMenuIndex) {
						case 0:
							// After a win, level is 3, so a new game starts at level 1; after a
							// game over, a new game continues from the level reached.
							if (level > 2) {
								level = 1;
							}
							loadTarget = 1;
							requestScreen(4);
							// Every new game starts with 4 lives.
							Tank.setLives(4);
							break;

						case 1:
							// Prompt images load on first use and are not released on exit.
							if (webAskImage == null) {
								webAskImage = Animator.loadImage("webAsk");
							}
							showingWebAsk = true;
							break;

						case 2:
							requestScreen(16);
							break;

						case 3:
							if (endWebImage == null) {
								endWebImage = Animator.loadImage("endWeb");
							}
							showingQuitConfirm = true;
							break;
					}
					break;
			}
		}
		// Exit frees the menu background, the player's sprite image (spawnPlayer reloads it), the
		// HUD sprites (loadUiSprites rebuilds them) and all entity lists.
		if (stage == 3) {
			menuBackground = null;
			mainMenuIndex = 0;
			player.track.image = null;
			uiSprites = null;

			monsters.removeAllElements();
			traps.removeAllElements();
			pickups.removeAllElements();
			projectiles.removeAllElements();
			System.gc();
			try {
				Thread.sleep(50L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void runLoadingScreen(int stage) {
		// Entry drops the logo images.
		if (stage == 0) {
			if (logoImages != null) {
				logoImages = null;
			}
			if (gameLogo != null) {
				gameLogo = null;
			}
			if (bgImage != null) {
				bgImage = null;
			}
		}
		if (stage == 2) {
			fillScreen(0, graphics);

			setColor(0xffffff);
			drawText("读取中....", ScreenConfig.SCREEN_WIDTH - ScreenConfig.CHAR_WIDTH * 5 - 2, ScreenConfig.SCREEN_HEIGHT - ScreenConfig.FONT_HEIGHT - 2, 20);

			// Example: the request fires when loadTimer reaches 20, on the 21st drawn frame; the
			// switch happens at the end of that frame, and exit resets the counter.
			if (loadTimer >= 20) {
				switch (loadTarget) {
					case 0:
						requestScreen(6);
						break;
					case 1:
						requestScreen(12);
						break;
					// Target 2 clears the stage and leaves firstFrame true, so the game screen
					// loads a fresh stage.
					case 2:
						firstFrame = false;
						clearEntities();
						requestScreen(14);
						firstFrame = true;
						break;
				}
			}
			loadTimer = (loadTimer + 1) % 100;
		}

		if (stage == 3) {
			loadTimer = 0;
			System.gc();
			try {
				Thread.sleep(50L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void spawnPlayer() {
		if (player.track.image == null) {
			player.loadSprite("/hero.Jsprite");
		}
		// The start position 50, 170 matches the camera that loadMap sets, so the player starts at
		// the screen centre.
		player.posX = 50;
		player.posY = 170;
		// A game that ended on a hit leaves the player in state 5, which would block walking.
		player.resetState();
		// The draw position is the world position minus the camera: 50 - (50 - CENTER_X) =
		// CENTER_X.
		player.setDrawPos(player.posX - TileMap.cameraX, player.posY - TileMap.cameraY);
	}

	private void loadMap() {
		// Level 1 loads /screen01.map and /screen01.png, and level 2 loads the screen02 pair.
		currentMap = new TileMap("/screen0" + level + ".map", "/screen0" + level + ".png");
		TileMap.setCamera(50 - ScreenConfig.CENTER_X, 170 - ScreenConfig.CENTER_Y);
	}

	private void spawnEntities() {
		// Sprite sets are loaded once and shared by every monster, trap or pickup that uses them.
		if (monsterSprites == null) {
			monsterSprites = new Track[2];
			for (int i = 0; i < 2; i++) {
				monsterSprites[i] = new Track();
				monsterSprites[i].load(spriteFileNames[i]);
			}
		}
		if (strikeSprite == null) {
			strikeSprite = new Track();
			strikeSprite.load("/strike.Jsprite");
		}
		if (itemSprite == null) {
			itemSprite = new Track();
			itemSprite.load("/items.Jsprite");
		}
		int mapWidth = TileMap.mapWidth;
		int mapHeight = TileMap.mapHeight;
		// 地图格子值: 10-19 怪物, 20-29 机关, 30-39 道具
		for (int y = 0; y < mapHeight; y++) {
			for (int x = 0; x < mapWidth; x++) {
				// Tiles are stored row by row, so cell (x, y) is at x + mapWidth * y; each cell is
				// 16 px, so column 5, row 10 places the object at (80, 160).
				if ((TileMap.getTiles()[x + mapWidth * y] >= 10) && (TileMap.getTiles()[x + mapWidth * y] < 20)) {
					byte idx = TileMap.getTiles()[x + mapWidth * y];
					int sx = x * 16;
					int sy = y * 16;

					Tank mon = null;
					// Code 10 uses the first monster sprite set and 11 the second.
					if (idx == 10) {
						mon = new Tank(10);
						mon.setTrack(monsterSprites[0]);
					} else if (idx == 11) {
						mon = new Tank(11);
						mon.setTrack(monsterSprites[1]);
					}

					mon.posX = sx;
					mon.posY = sy;
					mon.facingLeft = true;
					mon.setState(6, 1);
					monsters.addElement(mon);
				} else if ((TileMap.getTiles()[x + mapWidth * y] >= 20) && (TileMap.getTiles()[x + mapWidth * y] < 30)) {
					byte itemi = TileMap.getTiles()[x + mapWidth * y];
					int trapX = x * 16;
					int trapY = y * 16;

					Tank trap = new Tank(itemi);
					trap.setTrack(strikeSprite);
					trap.posX = trapX;
					trap.posY = trapY;

					// Trap codes 20 to 23 select sprite rows 0 to 3.
					int row = -1;
					switch (itemi) {
						case 20:
							row = 0;
							break;
						case 21:
							row = 1;
							break;
						case 22:
							row = 2;
							break;
						case 23:
							row = 3;
							break;

						// Trap codes 24-29 reach check and keep row -1.
						default:
							check(true, "Anim Can't be -1");
							break;
					}
					trap.setRow(row);

					traps.addElement(trap);

				} else if ((TileMap.getTiles()[x + mapWidth * y] >= 30) && (TileMap.getTiles()[x + mapWidth * y] < 40)) {

					byte itemi = TileMap.getTiles()[x + mapWidth * y];
					int posxItem = x * 16;
					int posyItem = y * 16;

					Tank pick = new Tank(itemi);
					pick.setTrack(itemSprite);
					pick.posX = posxItem;
					pick.posY = posyItem;

					// Pickup codes 30 to 34 select sprite rows 3 to 7 and are the kinds that
					// collectPickups handles.
					int row = -1;
					switch (itemi) {
						case 30:
							row = 3;
							break;
						case 31:
							row = 4;
							break;
						case 32:
							row = 5;
							break;
						case 33:
							row = 6;
							break;
						case 34:
							row = 7;
							break;

						default:
							check(true, "Anim Can't be -1");
							break;
					}
					pick.setRow(row);

					pickups.addElement(pick);
				}
			}
		}
	}

	private void loadUiSprites() {
		// Built once; the image is assigned before load reads the frame data.
		if (uiSprites == null) {
			uiSprites = new Track();
			try {
				uiSprites.image = Image.createImage("/ui_b.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
			uiSprites.load("/UI.dat");
		}
	}

	private void loadLogoImages() {
		// Loads the game logo, the background and the six piece images logo0 to logo5.
		gameLogo = loadImage("gamelogo");
		bgImage = loadImage("bg");
		logoImages = new Image[6];
		for (int i = 0; i < 6; i++) {
			logoImages[i] = loadImage("logo" + i);
		}
	}

	private void runLogoScreen(int stage) {
		if (stage == 0) {
			loadLogoImages();
		}
		if (stage == 2) {
			drawLogoAnimation();
		}
		if (stage == 3) {
			logoImages = null;
			bgImage = null;
			gameLogo = null;
			System.gc();
			try {
				Thread.sleep(50L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void drawLogoAnimation() {
		// logoTimer is the frame clock for the whole sequence.
		logoTimer++;
		// After frame 80 the pieces slide down 4 px per frame until the offset reaches the height
		// of logoImages[2]; then the drop ends and the offset resets to 0.
		if (logoTimer > 80 && !logoDropped) {
			if (logoOffset >= logoImages[2].getHeight()) {
				logoDropped = true;
				logoOffset = 0;
			} else {
				logoOffset += 4;
			}
		}
		// Frames 1 to 39 show the game logo alone.
		if (logoTimer < 40) {
			drawImage(gameLogo, ScreenConfig.CENTER_X, ScreenConfig.CENTER_Y, ScreenConfig.ANCHOR_CENTER);
		}
		// From frame 41 the game logo is released, and the three pieces are drawn inside a clip
		// about three piece widths wide.
		if (logoTimer > 40 && !logoDropped) {
			gameLogo = null;
			drawImage(bgImage, ScreenConfig.CENTER_X, ScreenConfig.CENTER_Y, ScreenConfig.ANCHOR_CENTER);
			graphics.setClip(ScreenConfig.CENTER_X - logoImages[2].getWidth() / 2 * 3 - 2, ScreenConfig.CENTER_Y - logoImages[2].getHeight() / 2, logoImages[2].getWidth() * 3 + 4,
					logoImages[2].getHeight());
			drawImage(logoImages[2], ScreenConfig.CENTER_X - logoImages[2].getWidth() - 3, ScreenConfig.CENTER_Y + logoOffset, ScreenConfig.ANCHOR_CENTER);
			drawImage(logoImages[0], ScreenConfig.CENTER_X, ScreenConfig.CENTER_Y + logoOffset, ScreenConfig.ANCHOR_CENTER);
			drawImage(logoImages[1], ScreenConfig.CENTER_X + logoImages[1].getWidth() + 2, ScreenConfig.CENTER_Y + logoOffset, ScreenConfig.ANCHOR_CENTER);
		}
		// After the drop and until frame 120, logoImages[5] is drawn three times, scrolling
		// logoSpeed px per frame and wrapping.
		if (logoDropped && logoTimer < 120) {
			drawImage(bgImage, ScreenConfig.CENTER_X, ScreenConfig.CENTER_Y, ScreenConfig.ANCHOR_CENTER);
			graphics.setClip(ScreenConfig.CENTER_X - logoImages[2].getWidth() / 2 * 3 - 2, ScreenConfig.CENTER_Y - logoImages[2].getHeight() / 2, logoImages[2].getWidth() * 3 + 2,
					logoImages[2].getHeight());
			// 超出剪裁区后从上方重新进入
			logoOffset = logoOffset + logoSpeed > logoImages[2].getHeight() + 10 ? -logoImages[2].getHeight() - 10 : logoOffset + logoSpeed;
			drawImage(logoImages[5], ScreenConfig.CENTER_X - logoImages[2].getWidth() - 3, ScreenConfig.CENTER_Y + logoOffset - 15, ScreenConfig.ANCHOR_CENTER);
			drawImage(logoImages[5], ScreenConfig.CENTER_X, ScreenConfig.CENTER_Y + logoOffset + 50, ScreenConfig.ANCHOR_CENTER);
			drawImage(logoImages[5], ScreenConfig.CENTER_X + logoImages[1].getWidth() + 1, ScreenConfig.CENTER_Y + logoOffset, ScreenConfig.ANCHOR_CENTER);
		}
		if (logoDropped && logoTimer > 120) {
			// Example: logoSpeed falls by 2 per frame from 35 and reaches -15 after 25 frames;
			// from then on the pieces are pinned at offset 0 and logoHoldTicks counts.
			logoSpeed -= 2;
			logoOffset = logoOffset + logoSpeed > logoImages[2].getHeight() + 10 ? -logoImages[2].getHeight() - 10 : logoOffset + logoSpeed;
			int leftY = logoOffset - 25;
			int middleY = logoOffset + 50;
			int rightY = logoOffset;
			if (logoSpeed <= -15) {
				leftY = 0;
				middleY = 0;
				rightY = 0;
				logoHoldTicks++;
				logoDone = true;
			}
			drawImage(bgImage, ScreenConfig.CENTER_X, ScreenConfig.CENTER_Y, ScreenConfig.ANCHOR_CENTER);
			graphics.setClip(ScreenConfig.CENTER_X - logoImages[2].getWidth() / 2 * 3 - 2, ScreenConfig.CENTER_Y - logoImages[2].getHeight() / 2, logoImages[2].getWidth() * 3 + 2,
					logoImages[2].getHeight());
			drawImage(logoImages[3], ScreenConfig.CENTER_X - logoImages[2].getWidth() - 5, ScreenConfig.CENTER_Y + leftY, ScreenConfig.ANCHOR_CENTER);
			drawImage(logoImages[2], ScreenConfig.CENTER_X, ScreenConfig.CENTER_Y + middleY, ScreenConfig.ANCHOR_CENTER);
			drawImage(logoImages[4], ScreenConfig.CENTER_X + logoImages[1].getWidth() + 1, ScreenConfig.CENTER_Y + rightY, ScreenConfig.ANCHOR_CENTER);
		}
		if (Runtime.getRuntime().freeMemory() < 180000000L) {
			System.gc();
		}
		// After more than 40 pinned frames the sequence ends, and loading leads to the main menu
		// (loadTarget 0).
		if (logoDone && logoHoldTicks > 40) {
			logoTimer = 240;
			loadTarget = 0;
			requestScreen(4);
		}
	}

	private static void runSceneWait(int stage) {
		if (stage == 3) {
			System.gc();
			try {
				Thread.sleep(50L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called by the platform when the canvas is hidden; the event is appended to eventLog and play
	 * pauses.
	 */
	public final void hideNotify() {
		eventLog += "4";
		pauseGame();
	}

	// 游戏暂停
	public final void pauseGame() {
		// Only the game screen reacts, by requesting the pause menu; the stage is kept because the
		// game exit sees nextScreen 13.
		switch (currentScreen) {
			case 14:
				requestScreen(13);
				break;
		}
	}

	/**
	 * Called when the canvas is shown again; it resumes audio and the timer but leaves the pause
	 * menu open.
	 */
	public final void showNotify() {
		eventLog += "3";
		resumeGame();
	}

	// 游戏取消暂停
	public final void resumeGame() {
		System.out.print("GLLib.resume");
		resumeAudio();
		resumeTimer();
	}

	/**
	 * Per frame: the entry stage runs once after a switch, then input and draw run, then, if a
	 * switch was requested, the exit stage runs and the switch happens.
	 */
	public final void runFrame() throws Exception {
		if (initPending) {
			initPending = false;
			runCurrentScreen(0);
		}

		// Input runs before draw, so after a key press requests a new screen, the old screen still
		// draws once in this frame.
		runCurrentScreen(1);
		graphics.setFont(ScreenConfig.smallFont);
		runCurrentScreen(2);

		if (screenChangePending) {
			screenChangePending = false;
			initPending = true;
			// Exit runs while currentScreen is still the old screen and nextScreen still holds the
			// target.
			runCurrentScreen(3);
			currentScreen = nextScreen;
			nextScreen = -1;
		}
	}

	private static void fillScreen(int color, Graphics g) {
		g.setColor(color);
		g.fillRect(0, 0, ScreenConfig.SCREEN_WIDTH, ScreenConfig.SCREEN_HEIGHT);
	}
}
