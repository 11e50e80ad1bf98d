/*
 * Picks one frame from a grid of equal frames inside an image region and draws only that frame,
 * numbering frames left to right, row by row.
 */
package ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 从图片的一块区域切出的动画帧,按行编号
 */
public class Sprite {
	Image image;
	int x, y, columns, count, frameWidth, frameHeight;
	int frame = 0;

	public static Sprite createSprite(Image image, int x, int y, int width, int height,
			int frameWidth, int frameHeight) {
		Sprite sprite = new Sprite();
		sprite.image = image;
		sprite.x = x;
		sprite.y = y;
		sprite.frameWidth = frameWidth;
		sprite.frameHeight = frameHeight;
		sprite.columns = width / frameWidth;
		// A 30x20 region of 10x10 frames gives 3 columns and 6 frames.
		sprite.count = sprite.columns * (height / frameHeight);
		return sprite;
	}

	public void setFrame(int frame) {
		this.frame = frame;
	}

	public void nextFrame() {
		frame = (frame + 1) % count;
	}

	/**
	 * 只绘制当前帧
	 */
	public void draw(Graphics g, int x, int y, int anchor) {
		// Frame n sits at column n % columns and row n / columns, so with 3 columns frame 4 is at
		// offset (10, 10).
		g.drawRegion(image, this.x + frame % columns * frameWidth, this.y + frame / columns * frameHeight,
				frameWidth, frameHeight, 0, x, y, anchor);
	}
}
