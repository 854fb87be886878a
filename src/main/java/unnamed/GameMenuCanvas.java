/*
 * Runs the game's front-end screens (logo, title, main menu, options, help, map and mode select,
 * rules and pause) on a canvas driven by its own repaint thread at roughly ten frames per second.
 * keyPressed and keyReleased fold device keys into two bit masks, and each screen method reads
 * them through wasPressed or consumeKey, may change screen through setState, and then draws, all
 * in one call. setState is the single switch point: it stops the music outside gameplay, loads or
 * drops the images the new screen needs, and wipes all key bits so the press that caused the
 * switch does not act again. The shared Resources.frame counter, advanced by run, drives every
 * blink and bob effect.
 */
package unnamed;

import game.GameMIDlet;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * 游戏菜单画布类 负责游戏的菜单系统和用户界面
 * 
 * 主要功能:
 * - 游戏开始/暂停/继续控制
 * - 菜单导航和选择
 * - 游戏规则设置
 * - 地图选择
 * - 游戏模式选择（单人/双人）
 * - 帮助信息显示
 */
public abstract class GameMenuCanvas extends Canvas implements CommandListener, Runnable {
	/** 游戏状态常量 */
	public static final byte STATE_START_MATCH = 1;
	public static final byte STATE_MAIN_MENU = 3;
	public static final byte STATE_GAMEPLAY = 4;
	public static final byte STATE_MAP_SELECT = 5;
	public static final byte STATE_HELP = 6;
	public static final byte STATE_OPTIONS = 7;
	public static final byte STATE_RULES = 8;
	public static final byte STATE_PAUSE = 9;
	public static final byte STATE_TITLE = 11;

	/** 按键位索引 */
	public static final byte KEY_LEFT = 10;
	/**
	 * Key constants are bit positions within keyHeld and keyPressedBits, matching the masks
	 * keyPressed sets: KEY_LEFT 10 is 0x400, KEY_SOFT_LEFT 17 is 0x20000, KEY_SELECT 19 is
	 * 0x80000, and digit keys 0 to 9 use bits 0 to 9.
	 */
	public static final byte KEY_UP = 11;
	public static final byte KEY_RIGHT = 12;
	public static final byte KEY_DOWN = 13;
	public static final byte KEY_FIRE = 14;
	public static final byte KEY_SOFT_LEFT = 17;
	public static final byte KEY_SOFT_RIGHT = 18;
	public static final byte KEY_SELECT = 19;

	/** 字体对象 */
	public Font font;

	/** 游戏状态 */
	public byte state = 0;

	/** 帧率控制 */
	public long frameTime;

	/** 游戏线程 */
	private volatile Thread gameThread;

	/** 按键状态 */
	public int keyHeld = 0;
	/**
	 * keyHeld holds the keys currently down; keyPressedBits is reset to a full copy of keyHeld on
	 * each press, and wasPressed or consumeKey clear one bit from it once read.
	 */
	public int keyPressedBits = 0;

	/** Logo显示相关 */
	private Image logoImage = null;
	/**
	 * Counts logo frames from 0; the image changes at 25 and 50 and the logo ends at 60.
	 */
	public byte logoStep = 0;

	/** 菜单相关图片和状态 */
	public boolean continueAvailable = false;
	public Image menuBackground = null;
	/**
	 * 0 selects the sound row and 1 the difficulty row of the options screen.
	 */
	public byte optionCursor = 0;
	private Image menuImage = null;
	/**
	 * Index into Resources.menuTextIds; left and right wrap it over the whole array.
	 */
	public byte menuCursor = 0;

	/** 游戏规则和模式设置 */
	public byte mode = 0;
	public boolean loaded = false;
	public boolean player2Enabled = false;
	public boolean fiveSetRule = false;
	/**
	 * Chooses one of the four frames of mapSprite, cycling 0 to 3 with wrap-around.
	 */
	public byte mapIndex = 0;
	/**
	 * 0 is the map row, 1 picks single-player and 2 picks two-player; drawMapSelect derives
	 * player2Enabled from it.
	 */
	public byte mapSelectCursor = 0;
	public byte scoreA = 0;
	public byte scoreB = 0;
	public Image mapBackground = null;

	/** 精灵动画 */
	public Sprite arrowOn = null;
	public Sprite arrowOff = null;
	public Sprite gameSelectOn = null;
	public Sprite gameSelectOff = null;
	public Sprite optionArrow = null;
	public Sprite mapSprite = null;

	/** 滚动箭头图片 */
	public Image[] scrollArrows = new Image[2];

	/** 帮助菜单文本 */
	public String[] helpTitles = new String[] { "", "游戏规则", "操作说明", "" };
	/**
	 * Only 1 and 2 are used; it indexes both helpTitles and Resources.helpTexts and positions the
	 * highlighted tab.
	 */
	public byte tabIndex = 1;
	/**
	 * Index of the first visible help line; at most 7 lines are shown from here.
	 */
	public byte itemScroll = 0;
	public String[] helpLines = null;

	/** 界面布局坐标 */
	public int mapOptionY = 70;
	/**
	 * Rows of the map-select screen; the two mode sprites sit at gameOptionY and gameOptionY + 15.
	 */
	public int gameOptionY = 150;

	/** 音频播放器 */
	public Player midiPlayer = null;

	/**
	 * 构造函数 初始化游戏菜单画布
	 * 
	 * @param midlet 游戏MIDlet引用
	 */
	public GameMenuCanvas(GameMIDlet midlet) {
		this.setFullScreenMode(true);
		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// Starting on the title screen also stops any music and clears key bits through setState.
		this.setState(STATE_TITLE);
		Resources.frame = 0;

		// 初始化滚动箭头图片
		for (int i = 0; i < 2; i++) {
			// Builds two 5x9 arrow images in code: index 0 points left and index 1 points right,
			// drawn beside the help tabs.
			this.scrollArrows[i] = Image.createImage(5, 9);
			Graphics g = this.scrollArrows[i].getGraphics();
			g.setColor(10736540);
			g.fillRect(0, 0, 5, 9);
			g.setColor(0);

			// Each column j is a vertical line whose length grows or shrinks by two pixels per
			// column; for i 0 column 0 is the single pixel at row 4 and column 4 spans rows 0 to
			// 8, giving a triangle pointing left.
			for (int j = 0; j < 5; j++) {
				if (i == 0) {
					g.drawLine(j, 4 - j, j, 4 + j);
				} else {
					g.drawLine(j, j, j, 8 - j);
				}
			}
		}
	}

	/**
	 * 设置游戏状态
	 * 
	 * @param newState 新的游戏状态
	 */
	public final void setState(byte newState) {
		this.state = newState;
		// Every state other than gameplay silences the music, so menus, pause and help are always
		// quiet.
		if (this.state != STATE_GAMEPLAY) {
			this.stopSound();
		}

		switch (this.state) {
			case STATE_MAIN_MENU:
				this.loadMenuImage();
				break;
			case STATE_GAMEPLAY:
				this.releaseMapImages();
				break;
			case STATE_MAP_SELECT:
				this.loadMapImages();
		}

		// Clearing keys here means a confirm press cannot also be read by the screen just entered.
		this.clearKeys();
	}

	private void releaseMenuImage() {
		this.menuImage = null;
	}

	/**
	 * Loads only when absent, so re-entering the main menu reuses the image until releaseMenuImage
	 * drops it.
	 */
	private void loadMenuImage() {
		if (this.menuImage == null) {
			this.menuImage = Resources.loadImage("/menu.png");
		}
	}

	/**
	 * Dropping the references lets the map-select images be collected during a race; loadMapImages
	 * rebuilds them on the next visit.
	 */
	private void releaseMapImages() {
		this.mapBackground = null;
		this.mapSprite = null;
		this.optionArrow = null;
		this.gameSelectOff = null;
		this.gameSelectOn = null;
		this.arrowOff = null;
		this.arrowOn = null;
	}

	/**
	 * Each image or sprite is created only if its field is null, so a release followed by a load
	 * forces fresh copies while repeated loads cost nothing.
	 */
	private void loadMapImages() {
		if (this.mapBackground == null) {
			this.mapBackground = Resources.loadImage("/selectback.png");
		}

		if (this.arrowOn == null) {
			this.arrowOn = new Sprite("/arrow.png", 2, 3, 5);
		}

		if (this.arrowOff == null) {
			this.arrowOff = new Sprite("/unarrow.png", 2, 3, 5);
		}

		if (this.gameSelectOn == null) {
			this.gameSelectOn = new Sprite("/selectgame.png", 2, 24, 7);
		}

		if (this.gameSelectOff == null) {
			this.gameSelectOff = new Sprite("/unselectgame.png", 2, 24, 7);
		}

		if (this.optionArrow == null) {
			this.optionArrow = new Sprite("/optionarrow.png", 5, 45, 8);
		}

		if (this.mapSprite == null) {
			this.mapSprite = new Sprite("/map.png", 4, 48, 16);
		}
	}

	/**
	 * 启动游戏线程
	 */
	public final synchronized void start() {
		// A new thread replaces the reference run compares against, so any earlier loop ends at
		// its next check.
		this.gameThread = new Thread(this);
		this.gameThread.start();
	}

	/**
	 * 停止游戏线程
	 */
	public final synchronized void stop() {
		// Clearing the reference makes run leave its loop after the current frame, including any
		// wait of up to 100 ms.
		this.gameThread = null;
	}

	/**
	 * 游戏主循环
	 */
	public final void run() {
		Thread currentThread = Thread.currentThread();

		// The loop keeps going only while this thread is still the one recorded in gameThread.
		while (currentThread == this.gameThread) {
			try {
				// The shared frame counter runs 0 to 119 and wraps, so modulo 2 and 4 blink
				// effects stay in step.
				if (++Resources.frame == 120) {
					Resources.frame = 0;
				}

				this.frameTime = System.currentTimeMillis();
				// serviceRepaints blocks until paint finishes, so the measured time includes the
				// screen logic and drawing.
				if (this.isShown()) {
					this.repaint();
					this.serviceRepaints();
				}

				// frameTime is reused: it held the start time and now holds the elapsed
				// milliseconds of this frame.
				this.frameTime = System.currentTimeMillis() - this.frameTime;
				if (this.frameTime < 100L) {
					synchronized (this) {
						// Waits out the rest of a 100 ms frame; a frame taking 30 ms waits 70 ms,
						// while one of 100 ms or more only yields.
						this.wait(100L - this.frameTime);
					}
				} else {
					Thread.yield();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 键盘按下事件处理
	 * 
	 * @param keyCode 按键代码
	 */
	public final void keyPressed(int keyCode) {
		// Maps each key code to a bit of keyHeld; the three negative codes set bits 18, 17 and 19
		// and return before game-action mapping.
		switch (keyCode) {
			default:
				break;
			case -7:
				this.keyHeld |= 0x40000;
				// keyPressedBits becomes the whole held mask, so any key still down is reported as
				// newly pressed again.
				this.keyPressedBits = this.keyHeld;
				return;
			case -6:
				this.keyHeld |= 0x20000;
				this.keyPressedBits = this.keyHeld;
				return;
			case -5:
				this.keyHeld |= 0x80000;
				this.keyPressedBits = this.keyHeld;
				return;
			case 35:
				this.keyHeld |= 0x10000;
				break;
			case 42:
				this.keyHeld |= 0x8000;
				break;
			case 48:
				this.keyHeld |= 1;
				break;
			case 49:
				this.keyHeld |= 2;
				break;
			case 50:
				this.keyHeld |= 4;
				break;
			case 51:
				this.keyHeld |= 8;
				break;
			case 52:
				this.keyHeld |= 16;
				break;
			case 53:
				this.keyHeld |= 32;
				break;
			case 54:
				this.keyHeld |= 64;
				break;
			case 55:
				this.keyHeld |= 128;
				break;
			case 56:
				this.keyHeld |= 256;
				break;
			case 57:
				this.keyHeld |= 512;
		}

		// The same key can set both a digit bit and a direction bit when the device maps it to a
		// game action.
		switch (this.getGameAction(keyCode)) {
			case UP:
				this.keyHeld |= 2048;
				break;
			case LEFT:
				this.keyHeld |= 0x400;
				break;
			case RIGHT:
				this.keyHeld |= 0x1000;
				break;
			case DOWN:
				this.keyHeld |= 0x2000;
		}

		this.keyPressedBits = this.keyHeld;
	}

	/**
	 * 键盘释放事件处理
	 * 
	 * @param keyCode 按键代码
	 */
	public final void keyReleased(int keyCode) {
		// Clears the bits keyPressed set; keyPressedBits is left alone, so a short tap is still
		// seen once after release.
		switch (keyCode) {
			default:
				break;
			case -7:
				this.keyHeld &= ~0x40000;
				return;
			case -6:
				this.keyHeld &= ~0x20000;
				return;
			case -5:
				this.keyHeld &= ~0x80000;
				return;
			case KEY_POUND:
				this.keyHeld &= ~0x10000;
				break;
			case KEY_STAR:
				this.keyHeld &= ~0x8000;
				break;
			case KEY_NUM0:
				this.keyHeld &= ~1;
				break;
			case KEY_NUM1:
				this.keyHeld &= ~2;
				break;
			case KEY_NUM2:
				this.keyHeld &= ~4;
				break;
			case KEY_NUM3:
				this.keyHeld &= ~8;
				break;
			case KEY_NUM4:
				this.keyHeld &= ~16;
				break;
			case KEY_NUM5:
				this.keyHeld &= ~32;
				break;
			case KEY_NUM6:
				this.keyHeld &= ~64;
				break;
			case KEY_NUM7:
				this.keyHeld &= ~128;
				break;
			case KEY_NUM8:
				this.keyHeld &= ~256;
				break;
			case KEY_NUM9:
				this.keyHeld &= ~512;
		}

		switch (this.getGameAction(keyCode)) {
			case UP:
				this.keyHeld &= ~2048;
				return;
			case LEFT:
				this.keyHeld &= ~0x400;
				return;
			case RIGHT:
				this.keyHeld &= ~0x1000;
				break;
			case DOWN:
				this.keyHeld &= ~0x2000;
		}

	}

	/**
	 * 检查按键是否被按下
	 * 
	 * @param keyBit 按键位
	 * @return 是否按下
	 */
	public final boolean wasPressed(byte keyBit) {
		// Returns true once for a fresh press and clears that edge bit, and otherwise reports
		// whether the key is still held, so holding a key repeats every frame.
		if ((this.keyPressedBits >>> keyBit & 1) != 1) {
			return (this.keyHeld >>> keyBit & 1) == 1;
		} else {
			this.keyPressedBits &= ~(1 << keyBit);
			return true;
		}
	}

	/**
	 * 消费按键事件
	 * 
	 * @param keyBit 按键位
	 * @return 是否成功消费
	 */
	public final boolean consumeKey(byte keyBit) {
		// Fires only on a fresh press and clears both the edge and the held bit, so holding the
		// key does not repeat.
		if ((this.keyPressedBits >>> keyBit & 1) != 1) {
			return false;
		} else {
			this.keyPressedBits &= ~(1 << keyBit);
			this.keyHeld &= ~(1 << keyBit);
			return true;
		}
	}

	/**
	 * 清除所有按键状态
	 */
	public final void clearKeys() {
		// Both masks are cleared, so neither wasPressed nor consumeKey reports any key until the
		// next keyPressed.
		this.keyPressedBits = 0;
		this.keyHeld = 0;
	}

	/**
	 * 绘制帮助界面
	 * 
	 * @param g 图形上下文
	 */
	public final void drawHelp(Graphics g) {
		// 检查返回键
		if (this.consumeKey(KEY_SOFT_RIGHT)) {
			// The right soft key drops the help text before leaving; otherwise input is applied
			// first so the page drawn reflects it.
			this.clearHelpLines();
			this.clearKeys();
			this.setState(STATE_MAIN_MENU);
		} else {
			this.updateHelp();
			this.drawHelpPage(g);
		}
	}

	/**
	 * Must run before entering the help state, because updateHelp and drawHelpPage read
	 * helpLines.length.
	 */
	public final void resetHelp() {
		this.tabIndex = 1;
		this.itemScroll = 0;
		this.helpLines = Resources.helpTexts[this.tabIndex];
	}

	public final void clearHelpLines() {
		this.helpLines = null;
	}

	public final void updateHelp() {
		if (this.consumeKey(KEY_LEFT)) {
			// The help tabs cycle through indices 1 and 2 only; entries 0 and 3 of helpTitles are
			// never shown.
			--this.tabIndex;
			if (this.tabIndex < 1) {
				this.tabIndex = 2;
			}

			this.itemScroll = 0;
			this.helpLines = Resources.helpTexts[this.tabIndex];
		} else if (this.consumeKey(KEY_RIGHT)) {
			++this.tabIndex;
			if (this.tabIndex > 2) {
				this.tabIndex = 1;
			}

			this.itemScroll = 0;
			this.helpLines = Resources.helpTexts[this.tabIndex];
		} else if (this.wasPressed(KEY_UP)) {
			if (this.itemScroll > 0) {
				--this.itemScroll;
			}
		} else if (this.wasPressed(KEY_DOWN)
				&& this.itemScroll < this.helpLines.length - 7) {
			// Scrolling down stops when the last 7 lines fill the page: with 10 lines itemScroll
			// stops at 3, and with 7 or fewer it never moves.
			++this.itemScroll;
		}

	}

	public final void drawHelpPage(Graphics g) {
		g.setColor(10736540);
		g.fillRect(0, 0, 240, 320);
		// Tab 1 spans x 52 to 137 and tab 2 spans x 94 to 179; the selected tab is filled white
		// and outlined over the grey strip.
		short tabStart = (short) (20 + this.tabIndex * 42 - 10);
		short tabEnd = (short) (tabStart + 64 + 21);
		g.setColor(13487565);
		g.fillRect(20, 10, 188, 35);
		g.setColor(16777215);
		g.fillRect(tabStart, 5, tabEnd - tabStart, 35);
		g.fillRect(5, 40, 230, 275);
		if (this.helpLines.length > 7) {
			// Thumb height divides the 266-pixel track into one slot per scroll position: 10 lines
			// give 3 steps, 4 slots and a 66-pixel thumb.
			byte scrollSteps = (byte) (this.helpLines.length - 7);
			int thumbY = 0;
			byte thumbHeight = (byte) (266 / (scrollSteps + 1));
			g.setColor(10987431);
			g.fillRect(226, 45, 6, 266);
			g.setColor(65535);
			// The last position pins the thumb to the track bottom, so with 66-pixel slots it sits
			// at 245 rather than 243, covering the 2 pixels lost to integer division.
			if (this.itemScroll >= scrollSteps) {
				thumbY = 311 - thumbHeight;
			} else {
				thumbY = 45 + this.itemScroll * thumbHeight;
			}

			g.fillRect(226, thumbY, 6, thumbHeight);
		}

		// Bob offset sequence for frame%4 = 0,1,2,3 is 0,1,2,1, so the arrows move out and back
		// smoothly.
		byte bobCounter = (byte) (Resources.frame % 4);
		g.drawImage(this.scrollArrows[0], 3 + (bobCounter < 3 ? bobCounter : 1),
				20, 20);
		g.drawImage(this.scrollArrows[1], 225 - (bobCounter < 3 ? bobCounter : 1), 20,
				20);
		g.setColor(0);
		g.drawLine(tabStart, 5, tabEnd, 5);
		g.drawLine(tabStart, 5, tabStart, 40);
		g.drawLine(tabEnd, 5, tabEnd, 40);
		g.drawLine(5, 40, tabStart, 40);
		g.drawLine(tabEnd, 40, 235, 40);
		// Lines on the outer side of the selected tab outline the unselected tab area; with
		// tabIndex 1 only the right-hand one is drawn.
		if (this.tabIndex > 0) {
			g.drawLine(20, 10, tabStart, 10);
		}

		if (this.tabIndex < 2) {
			g.drawLine(tabEnd, 10, 210, 10);
		}

		for (byte i = 1; i < 3; ++i) {
			if (i < this.tabIndex) {
				g.drawLine(20 + i * 42, 10, 20 + i * 42, 40);
			} else if (i > this.tabIndex) {
				g.drawLine(84 + i * 42, 10, 84 + i * 42, 40);
			}
		}

		g.drawLine(5, 40, 5, 315);
		g.drawLine(235, 40, 235, 315);
		g.drawLine(5, 315, 235, 315);
		if (this.helpLines.length > 7) {
			g.drawRect(225, 44, 7, 267);
		}

		g.setColor(16711680);
		g.drawString(this.helpTitles[this.tabIndex], 20 + this.tabIndex * 42 + 32, 10,
				17);
		g.setColor(0);
		// Draws at most 7 lines starting at itemScroll, spaced 30 pixels apart from y 48.
		byte maxLines = (byte) (this.helpLines.length > 7 ? this.itemScroll + 7
				: this.helpLines.length);

		for (byte i = this.itemScroll; i < maxLines && i - this.itemScroll < 7; ++i) {
			g.drawString(this.helpLines[i], 13, 48 + (i - this.itemScroll) * 30, 20);
		}
	}

	public final void commandAction(Command cmd, Displayable disp) {
	}

	/**
	 * Leaving the screen during a race pauses it, and setState also stops the music.
	 */
	public final void hideNotify() {
		if (this.state == STATE_GAMEPLAY) {
			this.setState(STATE_PAUSE);
		}
	}

	public final void drawLogo(Graphics g) {
		// Any key skips ahead one logo phase: below 25 jumps to 25, 25 to 49 jumps to 50, and
		// later steps jump to 60, which ends the logo.
		if (this.keyPressedBits != 0 || this.keyHeld != 0) {
			if (this.logoStep < 25) {
				this.logoStep = 25;
			} else if (this.logoStep < 50 && this.logoStep >= 25) {
				this.logoStep = 50;
			} else {
				this.logoStep = 60;
			}
		}

		// Drops the image and calls System.gc before moving to the title screen.
		if (this.logoStep >= 60) {
			if (this.logoImage != null) {
				this.logoImage = null;
				System.gc();
			}

			this.logoStep = 0;
			this.setState(STATE_TITLE);
		} else {
			// Images load only on steps 0, 25 and 50, and the reference is cleared after drawing,
			// so only those frames paint a logo.
			switch (this.logoStep) {
				case 0:
					this.logoImage = Resources.loadImage("/logo_0.png");
					break;
				case 25:
					this.logoImage = Resources.loadImage("/logo_1.png");
					break;
				case 50:
					this.logoImage = Resources.loadImage("/logo01.png");
			}

			if (this.logoImage != null) {
				g.setColor(16777215);
				g.fillRect(0, 0, 240, 320);
				g.drawImage(this.logoImage, 120, 160, 3);
				this.logoImage = null;
			}

			// Advances one step per call, so with 100 ms frames each phase lasts about 2.5
			// seconds.
			++this.logoStep;
		}
	}

	public final void drawMainMenu(Graphics g) {
		// Input is handled first; when it switched screens, nothing of the old menu is drawn.
		if (this.handleMainMenu()) {
			return;
		}
		g.setColor(16777215);
		g.fillRect(0, 0, 240, 320);
		g.drawImage(this.menuImage, 120, 160, 3);
		// The label bar is placed 32 pixels above the real canvas bottom while the background is
		// centred on a fixed 240x320 area.
		int bottomY = this.getHeight() - 32;
		g.setColor(4210752);
		g.fillRect(0, bottomY, 240, 19);
		g.setColor(16776960);
		// Continue is greyed while no match is under way; the item whose text equals the
		// more-games label gets its own colour.
		if (!this.continueAvailable && this.menuCursor == 1) {
			g.setColor(9671571);
		} else if (Resources.getText(Resources.menuTextIds[this.menuCursor]).equals("更多游戏")) {
			g.setColor(16711680);
		}

		g.drawString(Resources.getText(Resources.menuTextIds[this.menuCursor]), 120,
				bottomY + 1, 17);
	}

	/**
	 * 处理游戏主菜单选择
	 * 
	 * @return 是否处理了输入事件
	 */
	private boolean handleMainMenu() {
		// Returns true when the selection changed screens, so the caller skips drawing the old
		// menu this frame. "Continue" (index 1) keeps drawing while no match is under way,
		// because then it does nothing.
		if (this.keyPressedBits == 0) {
			return false;
		} else {
			boolean handled = false;

			// 确认选择
			if (!this.wasPressed(KEY_FIRE) &&
					!this.wasPressed(KEY_SOFT_LEFT) &&
					!this.wasPressed(KEY_SELECT)) {

				// 向左切换菜单项
				if (this.wasPressed(KEY_LEFT)) {
					// Left and right visit every item, index 1 included, which stays greyed and
					// inert while no match is under way. Wrapping uses the length of
					// Resources.menuTextIds.
					if (--this.menuCursor < 0) {
						this.menuCursor = (byte) (Resources.menuTextIds.length - 1);
					}
				}
				// 向右切换菜单项
				else if (this.wasPressed(KEY_RIGHT)) {
					if (++this.menuCursor == Resources.menuTextIds.length) {
						this.menuCursor = 0;
					}
				}
			} else {
				this.activateMenuItem();
				// Only continue with no match under way leaves the menu showing, so handled stays
				// false in that one case.
				if (this.menuCursor != 1 || this.continueAvailable) {
					handled = true;
				}
			}

			this.clearKeys();
			return handled;
		}
	}

	/**
	 * Loads the background lazily and draws it from the top-left corner.
	 */
	public final void drawTitle(Graphics g) {
		g.setColor(0);
		if (this.menuBackground == null) {
			this.menuBackground = Resources.loadImage("/menu.png");
		}

		if (this.menuBackground != null) {
			g.drawImage(this.menuBackground, 0, 0, 20);
		}

		// The prompt is hidden on every fourth frame, giving a short blink in each 400 ms cycle.
		if (Resources.frame % 4 != 0) {
			g.setColor(0);
			drawOutlinedText(g, "按任意键确定", 120, 140, 17, 16777215, 0);
			drawOutlinedText(g, "开启精彩游戏！", 130, 170, 17, 16777215, 0);
		}

		// Any held key leaves the title; the background reference is dropped because the main menu
		// loads its own copy through setState.
		if (this.keyHeld != 0) {
			this.menuBackground = null;
			this.setState(STATE_MAIN_MENU);
			System.gc();
		}

	}

	/**
	 * Draws the text at all eight one-pixel offsets in the outline colour first, then the text
	 * itself on top, so the outline only shows around the glyphs.
	 */
	public static final void drawOutlinedText(Graphics g, String text, int x, int y,
			int anchor, int textColor, int outlineColor) {
		g.setColor(outlineColor);
		g.drawString(text, x + 1, y, anchor);
		g.drawString(text, x - 1, y, anchor);
		g.drawString(text, x, y + 1, anchor);
		g.drawString(text, x, y - 1, anchor);
		g.drawString(text, x + 1, y + 1, anchor);
		g.drawString(text, x - 1, y - 1, anchor);
		g.drawString(text, x - 1, y + 1, anchor);
		g.drawString(text, x + 1, y - 1, anchor);
		g.setColor(textColor);
		g.drawString(text, x, y, anchor);
	}

	/**
	 * 激活菜单项
	 */
	private void activateMenuItem() {
		// Each case maps menuCursor to its action; values with no case do nothing.
		switch (menuCursor) {
			case 0: // 开始新游戏
				// A new game resets scores, map choice, player mode and match rule before map
				// select loads its images.
				this.releaseMenuImage();
				this.scoreA = 0;
				this.scoreB = 0;
				this.mapSelectCursor = 0;
				this.mapIndex = 0;
				this.player2Enabled = false;
				this.fiveSetRule = false;
				this.setState(STATE_MAP_SELECT);
				break;

			case 1: // 继续游戏
				if (this.continueAvailable) {
					this.releaseMenuImage();
					this.setState(STATE_GAMEPLAY);
				}
				break;

			case 2:
				Utils.openGameSite();
				break;

			case 3: // 选项设置
				this.setState(STATE_OPTIONS);
				break;

			case 4: // 帮助信息
				this.resetHelp();
				this.setState(STATE_HELP);
				break;

			case 5:
				GameMIDlet.instance.gameScreen.gm.showAbout();
				break;

			case 6:
				GameMIDlet.instance.gameScreen.gm.showQuitDialog();
				break;
		}
	}

	/**
	 * Any confirm or back key returns to the main menu; on that frame nothing is drawn.
	 */
	public final void drawOptions(Graphics g) {
		if (!this.wasPressed(KEY_SOFT_LEFT) && !this.wasPressed(KEY_SOFT_RIGHT)
				&& !this.wasPressed(KEY_FIRE) && !this.wasPressed(KEY_SELECT)) {
			if (this.wasPressed(KEY_DOWN)) {
				if (this.optionCursor < 1) {
					++this.optionCursor;
				}
			} else if (this.wasPressed(KEY_UP)) {
				if (this.optionCursor > 0) {
					--this.optionCursor;
				}
			} else if (this.wasPressed(KEY_LEFT)) {
				if (this.optionCursor == 0) {
					// Left and right both toggle sound, since there are only two choices.
					Resources.soundOn = !Resources.soundOn;
				} else if (this.optionCursor == 1) {
					// Difficulty is clamped to 0 through 2 rather than wrapped.
					--Resources.difficulty;
					if (Resources.difficulty <= 0) {
						Resources.difficulty = 0;
					}
				}
			} else if (this.wasPressed(KEY_RIGHT)) {
				if (this.optionCursor == 0) {
					Resources.soundOn = !Resources.soundOn;
				} else if (this.optionCursor == 1) {
					++Resources.difficulty;
					if (Resources.difficulty >= 2) {
						Resources.difficulty = 2;
					}
				}
			}

			// Keys are cleared every frame, so holding a direction does not repeat here.
			this.clearKeys();
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			g.setColor(this.optionCursor == 0 ? 16711680 : 16776960);
			g.drawString(Resources.getText(17), 120, 80, 17);
			g.setColor(Resources.soundOn ? 16777215 : 8947848);
			g.drawString(Resources.getText(25), 70, 110, 17);
			g.setColor(!Resources.soundOn ? 16777215 : 8947848);
			g.drawString(Resources.getText(26), 170, 110, 17);
			g.setColor(this.optionCursor == 1 ? 16711680 : 16776960);
			g.drawString(Resources.getText(27), 120, 140, 17);
			g.setColor(Resources.difficulty == 0 ? 16777215 : 8947848);
			g.drawString(Resources.getText(28), 70, 170, 17);
			g.setColor(Resources.difficulty == 1 ? 16777215 : 8947848);
			g.drawString(Resources.getText(29), 120, 170, 17);
			g.setColor(Resources.difficulty == 2 ? 16777215 : 8947848);
			g.drawString(Resources.getText(30), 170, 170, 17);
		} else {
			this.setState(STATE_MAIN_MENU);
			this.clearKeys();
		}
	}

	/**
	 * 绘制暂停界面
	 * 
	 * @param g 图形上下文
	 */
	public final void drawPause(Graphics g) {
		// Only the right soft key resumes the race; all other keys are discarded by clearKeys.
		if (this.wasPressed(KEY_SOFT_RIGHT)) {
			this.setState(STATE_GAMEPLAY);
		}

		this.clearKeys();
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		g.setColor(12303291);
		g.setColor(16777215);
		// The pause label shows on even frames, blinking every 100 ms frame.
		if (Resources.frame % 2 == 0) {
			g.drawString("暂停中", 120, 160, 17);
		}

		g.drawString("返回", 240, this.getHeight() - 2, 40);
	}

	public final void drawRules(Graphics g) {
		// Confirm starts the match with the current fiveSetRule, map and player mode.
		if (!this.wasPressed(KEY_SOFT_LEFT) && !this.wasPressed(KEY_FIRE)
				&& !this.wasPressed(KEY_SELECT)) {
			if (this.wasPressed(KEY_SOFT_RIGHT)) {
				// Releasing before setState forces loadMapImages to create fresh sprites for the
				// map screen.
				this.releaseMapImages();
				this.setState(STATE_MAP_SELECT);
				this.mapSelectCursor = 0;
				this.player2Enabled = false;
				this.mapIndex = 0;
			} else if (this.wasPressed(KEY_UP) || this.wasPressed(KEY_DOWN)) {
				// Up and down both flip between the two rules, since there are only two.
				this.fiveSetRule = !this.fiveSetRule;
			}
		} else {
			this.setState(STATE_START_MATCH);
		}

		this.clearKeys();
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		g.setColor(6710886);
		g.drawString("三局两胜制", 120, 120, 17);
		g.drawString("五局三胜制", 120, 150, 17);
		g.setColor(16777215);
		// Both rules are drawn grey first and the selected one is redrawn white over it.
		if (this.fiveSetRule) {
			g.drawString("五局三胜制", 120, 150, 17);
		} else {
			g.drawString("三局两胜制", 120, 120, 17);
		}

		g.setColor(1048560);
		g.drawString("玩家1 按4键刹车", 120, this.getHeight() - 80, 17);
		if (this.player2Enabled) {
			g.drawString("玩家2 按6键刹车", 120, this.getHeight() - 50, 17);
		}

		g.setColor(16777215);
		g.fillRect(0, this.getHeight() - 21, 240, 1);
		g.setColor(12303291);
		g.fillRect(0, this.getHeight() - 20, 240, 20);
		g.setColor(0);
		g.drawString("确定", 0, this.getHeight() - 4, 36);
		g.drawString("返回", 240, this.getHeight() - 4, 40);
	}

	/**
	 * Confirm moves on to the rules screen; keys are then cleared by setState, so the rest of this
	 * frame sees no input and still draws the map screen.
	 */
	public final void drawMapSelect(Graphics g) {
		if (!this.wasPressed(KEY_SOFT_LEFT) && !this.wasPressed(KEY_FIRE)
				&& !this.wasPressed(KEY_SELECT)) {
			if (this.wasPressed(KEY_SOFT_RIGHT)) {
				this.setState(STATE_MAIN_MENU);
				// The map images are dropped after the state change and the method returns before
				// drawing, since the sprites are now null.
				this.releaseMapImages();
				this.menuCursor = 0;
				return;
			}

			if (this.wasPressed(KEY_UP)) {
				if (this.mapSelectCursor > 0) {
					--this.mapSelectCursor;
				}
			} else if (this.wasPressed(KEY_DOWN) && this.mapSelectCursor < 2) {
				++this.mapSelectCursor;
			}
		} else {
			this.setState(STATE_RULES);
		}

		// Moving the cursor onto row 1 or 2 selects single or two-player by itself, with no
		// confirm needed.
		if (this.mapSelectCursor == 1) {
			this.player2Enabled = false;
		} else if (this.mapSelectCursor == 2) {
			this.player2Enabled = true;
		} else if (this.mapSelectCursor == 0) {
			// On the map row, right goes 3 to 0 and left goes 0 to 3, so all four maps cycle.
			if (this.wasPressed(KEY_RIGHT)) {
				if (this.mapIndex < 3) {
					++this.mapIndex;
				} else {
					this.mapIndex = 0;
				}
			} else if (this.wasPressed(KEY_LEFT)) {
				if (this.mapIndex > 0) {
					--this.mapIndex;
				} else {
					this.mapIndex = 3;
				}
			}
		}

		this.clearKeys();
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		g.drawImage(this.mapBackground, 0, 0, 20);
		g.setColor(this.mapSelectCursor == 0 ? 16776960 : 8947848);
		g.drawString("地图选择", 120, this.mapOptionY - 35, 17);
		g.setColor(this.mapSelectCursor >= 1 ? 16776960 : 8947848);
		g.drawString("游戏模式", 120, this.gameOptionY - 25, 17);
		g.setColor(16777215);
		g.fillRect(0, this.getHeight() - 19, 240, 1);
		g.setColor(12303291);
		g.fillRect(0, this.getHeight() - 18, 240, 18);
		g.setColor(0);
		g.drawString("确定", 0, this.getHeight() - 2, 36);
		g.drawString("返回", 240, this.getHeight() - 2, 40);
		// The selected mode row uses the highlighted sprite and the animated arrow; the other row
		// uses the plain one.
		if (!this.player2Enabled) {
			this.gameSelectOn.drawFrame(0, g, 120, this.gameOptionY);
			this.gameSelectOff.drawFrame(1, g, 120, this.gameOptionY + 15);
			this.optionArrow.drawAnimated(g, 120, this.gameOptionY);
		} else {
			this.gameSelectOn.drawFrame(1, g, 120, this.gameOptionY + 15);
			this.gameSelectOff.drawFrame(0, g, 120, this.gameOptionY);
			this.optionArrow.drawAnimated(g, 120, this.gameOptionY + 15);
		}

		// Resets the clip to the full 240x320 area before drawing the remaining sprites.
		g.setClip(0, 0, 240, 320);
		// The map arrows alternate between the two sprites every frame to flash.
		if (Resources.frame % 2 == 0) {
			this.arrowOff.drawFrame(0, g, 65, this.mapOptionY);
			this.arrowOff.drawFrame(1, g, 175, this.mapOptionY);
		} else {
			this.arrowOn.drawFrame(0, g, 65, this.mapOptionY);
			this.arrowOn.drawFrame(1, g, 175, this.mapOptionY);
		}

		this.mapSprite.drawFrame(this.mapIndex, g, 120, this.mapOptionY);
	}

	public final void loadSound() {
		InputStream is = null;
		try {
			is = this.getClass().getResourceAsStream("/sound.mid");
			this.midiPlayer = Manager.createPlayer(is, "audio/midi");
			// The race's music loops without end, so it never reaches the end and closes.
			this.midiPlayer.setLoopCount(-1);
			// Realizing and prefetching here keeps later start() calls quick. On any failure
			// midiPlayer stays null, which stopSound and playSound tolerate.
			this.midiPlayer.realize();
			this.midiPlayer.prefetch();
			is.close();
		} catch (Exception e) {
			System.out.println("sound create fail");
			try {
				// If opening the stream failed, is is still null and the inner catch absorbs the
				// failed close.
				is.close();
			} catch (Exception ce) {
			}
		}

	}

	/**
	 * Starting only when not already started makes it harmless to call every frame.
	 */
	public final void playSound() {
		if (this.midiPlayer != null && this.midiPlayer.getState() != Player.STARTED) {
			try {
				this.midiPlayer.start();
			} catch (MediaException e) {
				e.printStackTrace();
			}
		}

	}

	public final void stopSound() {
		if (this.midiPlayer != null) {
			if (this.midiPlayer.getState() == Player.STARTED) {
				try {
					this.midiPlayer.stop();
					// Rewinding to the start makes the next playSound begin the music from the
					// top.
					this.midiPlayer.setMediaTime(0L);
				} catch (MediaException e) {
					e.printStackTrace();
				}
			}

		}
	}
}
