/*
 * Timer job that waits while the canvas's busy flag is set, then asks for a repaint.
 */
package cyronix;

import java.util.TimerTask;

class RepaintTask extends TimerTask{
	GameCanvas canvas;
	
	public RepaintTask(GameCanvas canvas){
		this.canvas=canvas;
	}
	
	public void run(){	
		while(canvas.busy){}		
		canvas.repaint();
	}
}
