package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;

/**
 * Shared game settings, text table, random numbers and resource loading.
 */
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

   public static final String getText(int var0) {
      return texts[var0];
   }

   public static final Image loadImage(String var0) {
      Image var1 = null;

      try {
         var1 = Image.createImage(var0);
      } catch (Exception var2) {
         System.out.println("Image :\"" + var0 + "\" load fail.");
      }

      return var1;
   }

   public static final int nextRandomInt() {
      // Shifting left and then unsigned-shifting right clears the sign bit, so the result is
      // always between 0 and Integer.MAX_VALUE.
      return random.nextInt() << 1 >>> 1;
   }

   public static final int randomRange(int var0, int var1) {
      // Inclusive on both ends; for example randomRange(3, 5) gives 3, 4 or 5. The modulo gives a
      // small bias when the range does not divide 2^31.
      return nextRandomInt() % (var1 - var0 + 1) + var0;
   }

   // Reads a UTF-16 text resource (leading char skipped) into lines split at CR LF;
   // reading stops at the first exception, usually end of stream.
   public static final String[] loadHelpLines(String var0) {
      // Buffers cap a file at 30 lines of 40 chars; a longer line or file throws, and that ends
      // the read with the lines completed so far.
      char[][] var1 = new char[30][40];
      int var4 = 0;
      int var5 = 0;
      int[] var6 = new int[30];
      InputStream var3 = (new Object()).getClass().getResourceAsStream(var0);
      DataInputStream var2 = new DataInputStream(var3);

      try {
         var2.readChar();
      } catch (IOException var9) {
      }

      try {
         while(true) {
            char var7;
            if ((var7 = var2.readChar()) == '\r') {
               var6[var5] = var4;
               ++var5;
               var4 = 0;
               // Drops the LF that follows the CR.
               var2.readChar();
            } else {
               var1[var5][var4] = var7;
               ++var4;
            }
         }
      } catch (Exception var10) {
         try {
            var2.close();
         } catch (Exception var12) {
         }

         // Only completed lines are returned; text after the last CR LF is lost.
         String[] var11 = new String[var5];

         for(int var8 = 0; var8 < var5; ++var8) {
            var11[var8] = String.valueOf(var1[var8], 0, var6[var8]);
         }

         return var11;
      }
   }
}
