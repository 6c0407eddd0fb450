/*
 * Starts the app in two phases. The first startApp call builds a configuration table and passes
 * it, with the MIDlet, to a start-up class; every later startApp call only shows the controller
 * again. The initialization method registers three screens and adds the settings, statistics and
 * saved-game objects to the save manager. It then loads or defaults those objects and loads the
 * string table.
 */
package com.galsavel;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

import unnamed.BoardScreen;
import unnamed.SaveManager;
import unnamed.SavedGame;
import unnamed.Settings;
import unnamed.Statistics;
import unnamed.StringTable;
import unnamed.AppController;
import unnamed.SplashScreen;
import unnamed.ImageLoader;
import unnamed.MainMenu;

public class AppMIDlet extends MIDlet 
{

/**
 * Filled only on the first startApp call.
 */
static Hashtable vservConfigHashTable;

/**
 * Static, so once set it sends every later startApp call, such as a resume after pauseApp, to
 * VSERV_BCI_orgApp_Start_001.
 */
static boolean isStartInstanceRunning = false;



/**
 * Called by startApp when the application has already been started.
 */
protected void VSERV_BCI_orgApp_Start_001 ()
{
	AppController.show ();
}




protected void pauseApp ()
{

}




protected void destroyApp (boolean unconditional)
{
     AppController.stop ();
}




/**
 * Registers the screens, loads saved data and the string table.
 */
public void VSERV_BCI_orgApp_Start_000 ()
{
    try
    {
        // An initialization failure is swallowed, and the screen setup below still runs.
        AppController.init (this);
    }
    catch (Throwable t)
    {

    }
    ImageLoader.setBasePath("/res/");
    AppController.addScreen(1, new SplashScreen());
    AppController.addScreen(2, new MainMenu(this));
    AppController.addScreen(3, new BoardScreen());

    //<editor-fold defaultstate="collapsed" desc="initialize data">
    SaveManager sm = SaveManager.getInstance();
    // loadAll reads the single saved record in this registration order, so the order must match
    // the order the state was written.
    sm.addPersistable(Settings.getInstance());
    sm.addPersistable(Statistics.getInstance());
    sm.addPersistable(SavedGame.getInstance());

    // no saved data means this is the first launch
    if (sm.hasSavedData())
    {
        sm.loadAll();

        MainMenu.firstLaunch = false;
    }
    else
    {
        Settings.getInstance().resetDefaults();
        MainMenu.firstLaunch = true;
    }

    StringTable.load("/res/lang.lnd");
    MainMenu.languageLoaded = true;
    
    //</editor-fold>
    
    AppController.removeScreen(1);
	
}




protected void startApp ()
{
    if (isStartInstanceRunning) {
	 VSERV_BCI_orgApp_Start_001 ();
	 return;
    }

    isStartInstanceRunning = true;
    vservConfigHashTable = new Hashtable();
    vservConfigHashTable.put ("showAt", "both");
    vservConfigHashTable.put ("appId_start", "YOUR_APP_ID");
    vservConfigHashTable.put ("categoryId", "23");
    vservConfigHashTable.put ("viewMandatory_start", "true");

    VSERV_BCI_CLASS_000 vserv = new VSERV_BCI_CLASS_000 (this, vservConfigHashTable);
    vserv.showAtStart ();
}

}
