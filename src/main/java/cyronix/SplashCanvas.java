/*
 * Shows the /splash.png resource until any key or pointer press. Either press clears the game
 * canvas's splashActive flag and makes the game canvas current.
 */
package cyronix;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class SplashCanvas extends Canvas{

    Rocket rocket;

    SplashCanvas(Rocket rocket){
        this.rocket = rocket;
    }

    public void paint(Graphics graphics){
        try{
            // The image is loaded again on every repaint, and a load failure is only printed,
            // leaving the canvas unpainted.
            graphics.drawImage(Image.createImage("/splash.png"), 0, 0, Graphics.TOP | Graphics.LEFT);
        }catch(Exception ex){
            System.out.println("err\n" + ex);
        }
    }

    protected void keyPressed(int keyCode){
        Rocket.gameCanvas.splashActive = false;
        Display display = Display.getDisplay(rocket);
        display.setCurrent(Rocket.gameCanvas);
    }

    protected void pointerPressed(int x, int y){
        Rocket.gameCanvas.splashActive = false;
        Display display = Display.getDisplay(rocket);
        display.setCurrent(Rocket.gameCanvas);
    }
}
