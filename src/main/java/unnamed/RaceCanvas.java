/*
 * Runs a two-lane braking race on a 240x320 canvas. paint dispatches on the inherited state. In
 * gameplay, each frame reads keys, advances both Projectile racers, draws the upper lane, the
 * status strip and the lower lane, then steps the round phase held in gamestate. paintLoading
 * loads images one step per frame until loaded is set, then calls newRound, which builds the
 * terrain and road cells and derives the yellow line and CPU stop line from each car's maxSpeed
 * and initialAccel plus the map's baseRoadCoordinates. Phases go 3 (lights), 1 (driving), 2 (round
 * result), then back to 3 through newRound, or on to 4 (match totals) and the continue screen once
 * a score reaches winsNeeded.
 */
package unnamed;

import game.GameMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 赛车游戏主画布类，负责管理整个游戏界面的显示和逻辑。
 * 包括菜单系统、赛车游戏界面、道路渲染、赛车动画等功能。
 * 继承自GameMenuCanvas。
 */
public final class RaceCanvas extends GameMenuCanvas {
	// 本局结果值：计入胜局
	public static final byte ROUND_WON = 2;
	// 车道常量
	public static final byte UPPER_LANE = 0, LOWER_LANE = 1;  // 上方和下方玩家标识
	
	// 赛车精灵对象数组，存储两辆赛车的多种形态（行驶和刹车状态）
	public Sprite [][] cars = new Sprite[2][4], breakCars = new Sprite[2][4];
	// 主游戏界面屏幕图像
	public Image screenImage;
	// 状态栏精灵对象数组（左右屏幕及红黄绿灯）
	public Sprite [] lights = new Sprite[5];
	// 场景图像数组
	public Image [] sceneryImages = new Image[3];
	// 背景图像
	public Image background, scoreBackground;
	// 火焰动画精灵对象
	public Sprite fireSprite;
	// 道路图像数组
	public Image[] roadImages = new Image[3];
	// 玩家1和玩家2的图标图像
	public Image player1Icon, player2Icon;
	// 游戏结果图像数组
	public Image [] resultImages = new Image[3];
	// 玩家标签图像数组（1P、2P、CPU）
	public Image [] playerLabels = new Image[3];
	// 玩家1和玩家2的标记位置坐标
	public byte yellowOffset2p, yellowOffset1p;
	// 道路数据数组：地形数据和两个玩家的道路段数据
	public byte [] terrainData = new byte[39], playerTracks[] = new byte[2][90];
	// 两个玩家的赛车对象数组
	public Projectile [] players = new Projectile[2];
	// 玩家1和玩家2的刹车状态标识
	public boolean braked1p = false, braked2p = false;
	// 电脑刹车的目标位置
	public int stopLine;
	// 灯光倒计时计数器
	public int countdown = 0;
	// 结果和结束页面帧计数器
	public byte resultTimer = 0, completionTimer = 0;
	// 道路基准坐标
	public int baseRoadCoordinates = 0;
	// 游戏是否结束标志
	public boolean matchOver = false;
	// 获得几盘胜利玩家才算赢
	public byte winsNeeded = 0;
	// 游戏主菜单对象
	public MainMenu gm;
	// 游戏阶段控制状态
	public byte gamestate = 0;
	/**
	 * RaceCanvas构造函数，初始化游戏主界面
	 * 
	 * @param midlet 游戏MIDlet主类引用
	 */
	public RaceCanvas(GameMIDlet midlet) {
		// The menu overlay is created once the parent is set up, and its splash starts at once;
		// paint draws and updates it every frame while gm is non-null.
		super(midlet);
		// 创建主菜单对象
		gm = new MainMenu(240, 320, this);
		// 启动游戏启动画面
		gm.startSplash();

	}

	/**
	 * 画布绘制方法，根据当前状态绘制相应界面
	 * 重写父类paint方法，实现不同游戏状态下的界面绘制
	 * 
	 * @param g 绘图图形对象
	 */
	public final void paint(Graphics g) {
		// Font and full-screen clip are set again each frame because the gameplay painters narrow
		// the clip to one lane or the status strip. The finally block clears keyPressedBits, so a
		// press is seen for one frame only, even when drawing throws.
		try {
			// 设置字体
			g.setFont(font);
			// 设置绘制区域为全屏
			g.setClip(0, 0, 240, 320);
			
			// 根据游戏状态选择绘制内容
			switch (state) {
			case Resources.INTRODUCTION:
				// 绘制游戏介绍画面
				drawLogo(g);
				break;
			case STATE_START_MATCH:
				// 绘制加载及赛制界面
				paintLoading(g);
				break;
			case STATE_GAMEPLAY:
				// 绘制游戏主界面
				// 填充顶部区域为黑色
				g.setColor(0x000000);
				g.fillRect(0, 0, 240, 24);
				// 设置绘制偏移，避开顶部区域
				g.translate(0, 24);
				paintGame(g);
				g.translate(0, -24);
				break;
			case STATE_PAUSE:
				// 绘制游戏暂停界面
				drawPause(g);
				break;
			case 10:
				// 绘制游戏继续/结束界面
				paintContinue(g);
				break;
			case STATE_HELP:
				// 绘制帮助界面
				drawHelp(g);
				break;
			case STATE_OPTIONS:
				// 绘制游戏选项界面
				drawOptions(g);
				break;
			case STATE_RULES:
				// 绘制游戏规则界面
				drawRules(g);
				break;
			case STATE_TITLE:
				// 绘制标题画面
				drawTitle(g);
				break;
			case STATE_MAP_SELECT:
				// 绘制地图选择界面
				drawMapSelect(g);
				break;
			case STATE_MAIN_MENU:
				// 绘制主菜单界面
				drawMainMenu(g);
				break;	
			}

			// 绘制游戏主菜单覆盖层
			if (gm != null) {
				// Painted after the state screen so the overlay sits on top in every state.
				gm.paint(g);
				gm.update();
			}
			// 清除特定按键标志位
			keyHeld &= 0x22200000;           	
			keyHeld &= 0x44400000;
		} catch (Exception ex) {
			// 异常时打印堆栈信息
			ex.printStackTrace();
		} finally {
			// 清除按键标志
			keyPressedBits = 0;
		}
	}

	/**
	 * 进入主菜单 - 游戏启动第二阶段
	 * 切换游戏状态并加载相关音效资源
	 */
	public final void enterMainMenu() {
		setState(STATE_MAIN_MENU);
		loadSound();
	}

	/**
	 * 开始新一局：重置赛车、地形、道路标记和停止线，并加载地图资源
	 */
	private void newRound() {
		// Called at match start from paintLoading and paintContinue, and between rounds from phase
		// 2. Each call rebuilds the whole round.
		matchOver = false;
		// Three round wins take a best-of-five match, otherwise two.
		if (fiveSetRule) {
			winsNeeded = 3;
		} else 
			winsNeeded = 2;
		// Phase 3 resets countdown to 0, so every round opens with the full red, yellow, green
		// sequence.
		setPhase ((byte)3);
		// add players
		players[0] = new Projectile(50, 74, Resources.nextRandomInt() % 4);
		players[1] = new Projectile(50, 225, Resources.nextRandomInt() % 4);
		// Both lanes scroll back to the start. paintRoad, paintCars and paintStatus all subtract
		// or scale laneScroll.
		Resources.laneScroll[0] = 0;
		Resources.laneScroll[1] = 0;

		// Terrain values index sceneryImages, which loadTrackImages sizes per map. Maps 1 and 2
		// can write 3 here, so they get four scenery images; maps 0 and 3 use nextRandomInt() % 3
		// and get three.
		switch (mapIndex) {
		case 0:
		case 3:
			for (int i=0; i<terrainData.length; i++) {
				terrainData[i] = (byte)(Resources.nextRandomInt() % 3);
			}            
			break;

		case 1:
			for (int i=0; i<terrainData.length; i++) {
				// Only every sixth cell is written (0, 6, ..., 36). The array is not reallocated,
				// so the other cells keep what they held before, which is zero on the first round.
				if (i%6 == 0) terrainData[i] = (byte)Resources.randomRange(1, 3);
			} 
			break;

		case 2:
			for (int i=0; i<terrainData.length; i++) {
				// Cells 0, 8, 16 and so on get scenery 3, and the cells 3 and 6 past each of them
				// get 1 or 2 (e.g. 3, 6, 11, 14). Cells in between are not written.
				if (i%8 == 0) terrainData[i] = 3;
				else if (i%8 == 3 || i%8 == 6) terrainData[i] = (byte)Resources.randomRange(1, 2);
			} 
			break;
		}

		// add initial track data for players (the background)
		playerTracks = new byte[2][90];        
		playerTracks[0][89] = (byte)(roadImages.length -1);
		playerTracks[1][89] = (byte)(roadImages.length -1);

		// other resources; loaded before the yellow line and the stop line, which use the map's
		// baseRoadCoordinates
		loadTrackImages ();

		// add the yellow line
		int x1 = players[0].maxSpeed + baseRoadCoordinates;
		int x2 = players[1].maxSpeed + baseRoadCoordinates;

		yellowOffset1p = (byte)(90 - ((x1*x1)/(2*players[0].initialAccel))/1600);
		yellowOffset2p = (byte)(90 - ((x2*x2)/(2*players[1].initialAccel))/1600);

		// Two adjacent cells, offset and offset-1, get road image 1 (roadImages.length-2), so the
		// offset must be at least 1.
		playerTracks[0][yellowOffset1p] = (byte)(roadImages.length -2);
		playerTracks[1][yellowOffset2p] = (byte)(roadImages.length -2);

		playerTracks[0][yellowOffset1p-1] = (byte)(roadImages.length -2);
		playerTracks[1][yellowOffset2p-1] = (byte)(roadImages.length -2);

		// set breaking flag
		braked1p = false;
		braked2p = false;

		// calculate stop line, the tolerance depend on the game level
		stopLine = 160*900 - ((x2*x2)/(2*players[1].initialAccel));
		// Each difficulty shifts the line earlier by a random amount from a narrower range: level
		// 0 by about 500 to 3000, level 1 by 1000 to 2700, level 2 by 1700 to 2200. Any other
		// difficulty value leaves it unshifted.
		switch (Resources.difficulty) {
			case 0: stopLine += Resources.randomRange(-3000, -500); break;
			case 1: stopLine += Resources.randomRange(-2700, -1000); break;
			case 2: stopLine += Resources.randomRange(-2200, -1700); break;
		}

		// Reset so phase 1 waits for both racers to report again before judging.
		Resources.carsFinished = 0;

		// Phase 2 shows the round result and phase 4 the totals, each for up to 40 frames; a key
		// press ends either early.
		resultTimer = 40;
		completionTimer = 40;

	}

	/**
	 * 初始化图像资源，根据步骤参数加载不同的图像
	 * @param step 初始化步骤参数，决定加载哪些图像
	 */
	private void loadImages(int step) {
		// paintLoading calls this once per frame with logoStep counting up from 0. Steps 0 to 4
		// each load one group, steps 5 to 11 load nothing and only advance the progress bar, and
		// step 12 sets loaded, so the next frame starts the round.
		switch (step) {
			case 0 :
				// 加载场景图和背景图
				screenImage = Resources.loadImage("/screen.png");
				scoreBackground = Resources.loadImage("/back.png");
				break;
			case 1 :
				// 加载屏幕灯光和图标
				lights[0] = new Sprite("/screen_left.png", 4, 0, 0);
				lights[1] = new Sprite("/screen_right.png", 4, 0, 0);
				lights[2] = new Sprite("/red.png", 3, 0, 0);
				lights[3] = new Sprite("/yellow.png", 3, 0, 0);
				lights[4] = new Sprite("/green.png", 3, 0, 0);
				player1Icon = Resources.loadImage("/icon1p.png");
				player2Icon = Resources.loadImage("/icon2p.png");	
				break;
			case 2 :
				// 加载结算图和道路图
				for (int i=0; i<3; i++)  {
					resultImages[i] = Resources.loadImage ("/result" + i + ".png");
				}
				// Road image 0 is map-specific and comes from loadTrackImages; only the shared
				// images 1 and 2 load here.
				for (int i=1; i<3; i++)  {
					roadImages[i] = Resources.loadImage ("/road" + i + ".png");
				}
				break;
			case 3 :
				// 加载赛车资源
				for (int i=0; i<2;i++) {
					// Driving sprites have four frames and braking sprites one.
					cars[i][0] = new Sprite("/car" + i + "0.png", 4, 33, 32);
					cars[i][1] = new Sprite("/car" + i + "1.png", 4, 47, 51);
					cars[i][2] = new Sprite("/car" + i + "2.png", 4, 40, 24);
					cars[i][3] = new Sprite("/car" + i + "3.png", 4, 40, 35);

					breakCars[i][0] = new Sprite("/breakcar" + i + "0.png", 1, 29, 28);
					breakCars[i][1] = new Sprite("/breakcar" + i + "1.png", 1, 43, 49);
					breakCars[i][2] = new Sprite("/breakcar" + i + "2.png", 1, 35, 25);
					breakCars[i][3] = new Sprite("/breakcar" + i + "3.png", 1, 35, 30);					
				}
				break;
			case 4 :
				// 加载玩家标识
				playerLabels[0] = Resources.loadImage ("/1p.png");
				playerLabels[1] = Resources.loadImage ("/2p.png");
				playerLabels[2] = Resources.loadImage ("/cpu.png");
				break;
			case 12 : loaded = true;break;
		}
	}

	/**
	 * 根据地图索引加载场景、道路、火焰和背景图像
	 */
	private void loadTrackImages() {
		// 释放旧的外部背景和内部背景
		background = null;
		// References to the previous map's images are dropped before the new map's images load.
		roadImages[0] = null;

		// 释放火焰动画
		fireSprite = null;

		// 释放场景图像
		for (int i=0; i<3; i++) {
			sceneryImages[i] = null;
		}

		// 根据地图选择道路图像
		switch (mapIndex) {
		case 0:
		case 3:
			 // baseRoadCoordinates is set here and read by newRound right after this returns, for
			 // the yellow line and the stop line: 0 for maps 0 and 3, -50 for map 1, 100 for map
			 // 2.
			 baseRoadCoordinates = 0;
			 roadImages[0] = Resources.loadImage ("/road0.png");
			 // A new array replaces the old one. Its length fixes how many scenery images load
			 // below, and it must exceed every value newRound writes into terrainData.
			 sceneryImages = new Image[3];
			 fireSprite = new Sprite("/fire1.png", 2, 11, 5);
			break;
		case 1:
			 baseRoadCoordinates = -50;
			 roadImages[0] = Resources.loadImage ("/road01.png");
			 sceneryImages = new Image[4];
			 fireSprite = new Sprite("/fire2.png", 2, 15, 8);
			break;
		case 2:
			 baseRoadCoordinates = 100;
			 roadImages[0] = Resources.loadImage ("/road02.png");
			 sceneryImages = new Image[4];
			 fireSprite = new Sprite("/fire3.png", 2, 10, 6);
			 break;
		}

		// background was set to null above, so this always loads back<mapIndex+1>.png, e.g.
		// back3.png for map 2.
		if (background==null) {
			background = Resources.loadImage ("/back" + (mapIndex+1) + ".png");
		}

		// 根据地图加载场景图像
		if (mapIndex<3) {
			for (int i=0; i<sceneryImages.length; i++) {
				sceneryImages[i] = Resources.loadImage ("/m" + (mapIndex) + i + ".png");
			}
		} else {
			// Map 3 shares the map 0 scenery files m00 to m02, as well as the map 0 road and fire
			// images; only its background file differs.
			for (int i=0; i<sceneryImages.length; i++) {
				sceneryImages[i] = Resources.loadImage ("/m0" +  i + ".png");
			}
		}
	}

	/**
	 * 绘制加载及赛制界面，加载完成后进入游戏
	 * @param g 绘图图形对象
	 */
	public final void paintLoading(Graphics g) {
		// 检查资源是否加载完毕，若是则跳转到游戏界面
		if (loaded) {
			// logoStep is reset for the next loading pass. newRound runs before the state change
			// so the first gameplay frame already has cars and tracks.
			logoStep = 0;  
			newRound ();        
			continueAvailable = true;
			setState (STATE_GAMEPLAY);
			return;
		}

		// 加载渐进式渲染资源
		loadImages (logoStep++);                

		g.setColor (0);

		g.fillRect (0,0, 240, 320);
		g.setColor (0x666666);
		// Both match formats are drawn grey, then the selected one is redrawn white over it as a
		// highlight.
		g.drawString ("三局两胜制", 120, 120, Graphics.HCENTER|Graphics.TOP); 
		g.drawString ("五局三胜制", 120, 150, Graphics.HCENTER|Graphics.TOP); 
		g.setColor (0xFFFFFF);
		if (fiveSetRule) {
			g.drawString ("五局三胜制", 120, 150, Graphics.HCENTER|Graphics.TOP); 
		} else {
			g.drawString ("三局两胜制", 120, 120, Graphics.HCENTER|Graphics.TOP); 
		}
		  
		g.setColor (0x0FFFF0);
		g.drawString ("玩家1 按4键刹车", 120 , getHeight()-80, Graphics.HCENTER|Graphics.TOP);
		// The second brake prompt appears only with a human second player; otherwise the CPU
		// brakes on its own.
		if (player2Enabled)
			g.drawString ("玩家2 按6键刹车", 120 , getHeight()-50, Graphics.HCENTER|Graphics.TOP);

		g.setColor (0xFFFFFF);
		// The bar grows 10 px per step and stops at 100 px from logoStep 10, two steps before
		// loading finishes.
		g.fillRect (38,180, (logoStep>10?10:logoStep)*10, 5);        
	}

	/**
	 * 绘制游戏界面
	 * @param g 绘图图形对象
	 */
	public final void paintGame(Graphics g) {
		// A handled soft key skips the rest of the frame, so nothing in the race is updated or
		// drawn this frame.
		if (handleInput()) return;
		// 播放当前音乐
		if (Resources.soundOn) playSound();

		switch (gamestate) {
		case 1:
			// Key 4 brakes lane 0 once: accel becomes the negative of initialAccel and is applied
			// to speed right away. braked1p then blocks any second press.
			if (wasPressed((byte) 4) && !braked1p) {
				players[0].accel = -players[0].initialAccel;
				players[0].speed += players[0].accel;
				braked1p = true;
			}
			if (player2Enabled) {
				if (wasPressed((byte) 6) && !braked2p) {
					players[1].accel = -players[1].initialAccel;
					players[1].speed += players[1].accel;					
					braked2p = true;
				}				
				
			} else {
				// 电脑在停止线附近自动刹车
				if (!braked2p && (players[1].posX >= stopLine-(players[1].speed / 2)) && (players[1].posX <= stopLine+(players[1].speed / 2))) {
					players[1].accel = -players[1].initialAccel;
					players[1].speed += players[1].accel;					
					braked2p = true;
				}
			}
			// Cars advance only in phase 1, and before drawing, so each frame shows the new
			// positions.
			players[0].update(UPPER_LANE);
			players[1].update(LOWER_LANE);
			break;
		}

		// paint the player at upper screen
		paintRoad (g, UPPER_LANE);
		paintCars (g, UPPER_LANE);
		paintStatus (g);

		// paint the player at lower screen
		paintRoad (g, LOWER_LANE);
		paintCars (g, LOWER_LANE);
		g.setClip (0, 0, 240, 320);
		// 底部面板区域
		g.setColor (0x000000);
		// Blanks the 48 px band below the lower lane.
		g.fillRect (0, 272, 240, 48);

		// add state constraints here
		switch (gamestate) {
		case 0 :// 等待用户
			// Phase 0 waits for any key, then enters the countdown.
			if (keyPressedBits != 0) {
				setPhase( (byte)3);
			}
			break;
		case 1 :// 比赛进行中
			// The round is judged only once Resources.carsFinished reaches 2, when both racers have
			// posted a result into Resources.roundResults.
			if (Resources.carsFinished >= 2) {
				// compare the offset
				if (Resources.roundResults[UPPER_LANE] == ROUND_WON && Resources.roundResults[LOWER_LANE] == ROUND_WON) {
					// When both lanes report ROUND_WON, posX decides: the greater posX keeps it
					// and the other drops to 0, while equal posX sets both to 1. For example,
					// 140100 against 139900 leaves upper 2 and lower 0.
					if (players[0].posX > players[1].posX) {
						Resources.roundResults[1] = 0;
					} else if (players[0].posX < players[1].posX) {
						Resources.roundResults[0] = 0;
					} else {
						Resources.roundResults[0] = 1;
						Resources.roundResults[1] = 1;
					}
				}
				// Phase 2 follows whatever the outcome, so the result images show on the next
				// frame.
				setPhase( (byte)2 );
			}
			break; 
		case 2 :// 显示本局结果
			if (resultTimer > 0) {
				resultTimer --;
				g.setClip (0, 0, 240, 320);                
				// roundResults values index resultImages directly, so they must stay within 0..2.
				g.drawImage (resultImages[Resources.roundResults[UPPER_LANE]], 120, 50, Graphics.HCENTER|Graphics.TOP);
				g.drawImage (resultImages[Resources.roundResults[LOWER_LANE]], 120, 170, Graphics.HCENTER|Graphics.TOP);
			}

			if ((resultTimer == 0)||(keyPressedBits != 0)) {
				// Only a lane left at ROUND_WON scores, and the upper lane is checked first. A tie
				// set to 1 scores for nobody.
				if (Resources.roundResults[UPPER_LANE] == ROUND_WON) scoreA++;
				else if (Resources.roundResults[LOWER_LANE] == ROUND_WON) {
					scoreB++;
				}
				
				// For example, best of three sets winsNeeded to 2: a 2:1 score ends the match,
				// while 1:1 starts another round.
				if (scoreA >= winsNeeded || scoreB >= winsNeeded) {
					matchOver = true;
				}
				if (matchOver) {
					setPhase( (byte)4 );
				} else {
					// newRound resets the timers, tracks and carsFinished before the next
					// countdown.
					newRound();
					setPhase( (byte)3 );
				}
			 }
			break;
		case 3 :// 倒计时
			break;

		case 4 :// 游戏完毕-game over!!!
			if (completionTimer>0) {
				completionTimer--;
				g.setClip (0, 0, 240, 320);
				g.drawImage (scoreBackground, 0, 120, Graphics.LEFT|Graphics.TOP);
				g.setColor (0xFFFFFF);
				if (player2Enabled) {
					g.drawString ("玩家1胜利" + scoreA + "局", 120, 130, Graphics.HCENTER|Graphics.TOP); 
					g.drawString ("玩家2胜利" + scoreB + "局", 120, 160, Graphics.HCENTER|Graphics.TOP);
					// Player 1 is named winner unless scoreB is strictly higher.
					if (scoreA < scoreB) g.drawString ("玩家2胜出", 120, 190, Graphics.HCENTER|Graphics.TOP);
					else  g.drawString ("玩家1胜出", 120, 190, Graphics.HCENTER|Graphics.TOP);				 
				} else {
					g.drawString ("玩家1胜利" + scoreA + "局", 120, 130, Graphics.HCENTER|Graphics.TOP); 
					g.drawString ("电脑胜利" + scoreB + "局", 120, 160, Graphics.HCENTER|Graphics.TOP);				
				if (scoreA < scoreB) g.drawString ("电脑胜出", 120, 190, Graphics.HCENTER|Graphics.TOP);
				else  g.drawString ("玩家1胜出", 120, 190, Graphics.HCENTER|Graphics.TOP);
				}
			}
			// State 10 is the continue screen drawn by paintContinue.
			if ((completionTimer == 0) || (keyPressedBits != 0)) {
				setState ((byte) 10);
			}
			clearKeys();
			break;
		}
	}

	/**
	 * 绘制道路
	 * @param g 绘图图形对象
	 * @param lane 玩家索引（0为上方，1为下方）
	 */
	private void paintRoad(Graphics g, int lane) {
		// draw background
		if (lane == UPPER_LANE) g.setClip (0, 0, 240, 121);
		else g.setClip (0, 151, 240, 121);

		// draw background
		g.drawImage (background, 0, (lane==UPPER_LANE?0:151), Graphics.LEFT|Graphics.TOP);
		// Each lane owns a 121 px band, the upper at y 0 and the lower at y 151, leaving y 121 to
		// 150 for the status strip.
		g.drawImage (background, 240, (lane==UPPER_LANE?0:151), Graphics.RIGHT|Graphics.TOP);

		// draw terrain data
		int rightMost = (Resources.laneScroll[lane] + 240 ) / 36 + 1;
		if ( rightMost > terrainData.length) rightMost = terrainData.length;
		for (int i= (Resources.laneScroll[lane] / 36); i<rightMost; i++) {
			g.drawImage (sceneryImages[terrainData[i] ], i*36 - Resources.laneScroll[lane],(lane==UPPER_LANE? 60 : 211), Graphics.LEFT|Graphics.BOTTOM);
		}

		// Road cells are 16 px wide, the same unit used by the track indices and the status-bar
		// icons (laneScroll/16).
		rightMost = (Resources.laneScroll[lane] + 240 ) / 16 + 1;
		if ( rightMost > playerTracks[lane].length) rightMost = playerTracks[lane].length;
		for (int i= (Resources.laneScroll[lane] / 16); i<rightMost; i++) {
			g.drawImage (roadImages[playerTracks[lane][i]], i*16 - Resources.laneScroll[lane],(lane==UPPER_LANE? 60 : 211), Graphics.LEFT|Graphics.TOP);
		}
	}

	/**
	 * 绘制赛车
	 * @param g 绘图图形对象
	 * @param lane 玩家索引（0为上方，1为下方）
	 */
	private void paintCars(Graphics g, int lane) {
		// draw name
		if (lane == UPPER_LANE) {
			// posX / 100 minus laneScroll gives the car's screen x. Labels sit 20 px left of that,
			// at y 12 in the upper lane and y 164 in the lower.
			g.drawImage (playerLabels[0] , (players[lane].posX /100 - Resources.laneScroll[lane]) - 20, 12, Graphics.LEFT|Graphics.TOP);
		} else if (lane == LOWER_LANE) {
			// The lower label shows 2P with a second player and CPU otherwise.
			if (player2Enabled)
				g.drawImage (playerLabels[1] , (players[lane].posX /100 - Resources.laneScroll[lane]) - 20, 164, Graphics.LEFT|Graphics.TOP);
			else
				g.drawImage (playerLabels[2] , (players[lane].posX /100 - Resources.laneScroll[lane]) - 20, 164, Graphics.LEFT|Graphics.TOP);
		}
		// draw car
		switch (players[lane].state) {
		case Projectile.STATE_STOPPED : players[lane].draw (g, cars[lane][players[lane].type], lane); break;
		case Projectile.STATE_DRIVING :
			// An unbraked driving car draws through Projectile.draw. Once its lane has braked,
			// frame 0 of the driving sprite is drawn still, with two fire sprites at offsets
			// chosen by car type, e.g. type 3 at +10 and -32 px from the car x.
			if (!braked1p && lane==UPPER_LANE) {
				 players[lane].draw (g, cars[lane][players[lane].type], lane);
			} else if(!braked2p && lane==LOWER_LANE) {
				 players[lane].draw (g, cars[lane][players[lane].type], lane);
			}
			else if (braked1p && lane==UPPER_LANE) {
				cars[lane][players[lane].type].drawFrame (0, g, players[lane].posX / 100 - Resources.laneScroll[lane], players[lane].y);
				if (players[lane].type == 3) {
					fireSprite.drawAnimated (g, players[lane].posX / 100 - Resources.laneScroll[lane]+10, players[lane].y-4);
					fireSprite.drawAnimated (g, players[lane].posX / 100 - Resources.laneScroll[lane]-32, players[lane].y-4);
				} else if (players[lane].type == 1) {
					fireSprite.drawAnimated (g, players[lane].posX / 100 - Resources.laneScroll[lane]-10, players[lane].y-4);
					fireSprite.drawAnimated (g, players[lane].posX / 100 - Resources.laneScroll[lane]-48, players[lane].y-4);
				} else if (players[lane].type == 2) {
					fireSprite.drawAnimated (g, players[lane].posX / 100 - Resources.laneScroll[lane]-6, players[lane].y-4);
					fireSprite.drawAnimated (g, players[lane].posX / 100 - Resources.laneScroll[lane]-42, players[lane].y-4);
				} else {
					fireSprite.drawAnimated (g, players[lane].posX / 100 - Resources.laneScroll[lane]-8, players[lane].y-4);
					fireSprite.drawAnimated (g, players[lane].posX / 100 - Resources.laneScroll[lane]-36, players[lane].y-4);
				}
			}
			else if (braked2p && lane==LOWER_LANE) {
				cars[lane][players[lane].type].drawFrame (0, g, players[lane].posX / 100 - Resources.laneScroll[lane], players[lane].y);
				if (players[lane].type == 3) {
					fireSprite.drawAnimated (g, players[lane].posX / 100 - Resources.laneScroll[lane]+10, players[lane].y-4);
					fireSprite.drawAnimated (g, players[lane].posX / 100 - Resources.laneScroll[lane]-32, players[lane].y-4);
				} else if (players[lane].type == 1) {
					fireSprite.drawAnimated (g, players[lane].posX / 100 - Resources.laneScroll[lane]-10, players[lane].y-4);
					fireSprite.drawAnimated (g, players[lane].posX / 100 - Resources.laneScroll[lane]-48, players[lane].y-4);
				} else if (players[lane].type == 2) {
					fireSprite.drawAnimated (g, players[lane].posX / 100 - Resources.laneScroll[lane]-6, players[lane].y-4);
					fireSprite.drawAnimated (g, players[lane].posX / 100 - Resources.laneScroll[lane]-42, players[lane].y-4);
				} else {
					fireSprite.drawAnimated (g, players[lane].posX / 100 - Resources.laneScroll[lane]-8, players[lane].y-4);
					fireSprite.drawAnimated (g, players[lane].posX / 100 - Resources.laneScroll[lane]-36, players[lane].y-4);
				}
			}
			break;
			// car breaking
		case Projectile.STATE_FALLING :  players[lane].draw (g, breakCars[lane][players[lane].type], lane);  break;            
		}              
	}

	/**
	 * 绘制状态栏
	 * @param g 绘图图形对象
	 */
	private void paintStatus(Graphics g) {
		// 绘制状态栏
		g.setClip (0, 121, 240, 30);
		// The strip fills y 121 to 150 between the lanes and serves as a map, with one pixel per
		// 16 px road cell starting at x 80.
		g.drawImage (screenImage, 0, 121, Graphics.LEFT|Graphics.TOP);

		g.setColor (0x00FF00);
		g.fillRect (80 + 3, 130, 80 + 7, 1);
		// Green lines run from x 83 to 169 inclusive, one per lane.
		g.fillRect (80 + 3, 140, 80 + 7, 1);

		// Ticks at x 169 (80+89) mark the last track cell.
		g.fillRect (80 + 89, 128, 1, 5);
		g.fillRect (80 + 89, 138, 1, 5);

		g.setColor (0xFFFF00);
		// Yellow ticks sit at 80 plus each lane's yellow cell, e.g. offset 80 draws at x 160.
		g.fillRect (80 + yellowOffset1p, 128, 1, 5);
		g.fillRect (80 + yellowOffset2p, 138, 1, 5);

		// draw player position
		g.drawImage (player1Icon,80+1 + (Resources.laneScroll[0] / 16), 128, Graphics.LEFT|Graphics.TOP);
		g.drawImage (player2Icon,80+1 + (Resources.laneScroll[1] / 16), 138, Graphics.LEFT|Graphics.TOP);

		// draw lights alway
		lights[0].drawAnimated (g, 22, 122);
		lights[1].drawAnimated (g, 75, 122);

		// add state constraints here
		switch (gamestate) {
		case 3 :// 倒计时
			// Each light takes 9 frames. countdown 0..8 steps red through frames 0..2
			// (countdown/3), 9..17 does the same for yellow, and 18..26 for green; earlier lights
			// hold frame 2 once done.
			switch ((countdown / 9)) {
			case 0 :    // red
				lights[2].drawFrame ( (countdown/3), g,29, 130);
				lights[3].drawFrame ( 0, g, 29+15, 130);
				lights[4].drawFrame ( 0, g, 29+30, 130);
				break;
			case 1 :    // yellow
				lights[2].drawFrame ( 2, g,29, 130);
				lights[3].drawFrame ( (countdown-9)/3, g, 29+15, 130);
				lights[4].drawFrame ( 0, g, 29+30, 130);
				break;

			case 2 :    // green
				lights[2].drawFrame ( 2, g,29, 130);
				lights[3].drawFrame ( 2, g, 29+15, 130);
				lights[4].drawFrame ( (countdown - 18)/3, g, 29+30, 130);
				break;
			}
			countdown ++;

			// At 27 the race begins in phase 1. The counter advances only on frames painted in
			// phase 3.
			if (countdown >= 27) {
				 setPhase( (byte)1 );
			}   
			break;
		// Outside the countdown, all three lights show frame 2.
		default :
			lights[2].drawFrame ( 2, g,29, 130);
			lights[3].drawFrame ( 2, g, 29+15, 130);
			lights[4].drawFrame ( 2, g, 29+30, 130);
		}
	}

	/**
	 * 设置游戏阶段
	 * @param phase 阶段编号
	 */
	private void setPhase(byte phase) {
		// Only phases 1 and 3 have side effects; phases 0, 2 and 4 just set gamestate.
		gamestate = phase;

		switch (gamestate) {
		// Both cars switch to driving together when the lights finish.
		case 1 : players[0].state = Projectile.STATE_DRIVING;
		players[1].state  = Projectile.STATE_DRIVING;
		break;
		case 3 :
			// we need a countdown timer here
			countdown = 0;
			break;
		}                        
	}

	/**
	 * 绘制继续游戏界面，显示“确定”和“退出”选项
	 * 并响应用户的按键操作来控制游戏状态的切换
	 * @param g Graphics对象，用于绘制图形
	 */
	public final void paintContinue(Graphics g) {
		// 检查各种按键组合是否按下，以决定开始新游戏或退出
		if (wasPressed(KEY_SOFT_LEFT) || wasPressed(KEY_SELECT) || wasPressed(KEY_FIRE)) {
			// 切换到游戏状态并开始新一轮比赛
			setState (STATE_GAMEPLAY);
			 // Scores go back to 0:0 and a fresh round starts in the countdown phase.
			 scoreA = 0;
			 scoreB = 0;
			 newRound ();
			setPhase ((byte)3);
		} else if (wasPressed(KEY_SOFT_RIGHT)) {
			// 退出，切换状态并重置状态变量
			setState (STATE_MAIN_MENU);
			// Exit clears loaded and continueAvailable, so the next match goes through
			// paintLoading again and reloads from step 0.
			menuCursor = 0;
			continueAvailable = false;
			loaded = false;
		}
		// Keys are cleared every frame here, so a press does not carry over to the next frame.
		clearKeys();

		// 进入本地代码块，绘制游戏界面
		{
			g.setClip (0, 0, 240, 320);
			// paint applies no 24 px shift in this state, so the panel is placed 24 px lower than
			// in phase 4 to land in a comparable spot.
			g.drawImage (scoreBackground, 0, 120+ 24, Graphics.LEFT|Graphics.TOP);

			g.setColor (0xFFFFFF);
			// A white line and a grey bar along the bottom 19 px hold the soft-key labels. The
			// prompt above swaps its red and yellow layers, offset by 1 px, on odd and even
			// frames.
			g.fillRect (0, getHeight()-19, 240, 1);
			g.setColor (0xBBBBBB);
			g.fillRect (0, getHeight()-18, 240, 18);

			// 交替颜色，闪烁显示继续游戏文本
			if (Resources.frame % 2 == 0) {
				// 设置颜色为红色
				g.setColor (0xFF0000);
				// 绘制文本"继续游戏?"
				g.drawString ("继续游戏?", 120, 160, Graphics.HCENTER|Graphics.TOP);

				// 设置颜色为黄色
				g.setColor (0xFFFF00);
				// 绘制文本"继续游戏?"
				g.drawString ("继续游戏?", 120 + 1, 160, Graphics.HCENTER|Graphics.TOP);
		   } else {
			    // 设置颜色为黄色
			    g.setColor (0xFFFF00);
			    // 绘制文本"继续游戏?"
			    g.drawString ("继续游戏?", 120, 160, Graphics.HCENTER|Graphics.TOP);

				// 设置颜色为红色
				g.setColor (0xFF0000);
				// 绘制文本"继续游戏?"
				g.drawString ("继续游戏?", 120 + 1, 160, Graphics.HCENTER|Graphics.TOP);
			}
			// 设置颜色为黑色
			g.setColor (0x000000);

			// 绘制选项文本
           // 绘制确定
			g.drawString ("确定", 0, getHeight()-2, Graphics.LEFT|Graphics.BOTTOM);
			// Confirm on the left and exit on the right match the soft keys handled at the top of
			// this method.
			g.drawString ("退出", 240, getHeight()-2, Graphics.RIGHT|Graphics.BOTTOM);
		}
	}

	/**
	 * 处理用户的按键输入事件
	 * 根据按下的键决定是否显示菜单或暂停游戏
	 * @return 如果处理了按键事件，则返回true
	 */
	private boolean handleInput() {
		// 检查键盘是否被按下
		if (keyPressedBits == 0) {
			// With no key this frame, the race runs on.
			return false;  // 无按键事件，直接返回
		}

		boolean processed = false;  // 标记按键是否被处理

		// 检查是否按下了菜单键
		if (consumeKey(KEY_SOFT_LEFT)) {
			// Left soft opens the menu overlay and right soft pauses. Any other key returns false,
			// so paintGame still sees it, e.g. the brake keys 4 and 6.
			gm.showMenu ();
			processed = true;
		} else if (consumeKey(KEY_SOFT_RIGHT)) {
			setState(STATE_PAUSE);
			processed = true;  // 按下暂停键标记按键已被处理
		}

		return processed;  // 返回按键处理结果
	}
}
