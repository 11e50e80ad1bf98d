/*
 * Runs a tile-turning puzzle on a 6-by-9 Board, where grid is indexed [x][y] with x from 0 to 5
 * and y from 0 to 8. A Timer asks for a repaint every 100 ms, and each paint both draws the frame
 * and moves the game on. Key and pointer input turn the tile under the cursor, rerun
 * board.computeFlow, add the number of lit tiles to score and add ten times that number to
 * timeLeft. While a path is lit, paint counts tick down and then calls refillRow. RepaintTask
 * reads the busy flag and waits while it is set; reset clears score, time and grid.
 */
package cyronix;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ui.MenuListener;
import ui.MenuPanel;
import ui.Ranking;
import ui.Sprite;

public class GameCanvas extends Canvas implements CommandListener, MenuListener {
	/**
	 * 游戏菜单列表
	 */
	MenuPanel menu;
	
	/**
	 * 游戏应用程序的应用:来源于Rocket中的应用指针
	 */
	Rocket app;
	Timer timer;
	RepaintTask repaintTask;
	
	/**
	 * 游戏中应用到的图片和动画
	 */
	Image backImage;
	Sprite crackerSprite;
	
	/**
	 * 初始化二维版块
	 */
	Board board=new Board();
	/**
	 * Read once when the canvas is built; drawScore and the game-over drawing use these values,
	 * not fresh getWidth calls.
	 */
	int width=getWidth();
	int height=getHeight();
	/**
	 * Tiles are 20 px, so the grid covers boardX..boardX+120 by boardY..boardY+180, the same box
	 * pointerPressed tests.
	 */
	int boardX=60;
	int boardY=20;
	
	/**
	 * 应用于数据的计算上
	 */
	int cursorX=0;
	int cursorY=0;
	/**
	 * Refill countdown: it stays at 4 or 3 while nothing is lit; once board.cleared is set each
	 * paint lowers it, and at 0 refillRow runs and it goes back to 4.
	 */
	int tick=4;
	/**
	 * When true, the next paint scores the starting flow; reset sets it and paint clears it.
	 */
	public static boolean firstTurn=true;
	int score=0;
	/**
	 * paint only checks whether this is nonzero; nonzero sends game over to the image rather than
	 * name entry.
	 */
	int scoreSaved=0;
	/**
	 * Capped at 500 by drawScore; each paint with tick 3 or 4 subtracts difficulty, and every lit
	 * tile adds 10.
	 */
	int timeLeft=500;	
	Sprite fireSprite;

	/**
	 * 游戏中的路线和管腿
	 */
	Sprite threadSprite;
	Sprite litCrackerSprite;
	
	/**
	 * 游戏控制-暂停重绘
	 */
	boolean busy=true;
	Image gameOverImage;
	public static boolean levelCleared=false;
	
	/**
	 * Also the time lost per paint; it must equal lowValue, midValue or highValue, otherwise
	 * currentRecord and getLevelName return null.
	 */
	public int difficulty = 1;		//模拟游戏难度
	public boolean hintShown = true;	//是否显示提示

	/**
	 * 排行榜
	 */
	Ranking highRecord=new Ranking("high");
	Ranking midRecord=new Ranking("mid");
	Ranking lowRecord=new Ranking("low");
	public String levelName="初级";
	public final int lowValue=1;
	public final int midValue=3;
	public final int highValue=6;
	public boolean showingRanking = false;
	boolean splashActive = true;
	boolean refresh = false;
	
	/**
	 * 创建游戏画布
	 * @param app 游戏应用程序
	 */
	GameCanvas(Rocket app){
		this.app=app;				
		addCommand(new Command("菜单",Command.OK,1));
		addCommand(new Command("退出",Command.EXIT,1));
		// Item indices 0 to 6 match the commandId cases in onMenuAction; index 3 is the difficulty
		// label that case 3 rewrites.
		String[] labels={"返回游戏","重新游戏","游戏帮助","难度：低","高分记录","客服信息","退出游戏"};
		menu=new MenuPanel(Rocket.instance,this,this,labels);
		setCommandListener(this);
		
		/**
		 * 从资源中读取游戏所需要的图像
		 */
		try{
			backImage=Image.createImage("/back.png");
			gameOverImage=Image.createImage("/over.png");
			//creating sprites from sprite-sheet image files
			crackerSprite=Sprite.createSprite(Image.createImage("/bianpao.png"),
					0,0,17,16,17,16);
			fireSprite=Sprite.createSprite(Image.createImage("/fire.png"),
					0,0,39,17,13,17);
			litCrackerSprite=Sprite.createSprite(Image.createImage("/bianpao2.png"),
					0,0,54,20,18,20);
			threadSprite=Sprite.createSprite(Image.createImage("/threads.png"),
					0,0,220,80,20,20);
		}catch(Exception e){
			System.out.println(e);
		}
		timer=new Timer();
		repaintTask=new RepaintTask(this);		
		// The task does nothing but ask for a repaint, so game time is counted in paints.
		timer.schedule(repaintTask,0,100);
		
		// reset calls board.initGrid, so the grid built by the Board constructor is replaced here.
		reset();
	}
	
	/**
	 * 游戏画布的提绘画方法:Canvas在重绘时的回调函数之一
	 */
	public void paint(Graphics g) {
		// The ranking view stands in for the whole game screen and skips every state update, so
		// time does not drain while it shows.
		if (showingRanking) {
			drawRanking(g);//绘制排行榜
			return;
		}
		g.drawImage(backImage,0,0,Graphics.TOP|Graphics.LEFT);
			
		drawScore(g);
		drawFireColumn(g);
		drawCrackers(g);
		drawBoard(g);
		
		// Example: with difficulty 6 the full 500 goes below zero after 84 paints, and with
		// difficulty 1 after 501.
		if (tick>=3) {
			timeLeft-=difficulty;
			if (timeLeft<0) {
				// When getRank() is at least the score or scoreSaved is nonzero, the game-over image
				// stays and busy halts RepaintTask; otherwise the name entry form is shown.
				if (currentRecord().getRank()>=score ||
						scoreSaved!=0)
				{
					g.setClip(0, 0, width, height);
					g.drawImage(gameOverImage, width/2, height/2, 
						Graphics.VCENTER|Graphics.HCENTER);
					busy=true;
					return;					
				}
				else {
					Display dis = Display.getDisplay(app);
					dis.setCurrent(Rocket.resultScreen);
				}
			}
			// Trace once a path is lit: paints take tick from 4 to 3 and then to 2, the else
			// branch takes it to 1 and then to 0, and then the refill runs.
			if (board.cleared) tick--;
		}
		else { 
			tick--;
			if (tick==0) { 
				// refillRow drops the tiles marked lit, and computeFlow scans again; a new
				// complete path scores here and keeps cleared true, so the countdown starts over.
				board.refillRow();
				board.computeFlow();
				score += board.countLit();
				tick = 4;
				timeLeft+=board.countLit()*10;
			}		
		}
		// Runs after the drawing, so the first frame shows no lit tiles even if a path already
		// exists.
		if (firstTurn) {	
			board.computeFlow(); 
			score += board.countLit();
			firstTurn = false;
			timeLeft += board.countLit()*10;
		}
	}

	/**
	 * 菜单的事件处理:onMenuAction是菜单的回调函数之一
	 * @param commandId 菜单项序号
	 * @param label 菜单项文字
	 */
	public void onMenuAction(int commandId,String label){
		switch(commandId){
		case 0:				//返回按钮:返回游戏
			showingRanking = false;
			menu.hide();
			break;
		case 1:				//重新游戏按钮：从头开始游戏
			showingRanking = false;
			menu.hide();
			reset();
			break;
		case 2:				
			showingRanking = false;
			menu.showDialog("游戏帮助","在右下角的时间条结束之前，尽量多的翻转导火筒形成通路,就可以用左边的火把把右边的鞭炮点燃。"
			+"触摸笔移动焦点，同时翻转导火筒。让我们一起来放鞭炮吧！");
			break;
		case 3:
			showingRanking = false;
			// Difficulty can change only while score is 0, since it sets both the time drain and
			// the ranking table used.
			if(score!=0){
				menu.showDialog("错误提示","游戏过程中不得更改游戏难度！请重新游戏后再进行更改！");
			}else{
				// The label cycles low, mid, high and back, setting difficulty to 1, 3 and 6.
				if(label == "难度：低"){
					menu.setItemLabel(3, "难度：中");
					difficulty = this.midValue;
				}else if(label == "难度：中"){
					menu.setItemLabel(3, "难度：高");
					difficulty = this.highValue;
				}else if(label == "难度：高"){
					menu.setItemLabel(3, "难度：低");
					difficulty = this.lowValue;
				}
				menu.repaint();
			}
			break;
		case 4:			//查看排行按钮:观察排行榜
			// paint then shows drawRanking until the next key or pointer press clears
			// showingRanking.
			showingRanking = true;
			repaint();
			menu.hide();
			break;
		case 5:		//关于我们的按钮:客服信息
			showingRanking = false;
			menu.showDialog("客服信息","客服电话:_(000)00000000__Email:_service@support.example");
			break;
		case 6:				//退出按钮:退出游戏
			Rocket.exitGame();
			break;
		// -1 closes the menu; clearing busy lets RepaintTask ask for repaints again.
		case -1:				//关闭菜单
			this.busy=false;
			break;
		}
	}	
	
	public void drawRanking(Graphics g) {
		currentRecord().reset();
		g.setColor(0x0);
		g.fillRect(0,0,getWidth(),getHeight());
		g.setColor(0xffffff);
		g.drawString(getLevelName()+" 排行榜", getWidth()/2, 30, Graphics.BOTTOM|Graphics.HCENTER);
		g.drawLine(5, 35, getWidth()-5, 35);
		// Five rows from the table for the current difficulty, 30 px apart starting at y=50.
		for (int i=0; i<5; i++) {
			g.drawString(currentRecord().names[i], 30, 50+i*30, Graphics.BOTTOM|Graphics.LEFT);
			g.drawString(""+currentRecord().scores[i], getWidth()-40, 50+i*30, 
					Graphics.BOTTOM|Graphics.RIGHT);
		}
	}
	
	/**
	 * 游戏重新运行：重置游戏数据
	 */
	public void reset(){
		firstTurn=true;
		score=0;
		scoreSaved=0;
		timeLeft=500;
		cursorX=0;
		cursorY=0;
		board.initGrid();
		// Clearing busy also restarts repaints after a game over.
		busy=false;
	}
	/**
	 * 左侧火把的绘制
	 */
	void drawFireColumn(Graphics g) {
		// One torch for each grid row in y, 20 px apart at x=47; nextFrame after the loop moves
		// all nine torches together.
		for (int i=1; i<=9; i++) {
			fireSprite.draw(g,47,boardY+i*20-20,Graphics.TOP|Graphics.LEFT);
		}
		fireSprite.nextFrame();
	}
	
	/**
	 * 右侧鞭炮的绘制:路径连通时绘制点燃的鞭炮
	 */
	void drawCrackers(Graphics g) {
		for (int i = 0; i<9; i++) {
			// A cracker is drawn lit only when a path is cleared, the x=5 tile in that row is
			// marked, and its shape opens to the right, the same set isPathComplete accepts.
			if (board.cleared & board.marks[5][i]==0) { // if tile is cleared
				switch (board.grid[5][i]) { 
					case 1:
					case 3:
					case 4:
					case 5:
					case 7:
					case 8:
					case 11:
						litCrackerSprite.nextFrame();
						litCrackerSprite.draw(g,180,boardY+20*i,Graphics.TOP|Graphics.LEFT);
						if (levelCleared && hintShown) {
							levelCleared = false;
						}
						break;
					default:
						crackerSprite.draw(g,180,boardY+20*i,Graphics.TOP|Graphics.LEFT);
				}
			}
			else {
				crackerSprite.draw(g,180,boardY+20*i,Graphics.TOP|Graphics.LEFT);
			}
		}
	}
	
	/**
	 * 游戏时间及得分的实时变化绘制
	 */
	void drawScore(Graphics g) {
		int timeBarWidth = 80;
		// The 500 cap is applied here at draw time, not when bonuses are added.
		if (timeLeft > 500) timeLeft=500;
		int time = timeLeft;

		g.setColor(25,255,255);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE ));
		
		g.drawString(String.valueOf(score), 50, height-28, Graphics.TOP|Graphics.LEFT);
		// The bar runs from width-90 for time*80/500 pixels, plus one column since the bound is
		// inclusive; timeLeft 250 gives 41 columns, shading by column index.
		for (int i=width-90; i<=(time*timeBarWidth/500)+(width-90); i++) {
			int r= 255-i;
    		int b= 255;
			int gr= i;
			g.setColor(r, gr, b);
			g.drawLine(i, height-28, i, height-18);
		}
	}

	/**
	 * 游戏版图的绘制
	 */
	void drawBoard(Graphics g) {
		for (int r=0; r<6; r++) {
			for (int i=0; i<9; i++) {
				// Frame is grid-1 for a plain tile (0 to 10), grid+21 under the cursor (22 to 32)
				// and grid+10 when lit (11 to 21); lit takes priority over the cursor.
				if (cursorX==r&cursorY==i) {
					threadSprite.setFrame(board.grid[r][i]+21);
				}
				else threadSprite.setFrame(board.grid[r][i]-1);
				if (board.marks[r][i]==0) threadSprite.setFrame(board.grid[r][i]+10); 
				threadSprite.draw(g,boardX+r*20,boardY+i*20,Graphics.TOP|Graphics.LEFT);
			}
		}
	}

	/**
	 * 任意按键事件处理
	 */
	protected void keyPressed(int keyCode){
		if (showingRanking) {
			showingRanking = false;
			return;
		}
		// Input is ignored while a path is lit, until computeFlow after the refill finds none.
		if(!board.cleared){
			int gameAction=getGameAction(keyCode);//获得当前游戏动作
			// UP/DOWN move cursorY along y (0..8), LEFT/RIGHT move cursorX along x (0..5),
			// wrapping at the edges.
			if(gameAction==UP){					//上移动
				cursorY--;
				if(cursorY<0)cursorY+=9;
			}
			if(gameAction==DOWN){				//下移动
				cursorY++;
				if(cursorY>8)cursorY-=9;
			}
			if(gameAction==LEFT){				//左移动
				cursorX--;
				if(cursorX<0)cursorX+=6;
			}
			if(gameAction==RIGHT){				//右移动
				cursorX++;
				if(cursorX>5)cursorX-=6;
			}
			if(keyCode==-7){//right softkey
				busy=true;
				menu.showMenu();
			}
			if(gameAction==FIRE	//操作键
				|keyCode==-6){		//left softkey
				// Each press turns the tile a quarter clockwise: 1 and 9 swap, 2, 10, 11 and 3
				// cycle, 5, 6, 8 and 7 cycle, and 4, open on all four sides, stays unchanged.
				switch(board.grid[cursorX][cursorY]) { 
					case 1:
						board.grid[cursorX][cursorY] = 9;
						break;
												
					case 2:
						board.grid[cursorX][cursorY] = 10;
						break;
						
					case 3:
						board.grid[cursorX][cursorY] = 2;
						break;
												
					case 5:
						board.grid[cursorX][cursorY] = 6;
						break;
						
					case 6:
						board.grid[cursorX][cursorY] = 8;
						break;
						
					case 7:
						board.grid[cursorX][cursorY] = 5;
						break;
						
					case 8:
						board.grid[cursorX][cursorY] = 7;
						break;
						
					case 9:
						board.grid[cursorX][cursorY] = 1;
						break;
						
					case 10:
						board.grid[cursorX][cursorY] = 11;
						break;
						
					case 11:
						board.grid[cursorX][cursorY] = 3;
						break;
						
						default: // do nothing
						}
				// The flow is rescanned from scratch, so a turn that completes a path adds all its
				// tiles to score at once.
				board.computeFlow();
				score += board.countLit();
				timeLeft+=board.countLit()*10;	
			}			
		}
	}

	/**
	 * 游戏画面的属性键控制:对于command事件作出响应
	 * 一是退出事件,对系统交互主动权力的捍卫
	 * 一是菜单事件,调用菜单面板的show事件
	 */
	public void commandAction(Command command,Displayable displayable){
		if(command.getCommandType()==Command.EXIT)
			Rocket.exitGame();
		
		// Opens the menu without setting busy, unlike the right softkey in keyPressed.
		if(command.getCommandType()==Command.OK)
			menu.showMenu();
	}
		
	public Ranking currentRecord() {
		if (difficulty==lowValue) return lowRecord;
		if (difficulty==midValue) return midRecord;
		if (difficulty==highValue) return highRecord;
		return null;
	}
	
	public String getLevelName() {
		if (difficulty==lowValue) return "初级";
		if (difficulty==midValue) return "中级";
		if (difficulty==highValue) return "高级";
		return null;
	}
	
	/**
	 * 笔迹事件处理
	 */
	protected void pointerPressed(int x, int y) {
    	if (showingRanking) {
    		showingRanking = false;
    		return;
    	}
		// tileX=(x-60)/20 and tileY=(y-20)/20; a tap at (105,65) picks tile (2,2), and the strict
		// bounds keep tileX at most 5 and tileY at most 8.
		if(!board.cleared && x > this.boardX && y > this.boardY && x < this.boardX+120 && y < this.boardY+180){
			int tileX=(x-boardX)/20;
			int tileY=(y-boardY)/20;
			if(this.cursorX>-1&&this.cursorX<6)this.cursorX=tileX;
			if(this.cursorY>-1&&this.cursorY<9)this.cursorY=tileY;			
				// A tap turns the tile by the same quarter-turn table as keyPressed, after moving
				// the cursor there.
				switch(board.grid[cursorX][cursorY]) { 
					case 1:
						board.grid[cursorX][cursorY] = 9;
						break;
												
					case 2:
						board.grid[cursorX][cursorY] = 10;
						break;
						
					case 3:
						board.grid[cursorX][cursorY] = 2;
						break;
												
					case 5:
						board.grid[cursorX][cursorY] = 6;
						break;
						
					case 6:
						board.grid[cursorX][cursorY] = 8;
						break;
						
					case 7:
						board.grid[cursorX][cursorY] = 5;
						break;
						
					case 8:
						board.grid[cursorX][cursorY] = 7;
						break;
						
					case 9:
						board.grid[cursorX][cursorY] = 1;
						break;
						
					case 10:
						board.grid[cursorX][cursorY] = 11;
						break;
						
					case 11:
						board.grid[cursorX][cursorY] = 3;
						break;
						
						default: // do nothing
						}
				board.computeFlow();
				score += board.countLit();
				timeLeft+=board.countLit()*10;
		}
    }

}
