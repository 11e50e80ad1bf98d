/*
 * Draws a text line and a bar filled to value/max. start schedules a repeating task that adds step
 * every delay ms, stops at max and cancels itself there, while finish cancels the whole timer and
 * shows the bar full.
 */
package ui;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 进度条画面:start() 后每 delay 毫秒前进 step, 直到 max
 */
public class ProgressScreen extends Canvas {
	int max, step, delay, x, y;
	String text;
	/**
	 * Written on the timer thread and read by paint.
	 */
	volatile int value = 0;
	Timer timer = new Timer();

	public ProgressScreen(int max, int step, int delay, int x, int y, String text) {
		this.max = max;
		this.step = step;
		this.delay = delay;
		this.x = x;
		this.y = y;
		this.text = text;
	}

	public void start() {
		timer.schedule(new TimerTask() {
			public void run() {
				value = Math.min(value + step, max);
				repaint();
				if (value == max) cancel();
			}
		}, delay, delay);
	}

	public void finish() {
		timer.cancel();
		value = max;
		repaint();
	}

	protected void paint(Graphics g) {
		int barY = y + Font.getDefaultFont().getHeight() + 5;
		g.setColor(0x0);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0xffffff);
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
		g.drawRect(x, barY, getWidth() - x - 1, 10);
		// Multiplying before dividing keeps precision: width 240, x 20 and value 50 of 100 give a
		// 110 px fill.
		g.fillRect(x, barY, (getWidth() - x) * value / max, 10);
	}
}
