package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Startup sequence: logo (phase 0), sound-on prompt (phase 1), then a frame animation (phase 2)
 * that hands control to the parent when it ends.
 */
public final class SplashScreen {
   public RaceCanvas parent;
   public int width;
   public int height;
   public byte phase = 0;
   private int timer;
   private int duration = 20;
   public Image logo;
   public Image soundPrompt;
   public Image background;
   public Image logo51;
   public Image logo52;
   public Image[] logoFrames;
   /**
    * Static fields, so the animation position is shared between instances and is not reset when a
    * new splash is made.
    */
   public static byte animStep;
   public static int level = 0;
   public static int defaultValue = 10;
   public int[] columnX;
   public int[] rowOffsets;
   public int[] patterns;
   public int[][] sequences;
   public MidiPlayer music;

   public SplashScreen(int var1, int var2, RaceCanvas var3) {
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
      this.width = var1;
      this.height = var2;
      this.parent = var3;
      this.reset();
   }

   private void reset() {
      this.loadImages();
      this.phase = 0;
   }

   public final void paint(Graphics var1) {
      // Overrides the size given to the constructor; all splash layout assumes a 240x320 screen.
      this.width = 240;
      this.height = 320;
      var1.setColor(0);
      var1.fillRect(0, 0, this.width, this.height);
      switch(this.phase) {
      case 0:
         this.paintLogo(var1);
         return;
      case 1:
         this.paintSoundPrompt(var1);
         return;
      case 2:
         // Centres the 176x208 scene area; on 240x320 its origin is (32, 56).
         this.paintScene(var1, this.width - 176 >> 1, this.height - 208 >> 1);
      default:
      }
   }

   public final void tick() {
      System.out.println(this.phase);
      switch(this.phase) {
      case 0:
         ++this.timer;
         // With duration 20 the logo shows for 11 ticks before the prompt.
         if (this.timer > this.duration / 2) {
            this.phase = 1;
            return;
         }
         break;
      case 1:
         return;
      case 2:
         // Each frame is held for 8 ticks before level moves to the next row of sequences.
         if (animStep < 8) {
            ++animStep;
         }

         if (animStep >= 8) {
            if (this.sequences == null || level >= this.sequences.length - 1) {
               this.finishSplash();
               return;
            }

            ++level;
            // The step counter is reset only on the last row; otherwise it stays at 8, so after
            // the first frame each later tick moves one row on, until the last row ends the
            // splash.
            if (this.sequences == null || level < this.sequences.length - 1) {
               break;
            }

            animStep = 0;
         }
      }

   }

   public final void finishSplash() {
      // Releasing the images also nulls sequences, which paintSequence checks so that a late paint
      // does nothing.
      this.releaseImages();
      this.parent.enterMainMenu();
   }

   public final void handleKey(int var1) {
      switch(this.phase) {
      case 0:
         return;
      case 1:
         this.handleInput(var1);
      default:
      }
   }

   public final void loadImages() {
      try {
         // Images load only once; if any load fails the rest stay null and an error is printed.
         if (this.logo == null) {
            this.logo = Image.createImage("/glogo/gameLogo.png");
            this.soundPrompt = Image.createImage("/glogo/soundAsk.png");
            this.background = Image.createImage("/glogo/bg.png");
            this.logoFrames = new Image[6];

            for(int var1 = 0; var1 < 6; ++var1) {
               this.logoFrames[var1] = Image.createImage("/glogo/logo" + var1 + ".png");
            }

            this.logo51 = Image.createImage("/glogo/logo51.png");
            this.logo52 = Image.createImage("/glogo/logo52.png");
         }
      } catch (Exception var2) {
         System.out.println("there is a error when init");
      }

      // A new player is made on every call, even when the images are already loaded.
      this.startMusic();
   }

   public final void releaseImages() {
      this.logo = null;
      this.soundPrompt = null;
      this.background = null;
      this.logoFrames = null;
      this.logo51 = null;
      this.logo52 = null;
      this.columnX = null;
      this.rowOffsets = null;
      this.patterns = null;
      this.sequences = null;
      System.gc();
   }

   public final void paintLogo(Graphics var1) {
      var1.setColor(0);
      var1.fillRect(0, 0, this.width, this.height);
      var1.drawImage(this.logo, this.width >> 1, this.height >> 1, 3);
   }

   public final void paintSoundPrompt(Graphics var1) {
      var1.setColor(0);
      var1.fillRect(0, 0, this.width, this.height);
      var1.drawImage(this.logo, this.width >> 1, this.height >> 1, 3);
      // The prompt sits 70 pixels above the bottom edge of the centred logo.
      var1.drawImage(this.soundPrompt, this.width >> 1, (this.height >> 1) + (this.logo.getHeight() >> 1) - 70, 17);
   }

   public final void startMusic() {
      this.music = new MidiPlayer("/glogo/sound1.mid", 1);
   }

   public final void playMusic() {
      if (this.music == null) {
         this.startMusic();
      }

      this.music.play();
   }

   public final void handleInput(int var1) {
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

   public final void paintScene(Graphics var1, int var2, int var3) {
      this.paintSequence(var1, var2, var3);
   }

   public final void paintSequence(Graphics var1, int var2, int var3) {
      var1.setColor(0);
      var1.fillRect(0, 0, this.width, this.height);
      // Clip to the scene box so the frame images cannot draw outside it; the clip is reset to the
      // full screen afterwards.
      var1.setClip(var2, var3, 176, 208);
      if (this.background != null) {
         var1.drawImage(this.background, var2, var3, 0);
      }

      for(int var6 = 0; var6 < 3; ++var6) {
         if (this.sequences != null && this.sequences[level][var6 * 2] != -1) {
            int var4 = this.columnX[var6];
            // Types 3 and 4 take the x position of the left and right columns.
            if (this.sequences[level][var6 * 2] == 3) {
               var4 = this.columnX[0];
            } else if (this.sequences[level][var6 * 2] == 4) {
               var4 = this.columnX[2];
            }

            var4 += var2;
            // Type 5 picks an image by the marker value in the offset slot
            if (this.sequences[level][var6 * 2] == 5) {
               int[] var5 = new int[]{0, -1, -1};
               if (this.sequences[level][var6 * 2 + 1] == this.patterns[0]) {
                  var1.drawImage(this.logo51, var4 + var5[var6], 73 + var3, 17);
               } else if (this.sequences[level][var6 * 2 + 1] == this.patterns[1]) {
                  // Type 5 with the marker patterns[1] draws logoFrames[5]; the markers
                  // patterns[3] and any value not matched draw nothing.
                  var1.drawImage(this.logoFrames[this.sequences[level][var6 * 2]], var4, 100 + var3, 3);
               } else if (this.sequences[level][var6 * 2 + 1] == this.patterns[2]) {
                  var1.drawImage(this.logo52, var4 + var5[var6], 72 + var3, 17);
               }
            } else {
               var1.drawImage(this.logoFrames[this.sequences[level][var6 * 2]], var4, this.sequences[level][var6 * 2 + 1] + 100 + var3, 3);
            }
         }
      }

      var1.setClip(0, 0, this.width, this.height);
   }
}
