package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen text box with soft-key labels; text that does not fit scrolls automatically.
 */
public final class MessageBox {
   public String[] lines;
   public Image image;
   public String leftLabel = "";
   public String rightLabel = "";
   public int scrollY = 0;
   public int frameCount;

   public final void setImage(String var1) {
      this.image = Utils.loadImage(var1);
   }

   public MessageBox(String var1) {
      this.setText(var1);
   }

   public MessageBox() {
   }

   public final void setText(String var1) {
      this.frameCount = 0;
      // The vertical sums measure against screenHeight, as paint does.
      this.scrollY = Utils.screenHeight - 20 - Utils.fontHeight - Utils.fontHeight;
      this.lines = Utils.wrapText(var1, Utils.screenWidth - 20);
      if (this.lines.length * Utils.fontHeight <= Utils.screenHeight - 20 - Utils.fontHeight) {
         // Short text is centred in the space above the footer; the shift by one halves the
         // leftover height.
         this.scrollY = Utils.screenHeight - 20 - Utils.fontHeight - this.lines.length * Utils.fontHeight >> 1;
      }

   }

   public final void setButtons(String var1, String var2) {
      this.leftLabel = var1;
      this.rightLabel = var2;
   }

   public final void paint(Graphics var1) {
      // Counts frames so the scroll moves by 20 pixels only after more than 5 paints.
      ++this.frameCount;
      var1.setClip(0, 0, Utils.screenWidth, Utils.screenHeight);
      var1.setColor(0);
      var1.fillRect(0, 0, Utils.screenWidth, Utils.screenHeight);
      var1.setColor(16777215);
      var1.drawRect(1, 1, Utils.screenWidth - 3, Utils.screenHeight - 3);
      int var4;
      // Text taller than the box scrolls up every few frames and wraps around
      if (this.lines != null && this.frameCount > 5 && this.lines.length * Utils.fontHeight > Utils.screenHeight - 20 - Utils.fontHeight) {
         this.frameCount = 0;
         this.scrollY -= 20;
         // Once the last line has scrolled above y = 20 the text restarts near the bottom.
         if (this.scrollY + this.lines.length * Utils.fontHeight < 20) {
            this.scrollY = Utils.screenHeight - 20 - Utils.fontHeight - Utils.fontHeight;
         }
      }

      if (this.image != null) {
         var1.drawImage(this.image, Utils.screenWidth - this.image.getWidth() >> 1, (Utils.screenHeight - this.image.getHeight()) / 3, 0);
      }

      var1.setColor(16777215);
      if (this.lines != null) {
         for(int var3 = 0; var3 < this.lines.length; ++var3) {
            // Lines wholly above the top are skipped, and drawing stops at the first line that
            // would reach the footer band.
            if ((var4 = this.scrollY + Utils.fontHeight * var3) + Utils.fontHeight >= 0) {
               if (var4 > Utils.screenHeight - 20 - Utils.fontHeight) {
                  break;
               }

               var1.drawString(this.lines[var3], Utils.screenWidth - var1.getFont().stringWidth(this.lines[var3]) >> 1, var4, 0);
            }
         }
      }

      Utils.drawFooter(var1, this.leftLabel, this.rightLabel);
   }
}
