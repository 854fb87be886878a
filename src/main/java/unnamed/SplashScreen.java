/*
 * Plays the opening sequence: a logo screen, then a sound on/off prompt, then an animated scene
 * built from logo images, after which it hands over to the main menu. phase selects the step. tick
 * advances it and is meant to run once per frame, while handleKey reacts to the soft keys only
 * during the prompt. The scene is driven by the sequences table, whose current row is the static
 * row, and each column's image and vertical offset come from that row. After the last row, images
 * and tables are released and the parent enters the main menu.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen {
   public RaceCanvas parent;
   public int width;
   public int height;
   /**
    * 0 is the logo, 1 the sound prompt, 2 the animated scene.
    */
   public byte phase = 0;
   private int timer;
   /**
    * The logo screen lasts until timer exceeds duration / 2, that is 11 ticks with the value 20.
    */
   private int duration = 20;
   public Image logo;
   public Image soundPrompt;
   public Image background;
   public Image logo51;
   public Image logo52;
   public Image[] logoFrames;
   /**
    * Static, so the value is shared by every SplashScreen instance; animStep counts ticks toward
    * the next row, and row indexes sequences.
    */
   public static byte animStep;
   public static int row = 0;
   public static int defaultValue = 10;
   /**
    * Horizontal centres of the three columns within the 176-pixel-wide scene.
    */
   public int[] columnX;
   public int[] rowOffsets;
   /**
    * Markers for type-5 cells: 18, 15 and -2 each pick an image in paintSequence, while 0 draws
    * nothing.
    */
   public int[] patterns;
   public int[][] sequences;
   public MidiPlayer music;

   public SplashScreen(int width, int height, RaceCanvas parent) {
      this.columnX = new int[]{35, 88, 140};
      this.rowOffsets = new int[]{16, 14, 5, 1, -3, -2, 2};
      this.patterns = new int[]{18, 15, -2, 0};
      // Each frame holds a (type, offset) pair for each of the three columns; type -1 leaves the column empty
      this.sequences = new int[][]{
         {2, this.rowOffsets[6], 0, this.rowOffsets[6], 1, this.rowOffsets[6], 500},
         {2, this.rowOffsets[2], 0, this.rowOffsets[2], 1, this.rowOffsets[2], defaultValue},
         {2, this.rowOffsets[1], 0, this.rowOffsets[1], 1, this.rowOffsets[1], defaultValue},
         {2, this.rowOffsets[0], 0, this.rowOffsets[0], 1, this.rowOffsets[0], defaultValue, 2},
         {-1, this.patterns[0], -1, this.patterns[0], -1, this.patterns[0], defaultValue},
         {-1, this.patterns[0], 5, this.patterns[0], -1, this.patterns[0], defaultValue},
         {-1, this.patterns[0], 5, this.patterns[1], -1, this.patterns[0], defaultValue},
         {-1, this.patterns[0], 5, this.patterns[2], -1, this.patterns[0], defaultValue},
         {-1, this.patterns[0], 5, this.patterns[3], -1, this.patterns[0], defaultValue},
         {-1, this.patterns[0], 5, this.patterns[0], -1, this.patterns[0], defaultValue},
         {-1, this.patterns[0], 5, this.patterns[1], 5, this.patterns[0], defaultValue, 1},
         {-1, this.patterns[0], 5, this.patterns[2], 5, this.patterns[1], defaultValue},
         {5, this.patterns[0], 5, this.patterns[3], 5, this.patterns[2], defaultValue},
         {5, this.patterns[1], 5, this.patterns[0], 5, this.patterns[3], defaultValue},
         {5, this.patterns[2], 5, this.patterns[1], 5, this.patterns[0], defaultValue},
         {5, this.patterns[3], 5, this.patterns[2], 5, this.patterns[1], defaultValue},
         {5, this.patterns[0], 5, this.patterns[3], 5, this.patterns[2], defaultValue},
         {5, this.patterns[1], 5, this.patterns[0], 5, this.patterns[3], defaultValue},
         {5, this.patterns[2], 2, this.rowOffsets[0], 5, this.patterns[0], defaultValue},
         {5, this.patterns[3], 2, this.rowOffsets[1], 5, this.patterns[1], defaultValue},
         {5, this.patterns[0], 2, this.rowOffsets[2], 5, this.patterns[2], defaultValue},
         {5, this.patterns[1], 2, this.rowOffsets[3], 5, this.patterns[3], defaultValue},
         {5, this.patterns[2], 2, this.rowOffsets[4], 5, this.patterns[0], defaultValue},
         {5, this.patterns[3], 2, this.rowOffsets[5], 5, this.patterns[1], defaultValue},
         {3, this.rowOffsets[0], 2, this.rowOffsets[6], 5, this.patterns[2], defaultValue},
         {3, this.rowOffsets[1], 2, this.rowOffsets[6], 5, this.patterns[3], defaultValue},
         {3, this.rowOffsets[2], 2, this.rowOffsets[6], 5, this.patterns[0], defaultValue},
         {3, this.rowOffsets[3], 2, this.rowOffsets[6], 5, this.patterns[1], defaultValue},
         {3, this.rowOffsets[4], 2, this.rowOffsets[6], 5, this.patterns[2], defaultValue},
         {3, this.rowOffsets[5], 2, this.rowOffsets[6], 5, this.patterns[3], defaultValue},
         {4, this.rowOffsets[0], 2, this.rowOffsets[6], 3, this.rowOffsets[6], defaultValue},
         {4, this.rowOffsets[1], 2, this.rowOffsets[6], 3, this.rowOffsets[6], defaultValue},
         {4, this.rowOffsets[2], 2, this.rowOffsets[6], 3, this.rowOffsets[6], defaultValue},
         {4, this.rowOffsets[6], 2, this.rowOffsets[6], 3, this.rowOffsets[6], 1000}};
      this.width = width;
      this.height = height;
      this.parent = parent;
      // Loads the images and the music before the first paint; phase starts at 0.
      this.reset();
   }

   private void reset() {
      this.loadImages();
      this.phase = 0;
   }

   public final void paint(Graphics g) {
      // Overwrites the sizes passed in, so layout assumes a 240 by 320 screen.
      this.width = 240;
      this.height = 320;
      g.setColor(0);
      g.fillRect(0, 0, this.width, this.height);
      switch(this.phase) {
      case 0:
         this.paintLogo(g);
         return;
      case 1:
         this.paintSoundPrompt(g);
         return;
      case 2:
         // Centres the 176 by 208 scene: x = (240 - 176) >> 1 = 32, y = (320 - 208) >> 1 = 56.
         this.paintScene(g, this.width - 176 >> 1, this.height - 208 >> 1);
      default:
      }
   }

   public final void tick() {
      System.out.println(this.phase);
      switch(this.phase) {
      case 0:
         ++this.timer;
         if (this.timer > this.duration / 2) {
            this.phase = 1;
            return;
         }
         break;
      case 1:
         // The prompt waits in phase 1 until handleInput changes the phase.
         return;
      case 2:
         // Each frame is held for 8 ticks before the animation moves to the next row of sequences.
         if (animStep < 8) {
            ++animStep;
         }

         // Once animStep reaches 8 it stays there, so row then advances on every tick until the
         // last row; there animStep drops to 0, and when it counts back up to 8, finishSplash
         // runs.
         if (animStep >= 8) {
            if (this.sequences == null || row >= this.sequences.length - 1) {
               this.finishSplash();
               return;
            }

            ++row;
            if (this.sequences == null || row < this.sequences.length - 1) {
               break;
            }

            animStep = 0;
         }
      }

   }

   public final void finishSplash() {
      this.releaseImages();
      // Drops every image and layout table before the parent enters the main menu.
      this.parent.enterMainMenu();
   }

   public final void handleKey(int key) {
      // Only the prompt phase reacts to keys; the logo and the scene ignore them.
      switch(this.phase) {
      case 0:
         return;
      case 1:
         this.handleInput(key);
      default:
      }
   }

   public final void loadImages() {
      try {
         // Images load only once, with logo acting as the loaded flag; a failure stops loading at
         // that point and leaves the later images null.
         if (this.logo == null) {
            this.logo = Image.createImage("/glogo/gameLogo.png");
            this.soundPrompt = Image.createImage("/glogo/soundAsk.png");
            this.background = Image.createImage("/glogo/bg.png");
            this.logoFrames = new Image[6];

            for(int i = 0; i < 6; ++i) {
               this.logoFrames[i] = Image.createImage("/glogo/logo" + i + ".png");
            }

            this.logo51 = Image.createImage("/glogo/logo51.png");
            this.logo52 = Image.createImage("/glogo/logo52.png");
         }
      } catch (Exception e) {
         System.out.println("there is a error when init");
      }

      // A new player is created on every call, even when the images were already loaded.
      this.loadMusic();
   }

   public final void releaseImages() {
      this.logo = null;
      this.soundPrompt = null;
      this.background = null;
      this.logoFrames = null;
      this.logo51 = null;
      this.logo52 = null;
      // With the tables nulled, tick takes its null branch and finishes the splash, and
      // paintSequence draws no cells.
      this.columnX = null;
      this.rowOffsets = null;
      this.patterns = null;
      this.sequences = null;
      System.gc();
   }

   public final void paintLogo(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, this.width, this.height);
      g.drawImage(this.logo, this.width >> 1, this.height >> 1, 3);
   }

   public final void paintSoundPrompt(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, this.width, this.height);
      g.drawImage(this.logo, this.width >> 1, this.height >> 1, 3);
      // The prompt is drawn top-centred, 70 pixels above the logo's lower edge.
      g.drawImage(this.soundPrompt, this.width >> 1, (this.height >> 1) + (this.logo.getHeight() >> 1) - 70, 17);
   }

   public final void loadMusic() {
      this.music = new MidiPlayer("/glogo/sound1.mid", 1);
   }

   public final void playMusic() {
      // Creates the player first if none exists.
      if (this.music == null) {
         this.loadMusic();
      }

      this.music.play();
   }

   public final void handleInput(int key) {
      // The left soft key turns sound on and starts the music; the right soft key turns it off.
      // Either one starts the animation.
      if (this.parent.wasPressed(GameMenuCanvas.KEY_SOFT_LEFT)) {
         this.playMusic();
         Resources.soundOn = true;
         this.phase = 2;
      } else if (this.parent.wasPressed(GameMenuCanvas.KEY_SOFT_RIGHT)) {
         Resources.soundOn = false;
         this.phase = 2;
      }

   }

   public final void paintScene(Graphics g, int x, int y) {
      this.paintSequence(g, x, y);
   }

   public final void paintSequence(Graphics g, int x, int y) {
      g.setColor(0);
      g.fillRect(0, 0, this.width, this.height);
      // Drawing is clipped to the scene area; the full-screen clip is restored at the end.
      g.setClip(x, y, 176, 208);
      if (this.background != null) {
         g.drawImage(this.background, x, y, 0);
      }

      for(int column = 0; column < 3; ++column) {
         // Each column reads its type at column*2 and its offset or marker at column*2 + 1.
         if (this.sequences != null && this.sequences[row][column * 2] != -1) {
            int drawX = this.columnX[column];
            // Types 3 and 4 draw at the outer left and right columns, whatever column the cell
            // belongs to.
            if (this.sequences[row][column * 2] == 3) {
               drawX = this.columnX[0];
            } else if (this.sequences[row][column * 2] == 4) {
               drawX = this.columnX[2];
            }

            drawX += x;
            // Type 5 picks an image by the marker value in the offset slot
            if (this.sequences[row][column * 2] == 5) {
               // Nudges the middle and right columns one pixel left for the top-anchored images.
               int[] shifts = new int[]{0, -1, -1};
               if (this.sequences[row][column * 2 + 1] == this.patterns[0]) {
                  g.drawImage(this.logo51, drawX + shifts[column], 73 + y, 17);
               } else if (this.sequences[row][column * 2 + 1] == this.patterns[1]) {
                  // Marker 15 draws logoFrames[5], since the type is 5, centred at y + 100.
                  g.drawImage(this.logoFrames[this.sequences[row][column * 2]], drawX, 100 + y, 3);
               } else if (this.sequences[row][column * 2 + 1] == this.patterns[2]) {
                  g.drawImage(this.logo52, drawX + shifts[column], 72 + y, 17);
               }
            } else {
               // Other types index logoFrames directly and are centred at their offset plus 100:
               // row 0, column 1 has type 0 and offset 2, so logoFrames[0] is centred at (x + 88,
               // y + 102).
               g.drawImage(this.logoFrames[this.sequences[row][column * 2]], drawX, this.sequences[row][column * 2 + 1] + 100 + y, 3);
            }
         }
      }

      g.setClip(0, 0, this.width, this.height);
   }
}
