package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Each screen is drawn on the GameCanvas held in canvas, which must be set before getWidth or
 * getHeight is called.
 */
public abstract class Screen
{
    public abstract void load(int step);

    public abstract int getLoadSteps();

    public abstract void unload();

    public abstract void update();

    public abstract void pause(long time);

    public abstract void resume();

    public abstract void paint(Graphics g);

    public abstract void drawSoftKeys(Graphics g, String left, String right);

    public abstract void keyPressed(int keyCode);

    public final int getWidth()
    {
        return canvas.getWidth();
    }

    public final int getHeight()
    {
        return canvas.getHeight();
    }
    
    //<editor-fold defaultstate="collapsed" desc="variables">
    public GameCanvas canvas;
    //</editor-fold>
}
