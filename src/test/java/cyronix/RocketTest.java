/*
 * Tests share one running MIDlet through static fields filled in startMIDlet. Before each test,
 * quiet pauses the game's repaint task and resets the board, so each direct paint(g) call acts as
 * one step. Some tests leave state that later tests rely on or reset, such as the menu labels and
 * the ranking store.
 */
package cyronix;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import ui.MenuPanel;
import ui.Ranking;
import ui.Sprite;

/**
 * Starts the real MIDlet once in MicroEmulator's Headless host and drives the game's own handlers.
 * Runs in name order: the exit test is last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RocketTest {
	static Displayable firstScreen;
	static SplashCanvas splash;
	static GameCanvas game;
	static Graphics g;

	interface Condition { boolean holds(); }

	/**
	 * Polls up to 500 times at 10 ms, about five seconds, then asserts once more so a timeout
	 * fails the test.
	 */
	static void waitFor(Condition c) throws InterruptedException {
		for (int i = 0; i < 500 && !c.holds(); i++) Thread.sleep(10);
		assertTrue(c.holds());
	}

	static Displayable current() {
		return Display.getDisplay(Rocket.instance).getCurrent();
	}

	@BeforeClass
	public static void startMIDlet() throws Exception {
		// Swaps MIDletBridge's per-thread context holder for an inheritable one, so threads
		// started after the context is set see the same MIDlet context.
		Field contexts = MIDletBridge.class.getDeclaredField("threadMIDletContexts");
		contexts.setAccessible(true);
		contexts.set(null, new InheritableThreadLocal());
		Headless.main(new String[] {"--appclassloader", "system", "--device",
				"org/microemu/device/large/device.xml", "cyronix.Rocket"});
		waitFor(() -> current() != null);
		firstScreen = current();
		// The first non-null screen is kept because the first test expects it to be the loading
		// screen, which is shown before the splash.
		waitFor(() -> current() instanceof SplashCanvas);
		splash = (SplashCanvas) current();
		game = Rocket.gameCanvas;
		// Off-screen graphics let tests call paint directly without waiting for the display.
		g = Image.createImage(240, 266).getGraphics();
	}

	/** Holds RepaintTask and lets a repaint it already queued finish. */
	static void hold() throws InterruptedException {
		game.busy = true;
		// The pause lets a paint already queued by RepaintTask finish, so it cannot undo the setup
		// that follows.
		Thread.sleep(150);
		game.serviceRepaints();
	}

	/** Holds RepaintTask and puts the board in a quiet state: all tiles 9 (up-down), none lit. */
	@Before
	public void quiet() throws InterruptedException {
		hold();
		game.showingRanking = false;
		game.firstTurn = false;
		// A large time budget keeps the paint calls in a test from running out of time.
		game.timeLeft = 500;
		game.tick = 4;
		game.board.cleared = false;
		for (int x = 0; x < 6; x++)
			for (int y = 0; y < 9; y++) {
				Board.grid[x][y] = 9;
				Board.marks[x][y] = -1;
			}
	}

	static void row(int y, int tile) {
		for (int x = 0; x < 6; x++) Board.grid[x][y] = (byte) tile;
	}

	@Test
	public void startShowsLoadingThenSplashThenGame() throws Exception {
		assertSame(Rocket.instance.loadingScreen, firstScreen);
		splash.keyPressed(game.getKeyCode(Canvas.FIRE));
		waitFor(() -> current() == game);
		assertFalse(game.splashActive);
		Display.getDisplay(Rocket.instance).setCurrent(splash);
		waitFor(() -> current() == splash);
		splash.pointerPressed(10, 10);
		waitFor(() -> current() == game);
	}

	@Test
	public void cursorKeysMoveAndWrap() {
		// The board has 6 columns and 9 rows, so UP from row 0 gives 8 and LEFT from column 0
		// gives 5.
		game.cursorX = 0;
		game.cursorY = 0;
		game.keyPressed(game.getKeyCode(Canvas.UP));
		assertEquals(8, game.cursorY);
		game.keyPressed(game.getKeyCode(Canvas.DOWN));
		assertEquals(0, game.cursorY);
		game.keyPressed(game.getKeyCode(Canvas.LEFT));
		assertEquals(5, game.cursorX);
		game.keyPressed(game.getKeyCode(Canvas.RIGHT));
		assertEquals(0, game.cursorX);
	}

	@Test
	public void fireTurnsTileAndScoresLitTiles() {
		// turned[t] is the tile expected after turning tile t; index 0 is unused. For example, 1
		// becomes 9 and 9 becomes 1.
		int[] turned = {0, 9, 10, 2, 4, 6, 8, 5, 7, 1, 11, 3};
		game.cursorX = 2;
		game.cursorY = 4;
		for (int t = 1; t <= 11; t++) {
			Board.grid[2][4] = (byte) t;
			// Tile 1 is turned with raw key code -6 instead of FIRE; the test expects the same
			// turn.
			game.keyPressed(t == 1 ? -6 : game.getKeyCode(Canvas.FIRE));
			assertEquals(turned[t], Board.grid[2][4]);
		}
		// Turning the middle tile from 9 to 1 makes the row six tiles of 1, and the test expects
		// this to add 6 to score and 60 to timeLeft.
		row(4, 1);
		Board.grid[2][4] = 9;
		int score = game.score, time = game.timeLeft;
		game.keyPressed(game.getKeyCode(Canvas.FIRE));
		assertEquals(1, Board.grid[2][4]);
		assertEquals(score + 6, game.score);
		assertEquals(time + 60, game.timeLeft);
	}

	@Test
	public void tapOnBoardPicksAndTurnsTile() {
		// Cells are 20 px, so an offset of 3*20+5, 7*20+5 lands inside cell (3, 7).
		game.pointerPressed(game.boardX + 3 * 20 + 5, game.boardY + 7 * 20 + 5);
		assertEquals(3, game.cursorX);
		assertEquals(7, game.cursorY);
		assertEquals(1, Board.grid[3][7]);
		// Both taps miss the board: one is left of it, and y offset 185 gives row 9, past row 8.
		game.pointerPressed(game.boardX - 5, game.boardY + 5);
		game.pointerPressed(game.boardX + 5, game.boardY + 185);
		assertEquals(3, game.cursorX);
		assertEquals(7, game.cursorY);
		assertEquals(1, Board.grid[3][7]);
	}

	@Test
	public void completedPathLightsClearsAndRefills() {
		row(4, 1);
		// firstTurn makes the next paint check the board, which lights the completed row.
		game.firstTurn = true;
		int score = game.score;
		game.paint(g);
		assertTrue(game.board.cleared);
		assertEquals(score + 6, game.score);
		assertEquals(0, Board.marks[3][4]);
		game.cursorX = 0;
		// The cursor stays at 0 while the board is cleared, so the key is ignored.
		game.keyPressed(game.getKeyCode(Canvas.RIGHT));
		assertEquals(0, game.cursorX);
		score = game.score;
		// After four paints the tick count is back at 4 and row 4 holds 9s shifted down from
		// above. New top tiles are random and may score again, so the check is only that score did
		// not drop.
		for (int i = 0; i < 4; i++) game.paint(g);
		assertEquals(4, game.tick);
		for (int x = 0; x < 6; x++) assertEquals(9, Board.grid[x][4]);
		assertTrue(game.score >= score);
	}

	@Test
	public void timeOutEntersHighScoreThenGameOver() throws Exception {
		Ranking ranking = game.currentRecord();
		// One point above the fifth score is the least that enters the ranking.
		game.score = ranking.getRank() + 1;
		game.scoreSaved = 0;
		game.timeLeft = 0;
		game.paint(g);
		waitFor(() -> current() == Rocket.resultScreen);
		Rocket.resultScreen.nameField.setString("ann");
		Rocket.resultScreen.commandAction(Rocket.resultScreen.saveCommand, Rocket.resultScreen);
		// The in-memory store starts empty, so the score 1 goes first.
		assertEquals("ann", ranking.names[0]);
		assertEquals(1, ranking.scores[0]);
		waitFor(() -> current() == game);
		game.firstTurn = true;
		// After the save, a further paint is expected to leave firstTurn set and the game current,
		// with no second result screen.
		game.paint(g);
		assertTrue(game.firstTurn);
		Thread.sleep(100);
		assertSame(game, current());

		game.scoreSaved = 0;
		game.score = 0;
		game.timeLeft = 0;
		game.firstTurn = true;
		game.busy = false;
		// With score 0 the fifth score, still 0, is not beaten, so the test expects busy set and
		// the game kept current.
		game.paint(g);
		assertTrue(game.busy);
		assertTrue(game.firstTurn);
		assertSame(game, current());
	}

	static String label(int index) throws Exception {
		// The private labels array is read by reflection; MenuPanel keeps the array it was given,
		// so relabelled items show up here.
		Field labels = MenuPanel.class.getDeclaredField("labels");
		labels.setAccessible(true);
		return ((String[]) labels.get(game.menu))[index];
	}

	@Test
	public void menuItems() throws Exception {
		game.keyPressed(-7);
		waitFor(() -> current() == game.menu);
		game.onMenuAction(0, label(0));
		waitFor(() -> current() == game);
		assertFalse(game.busy);
		game.commandAction(new Command("菜单", Command.OK, 1), game);
		waitFor(() -> current() == game.menu);

		game.score = 5;
		game.timeLeft = 100;
		// Item 1 restarts: score returns to 0 and timeLeft to a full budget, allowing a few ticks
		// below 500.
		game.onMenuAction(1, label(1));
		assertEquals(0, game.score);
		assertTrue(game.timeLeft > 490);

		// quiet is called directly to pause repaints again after the restart.
		quiet();
		game.score = 0;
		// Each difficulty label is expected to drain this much time per paint, in the order the
		// item cycles.
		int[] drains = {3, 6, 1};
		String[] labels = {"难度：中", "难度：高", "难度：低"};
		for (int i = 0; i < 3; i++) {
			game.onMenuAction(3, label(3));
			assertEquals(labels[i], label(3));
			game.timeLeft = 100;
			game.paint(g);
			assertEquals(100 - drains[i], game.timeLeft);
		}
		// With a non-zero score, changing difficulty is refused: difficulty keeps its value and an
		// error Alert appears.
		game.score = 1;
		game.onMenuAction(3, label(3));
		assertEquals(1, game.difficulty);
		waitFor(() -> current() instanceof Alert && ((Alert) current()).getTitle().equals("错误提示"));

		game.onMenuAction(4, label(4));
		assertTrue(game.showingRanking);
		waitFor(() -> current() == game);
		game.paint(g);
		// FIRE dismisses the ranking view.
		game.keyPressed(game.getKeyCode(Canvas.FIRE));
		assertFalse(game.showingRanking);

		game.onMenuAction(2, label(2));
		waitFor(() -> current() instanceof Alert && ((Alert) current()).getTitle().equals("游戏帮助"));
		game.onMenuAction(5, label(5));
		waitFor(() -> current() instanceof Alert && ((Alert) current()).getTitle().equals("客服信息"));
	}

	@Test
	public void boardFlowNeedsJoinedOpenings() {
		// A bend: (0,4) and (1,4) straight, down at (2,4) left-down, (2,5) up-right, on to (5,5).
		Board.grid[0][4] = 1;
		Board.grid[1][4] = 1;
		Board.grid[2][4] = 2;
		Board.grid[2][5] = 11;
		Board.grid[3][5] = 1;
		Board.grid[4][5] = 1;
		Board.grid[5][5] = 1;
		game.board.computeFlow();
		assertTrue(game.board.cleared);
		assertEquals(7, game.board.countLit());
		assertEquals(0, Board.marks[2][5]);

		// Breaking the path at (3,5) leaves nothing lit, so lighting only counts complete paths.
		Board.grid[3][5] = 9;
		game.board.computeFlow();
		assertFalse(game.board.cleared);
		assertEquals(0, game.board.countLit());

		Board.grid[3][5] = 1;
		// With a tile 2 at the far end, the path no longer reaches the edge, so the board does not
		// clear.
		Board.grid[5][5] = 2;
		game.board.computeFlow();
		assertFalse(game.board.cleared);
	}

	@Test
	public void boardRefillKeepsOrderAndFillsTop() {
		// Column 1 holds 1 to 9. Removing the marked tiles at rows 3 and 6 (values 4 and 7) shifts
		// the other seven down in order into rows 2 to 8, and rows 0 and 1 get new tiles from 1 to
		// 11. Column 0 has no marks and is unchanged.
		for (int y = 0; y < 9; y++) Board.grid[1][y] = (byte) (y + 1);
		Board.marks[1][3] = 0;
		Board.marks[1][6] = 0;
		game.board.refillRow();
		byte[] kept = {1, 2, 3, 5, 6, 8, 9};
		for (int y = 2; y < 9; y++) assertEquals(kept[y - 2], Board.grid[1][y]);
		for (int y = 0; y < 2; y++) assertTrue(Board.grid[1][y] >= 1 && Board.grid[1][y] <= 11);
		for (int y = 0; y < 9; y++) assertEquals(9, Board.grid[0][y]);
	}

	@Test
	public void rankingKeepsTopFiveInStore() {
		Ranking ranking = new Ranking("test");
		int[] scores = {30, 10, 50, 20, 40, 5, 25};
		// Seven scores go in; 10 and 5 fall off the top five, leaving 20 as the entry bar.
		for (int i = 0; i < scores.length; i++) ranking.addScore("p" + scores[i], scores[i]);
		int[] top = {50, 40, 30, 25, 20};
		for (int i = 0; i < 5; i++) {
			assertEquals(top[i], ranking.scores[i]);
			assertEquals("p" + top[i], ranking.names[i]);
		}
		assertEquals(20, ranking.getRank());
		// A fresh Ranking with the same store name reloads the saved table.
		Ranking again = new Ranking("test");
		for (int i = 0; i < 5; i++) {
			assertEquals(top[i], again.scores[i]);
			assertEquals("p" + top[i], again.names[i]);
		}
	}

	@Test
	public void spriteFramesRowByRow() {
		// 3 frames a row, 2 rows of 10x10; frame n is painted with colour n.
		Image sheet = Image.createImage(30, 20);
		for (int n = 0; n < 6; n++) {
			Graphics sg = sheet.getGraphics();
			// Frame n is filled with colour n*40, so frame 4 reads 160 at its centre.
			sg.setColor(n * 40);
			sg.fillRect(n % 3 * 10, n / 3 * 10, 10, 10);
		}
		Sprite sprite = Sprite.createSprite(sheet, 0, 0, 30, 20, 10, 10);
		Image out = Image.createImage(10, 10);
		int[] pixel = new int[1];
		sprite.setFrame(4);
		sprite.draw(out.getGraphics(), 0, 0, Graphics.TOP | Graphics.LEFT);
		out.getRGB(pixel, 0, 1, 5, 5, 1, 1);
		assertEquals(160, pixel[0] & 0xffffff);
		sprite.setFrame(5);
		// Frame 5 is the last of six, so nextFrame wraps to frame 0, whose colour is 0.
		sprite.nextFrame();
		sprite.draw(out.getGraphics(), 0, 0, Graphics.TOP | Graphics.LEFT);
		out.getRGB(pixel, 0, 1, 5, 5, 1, 1);
		assertEquals(0, pixel[0] & 0xffffff);
	}

	@Test
	public void zExitEndsTheMIDlet() throws Exception {
		Rocket midlet = Rocket.instance;
		game.onMenuAction(6, label(6));
		assertNull(Rocket.instance);
		// The instance is restored so the Exit command path can be checked as well.
		Rocket.instance = midlet;
		game.commandAction(new Command("退出", Command.EXIT, 1), game);
		assertNull(Rocket.instance);
	}
}
