package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Each screen is drawn on the GameCanvas held in canvas, which must be set before getWidth2 or
 * getHeight2 is called.
 */
public abstract class Screen
{
    public abstract void handleKey(int keyCode);

    public abstract int getResult();

    public abstract void tick();

    public abstract void onShow();

    public abstract void advance(long time);

    public abstract void onHide();

    public abstract void paint(Graphics g);

    public abstract void drawText(Graphics g, String title, String message);

    public abstract void setState(int state);

    public final int getWidth2()
    {
        return canvas.getWidth();
    }

    public final int getHeight2()
    {
        return canvas.getHeight();
    }
    
    //<editor-fold defaultstate="collapsed" desc="variables">
    public GameCanvas canvas;
    //</editor-fold>
}
