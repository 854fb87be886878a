/*
 * Draws frames from one image that stacks equal-height frames vertically, loaded through
 * Resources. Each draw clips to a single frame-sized rectangle and shifts the image up so only the
 * chosen frame shows. drawAnimated picks the frame from the shared Resources.frame counter.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
	
	private Image image;
	
	private byte anchorX;
	private byte anchorY;
	public byte frameCount;
	
	public short width;
	
	public short height;
	
	public Sprite(final String name, 
				  final int frameCount, 
				  final int anchorX, 
				  final int anchorY) {
		this.loadImage(name, frameCount, anchorX, anchorY);
		
		this.width = (short) this.image.getWidth();
		// Height is per frame: a 60-pixel-tall image with 3 frames gives 20. A frameCount of 0
		// divides by zero here.
		this.height = (short) (this.image.getHeight() / frameCount);
	}
	
	private void loadImage(final String name, int frameCount,
						   final int anchorX, final int anchorY) {
		this.image = Resources.loadImage(name);
		// Stored as bytes, so anchors and frameCount must fit in -128 to 127.
		this.anchorX = (byte) anchorX;
		this.anchorY = (byte) anchorY;
		this.frameCount = (byte) frameCount;
	}
	
	public final void drawFrame(final int frame, final Graphics g, 
								 final int x, final int y) {
		// This replaces the caller's clip and leaves it set after drawing.
		g.setClip(x - anchorX, y - anchorY, this.width, this.height);
		// With height 20 and frame 2, the image is drawn 40 pixels higher, so its rows 40 to 59
		// fall inside the clip.
		g.drawImage(this.image, x - anchorX, y - anchorY - frame * this.height, Graphics.LEFT | Graphics.TOP);
	}
	
	public final void drawAnimated(final Graphics g,
								   final int x, 
								   final int y) {
		
		g.setClip(x - this.anchorX, y - this.anchorY, this.width, this.height);
		
		// A single-frame sprite skips the modulo and draws at its anchor.
		switch (this.frameCount) {
		case 1: 
			g.drawImage(this.image, x - this.anchorX, y - this.anchorY, Graphics.LEFT | Graphics.TOP);
			break;
		default: 
			// frame is picked from the shared counter, cycling through all frames
			g.drawImage(this.image, x - this.anchorX, y - this.anchorY - Resources.frame % this.frameCount * this.height, Graphics.LEFT | Graphics.TOP);
		}
	}
}
