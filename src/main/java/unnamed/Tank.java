/*
 * Models one animated actor, the player (kind 0) or an enemy (kinds 10 and 11), joining a Track
 * that supplies frames, hit boxes and attack boxes with tile collision read from TileMap. Each
 * frame the player runs update() and an enemy runs updateAgainst(target). Both set the draw
 * position from the camera, apply vertical motion through updateWalk, then step a state switch
 * whose transitions wait on needsReset, which advanceCol sets when a play-once row ends. Lives,
 * credits, score and item arrays are static, shared by every tank and reset by each constructor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * kind 0 is the player; kinds 10 and 11 draw a health bar (see render), which paintHealthBar
 * scales by health / maxHealth.
 */
public final class Tank {

	/**
	 * Set before the first row and when a play-once row reaches its last frame; it forces startRow
	 * to restart even the same row and tells the state switches that an animation has finished.
	 */
	private boolean needsReset;
	private int row;
	Track track;
	public int kind;
	private int col;
	public int drawX;
	public int drawY;
	/**
	 * Remaining extra passes of the current row: 0 means stop at the end, and a negative value
	 * never reaches 0, so the row loops forever.
	 */
	private int loopsLeft;

	public Tank(int kind) {
		// resetFields sets track to null, so it must run before the Track is created below.
		resetFields();
		this.kind = kind;
		track = new Track();
		if (kind == 0) {
			health = 10;
		} else if (kind == 10) {
			health = 40;
		} else if (kind == 11) {
			health = 20;
		}
		// maxHealth keeps the starting value so the bar starts full. For any kind other than 0, 10
		// or 11, health is still 0 here, so maxHealth becomes 0.
		maxHealth = health;
		// These fields are static, so every new Tank resets the shared itemsInUse, stepIdx,
		// credits and score.
		itemsInUse = new boolean[4];
		stepIdx = new int[4];
		credits = 10;
		score = 5;
		gemCounts = new int[12];
	}

	private void resetFields() {
		drawX = 0;
		drawY = 0;
		row = -1;
		col = 0;
		track = null;
		loopsLeft = 1;
		needsReset = true;
	}

	public final void showText(String msg) {
		track.setText(msg);
	}

	/**
	 * The track loads the sprite file.
	 */
	public final void loadSprite(String path) {
		track.load(path);
	}

	public final void setDrawPos(int x, int y) {
		drawX = x;
		drawY = y;
	}

	public final void setTrack(Track t) {
		track = t;
		startRow(-1, -1);
	}

	public final void setRow(int row) {
		startRow(row, -1);
	}

	/**
	 * loopExtra is the number of passes: 1 gives loopsLeft 0, a single pass, while -1 (used by
	 * setRow and setTrack) gives -2, endless looping. A request for the row already playing is
	 * ignored unless needsReset is set, so calling this every frame does not restart the
	 * animation.
	 */
	private void startRow(int row2, int loopExtra) {
		if (!needsReset && row2 == row) {
			return;
		}
		row = row2;
		seekCol(0);
		loopsLeft = loopExtra - 1;
		needsReset = false;
	}

	/**
	 * Wraps value into the row by subtracting the row length, e.g. length 4 and value 9 give 5
	 * then 1; with no row it returns -1 and leaves col unchanged.
	 */
	private int seekCol(int value) {
		if (row < 0) {
			return -1;
		}
		int n = rowLength();
		while (value > n) {
			value -= n;
		}
		col = value;
		return col;
	}

	private int rowLength() {
		if (row >= 0) {
			return track.frameCount(row);
		}
		return -1;
	}

	public final void render() {
		if (row < 0 || col < 0 || hidden) {
			return;
		}
		track.draw(Animator.graphics, drawX, drawY, facingLeft, flipV, row, col);
		if (kind == 10 || kind == 11) {
			paintHealthBar(Animator.graphics);
		}
	}

	public final void renderIfVisible() {
		// While invulnerable, frames whose timer is divisible by 3 or 5 are skipped, making the
		// sprite blink: timers 50 and 48 are hidden, 49 is drawn.
		boolean skip = invulnerable;
		if (skip) {
			skip = invulnTimer % 3 == 0 || invulnTimer % 5 == 0;
		}
		if (skip) {
			return;
		}
		render();
	}

	public final void advanceCol() {
		if (col < track.frameCount(row) - 1) {
			col++;
			return;
		}
		// At the last frame, a row with no passes left stays on that frame and flags needsReset;
		// otherwise it wraps to frame 0, counting down a positive loopsLeft.
		if (loopsLeft == 0) {
			needsReset = true;
			return;
		}
		if (loopsLeft > 0) {
			loopsLeft--;
		}
		col = 0;
	}

	/**
	 * Tests each pixel of the move in turn with isBlocked and, at the first blocked pixel, stops
	 * one short of it and returns false, e.g. dx 4 blocked at posX+3 moves posX by 2. The left
	 * branch counts remaining up from the negative dx. Direction codes are 3 for right and 2 for
	 * left.
	 */
	private boolean moveX(int dx) {
		boolean movingLeft = false;
		boolean movingRight = false;
		if (dx < 0) {
			movingLeft = true;
		}
		if (dx > 0) {
			movingRight = true;
		}
		if (movingRight) {
			int i = 1;
			int remaining = dx;
			while (remaining != 0) {
				if (isBlocked(posX + i, posY, 3)) {
					posX += i - 1;
					return false;
				}
				i++;
				remaining--;
			}
		}
		if (movingLeft) {
			int i = -1;
			int remaining = dx;
			while (remaining != 0) {
				if (isBlocked(posX + i, posY, 2)) {
					posX += i + 1;
					return false;
				}
				i--;
				remaining++;
			}
		}
		posX += dx;
		return true;
	}

	/**
	 * Same pixel-by-pixel scan as moveX on the vertical axis, using direction 0 downward and 1
	 * upward.
	 */
	private boolean moveY(int dy) {
		boolean movingUp = false;
		boolean movingDown = false;
		if (dy < 0) {
			movingUp = true;
		}
		if (dy > 0) {
			movingDown = true;
		}
		if (movingDown) {
			int i = 1;
			int remaining = dy;
			while (remaining != 0) {
				if (isBlocked(posX, posY + i, 0)) {
					posY += i - 1;
					return false;
				}
				i++;
				remaining--;
			}
		}
		if (movingUp) {
			int i = -1;
			int remaining = dy;
			while (remaining != 0) {
				if (isBlocked(posX, posY + i, 1)) {
					posY += i + 1;
					return false;
				}
				i--;
				remaining++;
			}
		}
		posY += dy;
		return true;
	}

	private boolean inSolidTile() {
		return TileMap.tileAt(posX, posY) == 6;
	}

	/**
	 * Tests the attacker's attack box against this tank's hit box; only the player branch can
	 * return true. A hit costs one health, clamped at 0.
	 */
	public final boolean hitBy(Tank attacker, Tank defender) {
		if (kind == 0) {
			if (invulnerable) {
				return false;
			}
			if (overlaps(attacker)) {
				if (--health < 0) {
					health = 0;
				}
				// The defender is pushed shotSpeed pixels to the side away from the attacker.
				if (defender.posX >= attacker.posX) {
					defender.moveX(shotSpeed);
				} else {
					defender.moveX(-shotSpeed);
				}
				// At 0 health one life is spent, health is refilled and row 5 plays once; with no
				// lives left, nothing more changes and false is returned.
				if (health == 0) {
					if (Tank.getLives() == 0) {
						return false;
					}
					Tank.lives--;
					health = maxHealth;
					setStateAndRow(5, 5, 1);
				} else {
					// A non-fatal hit grants 50 updates of invulnerability, counted down in
					// update.
					invulnTimer = 50;
					invulnerable = true;
					defender.setStateAndRow(4, 4, 1);
				}
				return true;
			}
		} else {
			if (overlaps(attacker)) {
				// Pre-decrement then clamp, so health never drops below 0.
				health = --health < 0 ? 0 : health;
				if (attacker.posX <= defender.posX) {
					moveX(knockStep);
				} else {
					moveX(-knockStep);
				}
				// At 0 health the tank enters state 5 with row 5 looping; otherwise row 4 plays
				// once in state 3.
				if (health <= 0) {
					setState(5, 5);
				} else {
					setStateAndRow(3, 4, 1);
				}
			}
			return false;
		}
		return false;
	}

	public final boolean checkHit(Tank other) {
		return overlapsCurrent(other);
	}

	/**
	 * Tile 6 blocks every direction. Tile 2 blocks only downward movement, and only where the
	 * point one unit above is not also tile 2, so a tank lands on top of a tile 2 area but passes
	 * through it sideways and upward.
	 */
	private static boolean isBlocked(int x, int y, int dir) {
		if (dir == 1 && TileMap.tileAt(x, y) == 6) {
			return true;
		}
		if (dir == 0) {
			if (TileMap.tileAt(x, y) == 6) {
				return true;
			}
			if (TileMap.tileAt(x, y) == 2 && TileMap.tileAt(x, y - 1) != 2) {
				return true;
			}
		}
		if (dir == 2 && TileMap.tileAt(x, y) == 6) {
			return true;
		}
		if (dir == 3 && TileMap.tileAt(x, y) == 6) {
			return true;
		}
		return false;
	}

	// Applies the vertical motion of the current jump or fall.
	private void updateWalk() {
		stateTimer++;
		// stateTimer counts updates since the last jump, landing or block, and indexes
		// Animator.fallValue.
		int frame = Animator.fallValue(stateTimer);
		// The value shifted right by 3 plus push is the vertical step. While the shifted value is
		// below 9, a jumpPush of -9 keeps the step negative (upward).
		frame >>= 3;
		frame += push;
		boolean ok = moveY(frame);
		// A blocked move is a landing or a ceiling hit: the curve and push restart, and a jumping
		// player returns to idle.
		if (!ok) {
			stateTimer = 0;
			push = 0;
			if (kind == 0 && state == 2) {
				driftingRight = false;
				driftingLeft = false;
				resetState();
			}
		}
		// For the player, a positive step while jumping selects row 3. A non-positive step selects
		// row 2, except on the first such update after state 0, which only clears waiting. In
		// state 0, a downward step above 1 means the ground has gone, so the player enters state 2
		// on row 3.
		if (kind == 0) {
			if (state == 2) {
				if (frame > 0) {
					setState(2, 3);
					return;
				} else if (waiting) {
					waiting = !waiting;
					return;
				} else {
					setState(2, 2);
					return;
				}
			}
			if (state == 0) {
				if (frame > 1) {
					setState(2, 3);
				}
				waiting = true;
				return;
			}
		}
	}

	public boolean walkHeld;
	/**
	 * Static, so shared by every Tank and reinitialised by each constructor; stepIdx entries must
	 * be 0–2 to index scoreTable rows.
	 */
	public static boolean[] itemsInUse;
	public static int[] stepIdx;
	public static int credits, score, lives = 4, bonus;
	public int health, gemCounts[], maxHealth = 100;
	/**
	 * Experience, level (from 0) and the experience the next level needs, (level + 1) * 30.
	 */
	public int experience, experienceLevel, experienceNeeded = 30;

	public static int getLives() {
		return lives;
	}

	public static void setLives(int val) {
		lives = val;
	}

	/**
	 * Adds the item's step value when the item is in use and subtracts it otherwise; item 2 also
	 * moves bonus by the row 3 value. Other item numbers are ignored.
	 */
	public final void adjustScore(int item) {
		switch (item) {
		case 0:
			if (itemsInUse[item]) {
				score += scoreTable[0][stepIdx[item]];
			} else {
				score -= scoreTable[0][stepIdx[item]];
			}
			break;
		case 1:
			if (itemsInUse[item]) {
				score += scoreTable[1][stepIdx[item]];
			} else {
				score -= scoreTable[1][stepIdx[item]];
			}
			break;
		case 2:
			if (itemsInUse[item]) {
				score += scoreTable[2][stepIdx[item]];
				bonus += scoreTable[3][stepIdx[item]];
			} else {
				score -= scoreTable[2][stepIdx[item]];
				bonus -= scoreTable[3][stepIdx[item]];
			}
			break;
		}
	}

	/**
	 * Offsets from the draw point to the health bar's top-left corner.
	 */
	public int offsetX = -15, offsetY = -50;
	public boolean facingLeft = false;
	/**
	 * Rows 0–2 hold score steps for items 0–2, and row 3 holds bonus steps for item 2. E.g. item 2
	 * at step 1 with itemsInUse set adds 3 to score and 7 to bonus.
	 */
	public int scoreTable[][] = {{1, 5, 10}, {1, 2, 5}, {1, 3, 6}, {8, 7, 6}};
	public boolean flipV = false, buffJump = false, buffSpeed = false, buffShield = false, normalMode = true, modeA = false, modeB = false;
	public int moveSpeed = 4, jumpSpeed = 4, jumpStep = 2, blinkCount, barHeight = 5, barWidth = 30;
	public int jumpPush = -9, airJumpPush = -7;
	public int state;

	/**
	 * True when dead or more than CENTER_Y/4 (40 px) below the map's pixel height.
	 */
	public final boolean isFallen() {
		if (dead) {
			return true;
		}
		if (posY > TileMap.pixelHeight() + (ScreenConfig.CENTER_Y >> 2)) {
			return true;
		}
		return false;
	}

	public final void update() {
		// modeTimer counts down once per update. At 0, including when it was never set, every buff
		// and mode flag returns to normal, so a buff lasts the 30 updates its activator sets.
		if (modeTimer > 0) {
			modeTimer--;
		}
		if (modeTimer == 0) {
			buffJump = false;
			buffSpeed = false;
			buffShield = false;
			normalMode = true;
			modeA = false;
			modeB = false;
		}
		// The draw position is taken before this update's movement.
		setDrawPos(posX - TileMap.cameraX, posY - TileMap.cameraY);
		updateWalk();
		clampPos();
		if (invulnerable) {
			invulnTimer--;
			if (invulnTimer <= 0) {
				invulnerable = false;
			}
		}
		// Respawn threshold is CENTER_Y/2 below the map, while isFallen uses CENTER_Y/4. With
		// CENTER_Y 160, isFallen is true at 40 px below and respawn happens at 80 px.
		if (posY > TileMap.pixelHeight() + (ScreenConfig.CENTER_Y >> 1)) {
			invulnTimer = 50;
			health = maxHealth;
			invulnerable = true;
			resetState();
			// Health and invulnerability are restored even when no lives remain; only the life
			// loss and repositioning are skipped.
			if (Tank.getLives() == 0) {
				return;
			}
			Tank.lives--;
			snapToGround();
		}
		switch (state) {
		default:
			return;
		// Calling startRow with the same row each update restarts row 1 only after it finishes a
		// pass. A step that ends inside tile 6 is undone; otherwise the walked side is recorded in
		// TileMap.blockedDirs and blockDir, which clampPos uses on the next update.
		case 1:
			if (!walkHeld) {
				resetState();
				return;
			}
			int speed = moveSpeed;
			if (walkingRight) {
				startRow(1, 1);
				facingLeft = false;
				moveX(speed);
				if (inSolidTile()) {
					moveX(-speed);
				} else {
					TileMap.blockedDirs[3] = true;
					blockDir = 3;
				}
			} else {
				startRow(1, 1);
				facingLeft = true;
				moveX(-speed);
				if (inSolidTile()) {
					moveX(speed);
				} else {
					TileMap.blockedDirs[2] = true;
					blockDir = 2;
				}
			}
			return;
		case 2:
			if (driftingRight) {
				moveX(jumpStep);
			}
			if (driftingLeft) {
				moveX(-jumpStep);
			}
			return;
		case 3:
			// When the row 3 animation finishes, a pending buff flag becomes its mode: jump gives
			// modeA, speed gives modeB and shield restores normalMode. While the row is still
			// playing, falling into the next cases changes nothing, since they test the same
			// needsReset.
			if (needsReset) {
				if (buffJump) {
					buffJump = false;
					modeA = true;
					normalMode = false;
					modeB = false;
				}
				if (buffSpeed) {
					buffSpeed = false;
					modeB = true;
					normalMode = false;
					modeA = false;
				}
				if (buffShield) {
					buffShield = false;
					normalMode = true;
					modeA = false;
					modeB = false;
				}
				resetState();
				return;
			}
			// fall through
		case 4:
			if (needsReset) {
				resetState();
				return;
			}
		case 5:
			// At the end of the row 5 animation, health is refilled, 50 updates of invulnerability
			// are granted and the tank goes idle.
			if (needsReset) {
				invulnTimer = 50;
				health = maxHealth;
				invulnerable = true;
				resetState();
				return;
			}
		case 0:
			return;
		}
	}

	// Searches the map for a solid tile with free space above it to respawn on.
	private void snapToGround() {
		int x = posX;
		int y = posY;
		for (int row = 1; row < TileMap.tileRows(); row++) {
			for (int col = 0; col < TileMap.tileCols(); col++) {
				if (TileMap.tileAt(x, y) == 6 && TileMap.tileAt(x, y - 16) == -1
						|| TileMap.tileAt(x, y) == 2 && TileMap.tileAt(x, y - 16) == -1) {
					posX = x;
					posY = y - 16;
					return;
				}
				y = TileMap.pixelHeight() - col * 16;
			}
			x -= row * 16;
		}
	}

	/**
	 * push is added to each vertical step and sets a jump's upward start; stateTimer counts
	 * updates since the last jump or block and indexes the fall curve.
	 */
	public int push = 0, stateTimer;
	/**
	 * blockDir is the last side walked toward (2 left, 3 right) and picks the edge that clampPos
	 * enforces; chainCount counts jumps in the current air time.
	 */
	public int blockDir = 0, chainCount;
	public int jumpCounter;
	public int jumpThreshold;

	/**
	 * chainCount caps chained jumps at two. The second jump uses airJumpPush (-7), a smaller
	 * upward push than jumpPush (-9).
	 */
	public final void jump() {
		if (state == 2) {
			if (chainCount == 2) {
				return;
			}
			push = airJumpPush;
			// Resetting stateTimer restarts the fall curve, so the second jump begins from its
			// full push.
			stateTimer = 0;
			chainCount++;
			return;
		}
		chainCount = 1;
		push = jumpPush;
		stateTimer = 0;
		state = 2;
		stateChanged = true;
	}

	public boolean walkingRight;
	public boolean waiting;

	public final void jumpRight() {
		if (state == 2) {
			if (chainCount == 2) {
				return;
			}
			// A mid-air jump right cancels leftward drift and turns the tank right.
			if (driftingLeft) {
				driftingLeft = false;
				facingLeft = false;
			}
			driftingRight = true;
			push = airJumpPush;
			stateTimer = 0;
			chainCount++;
			return;
		}
		driftingRight = true;
		facingLeft = false;
		chainCount = 1;
		push = jumpPush;
		stateTimer = 0;
		state = 2;
		stateChanged = true;
	}

	public final void jumpLeft() {
		if (state == 2) {
			if (chainCount == 2) {
				return;
			}
			if (driftingRight) {
				facingLeft = true;
				driftingRight = false;
			}
			driftingLeft = true;
			push = airJumpPush;
			stateTimer = 0;
			chainCount++;
			return;
		}
		driftingLeft = true;
		facingLeft = true;
		chainCount = 1;
		push = jumpPush;
		stateTimer = 0;
		state = 2;
		stateChanged = true;
	}

	/**
	 * In the air, a press nudges the tank jumpSpeed pixels unless it is already drifting that way.
	 * Walking starts only while stateChanged is clear, so it cannot override a jump, hit or buff
	 * state until resetState runs.
	 */
	public final void moveLeft() {
		if (state == 2 && !driftingLeft) {
			moveX(-jumpSpeed);
		}
		if (stateChanged) {
			return;
		}
		walkHeld = true;
		state = 1;
		walkingRight = false;
		stateChanged = true;
	}

	public final void moveRight() {
		if (state == 2 && !driftingRight) {
			moveX(jumpSpeed);
		}
		if (stateChanged) {
			return;
		}
		walkHeld = true;
		state = 1;
		walkingRight = true;
		stateChanged = true;
	}

	/**
	 * Each buff lasts 30 updates of modeTimer and plays its row (6, 7 or 8) once in state 3;
	 * update applies the buff when the row ends.
	 */
	public final void activateJumpBuff() {
		buffJump = true;
		modeTimer = 30;
		setStateAndRow(3, 6, 1);
	}

	public final void activateSpeedBuff() {
		buffSpeed = true;
		modeTimer = 30;
		setStateAndRow(3, 7, 1);
	}

	public final void activateShield() {
		buffShield = true;
		modeTimer = 30;
		setStateAndRow(3, 8, 1);
	}

	public boolean driftingRight = false, driftingLeft = false;

	/**
	 * setState loops the row indefinitely; setStateAndRow plays it loopExtra times and then sets
	 * needsReset.
	 */
	public final void setState(int state2, int row) {
		state = state2;
		setRow(row);
		stateChanged = true;
	}

	private void setStateAndRow(int state2, int row, int loopExtra) {
		state = state2;
		startRow(row, loopExtra);
		stateChanged = true;
	}

	final void resetState() {
		stateChanged = false;
		state = 0;
		setRow(0);
	}

	public boolean dead = false;
	public int posX, posY;
	public int invulnTimer;
	public int knockStep = 2, knockBackX = 10;
	public int shotSpeed = 8;

	/**
	 * Only the edge for the side in blockDir is clamped: 0 stops posY going negative, 1 caps posY
	 * at the map height, and 2 and 3 clamp posX to 0 and to the map width.
	 */
	private void clampPos() {
		if (blockDir == 0) {
			if (posY < 0) {
				posY = 0;
			}
		} else if (blockDir == 1) {
			if (posY > TileMap.pixelHeight()) {
				posY = TileMap.pixelHeight();
			}
		} else if (blockDir == 2) {
			if (posX < 0) {
				posX = 0;
			}
		} else if (blockDir == 3) {
			if (posX > TileMap.pixelWidth()) {
				posX = TileMap.pixelWidth();
			}
		}
	}

	/**
	 * Set by each state change; while true, moveLeft and moveRight leave the state alone.
	 */
	public boolean stateChanged;
	public int modeTimer;
	private boolean invulnerable;
	public boolean hidden;

	/**
	 * True when the horizontal gap is at most a screen width plus 32, i.e. 272 pixels; vertical
	 * distance is ignored.
	 */
	public final boolean isNear(Tank other) {
		if (Math.abs(other.posX - posX) <= ScreenConfig.SCREEN_WIDTH + 32) {
			return true;
		}
		return false;
	}

	/**
	 * Per-update step for a non-player tank: first it takes a hit from the enemy's attack box,
	 * then it reacts by distance. States 1 and 6 switch to state 4 within 96 or 128 pixels
	 * horizontally and 16 vertically. In state 4, kind 10 walks 2 pixels toward the enemy and
	 * attacks (state 2, row 3 once) within 48, while kind 11 only turns and attacks within 80.
	 * States 2 and 3 return to state 1 when their row ends.
	 */
	public final void updateAgainst(Tank enemy) {
		setDrawPos(posX - TileMap.cameraX, posY - TileMap.cameraY);
		updateWalk();
		if (overlaps(enemy)) {
			health = --health < 0 ? 0 : health;
			// Knocked away in the direction the enemy last walked and lifted by knockBackX.
			if (enemy.walkingRight) {
				moveX(knockStep);
				moveY(-knockBackX);
			} else {
				moveX(-knockStep);
				moveY(-knockBackX);
			}
			if (health <= 0) {
				setState(5, 5);
			} else {
				setStateAndRow(3, 4, 1);
			}
		}
		int diff = enemy.posX - posX;
		switch (state) {
		case 1:
			if (Math.abs(diff) < 96 & isNearby(enemy.posY, posY)) {
				setState(4, 2);
			}
			break;
		case 2:
			if (needsReset) {
				setState(1, 0);
			}
			break;
		case 3:
			if (needsReset) {
				setState(1, 0);
			}
			break;
		case 4:
			if (kind == 10) {
				if (diff >= 0) {
					facingLeft = false;
					moveX(2);
				}
				if (diff < 0) {
					facingLeft = true;
					moveX(-2);
				}
				if (Math.abs(diff) < 48 & isNearby(enemy.posY, posY)) {
					setStateAndRow(2, 3, 1);
				}
			} else if (kind == 11) {
				if (diff >= 0) {
					facingLeft = false;
				}
				if (diff < 0) {
					facingLeft = true;
				}
				if (Math.abs(diff) < 80 & isNearby(enemy.posY, posY)) {
					setStateAndRow(2, 3, 1);
				}
			}
			break;
		case 5:
			// blinkCount values 1–4 and 6–9 are drawn and 5 is hidden; at 10 the tank is marked
			// dead, the count resets to 0 and the tank is hidden.
			blinkCount++;
			if (blinkCount == 10) {
				blinkCount = 0;
				dead = true;
			}
			if (blinkCount % 5 == 0) {
				hidden = true;
			} else {
				hidden = false;
			}
			break;
		case 6:
			if (Math.abs(diff) < 128 & isNearby(enemy.posY, posY)) {
				setState(4, 2);
			}
			break;
		default:
			break;
		}
		// A finished animation clears stateChanged, so the next state change can go through.
		if (needsReset) {
			stateChanged = false;
		}
	}

	public final void syncDraw() {
		setDrawPos(posX - TileMap.cameraX, posY - TileMap.cameraY);
	}

	// Tests the other tank's attack box against this tank's hit box.
	private boolean overlaps(Tank other) {
		// Boxes are left, top, right and bottom offsets from pos for the current frame and flip
		// flags; an attack box of zero width or height means that frame cannot hit.
		int tf2 = other.track.frameFor(other.row, other.col);
		int[] hb2 = other.track.attackBox(tf2, other.facingLeft, other.flipV);
		int x2a = other.posX + hb2[0];
		int y2a = other.posY + hb2[1];
		int x2b = other.posX + hb2[2];
		int y2b = other.posY + hb2[3];
		if (x2a == x2b || y2a == y2b) {
			return false;
		}
		int tf1 = track.frameFor(row, col);
		int[] hb1 = track.hitBox(tf1, facingLeft, flipV);
		int x1a = posX + hb1[0];
		int y1a = posY + hb1[1];
		int x1b = posX + hb1[2];
		int y1b = posY + hb1[3];
		// The boxes overlap if any corner of either box lies strictly inside the other, or if one
		// box's horizontal span lies strictly inside or strictly around the other's while the
		// vertical spans touch; the last two cases catch crossing boxes where no corner is inside.
		return (x2a > x1a && x2a < x1b && y2a > y1a && y2a < y1b)
				|| (x2b > x1a && x2b < x1b && y2a > y1a && y2a < y1b)
				|| (x2a > x1a && x2a < x1b && y2b > y1a && y2b < y1b)
				|| (x2b > x1a && x2b < x1b && y2b > y1a && y2b < y1b)
				|| (x1a > x2a && x1a < x2b && y1a > y2a && y1a < y2b)
				|| (x1b > x2a && x1b < x2b && y1a > y2a && y1a < y2b)
				|| (x1a > x2a && x1a < x2b && y1b > y2a && y1b < y2b)
				|| (x1b > x2a && x1b < x2b && y1b > y2a && y1b < y2b)
				|| (x2a > x1a && x2b < x1b && y2b >= y1a && y2a <= y1b)
				|| (x2a < x1a && x2b > x1b && y2b >= y1a && y2a <= y1b);
	}

	// Tests both tanks' hit boxes against each other.
	private boolean overlapsCurrent(Tank other) {
		int tf2 = other.track.frameFor(other.row, other.col);
		int[] hb2 = other.track.hitBox(tf2, other.facingLeft, other.flipV);
		int x2a = other.posX + hb2[0];
		int y2a = other.posY + hb2[1];
		int x2b = other.posX + hb2[2];
		int y2b = other.posY + hb2[3];
		// Only the other tank's box is checked for zero size; the corner tests are the same as in
		// overlaps.
		if (x2a == x2b || y2a == y2b) {
			return false;
		}
		int tf1 = track.frameFor(row, col);
		int[] hb1 = track.hitBox(tf1, facingLeft, flipV);
		int x1a = posX + hb1[0];
		int y1a = posY + hb1[1];
		int x1b = posX + hb1[2];
		int y1b = posY + hb1[3];
		return (x2a > x1a && x2a < x1b && y2a > y1a && y2a < y1b)
				|| (x2b > x1a && x2b < x1b && y2a > y1a && y2a < y1b)
				|| (x2a > x1a && x2a < x1b && y2b > y1a && y2b < y1b)
				|| (x2b > x1a && x2b < x1b && y2b > y1a && y2b < y1b)
				|| (x1a > x2a && x1a < x2b && y1a > y2a && y1a < y2b)
				|| (x1b > x2a && x1b < x2b && y1a > y2a && y1a < y2b)
				|| (x1a > x2a && x1a < x2b && y1b > y2a && y1b < y2b)
				|| (x1b > x2a && x1b < x2b && y1b > y2a && y1b < y2b)
				|| (x2a > x1a && x2b < x1b && y2b >= y1a && y2a <= y1b)
				|| (x2a < x1a && x2b > x1b && y2b >= y1a && y2a <= y1b);
	}

	private static boolean isNearby(int a, int b) {
		if (Math.abs(a - b) < 16) {
			return true;
		}
		return false;
	}

	public int barWidth2;

	/**
	 * The fill width scales by health, multiplying first so integer division keeps precision:
	 * barWidth 30 with health 20 of 40 gives 15 pixels. The red outline always spans the full
	 * barWidth.
	 */
	private void paintHealthBar(Graphics g) {
		g.setColor(226, 217, 29);
		g.fillRoundRect(drawX + offsetX, drawY + offsetY, barWidth * health / maxHealth, barHeight, 5, 5);
		g.setColor(0xFF0000);
		g.drawRoundRect(drawX + offsetX, drawY + offsetY, barWidth, barHeight, 5, 5);
	}
}
