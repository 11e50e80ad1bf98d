/*
 * MIDlet entry point: the constructor shows a loading screen and starts a thread whose run builds
 * the splash and game canvases, finishes the loading screen and switches the display to the
 * splash. The static instance, gameCanvas and resultScreen give other classes access, and exitGame
 * destroys the app and clears instance.
 */
package cyronix;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import ui.ProgressScreen;

public class Rocket extends MIDlet implements Runnable {
	public static Rocket instance;
	
	// 加载线程,加载完成后置空
    private volatile Thread gameThread = null;
    
	/**
	 * 游戏的主菜单显示组件
	 */
	private SplashCanvas menu;
	
	/**
	 * 游戏运行的全局变量-当前舞台
	 */
	public static GameCanvas gameCanvas;

	/**
	 * 游戏结算时的高分记录界面
	 */
	public static NameEntryForm resultScreen = new NameEntryForm();
	
	/**
	 * 游戏加载显示组件
	 */
	public ProgressScreen loadingScreen;
	/**
	 * 启动游戏的主类
	 */
	public Rocket() {
		instance = this;
		loadingScreen = new ProgressScreen(100, 1, 10,0, 0,"游戏装载中...");
		gameThread = new Thread(this);
		Display dis = Display.getDisplay(this);
		dis.setCurrent(loadingScreen);
		loadingScreen.start();
		// 线程开始进行创建数据的初始化操作
		gameThread.start();
	}
	/**
	 * 线程负责进行游戏初始化-->创建组件
	 */
	public void run(){
		menu = new SplashCanvas(this);
		// Built off the UI thread; its constructor already starts the repaint timer and resets the
		// board.
		gameCanvas = new GameCanvas(this);
		loadingScreen.finish();
        gameThread = null;
		// 游戏装载并退出，进入游戏的主菜单
		Display dis = Display.getDisplay(this);
		dis.setCurrent(menu);
	}
	
	// 游戏启动时调用
	public void startApp() {
		
	}
	
	// 游戏被另一个应用阻塞时调用
	protected void pauseApp() {
	}
	
	// 游戏应用退出时调用
	protected void destroyApp(boolean unconditional) {
	}
	
	// 游戏退出
	public static void exitGame() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}
}
