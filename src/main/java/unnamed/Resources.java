/*
 * Holds shared static game state and settings, along with helpers for text lookup, image loading,
 * random numbers and reading help text. The four help files are read into helpTexts when the class
 * is initialised. soundOn is the sound flag that MainMenu and SplashScreen write.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;

public final class Resources {
   public static boolean soundOn;
   public static byte difficulty = 0;
   public static byte frame;
   public static int[] laneScroll = new int[2];
   public static byte carsFinished = 0;
   public static byte[] roundResults = new byte[2];
   // Canvas state of the logo screen, which RaceCanvas.paint draws; the other states are the
   // GameMenuCanvas.STATE_* values.
   public static final byte INTRODUCTION = 0;
   public static final byte[] menuTextIds = new byte[]{0, 1, 2, 3, 4, 5, 6};
   private static String[] texts = new String[]{"开始游戏", "继续游戏", "更多游戏", "设置", "帮助", "关于", "退出", "", "", "", "", "按任意键继续", "", "", "", "", "", "声音", "请稍候...", "确定", "返回", "请输入姓名：", "选择", "后退", "", "开", "关", "难度", "简单", "中等", "骨灰"};
   private static Random random = new Random();
   public static String[][] helpTexts = new String[][]{loadHelpLines("/help0.txt"), loadHelpLines("/help1.txt"), loadHelpLines("/help2.txt"), loadHelpLines("/help3.txt")};

   public static final String getText(int id) {
      // An id outside the table throws ArrayIndexOutOfBoundsException.
      return texts[id];
   }

   public static final Image loadImage(String name) {
      Image image = null;

      try {
         image = Image.createImage(name);
      } catch (Exception e) {
         System.out.println("Image :\"" + name + "\" load fail.");
      }

      // Returns null when loading fails, so callers must check before drawing.
      return image;
   }

   public static final int nextRandomInt() {
      // Shifting left and then unsigned right clears the sign bit, giving a value from 0 to
      // Integer.MAX_VALUE.
      return random.nextInt() << 1 >>> 1;
   }

   public static final int randomRange(int min, int max) {
      // The range is inclusive: min 3 and max 5 give value % 3 + 3, so 3, 4 or 5.
      return nextRandomInt() % (max - min + 1) + min;
   }

   // Reads a UTF-16 text resource (leading char skipped) into lines split at CR LF;
   // reading stops at the first exception, usually end of stream.
   public static final String[] loadHelpLines(String name) {
      // Fixed buffers of 30 lines of 40 chars each; overrunning either one throws, the catch
      // treats that like end of stream, and the lines counted so far are returned.
      char[][] chars = new char[30][40];
      int length = 0;
      int count = 0;
      int[] lengths = new int[30];
      InputStream stream = (new Object()).getClass().getResourceAsStream(name);
      DataInputStream in = new DataInputStream(stream);

      try {
         in.readChar();
      } catch (IOException e) {
      }

      try {
         while(true) {
            char c;
            if ((c = in.readChar()) == '\r') {
               lengths[count] = length;
               ++count;
               length = 0;
               // Consumes the character after CR, the LF of the pair.
               in.readChar();
            } else {
               chars[count][length] = c;
               ++length;
            }
         }
      } catch (Exception e) {
         try {
            in.close();
         } catch (Exception ce) {
         }

         // A last line that no CR ends is never counted, so it is dropped.
         String[] lines = new String[count];

         for(int i = 0; i < count; ++i) {
            lines[i] = String.valueOf(chars[i], 0, lengths[i]);
         }

         return lines;
      }
   }
}
