/*
 * Each test starts the MIDlet afresh through Phone, so the record store, settings and statistics
 * begin empty, then presses key codes into the canvas and reads the result back from the menu's
 * item texts, the BoardScreen that opens, or the Settings, SaveManager and Statistics singletons.
 * The key sequences rest on the menu's item order, so a change to that order breaks them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The main menu, driven by key presses through GameCanvas on the running MIDlet.
 */
public class MainMenuTest {

    /**
     * The cast only holds while the main menu is the current screen, so call this once Phone has
     * waited for the menu to load.
     */
    static MainMenu menu() {
        return (MainMenu) Phone.screen();
    }

    @Test
    public void theFirstLaunchAsksAboutSoundAndSavesTheAnswer() throws Exception {
        // Phone.start, not startAtMenu, leaves the first-launch sound question on screen with
        // sound still off.
        Phone.start();
        assertFalse(Settings.getInstance().isSoundEnabled());
        assertEquals("Yes", menu().text(0));
        // Fire takes the highlighted "Yes": sound is turned on, the first-launch flag cleared and
        // a save written before the normal menu appears.
        Phone.press(Phone.FIRE);
        assertTrue(Settings.getInstance().isSoundEnabled());
        assertFalse(MainMenu.firstLaunch);
        assertTrue(SaveManager.getInstance().hasSavedData());
        assertEquals("New game", menu().text(0));
    }

    @Test
    public void continueIsAbsentWithNoSavedGame() throws Exception {
        Phone.startAtMenu();
        // With no saved game the menu has four items, "New game" first and "Exit" at index 3.
        assertEquals("New game", menu().text(0));
        assertEquals("Exit", menu().text(3));
    }

    @Test
    public void aNewGameAgainstTheComputerTakesTheLevelAndColour() throws Exception {
        Phone.startAtMenu();
        // New game, Hard, Blue
        Phone.press(Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.KEY_5, Phone.DOWN, Phone.SOFT_LEFT);
        BoardScreen board = Phone.board();
        // Two downs from the first level gave difficulty 2.
        assertEquals(2, board.aiThinker.difficulty);
        // Which index holds the person depends on the side drawn, so the person is found by level
        // 0.
        Player person = board.players[0].level == 0 ? board.players[0] : board.players[1];
        assertEquals(0, person.player);
        // Whatever side the computer plays, its Player carries value 1, the colour not chosen.
        assertEquals(1, board.aiThinker.side == 0 ? board.players[0].player : board.players[1].player);
    }

    @Test
    public void aTwoPersonGameStartsWithTheChosenColour() throws Exception {
        Phone.startAtMenu();
        // New game, Two players, Red
        Phone.press(Phone.FIRE, Phone.UP, Phone.FIRE, Phone.FIRE);
        BoardScreen board = Phone.board();
        assertNull(board.aiThinker);
        assertEquals(0, board.players[0].level);
        assertEquals(0, board.players[1].level);
        assertEquals(0, board.currentPlayer);
        assertEquals(1, board.players[0].player);
    }

    @Test
    public void backOnTheBoardAndContinueRestoreTheGameLeft() throws Exception {
        Phone.startAtMenu();
        Phone.press(Phone.FIRE, Phone.UP, Phone.FIRE, Phone.FIRE);
        BoardScreen board = Phone.board();
        // red and blue set up, each after the hand-over; then red is to move
        Phone.press(Phone.FIRE, Phone.LEFT, Phone.FIRE, Phone.SOFT_LEFT, Phone.FIRE);
        Phone.press(Phone.FIRE, Phone.LEFT, Phone.FIRE, Phone.SOFT_LEFT, Phone.FIRE);
        assertEquals(1, board.state);
        String left = StartTest.pieces(board);
        // The right soft key leaves the board, and the menu then offers "Continue" first.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.await(() -> Phone.loaded(MainMenu.class));
        assertEquals("Continue", menu().text(0));
        Phone.press(Phone.FIRE);
        Phone.board();
        // The same BoardScreen object is reused; a restored game waits in state 7 with the pieces
        // as they were left, and fire goes back to red moving.
        assertEquals(7, board.state);
        assertEquals(left, StartTest.pieces(board));
        Phone.press(Phone.FIRE);
        assertEquals(1, board.state);
        assertEquals(0, board.currentPlayer);
        assertEquals(1, board.players[0].player);
    }

    @Test
    public void optionsAreShownWithTheirStateAndKeptAcrossSaveAndLoad() throws Exception {
        Phone.startAtMenu();
        // Options: sound on, hidden pieces on, move timer off
        Phone.press(Phone.DOWN, Phone.FIRE, Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE);
        assertEquals("Sound: on", menu().text(0));
        assertEquals("Hidden pieces: on", menu().text(1));
        assertEquals("Move timer: off", menu().text(2));
        // Resetting and then loading from the record store shows the changes were saved, not only
        // kept in memory.
        Settings.getInstance().resetDefaults();
        SaveManager.getInstance().loadAll();
        assertTrue(Settings.getInstance().isSoundEnabled());
        assertTrue(Settings.getInstance().isHiddenPiecesEnabled());
        assertFalse(Settings.getInstance().isMoveTimerEnabled());
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals("New game", menu().text(0));
    }

    @Test
    public void statisticsShowTheCountersOfEachLevel() throws Exception {
        Phone.startAtMenu();
        // Hidden pieces are on and the move timer is on by default, so each increment also counts
        // in both option rows: one call with 0 and two with 1 give "1 / 2" in each of Medium's
        // three lines.
        Settings.getInstance().setHiddenPiecesEnabled(true);
        Statistics.getInstance().increment(1, 0);
        Statistics.getInstance().increment(1, 1);
        Statistics.getInstance().increment(1, 1);
        // Two downs reach the third item, the statistics.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals("Medium: 1 / 2\nHidden pieces: 1 / 2\nMove timer: 1 / 2", menu().text(1));
        assertEquals("Easy: 0 / 0\nHidden pieces: 0 / 0\nMove timer: 0 / 0", menu().text(0));
        // Painting the multi-line texts surfaces any drawing error.
        Phone.paint();
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        Phone.startAtMenu();
        // The running MIDlet is kept so its end can be seen once the bridge reports another one.
        Object midlet = AppController.midlet;
        // Up from the first item wraps to "Exit".
        Phone.press(Phone.UP, Phone.FIRE);
        Phone.await(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
