package unnamed;

import java.util.Vector;

//<editor-fold defaultstate="collapsed" desc="implementation">
public final class ScreenManager
{
    //<editor-fold defaultstate="collapsed" desc="variables">
    private Vector screens = new Vector();
    /**
     * The ID is kept alongside the screen, while canvas is used for animation and titles on every
     * switch.
     */
    private Screen current = null;
    private int currentId = 0;
    private GameCanvas canvas;
    //</editor-fold>

    /**
     * The screen manager constructor that links it to a GameCanvas object.
     * 
     * @param canvas reference to the GameCanvas object that parents this
     * ScreenManager object
     */
    public ScreenManager(GameCanvas canvas)
    {
        this.canvas = canvas;
    }

    /**
     * Registers specified screen under the given ID. An ID that is already
     * registered is ignored.
     * 
     * @param id ID of the screen being added
     * @param item object representing the screen being registered
     */
    public final void register(int id, Screen item)
    {
        // check if screen with the given ID is registered
        for (int i = 0; i < screens.size(); i++)
        {
            ScreenEntry c = (ScreenEntry) screens.elementAt(i);
            if (c.index == id)
            {
                return;
            }
        }

        screens.addElement(new ScreenEntry(this, id, item));
    }

    /**
     * Removes specified screen from the list of screens supervised by this
     * ScreenManager object.
     * 
     * @param id  ID of the screen that must be removed from the list
     * of screens
     */
    public final void unregister(int id)
    {
        for (int i = 0; i < screens.size(); i++)
        {
            ScreenEntry c = (ScreenEntry) screens.elementAt(i);
            if (c.index == id)
            {
                screens.removeElementAt(i);
                break;
            }
        }
    }

    /**
     * Returns current screen.
     * 
     * @return the current screen
     */
    public final Screen getCurrent()
    {
        return current;
    }

    /**
     * Changes current screen to specified one.
     *
     * @param id ID of the screen user wants to activate
     */
    public final void switchTo(int id)
    {
        Screen item = null;
        for (int i = 0; i < screens.size(); i++)
        {
            ScreenEntry c = (ScreenEntry) screens.elementAt(i);
            if (c.index == id)
            {
                item = c.item;
                break;
            }
        }

        if (item != null)
        {
            // The outgoing screen is unloaded and memory is collected only if the canvas
            // reports it has finished.
            if (current != null && canvas.isFinished())
            {
                current.unload();
                System.gc();
            }

            current = item;
            currentId = id;
            
            // The animation restarts and the soft keys are cleared on every successful
            // switch, even when switching to the same screen.
            canvas.startAnimation();
            canvas.setSoftKeys("", "");
        }
    }
}
//</editor-fold>
