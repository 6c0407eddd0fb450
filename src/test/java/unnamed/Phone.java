package unnamed;

import java.lang.reflect.Field;
import java.util.Random;
import java.util.Vector;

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

    /**
     * A Runnable that may throw, so that waits can call the reflection helpers.
     */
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

        // The classes stay loaded in this JVM, so these singletons would otherwise keep the last
        // test's settings and statistics.
        for (Class<?> c : new Class<?>[] { Settings.class, Statistics.class, SavedGame.class }) {
            set(c, "instance", null);
        }
        set(AppMIDlet.class, "isStartInstanceRunning", Boolean.FALSE);
        SavedGame.setSource(null);
        SoundManager.release();
        SoundManager.setEnabled(true);
        // With the system class loader the MIDlet shares these classes, so the tests see the same
        // statics as the game.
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
        // The first launch's question starts on Yes, so Down moves to No.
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
        // Null until the MIDlet has made its canvas current.
        return canvas() == null ? null : canvas().controller.getCurrent();
    }

    /** True once the given screen is current and has run all its loading steps. */
    static boolean loaded(Class<?> screenClass) {
        if (canvas() == null) {
            return false;
        }
        // a switch of screens runs in the game loop, which holds the canvas
        synchronized (canvas()) {
            // Without the lock, isFinished could be read while a screen is only halfway through
            // its switch.
            return screenClass.isInstance(screen()) && canvas().isFinished();
        }
    }

    static BoardScreen board() throws Exception {
        await(() -> loaded(BoardScreen.class));
        return (BoardScreen) screen();
    }

    /** Presses and releases each key, and waits until the game loop has handled it. */
    static void press(int... keys) throws Exception {
        // Keys queue here until the game loop handles them, so an empty queue marks the key as
        // handled.
        Vector events = (Vector) field(canvas(), "events");
        for (int key : keys) {
            canvas().keyPressed(key);
            canvas().keyReleased(key);
            await(() -> events.isEmpty());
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
        // 110 ms leaves a margin over each 100 ms frame; 5 frames sleep 550 ms.
        Thread.sleep(count * 110L);
    }

    static void await(Condition condition) throws Exception {
        // Twenty seconds, then the wait fails and names the current screen with its first menu
        // line or board state.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out on " + screen() + (screen() instanceof MainMenu ? " " + ((MainMenu) screen()).text(0) : "")
                        + (screen() instanceof BoardScreen ? " in state " + ((BoardScreen) screen()).state : ""));
            }
            Thread.sleep(20);
        }
    }

    /**
     * From the main menu, a new game against the computer at the given level, the person red. The
     * seed makes the person side 0, at the bottom of the board, and sets up first.
     */
    static BoardScreen againstComputer(int level) throws Exception {
        press(FIRE);
        for (int i = 0; i < level; i++) {
            press(DOWN);
        }
        press(FIRE);
        // The seed is set just before the fire that starts the game, so the sides come out the
        // same on every run.
        RandomUtil.random = new Random(31337);
        press(FIRE);
        BoardScreen board = board();
        if (subState(board) == 4) {
            // the guide of the first game against the computer
            press(SOFT_LEFT);
        }
        return board;
    }

    /** From the main menu, a new game for two people on one phone; red starts. */
    static BoardScreen twoPeople() throws Exception {
        RandomUtil.random = new Random(7);
        press(FIRE, UP, FIRE, FIRE);
        return board();
    }

    /**
     * Sets up the side to move with the keys: the flag where the cursor is, the trap one square to
     * the left, the shuffle as it comes.
     */
    static void setUp(BoardScreen board) throws Exception {
        press(FIRE, LEFT, FIRE, SOFT_LEFT);
    }

    static BoardCursor selector(BoardScreen board) throws Exception {
        return (BoardCursor) field(board, "selector");
    }

    static byte subState(BoardScreen board) throws Exception {
        return ((Byte) field(board, "subState")).byteValue();
    }

    static Object field(Object o, String name) throws Exception {
        // Given a Class, this reads a static field of it, and get ignores the object.
        Field f = (o instanceof Class ? (Class<?>) o : o.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Moves the cursor to the piece at col, row with the arrow keys, picks it with fire and moves
     * it one square by dcol, drow on the board, whichever way the board is turned.
     */
    static void move(BoardScreen board, int col, int row, int dcol, int drow) throws Exception {
        BoardCursor selector = selector(board);
        // On a turned board the arrow keys move the other way, so each direction is reversed.
        boolean flipped = selector.flipped;
        // col and row must lie on the board, or these loops never end.
        while (selector.cursor.col != col) {
            press((selector.cursor.col < col) != flipped ? RIGHT : LEFT);
        }
        while (selector.cursor.row != row) {
            press((selector.cursor.row < row) != flipped ? DOWN : UP);
        }
        press(FIRE);
        // Only one step is taken: when dcol is not zero, drow is ignored.
        if (dcol != 0) {
            press((dcol > 0) != flipped ? RIGHT : LEFT);
        } else {
            press((drow > 0) != flipped ? DOWN : UP);
        }
    }

    /** Places the piece on the board at col, row with the given type, moving it from where it was. */
    static Piece put(BoardScreen board, Piece piece, int type, int col, int row) {
        board.board.remove(piece.getPosition());
        piece.setType((byte) type);
        board.board.place(piece, new Position(col, row));
        return piece;
    }

    /** Paints the current screen as the phone would, so that drawing errors surface. */
    static void paint() {
        // An image of the canvas's size stands in for the phone's screen.
        Image image = Image.createImage(canvas().getWidth(), canvas().getHeight());
        canvas().paint(image.getGraphics());
    }
}
