package cyronix;

import java.util.Date;
import java.util.Random;
import java.util.Stack;

class Board{
	/**
	 * 游戏中应用到的版块
	 */
	static byte[][] grid = new byte[6][9];
	/**
	 * Indexed [x][y] like grid: 6 columns by 9 rows. -1 means unlit, 0 means on a completed path.
	 */
	static byte[][] marks = new byte[6][9];
	/**
	 * One path per left-column row. Slot 0 holds the tile count and slots 1..count the x of each
	 * tile; positions holds the matching y. No tile joins two paths, so 54 tiles plus the count
	 * fit in 55.
	 */
	static byte[][] connections = new byte[9][55];	
	static byte[][] positions =new byte[9][55];
	boolean cleared=false;

	Random random;
	Date startTime = new Date();
	
	/**
	 * Board的构造函数:创建以时间为种子的随机数,并初始化版图
	 */
	Board(){
		random=new Random(startTime.getTime()); // set random seed based on time
		initGrid();					   // initialize grid
	}
	
	/**
	 * 底层对游戏的初始化入口:为游戏创建随机游戏版图
	 */
	void initGrid() {
		for (int r=0; r<6; r++) {
			for (int c=0; c<9; c++) {
				grid[r][c]= randomTile(1,12);
				marks[r][c]=-1;
			}
			connections[r][0]=0;
			positions[r][0]=0;
			
		}
	}	
	
	/**
	 * 遍历版图(空实现)
	 */
	void fillBoard(byte[][] blues){
		for(int r=0; r<6; r++)
			for(int i=0; i<9; i++){
			}
	}
	/**
	 * 产生 [begin, end) 范围内的随机数,用于随机刷新版图种类
	 * @param begin	随机数的下界(包含)
	 * @param end	随机数的上界(不包含)
	 * @return 随机的版块种类
	 */
	byte randomTile(int begin, int end) { 
		int r=random.nextInt();
		// -(r+1) rather than -r, so Integer.MIN_VALUE maps to MAX_VALUE instead of staying
		// negative; -1 becomes 0.
		if(r<0)r=-(r+1);// make non-negative
		// Result lies in begin..end-1; randomTile(1,12) gives tile types 1 to 11.
		return (byte)(begin + r % (end - begin));
	} 
	
	/**
	 * 底层对于游戏路径的解算算法:包括路径的走向，路径流水的数据结构
	 */
	void computeFlow() {
		cleared=false;
		
		for (int i=0; i<9; i++) {
			connections[i][0] = 0; // clear connections
		}	
		
		for (int i=0; i<9; i++) { // start a path from each tile of the left column
			// Any left-column tile starts a path, whatever its openings; one already reached from
			// an earlier row is skipped.
			if (findPath(0,i)==-1) { // if tile is not already part of a connection
				connections[i][0]++;
				connections[i][1] = 0;
				positions[i][1] = (byte)i;
				// Breadth-first walk: expandPath appends to this same list, so the bound grows
				// while looping and stops when nothing new is added.
				for (byte n=1; connections[i][0]>=n; n++) {
					expandPath(connections[i][n], positions[i][n], i);
				}
			}
		}
		for (int r=0; r<6; r++) { // clear marks
			for (int i=0; i<9; i++) {
				marks[r][i]=-1;
			}
		}
		
		
		for (int i=0; i<9; i++) {
			if (isPathComplete(i)) {
				cleared = true;
				GameCanvas.levelCleared = true;
				for (int n=1; n<=connections[i][0]; n++) {
					marks[connections[i][n]][positions[i][n]] = 0;
				}					
			}
		}	
	}

	/**
	 * 底层对于路径扩张的基本动作
	 * 版块开口: 1 左右, 2 左下, 3 右下, 4 四向, 5 左右下, 6 上左下, 7 上右下, 8 上左右, 9 上下, 10 上左, 11 上右
	 * @param x	版块的横向位置
	 * @param y	版块的纵向位置
	 * @param path	对于路标的动作更新
	 */
	void expandPath(byte x, byte y, int path) {
		boolean top, right, left, bottom;		
		
		// findPath searches every path, the current one included, so a tile is appended at most
		// once overall.
		if (y>0 && findPath(x,y-1)<0) { // if there is a top and tile isn't part of a connection
			switch (grid[x][y]) {
				case 4:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
					// tile above must open to the bottom
					top = grid[x][y-1]==2;
					top |= (grid[x][y-1]==3);
					top |= (grid[x][y-1]==4);
					top |= (grid[x][y-1]==5);
					top |= (grid[x][y-1]==6);
					top |= (grid[x][y-1]==7);
					top |= (grid[x][y-1]==9);
					if (top) {
						connections[path][0]++;
						connections[path][connections[path][0]] = x;
						positions[path][connections[path][0]] = (byte)(y-1);
					}
					break;
					
				default:
					// do nothing
			}		
		}
		if (x<5 && findPath(x+1,y)<0) { // if there is a right and tile isn't part of a connection
			switch (grid[x][y]) {
				case 1:
				case 3:
				case 4:
				case 5:
				case 7:
				case 8:
				case 11:
					// tile to the right must open to the left
					right = grid[x+1][y]==1;
					right |= (grid[x+1][y]==2);
					right |= (grid[x+1][y]==4);
					right |= (grid[x+1][y]==5);
					right |= (grid[x+1][y]==6);
					right |= (grid[x+1][y]==8);
					right |= (grid[x+1][y]==10);
					if (right) {
						connections[path][0]++;
						connections[path][connections[path][0]] = (byte)(x+1);
						positions[path][connections[path][0]] = y;
					}
					break;
					
				default:
					// do nothing
			}		
		}
		if (x>0 && findPath(x-1,y)<0) { // if there is a left and tile isn't part of a connection
			switch (grid[x][y]) { 
				case 1:
				case 2:
				case 4:
				case 5:
				case 6:
				case 8:
				case 10:
					// tile to the left must open to the right
					left = grid[x-1][y]==1;
					left |= (grid[x-1][y]==3);
					left |= (grid[x-1][y]==4);
					left |= (grid[x-1][y]==5);
					left |= (grid[x-1][y]==7);
					left |= (grid[x-1][y]==8);
					left |= (grid[x-1][y]==11);
					if (left) {
						connections[path][0]++;
						connections[path][connections[path][0]] = (byte)(x-1);
						positions[path][connections[path][0]] = y;
					}
					break;
					
				default:
			}
		}
		if (y<8 && findPath(x,y+1)<0) { // if there is a bottom and tile isn't part of a connection
			switch (grid[x][y]) {
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 9:
					// tile below must open to the top
					bottom = grid[x][y+1]==4;
					bottom |= (grid[x][y+1]==6);
					bottom |= (grid[x][y+1]==7);
					bottom |= (grid[x][y+1]==8);
					bottom |= (grid[x][y+1]==9);
					bottom |= (grid[x][y+1]==10);
					bottom |= (grid[x][y+1]==11);
					if (bottom) {
						connections[path][0]++;
						connections[path][connections[path][0]] = x;
						positions[path][connections[path][0]] = (byte)(y+1);
					}
					break;
						
				default:
				
			}		
		}
	}

	/**
	 * 路标的查找
	 */
	int findPath(int x, int y) { // return first path containing the tile
		boolean col, pos;
		for (int path=0; path<9; path++) {
			for (int i=1; i<=connections[path][0]; i++) {
				col = x==connections[path][i];
				pos = y==positions[path][i];
				if (col&pos) return path;
			}
		}
		return -1;
	}

	/**
	 * 底层路标的扫描
	 */
	void scanPaths() { // scan for different connections
		for (int i=0; i<9; i++) {
			for (int n=1; n<=connections[i][0]; n++) {
			
			}
		}
	}
	
	/**
	 * 判断路径是否从最左列连通到最右列,且最右列的版块向右开口
	 * @param path	路径的序号
	 * @return 路径是否连通
	 */
	boolean isPathComplete(int path) {
		boolean left = false;
		boolean right = false;
		
		if (connections[path][0]<=0) return false;
		
		for (int n=1; n<=connections[path][0]; n++) {
			// Every path starts in column 0, so this holds whenever the path is non-empty.
			if (connections[path][n]==0) {
				left = true;
			}
			// Only a column-5 tile whose shape opens right counts, the same set drawCrackers lights.
			if (connections[path][n]==5) {
					switch (grid[connections[path][n]][positions[path][n]]) { 
						case 1:
						case 3:
						case 4:
						case 5:
						case 7:
						case 8:
						case 11:
						right = true;
						break;
						default:
					}	 
			}
		}
		return (left & right);
	}
	
	/**
	 * 底层游戏版块状态还原：清算得分后将更新版块
	 */
	void refillRow() { // Removes lit tiles, shifts the rest over and fills in with new random tiles
		for (int r=0; r<6; r++) {
			Stack temp = new Stack();
			// Unlit tiles are pushed from y=8 up, then new tiles go on top; popping fills y=0
			// downward, so new tiles land at the top and survivors keep their order. Example: 2
			// lit tiles give new tiles at y=0,1 and survivors at y=2..8.
			for (int c=8; c>=0; c--) {
				if (marks[r][c]!=0) {
					temp.push(new Byte(grid[r][c]));
				}
			}
			int size = temp.size();
			for (int c=1; c<=9-size; c++) {
				try{
					temp.push(new Byte(randomTile(1,12)));
				}catch(Exception e){
				   System.out.println(e); 
				}
			}
			for (int c=0; c<9; c++) {
				Byte b=(Byte)temp.pop();	
				grid[r][c] = b;
			}
		}
	}

	/**
	 * 底层发光板块的获取
	 * @return 发光版块的数量
	 */
	int countLit() {
		int count = 0;
		for (int r=0; r<6; r++) {
			for (int c=0; c<9; c++) {
				if (marks[r][c]==0) count++;
			}
		}
		return count;
	}
}
