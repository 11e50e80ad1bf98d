/*
 * Shows a list of labels as a full-screen canvas and reports choices to a MenuListener. Up and
 * down keys move a wrapping highlight. FIRE or a tap passes the row's index and label to the
 * listener but does not leave the menu, so the listener decides when to call hide, which returns
 * to the owner and reports -1. The labels array is kept as given, so setItemLabel also changes the
 * caller's array.
 */
package ui;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * 全屏菜单:上下键移动选择(循环),确认键或触摸选中菜单项
 */
public class MenuPanel extends Canvas {
	MIDlet midlet;
	Displayable owner;
	MenuListener listener;
	String[] labels;
	int selected = 0;
	/**
	 * Row height: the text is drawn 5 px below each row top, leaving 5 px spare below it.
	 */
	int itemHeight = Font.getDefaultFont().getHeight() + 10;

	public MenuPanel(MIDlet midlet, Displayable owner, MenuListener listener, String[] labels) {
		this.midlet = midlet;
		this.owner = owner;
		this.listener = listener;
		this.labels = labels;
	}

	public void showMenu() {
		Display.getDisplay(midlet).setCurrent(this);
	}

	/**
	 * 关闭菜单,回到所属画面
	 */
	public void hide() {
		Display.getDisplay(midlet).setCurrent(owner);
		listener.onMenuAction(-1, null);
	}

	public void setItemLabel(int index, String label) {
		labels[index] = label;
	}

	/**
	 * 显示对话框,用户关闭后回到菜单
	 */
	public void showDialog(String title, String text) {
		Alert alert = new Alert(title, text, null, AlertType.INFO);
		alert.setTimeout(Alert.FOREVER);
		Display.getDisplay(midlet).setCurrent(alert, this);
	}

	protected void paint(Graphics g) {
		g.setColor(0x0);
		g.fillRect(0, 0, getWidth(), getHeight());
		for (int i = 0; i < labels.length; i++) {
			if (i == selected) {
				g.setColor(0x3366cc);
				g.fillRect(0, i * itemHeight, getWidth(), itemHeight);
			}
			g.setColor(0xffffff);
			g.drawString(labels[i], getWidth() / 2, i * itemHeight + 5, Graphics.TOP | Graphics.HCENTER);
		}
	}

	protected void keyPressed(int keyCode) {
		int gameAction = getGameAction(keyCode);
		// Adding length - 1 before the modulo keeps the index non-negative: with 7 items, UP from
		// 0 gives 6.
		if (gameAction == UP) selected = (selected + labels.length - 1) % labels.length;
		if (gameAction == DOWN) selected = (selected + 1) % labels.length;
		if (gameAction == FIRE) listener.onMenuAction(selected, labels[selected]);
		repaint();
	}

	protected void pointerPressed(int x, int y) {
		// Rows start at y 0, so the row is y divided by itemHeight; taps below the last row are
		// ignored.
		int index = y / itemHeight;
		if (index < labels.length) {
			selected = index;
			repaint();
			listener.onMenuAction(selected, labels[selected]);
		}
	}
}
