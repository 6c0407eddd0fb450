/*
 * Runs one game canvas for a MIDlet through static state. init must come first: it builds the
 * canvas, a thread that runs it and the save manager. show then puts the canvas on the display and
 * starts that thread once. stop halts the canvas, waits for the thread and clears both flags so
 * init may run again. Screen, overlay and soft-key calls are ignored before init.
 */
package unnamed;

import com.galsavel.VSERV_BCI_CLASS_000;

import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class AppController {
	private static GameCanvas canvas;
	private static Thread gameThread;
	
	public static MIDlet midlet;
	
	private static SaveManager engine = null;

	private static boolean started = false;
	private static boolean running = false;

	static Hashtable vservConfigHashTable;
	

	/**
	 * Throws an unchecked plain Exception if init already ran without a stop or midlet is null; no
	 * state changes in either case.
	 */
	public static final void init(MIDlet midlet) {
		if(started) {
			throw rethrow(new Exception());
		}
		
		if(midlet == null) {
			throw rethrow(new Exception());
		}
		RandomUtil.random = new Random();
		

		AppController.midlet = midlet;
		AppController.canvas = new GameCanvas();
	
		// The canvas is the thread's Runnable; the thread only starts in show.
		AppController.gameThread = new Thread(canvas);

		engine = SaveManager.getInstance();
		
		started = true;
	}

	public static final void show() {
		if(!started) {
			return;
		}
		
		if(!running) {
			Display.getDisplay(midlet).setCurrent(canvas);
			gameThread.setPriority(Thread.MAX_PRIORITY);
			gameThread.start();
			running = true;
		}
	}

	public static final void stop() {
		if(!running) {
		return;	
		}
		
		canvas.pauseAt(System.currentTimeMillis());
		canvas.stop();

		try {
			// A join from the game thread itself would never return, so a stop called on that
			// thread skips the wait.
			if(!Thread.currentThread().equals(gameThread)) gameThread.join();
		} catch (Exception e) {
			// shutdown continues even if waiting for the game thread fails
		}
		// The next init then fetches a new save manager.
		SaveManager.instance = null;
		
		running = false;
		started = false;
	}
	public static final void showAdAtEnd() {
		if(!running) {
		return;
		}
	stop();
		
		vservConfigHashTable = new Hashtable();
		vservConfigHashTable.put("showAt", "both");
		vservConfigHashTable.put("appId_end", "YOUR_VSERV_APP_ID");
		vservConfigHashTable.put("categoryId", "23");
		vservConfigHashTable.put("viewMandatory_end", "true");
		new VSERV_BCI_CLASS_000(midlet, vservConfigHashTable).showAtEnd();
	}
	public static final void addScreen(int id, Screen scr) {
		if(!started) {
		return;	
		}
		ScreenManager controller = canvas.controller;
		controller.register(id, scr);
		scr.canvas = canvas;
		// The first screen added becomes the current one.
		if(controller.getCurrent()==null) controller.switchTo(id);
	}
	public static final void activateScreen(int id) {
		if(!started) {
		return;	
		}
		canvas.controller.switchTo(id);
	}
	public static final void removeScreen(int id) {
		if(!started) {
		return;	
		}
		canvas.controller.unregister(id);
	}
	public static final void addOverlay(ProgressBar renderer) {
		if(!started) {
		return;	
		}
		
		canvas.setRenderer(renderer);
	}
 
	public static final void setSoftKeys(String left, String right) {
		if(!started) {
		return;	
		}
		 
		canvas.setSoftKeys(left, right);
	}

	// throws any throwable without having to declare it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Declared to return RuntimeException so callers can write throw rethrow(...); it never
		// actually returns.
		throw (T) thrown;
	}
}
