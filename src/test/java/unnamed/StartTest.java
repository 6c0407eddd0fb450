/*
 * Shows the game starting on its shipped resources and loading its screens, with screens reached
 * directly through AppController.activateScreen inside Phone.between so that each switch runs
 * between two frames of the game loop. The pieces helper turns the board into a string, so a
 * layout can be compared before and after a save; MainMenuTest uses it as well.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/**
 * The game builds, starts and loads its screens on the shipped resources.
 */
public class StartTest {

    @Test
    public void startingEndsOnTheMainMenuAfterTheSplash() throws Exception {
        Phone.start();
        assertTrue(MainMenu.firstLaunch);
        assertEquals("English", StringTable.getInstance().getNames()[0]);
        assertEquals("Continue", StringTable.getInstance().getSelected().getLine(1));
        // the splash is no longer among the screens
        Phone.between(() -> Phone.canvas().controller.switchTo(1));
        assertTrue(Phone.screen() instanceof MainMenu);
        Phone.paint();
    }

    @Test
    public void theBoardLoadsAllStepsAndSetsUpAGame() throws Exception {
        Phone.startAtMenu();
        Phone.between(() -> {
            Settings.getInstance().setDifficulty((byte) 2);
            // Screen 3 is the board, opened at difficulty 2 without going through the menu.
            AppController.activateScreen(3);
        });
        BoardScreen board = Phone.board();
        // when the computer has side 0 it sets up first and hands over to the person
        Phone.await(() -> board.state == 0 && board.players[board.currentPlayer].level == 0);
        assertEquals(21, BoardScreen.cellSize);
        assertNotNull(Round.forcedView);
        assertNotNull(Round.singleViewThree);
        // Each side has 14 pieces.
        assertEquals(14, board.board.findByType((byte) 0).size());
        assertEquals(14, board.board.findByType((byte) 1).size());
        assertEquals(2, board.aiThinker.difficulty);
        Phone.paint();
    }

    @Test
    public void aSavedGameComesBackWithItsPiecesSideAndColours() throws Exception {
        Phone.startAtMenu();
        Phone.between(() -> {
            Settings.getInstance().setDifficulty((byte) -1);
            Settings.getInstance().setStartColour((byte) 0);
            AppController.activateScreen(3);
        });
        BoardScreen board = Phone.board();
        // red places flag and trap, keeps the shuffle; the hand-over to blue is saved
        Phone.press(Phone.FIRE, Phone.RIGHT, Phone.FIRE, Phone.SOFT_LEFT);
        assertEquals(5, board.state);
        String before = pieces(board);
        Phone.between(() -> {
            SaveManager.getInstance().saveAll();
            // Items are cleared after saving, so the load must read them back from the record
            // store before the board opens again.
            SavedGame.getInstance().items = null;
            SaveManager.getInstance().loadAll();
            AppController.activateScreen(3);
        });
        Phone.board();
        // The reopened board waits in state 7 with the same layout, side 1 to move, and the
        // colours kept.
        assertEquals(7, board.state);
        assertEquals(before, pieces(board));
        assertEquals(1, board.currentPlayer);
        assertEquals(0, board.players[0].player);
        assertEquals(1, board.players[1].player);
    }

    /** Each piece's colour, type and square, in board order. */
    static String pieces(BoardScreen board) {
        // Each piece is written as its owner, type, column and row run together, then a space:
        // owner 1, type 3 on 6,5 gives "1365 ".
        StringBuffer out = new StringBuffer();
        // Side 0 first, then side 1, each in the order findByType returns.
        for (byte side = 0; side < 2; side++) {
            Vector list = board.board.findByType(side);
            for (int i = 0; i < list.size(); i++) {
                Piece p = (Piece) list.elementAt(i);
                out.append(p.getOwner()).append(p.getType()).append(p.getPosition().col).append(p.getPosition().row).append(' ');
            }
        }
        return out.toString();
    }
}
