/*
 * Static helpers for a 240x320 screen: splitting text into lines that fit a pixel width, drawing
 * soft-key labels on the bottom edge, loading images, and passing a URL to the platform before
 * quitting. The shared font and screen size fields feed both the wrapping and the footer drawing.
 */
package unnamed;

import game.GameMIDlet;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Utils {

    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static int fontHeight = font.getHeight();

    public static int screenWidth = 240;
    public static int screenHeight = 320;

    // Wrap text
    public static final String[] wrapText(String text, int width) {
	return wrapText(text, width, font, '|');
    }

    public static final String[] wrapText(String text, int width, Font textFont, char separator) {
	Vector vector = new Vector();

	int i = 0;
	int j = 0;

	String line = "";
	char c;

	// A trailing separator is appended so that the last line is flushed like any other.
	if (!text.endsWith(String.valueOf(separator)))
	    text += separator;

	while (j < text.length()) {
	    if ((c = text.charAt(j)) == '\n' || c == '\r') {
		j++;
	    } else if ((i += textFont.charWidth(c)) < width && c != separator) {
		line += c;
		j++;
	    } else {
		if (c == separator) {
		    j++;
		}

		vector.addElement(line);
		i = 0;
		line = "";
	    }
	}

	String[] lines = new String[vector.size()];
	for (int k = 0; k < lines.length; k++) {
	    lines[k] = (String) vector.elementAt(k);
	}
	System.gc();
	return lines;
    }

    public static final void drawFooter(Graphics g, String leftSoftKey, String rightSoftKey) {
	drawFooter(g, leftSoftKey, rightSoftKey, 16777215);
    }

    public static final void drawFooter(Graphics g, String leftSoftKey, String rightSoftKey, int color) {
	// Draw softkey text
	g.setColor(color);
	g.setFont(font);
	if (leftSoftKey != null && !leftSoftKey.equals(""))
	    g.drawString(leftSoftKey, 2, screenHeight - 2 - fontHeight, 0);
	if (rightSoftKey != null && !rightSoftKey.equals(""))
	    g.drawString(rightSoftKey, screenWidth - 2 - font.stringWidth(rightSoftKey),
		    screenHeight - 2 - fontHeight, 0);
    }

    public static final Image loadImage(String name) {
	Image image = null;
	// Load image
	try {
	    image = Image.createImage(name);
	} catch (IOException ioe) {
	    System.out.println("Image load error:" + name);
	    ioe.printStackTrace();
	}
	// Null when loading fails, so callers must check it.
	return image;
    }

    public static final void openGameSite() {
	try {
	    GameMIDlet.instance.platformRequest("http://portal.example/gamecms/go/jpgd");
	} catch (ConnectionNotFoundException e) {
	    e.printStackTrace();
	} finally {
	    // Stop menu screen
	    GameMIDlet.instance.gameScreen.stop();

	    GameMIDlet.instance.quit();
	}
    }
}
