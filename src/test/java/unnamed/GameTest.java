package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import java.util.Vector;

import org.junit.Test;

/**
 * The jobs of a game, each played from the menu with the phone's keys through GameCanvas on the
 * running MIDlet.
 */
public class GameTest {

    /** The number of pieces of each type 0 to 5 of one colour. */
    static int[] types(BoardScreen board, int colour) {
        int[] count = new int[6];
        Vector pieces = board.board.findByType((byte) colour);
        for (int i = 0; i < pieces.size(); i++) {
            count[((Piece) pieces.elementAt(i)).getType()]++;
        }
        return count;
    }

    static String kinds(BoardScreen board, int colour) {
        StringBuffer out = new StringBuffer();
        Vector pieces = board.board.findByType((byte) colour);
        for (int i = 0; i < pieces.size(); i++) {
            out.append(((Piece) pieces.elementAt(i)).getType());
        }
        return out.toString();
    }

    /** The first piece of a colour and type. */
    static Piece find(BoardScreen board, int colour, int type) {
        Vector pieces = board.board.findByType((byte) colour);
        for (int i = 0; i < pieces.size(); i++) {
            if (((Piece) pieces.elementAt(i)).getType() == type) {
                return (Piece) pieces.elementAt(i);
            }
        }
        return null;
    }

    static void assertSetUp(BoardScreen board, int colour) {
        assertEquals("[0, 4, 4, 4, 1, 1]", java.util.Arrays.toString(types(board, colour)));
    }

    @Test
    public void aPersonHidesFlagAndTrapThenTheShuffleIsKeptOrRedone() throws Exception {
        Phone.startAtMenu();
        BoardScreen board = Phone.twoPeople();
        // an empty square is refused
        Phone.press(Phone.UP, Phone.UP, Phone.FIRE);
        assertEquals(0, types(board, 1)[5]);
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals(5, board.board.getPiece(3, 4).getType());
        // the flag's square is refused for the trap, and so is an enemy one
        Phone.press(Phone.FIRE, Phone.UP, Phone.UP, Phone.UP, Phone.FIRE);
        assertEquals(0, types(board, 1)[4]);
        assertEquals(0, types(board, 0)[4]);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.RIGHT, Phone.FIRE);
        assertEquals(4, board.board.getPiece(4, 4).getType());
        assertSetUp(board, 1);
        String shuffle = kinds(board, 1);
        Phone.press(Phone.FIRE);
        assertSetUp(board, 1);
        assertNotEquals(shuffle, kinds(board, 1));
        assertEquals(0, board.state);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(5, board.state);
    }

    @Test
    public void theComputerSetsUpAtEachLevelWithoutAKey() throws Exception {
        Phone.startAtMenu();
        for (int level = 0; level < 3; level++) {
            final int difficulty = level;
            Phone.between(() -> {
                Settings.getInstance().setDifficulty((byte) difficulty);
                // at medium this seed draws the flag in column 5
                RandomUtil.random = new Random(-4954506045297993960L);
                AppController.removeScreen(3);
            });
            BoardScreen board = Phone.board();
            // the computer has side 0, sets up first and hands over to the person
            Phone.await(() -> board.state == 0 && board.currentPlayer == 1);
            assertEquals(1, board.players[0].level);
            assertSetUp(board, board.players[0].player);
            assertEquals("[14, 0, 0, 0, 0, 0]", java.util.Arrays.toString(types(board, board.players[1].player)));
        }
    }

    /** Waits until the side at index player may move. */
    static void turnOf(BoardScreen board, int player) throws Exception {
        Phone.await(() -> board.state == 1 && board.currentPlayer == player);
    }

    @Test
    public void aPickedPieceMovesOneSquareAndTheComputerMovesOne() throws Exception {
        Phone.startAtMenu();
        Settings.getInstance().setHintsEnabled(false);
        BoardScreen board = Phone.againstComputer(0);
        Phone.setUp(board);
        turnOf(board, 0);
        Piece2 selector = Phone.selector(board);
        // the trap under the cursor, and a piece shut in by its own side, are refused
        Phone.press(Phone.FIRE, Phone.LEFT, Phone.FIRE);
        assertEquals(1, selector.mode);
        // picked, dropped, picked again and moved up
        Phone.press(Phone.UP, Phone.FIRE);
        assertEquals(2, selector.mode);
        Phone.press(Phone.FIRE);
        assertEquals(1, selector.mode);
        Phone.press(Phone.FIRE, Phone.UP);
        assertEquals(2, board.state);
        turnOf(board, 0);
        assertNull(board.board.getPiece(1, 4));
        assertEquals(board.players[0].player, board.board.getPiece(1, 3).getOwner());
        // the computer, blue, moved one piece from its front row one square forward
        int moved = 0;
        for (int col = 0; col < 7; col++) {
            if (board.board.getPiece(col, 1) == null) {
                moved++;
                assertEquals(0, board.board.getPiece(col, 2).getOwner());
            }
        }
        assertEquals(1, moved);
        assertEquals(14, board.board.findByType((byte) 0).size());
    }

    /** Two people have set up, red first; red is to move. */
    static BoardScreen twoPeopleSetUp() throws Exception {
        Phone.startAtMenu();
        BoardScreen board = Phone.twoPeople();
        Phone.setUp(board);
        Phone.press(Phone.FIRE);
        Phone.setUp(board);
        Phone.press(Phone.FIRE);
        turnOf(board, 0);
        return board;
    }

    @Test
    public void duelsFollowRockPaperScissorsTiesAndTheTrap() throws Exception {
        BoardScreen board = twoPeopleSetUp();
        Board b = board.board;
        // red's rock attacks blue's scissors and takes its square
        Phone.between(() -> {
            Phone.put(board, b.getPiece(0, 4), 1, 0, 4);
            Phone.put(board, b.getPiece(0, 1), 3, 0, 3);
        });
        Phone.move(board, 0, 4, 0, -1);
        // the other side is shown the duel after the hand-over
        Phone.await(() -> board.state == 5);
        Phone.press(Phone.FIRE);
        assertEquals(3, board.state);
        turnOf(board, 1);
        assertNull(b.getPiece(0, 4));
        assertEquals("11", "" + b.getPiece(0, 3).getOwner() + b.getPiece(0, 3).getType());
        assertEquals(13, b.findByType((byte) 0).size());

        // blue's rock attacks it: a tie; blue chooses paper, red rock, and they fight again
        Phone.between(() -> Phone.put(board, b.getPiece(1, 1), 1, 1, 3));
        Phone.move(board, 1, 3, -1, 0);
        Phone.await(() -> board.state == 4);
        Phone.press(Phone.LEFT, Phone.FIRE);
        assertEquals(2, b.getPiece(1, 3).getType());
        Phone.press(Phone.FIRE);
        Phone.await(() -> board.state == 4 && board.currentPlayer == 0);
        Phone.press(Phone.FIRE);
        assertEquals(1, b.getPiece(0, 3).getType());
        Phone.press(Phone.FIRE);
        Phone.await(() -> board.state == 5);
        Phone.press(Phone.FIRE);
        turnOf(board, 0);
        assertNull(b.getPiece(1, 3));
        assertEquals("02", "" + b.getPiece(0, 3).getOwner() + b.getPiece(0, 3).getType());

        // red walks onto blue's trap and is lost
        Phone.between(() -> Phone.put(board, find(board, 0, 4), 4, 2, 3));
        int red = b.findByType((byte) 1).size();
        Phone.move(board, 2, 4, 0, -1);
        Phone.await(() -> board.state == 5);
        Phone.press(Phone.FIRE);
        turnOf(board, 1);
        assertNull(b.getPiece(2, 4));
        assertEquals(4, b.getPiece(2, 3).getType());
        assertEquals(red - 1, b.findByType((byte) 1).size());

        // blue's paper takes red's last piece that can move: red loses
        Phone.between(() -> {
            Vector pieces = b.findByType((byte) 1);
            for (int i = 0; i < pieces.size(); i++) {
                Piece p = (Piece) pieces.elementAt(i);
                if (p.getType() < 4) {
                    b.remove(p.getPosition());
                }
            }
            b.place(new Piece((byte) 1, (byte) 1), new Position(0, 4));
        });
        Phone.move(board, 0, 3, 0, 1);
        Phone.await(() -> board.state == 6);
        assertEquals(1, board.forcedPlayer);
    }

    @Test
    public void theComputerMakesALegalMoveEveryTurnToTheEndAtEachLevel() throws Exception {
        for (int level = 0; level < 3; level++) {
            Phone.startAtMenu();
            Settings.getInstance().setHintsEnabled(false);
            BoardScreen board = Phone.againstComputer(level);
            Phone.setUp(board);
            turnOf(board, 0);
            Board b = board.board;
            // each side keeps its flag, its trap and one piece
            Phone.between(() -> {
                for (int colour = 0; colour < 2; colour++) {
                    Vector pieces = b.findByType((byte) colour);
                    int kept = 0;
                    for (int i = 0; i < pieces.size(); i++) {
                        Piece p = (Piece) pieces.elementAt(i);
                        if (p.getType() < 4 && ++kept > 1) {
                            b.remove(p.getPosition());
                        }
                    }
                }
            });
            long end = System.currentTimeMillis() + 240000;
            while (board.state != 6) {
                assertTrue("the game ends", System.currentTimeMillis() < end);
                if (board.state == 2 && board.currentPlayer == 1 && board.currentMove != null) {
                    Piece mover = b.getPieceAt(board.fromPos);
                    Piece target = b.getPieceAt(board.toPos);
                    assertEquals(1, Position.manhattanDistance(board.fromPos, board.toPos));
                    assertEquals(board.players[1].player, mover.getOwner());
                    assertTrue(mover.getType() >= 1 && mover.getType() <= 3);
                    assertTrue(target == null || target.getOwner() != mover.getOwner());
                    Phone.await(() -> board.state != 2);
                } else if (board.state == 1 && board.currentPlayer == 0) {
                    humanMove(board);
                } else if (board.state == 4 && board.currentPlayer == 0) {
                    Phone.press(Phone.FIRE);
                } else {
                    Phone.frames(1);
                }
            }
            System.err.println("LEVEL " + level + " winner " + board.forcedPlayer);
        }
    }

    /** The person moves its first piece that can move, forward where it can. */
    static void humanMove(BoardScreen board) throws Exception {
        Vector pieces = board.board.findByType(board.players[0].player);
        int[][] steps = { { 0, -1 }, { -1, 0 }, { 1, 0 }, { 0, 1 } };
        for (int i = 0; i < pieces.size(); i++) {
            Position at = ((Piece) pieces.elementAt(i)).getPosition();
            if (((Piece) pieces.elementAt(i)).getType() >= 4) {
                continue;
            }
            for (int k = 0; k < 4; k++) {
                int col = at.col + steps[k][0], row = at.row + steps[k][1];
                if (col >= 0 && col < 7 && row >= 0 && row < 6
                        && (board.board.getPiece(col, row) == null || board.board.getPiece(col, row).getOwner() != board.players[0].player)) {
                    Phone.move(board, at.col, at.row, steps[k][0], steps[k][1]);
                    Phone.await(() -> board.state != 1 || board.currentPlayer != 0);
                    return;
                }
            }
        }
    }
}
