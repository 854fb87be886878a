/*
 * A full-screen dialog that word-wraps text, can show an image, and draws two soft-key labels in a
 * footer. setText lays the lines out and picks the starting scroll position. paint then redraws on
 * each frame, scrolling text taller than the area above the footer, which is screenHeight - 20 -
 * fontHeight high.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessageBox {
   public String[] lines;
   public Image image;
   public String leftLabel = "";
   public String rightLabel = "";
   public int scrollY = 0;
   /**
    * Paint calls since the last scroll step; setText also resets it.
    */
   public int frameCount;

   public final void setImage(String name) {
      this.image = Utils.loadImage(name);
   }

   public MessageBox(String text) {
      this.setText(text);
   }

   public MessageBox() {
   }

   public final void setText(String text) {
      this.frameCount = 0;
      // The vertical sums measure against screenHeight, as paint does.
      this.scrollY = Utils.screenHeight - 20 - Utils.fontHeight - Utils.fontHeight;
      this.lines = Utils.wrapText(text, Utils.screenWidth - 20);
      // Text that fits is centred vertically, and since >> binds looser than -, the whole
      // difference is halved: height 320, fontHeight 16 and four lines give (320 - 20 - 16 - 64)
      // >> 1 = 110.
      if (this.lines.length * Utils.fontHeight <= Utils.screenHeight - 20 - Utils.fontHeight) {
         this.scrollY = Utils.screenHeight - 20 - Utils.fontHeight - this.lines.length * Utils.fontHeight >> 1;
      }

   }

   public final void setButtons(String left, String right) {
      this.leftLabel = left;
      this.rightLabel = right;
   }

   public final void paint(Graphics g) {
      ++this.frameCount;
      g.setClip(0, 0, Utils.screenWidth, Utils.screenHeight);
      g.setColor(0);
      g.fillRect(0, 0, Utils.screenWidth, Utils.screenHeight);
      g.setColor(16777215);
      g.drawRect(1, 1, Utils.screenWidth - 3, Utils.screenHeight - 3);
      int y;
      // Text taller than the box scrolls up every few frames and wraps around
      if (this.lines != null && this.frameCount > 5 && this.lines.length * Utils.fontHeight > Utils.screenHeight - 20 - Utils.fontHeight) {
         this.frameCount = 0;
         this.scrollY -= 20;
         // Once the last line has moved above y 20, the text restarts just above the footer.
         if (this.scrollY + this.lines.length * Utils.fontHeight < 20) {
            this.scrollY = Utils.screenHeight - 20 - Utils.fontHeight - Utils.fontHeight;
         }
      }

      if (this.image != null) {
         // The image is centred horizontally and placed a third of the way down.
         g.drawImage(this.image, Utils.screenWidth - this.image.getWidth() >> 1, (Utils.screenHeight - this.image.getHeight()) / 3, 0);
      }

      g.setColor(16777215);
      if (this.lines != null) {
         for(int i = 0; i < this.lines.length; ++i) {
            // Lines wholly above the top are skipped, and drawing stops at the first line that
            // starts below the text area.
            if ((y = this.scrollY + Utils.fontHeight * i) + Utils.fontHeight >= 0) {
               if (y > Utils.screenHeight - 20 - Utils.fontHeight) {
                  break;
               }

               g.drawString(this.lines[i], Utils.screenWidth - g.getFont().stringWidth(this.lines[i]) >> 1, y, 0);
            }
         }
      }

      Utils.drawFooter(g, this.leftLabel, this.rightLabel);
   }
}
