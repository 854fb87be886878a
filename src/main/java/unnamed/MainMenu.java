/*
 * Runs the in-game pause menu and the screens reached from it: settings, help, return-to-main-menu
 * confirmation, quit confirmation, more-games and about dialogs, and the splash. The canvas field
 * state selects the screen, and paint and update both switch on the same values, 50 to 55, while
 * this class's own state picks a sub-screen inside canvas state 50. Screens are entered through
 * the show methods, which build a MessageBox and switch the canvas state. They are left through
 * key handlers that restore a stored returnState or jump to another canvas state.
 */
package unnamed;

import game.GameMIDlet;

import javax.microedition.lcdui.Graphics;

public final class MainMenu {
   public int width;
   public int height;
   public RaceCanvas canvas;
   /**
    * Canvas state to restore when the quit or about dialog is dismissed; showQuitDialog and
    * showAbout record it before they switch.
    */
   public byte returnState = -1;
   public static final String[] menuItems = new String[]{"继续游戏", "设置", "帮助", "返回主菜单", "退出游戏"};
   /**
    * Index into menuItems of the highlighted entry, kept in 0..menuItems.length-1 by modular
    * stepping.
    */
   public int selected = 0;
   /**
    * Sub-screen within canvas state 50: 0 is the item list, 1 the sound setting, 2 help, 3 the
    * return-to-main-menu dialog.
    */
   public int state = 0;
   /**
    * Choice on the sound screen, 0 for on and 1 for off; it is copied to Resources.soundOn only on
    * confirm.
    */
   public int soundIndex = 0;
   public MessageBox returnDialog;
   public MessageBox quitDialog;
   public MessageBox moreDialog;
   public MessageBox aboutDialog;
   public SplashScreen splash;

   public MainMenu(int width, int height, RaceCanvas canvas) {
      this.width = width;
      this.height = height;
      this.canvas = canvas;
      // MessageBox lays out against these statics, so they must be set before any dialog is built.
      Utils.screenWidth = width;
      Utils.screenHeight = height;
   }

   public final void paint(Graphics g) {
      // State 54 and unknown states draw nothing.
      switch(this.canvas.state) {
      case 50:
         this.paintMenu(g);
         return;
      case 51:
         this.paintQuitDialog(g);
         return;
      case 52:
         this.paintMoreGames(g);
         return;
      case 53:
         this.paintAbout(g);
         return;
      case 54:
      default:
         return;
      case 55:
         this.paintSplash(g);
      }
   }

   public final void update() {
      switch(this.canvas.state) {
      case 50:
         this.handleInput();
         break;
      case 51:
         this.handleQuitDialog();
         break;
      case 52:
         this.handleMoreDialog();
         break;
      case 53:
         this.handleAboutDialog();
         break;
      case 54:
      default:
         break;
      case 55:
         this.tickSplash();
      }

      // Runs after every dispatch, including unknown states, so the key state is cleared once per
      // update whatever screen is active.
      this.canvas.clearKeys();
   }

   /**
    * Resets the highlight and the sub-screen, so the menu reopens on the item list with the first
    * entry chosen; sound is stopped before the canvas moves to state 50.
    */
   public final void showMenu() {
      this.selected = 0;
      this.state = 0;
      this.canvas.stopSound();
      this.canvas.setState((byte)50);
   }

   public final void paintMenu(Graphics g) {
      switch(this.state) {
      case 0:
         g.setColor(0);
         g.setFont(Utils.font);
         g.setClip(0, 0, this.width, this.height);
         g.fillRect(0, 0, this.width, this.height);
         // Centres the block of items vertically, each row being fontHeight + 8 tall: with height
         // 320, fontHeight 16 and five items, y starts at 160 - 5*24/2 = 100.
         int y = this.height / 2 - menuItems.length * (Utils.fontHeight + 8) / 2;

         for(int i = 0; i < menuItems.length; ++i) {
            if (this.selected == i) {
               g.setColor(16777215);
               // The highlight is a white bar 100 pixels wide, centred, with the label drawn in
               // black on it; anchor 17 is top and horizontal centre.
               g.fillRect((this.width - 100) / 2, y + 3, 100, Utils.fontHeight + 2);
               g.setColor(0);
               g.drawString(menuItems[i], this.width / 2, y + 4, 17);
            } else {
               g.setColor(16777215);
               g.drawString(menuItems[i], this.width / 2, y + 4, 17);
            }

            y += Utils.fontHeight + 8;
         }

         return;
      case 1:
         g.setColor(0);
         g.setFont(Utils.font);
         // Clears the whole screen, so nothing of the race shows below the settings.
         g.fillRect(0, 0, this.width, this.height);
         g.setColor(16711680);
         g.drawString("音乐设置", this.width / 2, 30, 17);
         g.setColor(16777215);
         // The active choice is drawn white and the other grey.
         if (this.soundIndex == 0) {
            g.setColor(16777215);
         } else {
            g.setColor(8947848);
         }

         g.drawString("开", this.width / 2 - 40, 70, 17);
         if (this.soundIndex == 1) {
            g.setColor(16777215);
         } else {
            g.setColor(8947848);
         }

         g.drawString("关", this.width / 2 + 40, 70, 17);
         Utils.drawFooter(g, "确定", "返回");
         return;
      case 2:
         // Only the back label is shown, matching the single key that state 2 handles.
         this.canvas.drawHelpPage(g);
         Utils.drawFooter(g, "", "返回");
         return;
      case 3:
         this.returnDialog.paint(g);
      }

   }

   public final void handleInput() {
      switch(this.state) {
      case 0:
         if (this.canvas.wasPressed(GameMenuCanvas.KEY_UP)) {
            // Adding the length before the modulus keeps the index non-negative: from 0, up gives
            // (0 - 1 + 5) % 5 = 4, the last item.
            this.selected = (this.selected - 1 + menuItems.length) % menuItems.length;
            return;
         } else if (this.canvas.wasPressed(GameMenuCanvas.KEY_DOWN)) {
            this.selected = (this.selected + 1 + menuItems.length) % menuItems.length;
            return;
         } else {
            // The left soft key and select both confirm; the right soft key backs out, which here
            // resumes the game.
            if (!this.canvas.wasPressed(GameMenuCanvas.KEY_SOFT_LEFT) && !this.canvas.wasPressed(GameMenuCanvas.KEY_SELECT)) {
               if (this.canvas.wasPressed(GameMenuCanvas.KEY_SOFT_RIGHT)) {
                  this.canvas.setState(GameMenuCanvas.STATE_GAMEPLAY);
               }
               break;
            }

            // Confirms the highlighted item; the cases follow the order of menuItems.
            switch(this.selected) {
            case 0:
               this.canvas.setState(GameMenuCanvas.STATE_GAMEPLAY);
               return;
            case 1:
               // Seeds the sound choice from the current setting, so the screen opens on it.
               this.state = 1;
               if (Resources.soundOn) {
                  this.soundIndex = 0;
               } else {
                  this.soundIndex = 1;
               }

               return;
            case 2:
               this.canvas.resetHelp();
               this.state = 2;
               return;
            case 3:
               // A fresh dialog is built on each entry and is dropped again when the right soft
               // key cancels it.
               this.returnDialog = new MessageBox();
               this.returnDialog.setText("返回主菜单？");
               this.returnDialog.setButtons("是", "否");
               this.state = 3;
               return;
            case 4:
               // Leaves state 50 for the quit dialog; returnState records 50, so cancelling comes
               // back to this list.
               this.showQuitDialog();
            default:
               return;
            }
         }
      case 1:
         if (this.canvas.wasPressed(GameMenuCanvas.KEY_LEFT)) {
            // With two choices, left and right both just toggle between 0 and 1.
            this.soundIndex = (this.soundIndex - 1 + 2) % 2;
            return;
         } else if (this.canvas.wasPressed(GameMenuCanvas.KEY_RIGHT)) {
            this.soundIndex = (this.soundIndex + 1 + 2) % 2;
            return;
         } else {
            if (!this.canvas.wasPressed(GameMenuCanvas.KEY_SOFT_LEFT) && !this.canvas.wasPressed(GameMenuCanvas.KEY_SELECT)) {
               if (this.canvas.wasPressed(GameMenuCanvas.KEY_SOFT_RIGHT)) {
                  this.canvas.clearKeys();
                  // Backing out returns to the list without touching Resources.soundOn.
                  this.state = 0;
               }
               break;
            }

            // Confirming stores the choice in the shared sound flag and returns to the list.
            switch(this.soundIndex) {
            case 0:
               Resources.soundOn = true;
               this.canvas.clearKeys();
               this.state = 0;
               break;
            case 1:
               Resources.soundOn = false;
               this.canvas.clearKeys();
               this.state = 0;
            }

            return;
         }
      case 2:
         // The help page is updated on every tick, before the back key is checked.
         this.canvas.updateHelp();
         if (this.canvas.wasPressed(GameMenuCanvas.KEY_SOFT_RIGHT)) {
            this.canvas.clearHelpLines();
            this.canvas.clearKeys();
            this.state = 0;
            return;
         }
         break;
      case 3:
         if (!this.canvas.wasPressed(GameMenuCanvas.KEY_SOFT_LEFT) && !this.canvas.wasPressed(GameMenuCanvas.KEY_SELECT)) {
            if (this.canvas.wasPressed(GameMenuCanvas.KEY_SOFT_RIGHT)) {
               this.state = 0;
               this.returnDialog = null;
            }
         } else {
            // Confirming leaves the pause menu; state stays 3 until showMenu resets it.
            this.canvas.setState(GameMenuCanvas.STATE_MAIN_MENU);
         }
      }

   }

   public final void showQuitDialog() {
      this.quitDialog = new MessageBox();
      this.quitDialog.setText("是否退出");
      this.quitDialog.setButtons("是", "否");
      // Recorded before the switch, so handleQuitDialog can restore whichever screen opened the
      // dialog.
      this.returnState = this.canvas.state;
      this.canvas.setState((byte)51);
   }

   public final void paintQuitDialog(Graphics g) {
      if (this.quitDialog != null) {
         this.quitDialog.paint(g);
      }

   }

   public final void handleQuitDialog() {
      if (this.canvas.wasPressed(GameMenuCanvas.KEY_SOFT_LEFT) || this.canvas.wasPressed(GameMenuCanvas.KEY_SELECT)) {
         // Confirming quit does not exit here: it moves on to the more-games screen, whose right
         // soft key does the quitting.
         this.showMoreGames();
         this.quitDialog = null;
      } else if (this.canvas.wasPressed(GameMenuCanvas.KEY_SOFT_RIGHT)) {
         this.canvas.setState(this.returnState);
         this.quitDialog = null;
      }

   }

   public final void showMoreGames() {
      this.moreDialog = new MessageBox();
      this.canvas.setState((byte)52);
      this.moreDialog = new MessageBox("更多精彩游戏|尽在游戏频道| games.example|");
      this.moreDialog.setButtons("确定", "退出");
      this.moreDialog.setImage("/glogo/last.png");
   }

   public final void paintMoreGames(Graphics g) {
      if (this.moreDialog != null) {
         this.moreDialog.paint(g);
      }

   }

   public final void handleMoreDialog() {
      if (this.canvas.wasPressed(GameMenuCanvas.KEY_SOFT_LEFT) || this.canvas.wasPressed(GameMenuCanvas.KEY_SELECT)) {
         // Left soft or select opens the game site and stays on this screen; right soft stops the
         // game screen before quitting the MIDlet.
         Utils.openGameSite();
      } else if (this.canvas.wasPressed(GameMenuCanvas.KEY_SOFT_RIGHT)) {
         GameMIDlet.instance.gameScreen.stop();
         GameMIDlet.instance.quit();
      }

   }

   public final void showAbout() {
      this.aboutDialog = new MessageBox();
      this.aboutDialog.setText("|运营商：|示例运营|开发商：|示例游戏工作室|客服电话：| 4000000000 |客服邮箱：| support@studio.example |");
      this.aboutDialog.setButtons("", "返回");
      // As in showQuitDialog, the current canvas state is saved so handleAboutDialog can return to
      // it.
      this.returnState = this.canvas.state;
      this.canvas.setState((byte)53);
   }

   public final void paintAbout(Graphics g) {
      if (this.aboutDialog != null) {
         this.aboutDialog.paint(g);
      }

   }

   public final void handleAboutDialog() {
      if (this.canvas.wasPressed(GameMenuCanvas.KEY_SOFT_RIGHT)) {
         this.canvas.setState(this.returnState);
         this.moreDialog = null;
      }

   }

   public final void startSplash() {
      this.splash = new SplashScreen(this.width, this.height, this.canvas);
      // Sets the canvas field directly rather than through setState; from then on, paint and
      // update drive the splash.
      this.canvas.state = 55;
   }

   public final void paintSplash(Graphics g) {
      if (this.splash != null) {
         this.splash.paint(g);
         // The splash is advanced from paint, once per frame drawn, while update only forwards
         // input.
         this.splash.tick();
      }

   }

   public final void tickSplash() {
      if (this.splash != null) {
         // SplashScreen.handleInput ignores this key value and reads the canvas key state instead.
         this.splash.handleKey(0);
      }

   }
}
