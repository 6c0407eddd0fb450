package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

import com.galsavel.AppMIDlet;

/**
 * Runs the game in this JVM under MicroEmulator's device, the way org.microemu.app.Headless sets
 * it up (record stores in memory), and presses the phone's keys into its GameCanvas.
 */
final class Phone {

    // device key codes, as GameCanvas receives them
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, KEY_5 = 53;

    interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Starts the MIDlet as on a phone it was just installed on: the game's singletons of an
     * earlier start are dropped, and so is its record store.
     */
    static void start() throws Exception {
        AppController.stop();
        // a new phone: no record store left by an earlier start
        try {
            RecordStore.deleteRecordStore("RPS");
        } catch (Exception none) {
        }

        for (Class<?> c : new Class<?>[] { Settings.class, Statistics.class, SaveManager2.class }) {
            set(c, "instance", null);
        }
        set(AppMIDlet.class, "isStartInstanceRunning", Boolean.FALSE);
        SaveManager2.setSource(null);
        SoundManager.release();
        SoundManager.setEnabled(true);
        Headless.main(new String[] { "--usesystemclassloader", AppMIDlet.class.getName() });
        // a key shortens each splash slide to a second
        await(() -> {
            if (screen() instanceof SplashScreen) {
                press(FIRE);
            }
            return loaded(MainMenu.class);
        });
    }

    /** Starts the MIDlet and answers the first launch's sound question with No. */
    static void startAtMenu() throws Exception {
        start();
        press(DOWN, FIRE);
    }

    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static GameCanvas canvas() {
        return (GameCanvas) Display.getDisplay(AppController.midlet).getCurrent();
    }

    static Screen screen() {
        return canvas() == null ? null : canvas().controller.getCurrent();
    }

    /** True once the given screen is current and has run all its loading steps. */
    static boolean loaded(Class<?> screenClass) {
        return screenClass.isInstance(screen()) && canvas().isFinished();
    }

    static BoardScreen board() throws Exception {
        await(() -> loaded(BoardScreen.class));
        return (BoardScreen) screen();
    }

    /** Presses and releases each key, and waits until the game loop has handled it. */
    static void press(int... keys) throws Exception {
        for (int key : keys) {
            canvas().keyPressed(key);
            canvas().keyReleased(key);
            frames(2);
        }
    }

    /** Runs code between two frames of the game loop, as the game's own calls run. */
    static void between(Runnable code) {
        synchronized (canvas()) {
            code.run();
        }
    }

    /** Waits for a number of frames of the board (about 100 ms each) or of the menu. */
    static void frames(int count) throws InterruptedException {
        Thread.sleep(count * 110L);
    }

    static void await(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Paints the current screen as the phone would, so that drawing errors surface. */
    static void paint() {
        Image image = Image.createImage(canvas().getWidth(), canvas().getHeight());
        canvas().paint(image.getGraphics());
    }
}
