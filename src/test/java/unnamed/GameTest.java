package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The jobs of a game, each played from the menu with the phone's keys through GameCanvas on the
 * running MIDlet.
 */
public class GameTest {

    /** The number of pieces of each type 0 to 5 of one colour. */
    static int[] types(BoardScreen board, int colour) {
        // Six slots for types 0 to 5; a type outside that range throws
        // ArrayIndexOutOfBoundsException.
        int[] count = new int[6];
        // findByType is given a colour throughout these tests.
        Vector pieces = board.board.findByType((byte) colour);
        for (int i = 0; i < pieces.size(); i++) {
            count[((Piece) pieces.elementAt(i)).getType()]++;
        }
        return count;
    }

    /**
     * The types as digits in the order findByType returns them, so two setups with the same counts
     * differ here only through that order.
     */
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
        // Returns null when that colour has no piece of the type.
        Vector pieces = board.board.findByType((byte) colour);
        for (int i = 0; i < pieces.size(); i++) {
            if (((Piece) pieces.elementAt(i)).getType() == type) {
                return (Piece) pieces.elementAt(i);
            }
        }
        return null;
    }

    static void assertSetUp(BoardScreen board, int colour) {
        // A finished setup has no type 0, four each of types 1 to 3, one trap and one flag:
        // 0+4+4+4+1+1 = 14, the same 14 pieces that start as type 0.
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
        // Kept to show that fire reshuffles the rest while the counts stay a full setup.
        String shuffle = kinds(board, 1);
        Phone.press(Phone.FIRE);
        assertSetUp(board, 1);
        assertNotEquals(shuffle, kinds(board, 1));
        assertEquals(0, board.state);
        // The left soft key keeps the shuffle and moves on to the hand-over, state 5.
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(5, board.state);
    }

    @Test
    public void theComputerSetsUpAtEachLevelWithoutAKey() throws Exception {
        Phone.startAtMenu();
        for (int level = 0; level < 3; level++) {
            // A copy, since the lambda can only capture an effectively final local.
            final int difficulty = level;
            Phone.between(() -> {
                Settings.getInstance().setDifficulty((byte) difficulty);
                // at medium this seed draws the flag in column 5
                RandomUtil.random = new Random(-4954506045297993960L);
                AppController.activateScreen(3);
            });
            BoardScreen board = Phone.board();
            // the computer has side 0, sets up first and hands over to the person
            Phone.await(() -> board.state == 0 && board.currentPlayer == 1);
            assertEquals(1, board.players[0].level);
            assertSetUp(board, board.players[0].player);
            // The person's pieces are all still type 0, so only the computer has set up.
            assertEquals("[14, 0, 0, 0, 0, 0]", java.util.Arrays.toString(types(board, board.players[1].player)));
        }
    }

    /** Waits until the side at index player may move. */
    static void turnOf(BoardScreen board, int player) throws Exception {
        // State 1 is the one in which the side at currentPlayer may move.
        Phone.await(() -> board.state == 1 && board.currentPlayer == player);
    }

    @Test
    public void aPickedPieceMovesOneSquareAndTheComputerMovesOne() throws Exception {
        Phone.startAtMenu();
        // Off so the turn cannot pass while the keys below are pressed.
        Settings.getInstance().setMoveTimerEnabled(false);
        BoardScreen board = Phone.againstComputer(0);
        Phone.setUp(board);
        turnOf(board, 0);
        BoardCursor selector = Phone.selector(board);
        // the trap under the cursor, and a piece shut in by its own side, are refused
        Phone.press(Phone.FIRE, Phone.LEFT, Phone.FIRE);
        // Mode stays 1 because neither refused piece was picked.
        assertEquals(1, selector.mode);
        // picked, dropped, picked again and moved up
        Phone.press(Phone.UP, Phone.FIRE);
        assertEquals(2, selector.mode);
        Phone.press(Phone.FIRE);
        assertEquals(1, selector.mode);
        Phone.press(Phone.FIRE, Phone.UP);
        // State 2 follows the person's move; the computer's reply comes before the person's next
        // turn.
        assertEquals(2, board.state);
        turnOf(board, 0);
        assertNull(board.board.getPiece(1, 4));
        assertEquals(board.players[0].player, board.board.getPiece(1, 3).getOwner());
        // the computer, blue, moved one piece from its front row one square forward
        int moved = 0;
        // Seven columns; row 1 is the computer's front row.
        for (int col = 0; col < 7; col++) {
            if (board.board.getPiece(col, 1) == null) {
                moved++;
                assertEquals(0, board.board.getPiece(col, 2).getOwner());
            }
        }
        assertEquals(1, moved);
        // All 14 of the computer's pieces remain, so the move took nothing.
        assertEquals(14, board.board.findByType((byte) 0).size());
    }

    /** Two people have set up, red first; red is to move. */
    static BoardScreen twoPeopleSetUp() throws Exception {
        Phone.startAtMenu();
        BoardScreen board = Phone.twoPeople();
        Phone.setUp(board);
        // Each fire passes the hand-over shown after a setup.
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
            // Phone.put takes a piece, its new type, then column and row.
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
        // Owner 1 is red, which moves as side 0; owner 0 is blue, which drops from 14 pieces to
        // 13.
        assertEquals("11", "" + b.getPiece(0, 3).getOwner() + b.getPiece(0, 3).getType());
        assertEquals(13, b.findByType((byte) 0).size());

        // blue's rock attacks it: a tie; blue chooses paper, red rock, and they fight again
        Phone.between(() -> Phone.put(board, b.getPiece(1, 1), 1, 1, 3));
        Phone.move(board, 1, 3, -1, 0);
        Phone.await(() -> board.state == 4);
        // Left then fire changes blue's choice to type 2, paper.
        Phone.press(Phone.LEFT, Phone.FIRE);
        assertEquals(2, b.getPiece(1, 3).getType());
        Phone.press(Phone.FIRE);
        // Red chooses next; fire keeps its rock.
        Phone.await(() -> board.state == 4 && board.currentPlayer == 0);
        Phone.press(Phone.FIRE);
        assertEquals(1, b.getPiece(0, 3).getType());
        Phone.press(Phone.FIRE);
        Phone.await(() -> board.state == 5);
        Phone.press(Phone.FIRE);
        turnOf(board, 0);
        assertNull(b.getPiece(1, 3));
        // Blue's paper beat red's rock and now stands on (0, 3).
        assertEquals("02", "" + b.getPiece(0, 3).getOwner() + b.getPiece(0, 3).getType());

        // red walks onto blue's trap and is lost
        Phone.between(() -> Phone.put(board, find(board, 0, 4), 4, 2, 3));
        int red = b.findByType((byte) 1).size();
        Phone.move(board, 2, 4, 0, -1);
        Phone.await(() -> board.state == 5);
        Phone.press(Phone.FIRE);
        turnOf(board, 1);
        assertNull(b.getPiece(2, 4));
        // The trap stays on its square after taking the piece.
        assertEquals(4, b.getPiece(2, 3).getType());
        assertEquals(red - 1, b.findByType((byte) 1).size());

        // blue's paper takes red's last piece that can move: red loses
        Phone.between(() -> {
            // Removes every red piece below type 4, leaving trap and flag, then puts back one red
            // rock below blue's paper at (0, 3).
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
        // Each level starts from the menu again, so one level's game cannot carry into the next.
        for (int level = 0; level < 3; level++) {
            Phone.startAtMenu();
            Settings.getInstance().setMoveTimerEnabled(false);
            BoardScreen board = Phone.againstComputer(level);
            Phone.setUp(board);
            turnOf(board, 0);
            Board b = board.board;
            // each side keeps its flag, its trap and one piece; the computer's stands halfway
            Phone.between(() -> {
                Piece computer = find(board, board.players[1].player, 1);
                for (int colour = 0; colour < 2; colour++) {
                    Vector pieces = b.findByType((byte) colour);
                    for (int i = 0; i < pieces.size(); i++) {
                        Piece p = (Piece) pieces.elementAt(i);
                        if (p.getType() < 4 && p != computer && !p.getPosition().isSameAs(new Position(6, 4))) {
                            b.remove(p.getPosition());
                        }
                    }
                }
                Phone.put(board, computer, 1, 1, 3);
            });
            // Four minutes, 240000 ms, for the whole game at one level.
            long end = System.currentTimeMillis() + 240000;
            while (board.state != 6) {
                assertTrue("the game ends", System.currentTimeMillis() < end);
                // State 2 with a current move is the computer's move on display, checked once: one
                // step, its own rock, paper or scissors, onto an empty or enemy square.
                if (board.state == 2 && board.currentPlayer == 1 && board.currentMove != null) {
                    Piece mover = b.getPieceAt(board.fromPos);
                    Piece target = b.getPieceAt(board.toPos);
                    assertEquals(1, Position.manhattanDistance(board.fromPos, board.toPos));
                    assertEquals(board.players[1].player, mover.getOwner());
                    assertTrue(mover.getType() >= 1 && mover.getType() <= 3);
                    assertTrue(target == null || target.getOwner() != mover.getOwner());
                    // Waits it out so the same move is not checked twice.
                    Phone.await(() -> board.state != 2);
                } else if (board.state == 1 && board.currentPlayer == 0) {
                    humanMove(board);
                } else if (board.state == 4 && board.currentPlayer == 0) {
                    Phone.press(Phone.FIRE);
                } else {
                    // Anything else, including the computer thinking, needs only more frames.
                    Phone.frames(1);
                }
            }
        }
    }

    /** The person moves its first piece that can move, forward where it can. */
    static void humanMove(BoardScreen board) throws Exception {
        Vector pieces = board.board.findByType(board.players[0].player);
        // Up first, then left, right, down; up is forward for the person's side.
        int[][] steps = { { 0, -1 }, { -1, 0 }, { 1, 0 }, { 0, 1 } };
        for (int i = 0; i < pieces.size(); i++) {
            Position at = ((Piece) pieces.elementAt(i)).getPosition();
            // Trap and flag, types 4 and 5, never move.
            if (((Piece) pieces.elementAt(i)).getType() >= 4) {
                continue;
            }
            for (int k = 0; k < 4; k++) {
                int col = at.col + steps[k][0], row = at.row + steps[k][1];
                // The board is 7 columns by 6 rows; a square held by the person's own piece is
                // skipped.
                if (col >= 0 && col < 7 && row >= 0 && row < 6
                        && (board.board.getPiece(col, row) == null || board.board.getPiece(col, row).getOwner() != board.players[0].player)) {
                    Phone.move(board, at.col, at.row, steps[k][0], steps[k][1]);
                    Phone.await(() -> board.state != 1 || board.currentPlayer != 0);
                    // One move per call; if nothing can move it returns without one, and the
                    // caller's deadline fails the test.
                    return;
                }
            }
        }
    }

    @Test
    public void twoPeoplePassThePhoneAndSeeTheOtherSidesMoveOnTheTurnedBoard() throws Exception {
        Phone.startAtMenu();
        BoardScreen board = Phone.twoPeople();
        Phone.setUp(board);
        // the hand-over to blue waits for fire; back is refused
        assertEquals(5, board.state);
        assertEquals(1, board.currentPlayer);
        assertTrue(board.board.flipped);
        // Back and a move key must both be ignored while the hand-over waits.
        Phone.press(Phone.SOFT_RIGHT, Phone.UP);
        Phone.frames(3);
        assertEquals(5, board.state);
        assertTrue(Phone.loaded(BoardScreen.class));
        Phone.press(Phone.FIRE);
        assertEquals(0, board.state);
        Phone.setUp(board);
        Phone.press(Phone.FIRE);
        turnOf(board, 0);
        assertFalse(board.board.flipped);
        // red's move is shown to blue after the hand-over
        Phone.move(board, 0, 4, 0, -1);
        Phone.await(() -> board.state == 5);
        // Red's piece is still on (0, 4) until blue takes the phone.
        assertNotNull(board.board.getPiece(0, 4));
        Phone.press(Phone.FIRE);
        assertEquals(3, board.state);
        turnOf(board, 1);
        assertNull(board.board.getPiece(0, 4));
        assertEquals(1, board.board.getPiece(0, 3).getOwner());
        assertTrue(board.board.flipped);
    }

    @Test
    public void theMoveTimerCountsDownAndPassesTheTurn() throws Exception {
        Phone.startAtMenu();
        // the timer is on by default
        BoardScreen board = Phone.againstComputer(0);
        Phone.setUp(board);
        turnOf(board, 0);
        assertTrue(board.timer.started);
        // A move time of 15 seconds.
        assertEquals(15000, board.timer.delay);
        // eleven seconds later the header shows 4, then counts down
        Phone.between(() -> board.timer.startTime -= 11000);
        Phone.await(() -> board.timer.lastTime == 4);
        StringBuffer shown = new StringBuffer();
        long last = 0;
        // Records each new value until the timer passes the turn to the computer, so it must read
        // 4, 3, 2, 1 with no gaps.
        while (board.state == 1 && board.currentPlayer == 0) {
            if (board.timer.lastTime != last && board.timer.started) {
                last = board.timer.lastTime;
                shown.append(last);
            }
            // Polls every 20 ms, well under the one-second steps.
            Thread.sleep(20);
        }
        assertEquals("4321", shown.toString());
        // the computer moves, then the person's next turn has the full time
        turnOf(board, 0);
        assertEquals(15000, board.timer.delay);
    }

    @Test
    public void piecesThatFoughtStayHiddenFromTheOpponentWithTheOption() throws Exception {
        Phone.startAtMenu();
        // Options: hidden pieces on
        Phone.press(Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.SOFT_RIGHT);
        BoardScreen board = Phone.twoPeople();
        Phone.setUp(board);
        Phone.press(Phone.FIRE);
        Phone.setUp(board);
        Phone.press(Phone.FIRE);
        turnOf(board, 0);
        Phone.between(() -> {
            Phone.put(board, board.board.getPiece(0, 4), 1, 0, 4);
            Phone.put(board, board.board.getPiece(0, 1), 3, 0, 3);
        });
        Phone.move(board, 0, 4, 0, -1);
        Phone.await(() -> board.state == 5);
        Phone.press(Phone.FIRE);
        turnOf(board, 1);
        // blue sees red's rock, which fought, without its type
        assertTrue(Piece.hiddenPieces);
        // Both checks read the same pixel; only the option differs.
        assertEquals(0x787878, typeMark(board, 0, 3));
        // the same piece without the option shows its type
        Piece.hiddenPieces = false;
        assertEquals(0x000000, typeMark(board, 0, 3));
    }

    /** The colour where a piece's type is drawn, on the board as painted for the side to move. */
    static int typeMark(BoardScreen board, int col, int row) throws Exception {
        // Painted off-screen at the canvas size so the pixel can be read back.
        Image image = Image.createImage(Phone.canvas().getWidth(), Phone.canvas().getHeight());
        Phone.between(() -> board.paint(image.getGraphics()));
        int cell = BoardScreen.cellSize;
        // a turned board shows column c at 6 - c and row r at 5 - r
        int x = (Integer) Phone.field(BoardScreen.class, "boardOffsetX") + (6 - col) * cell + cell / 2 - 10 + 3;
        // With these terms, y lands 17 px above the lower edge of the displayed cell, and x 7 px
        // left of its middle.
        int y = (Integer) Phone.field(BoardScreen.class, "boardOffsetY") + (6 - row) * cell - 20 + 3;
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // getRGB gives ARGB values; the mask drops alpha.
        return rgb[0] & 0xFFFFFF;
    }

    /** The person, side 0, takes the computer's flag, put before its piece at (1, 4). */
    static void takeTheFlag(BoardScreen board) throws Exception {
        Phone.setUp(board);
        turnOf(board, 0);
        // The computer's flag goes to (1, 3), straight above the person's piece at (1, 4).
        Phone.between(() -> Phone.put(board, find(board, board.players[1].player, 5), 5, 1, 3));
        Phone.move(board, 1, 4, 0, -1);
        Phone.await(() -> board.state == 6);
        assertEquals(0, board.forcedPlayer);
    }

    @Test
    public void takingTheFlagWinsIsCountedAndLeadsToANewGameOrTheMenu() throws Exception {
        Phone.startAtMenu();
        BoardScreen board = Phone.againstComputer(1);
        takeTheFlag(board);
        // the first win at medium has a message of its own; the move timer was on
        assertEquals(1, Phone.subState(board));
        Counters medium = Statistics.getInstance().getRow(1);
        assertEquals("1 0 0 0 1 0", medium.primary[0] + " " + medium.primary[1] + " " + medium.secondary[0] + " "
                + medium.secondary[1] + " " + medium.tertiary[0] + " " + medium.tertiary[1]);
        Phone.press(Phone.FIRE);
        assertEquals(0, Phone.subState(board));
        Phone.paint();
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(0, board.state);
        // The new game keeps the level of the one just won.
        assertEquals(1, board.aiThinker.difficulty);
        // Owner 1, the person's side here, is back to 14 unset pieces.
        assertEquals("[14, 0, 0, 0, 0, 0]", java.util.Arrays.toString(types(board, 1)));
        // won again: no message; the right soft key goes to the menu, which has no game to continue
        takeTheFlag(board);
        assertEquals(0, Phone.subState(board));
        // The row read before the second win must show it, so getRow hands back the row that is
        // counted into.
        assertEquals(2, medium.primary[0]);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.await(() -> Phone.loaded(MainMenu.class));
        // "New game" comes first, not "Continue", because a finished game leaves nothing to
        // continue.
        assertEquals("New game", ((MainMenu) Phone.screen()).text(0));
    }

    @Test
    public void aDuelTheComputerStartedGoesOnAfterBackAndContinue() throws Exception {
        Phone.startAtMenu();
        Settings.getInstance().setMoveTimerEnabled(false);
        BoardScreen board = Phone.againstComputer(0);
        Phone.setUp(board);
        turnOf(board, 0);
        // the computer keeps one piece, a rock, whose only move is onto the person's scissors
        Phone.between(() -> {
            // Only the rock keeps moving pieces; with the flag above it, the trap to its right and
            // the board edge to its left, its one move is down onto (0, 4), made scissors.
            byte computer = board.players[1].player;
            Piece rock = find(board, computer, 1);
            Vector pieces = board.board.findByType(computer);
            for (int i = 0; i < pieces.size(); i++) {
                Piece p = (Piece) pieces.elementAt(i);
                if (p.getType() < 4 && p != rock) {
                    board.board.remove(p.getPosition());
                }
            }
            Phone.put(board, rock, 1, 0, 3);
            Phone.put(board, find(board, computer, 5), 5, 0, 2);
            Phone.put(board, find(board, computer, 4), 4, 1, 3);
            board.board.getPiece(0, 4).setType((byte) 3);
        });
        // This move only hands the turn over.
        Phone.move(board, 6, 4, 0, -1);
        Phone.await(() -> board.state == 2 && board.currentPlayer == 1);
        // Leaves for the menu while the computer's move is still on display.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.await(() -> Phone.loaded(MainMenu.class));
        // Fire on the menu's first entry continues the saved game.
        Phone.press(Phone.FIRE);
        Phone.board();
        // the restore message refuses back
        assertEquals(7, board.state);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.frames(2);
        // Still 7, since back does not dismiss the restore message.
        assertEquals(7, board.state);
        Phone.press(Phone.FIRE);
        turnOf(board, 0);
        // The interrupted duel was finished: the rock now holds (0, 4) and its old square is
        // empty.
        assertNull(board.board.getPiece(0, 3));
        assertEquals(board.players[1].player, board.board.getPiece(0, 4).getOwner());
        assertEquals(1, board.board.getPiece(0, 4).getType());
    }

    @Test
    public void aPauseAndClosingTheProgramSaveTheGame() throws Exception {
        Phone.startAtMenu();
        BoardScreen board = Phone.twoPeople();
        Phone.setUp(board);
        Phone.press(Phone.FIRE);
        // hidden, then shown again: the game is saved and the menu comes back
        Phone.canvas().hideNotify();
        Phone.canvas().showNotify();
        Phone.await(() -> Phone.loaded(MainMenu.class));
        assertEquals("Continue", ((MainMenu) Phone.screen()).text(0));
        Phone.press(Phone.FIRE);
        Phone.board();
        Phone.press(Phone.FIRE);
        assertEquals(0, board.state);
        assertEquals(1, board.currentPlayer);
        Phone.setUp(board);
        Phone.press(Phone.FIRE);
        turnOf(board, 0);
        // closing the program saves red's turn over blue's setup
        byte[] saved = saved();
        MIDletBridge.getMIDletAccess(AppController.midlet).destroyApp(true);
        assertFalse(java.util.Arrays.equals(saved, saved()));
        // Phase 1 with side 0 to move means red's turn was saved, not blue's setup.
        assertEquals(1, SavedGame.getInstance().phase);
        assertEquals(0, SavedGame.getInstance().currentPlayer);
    }

    static byte[] saved() throws Exception {
        // With false the store must already exist, or openRecordStore throws
        // RecordStoreNotFoundException; record IDs start at 1.
        RecordStore store = RecordStore.openRecordStore("RPS", false);
        byte[] data = store.getRecord(1);
        store.closeRecordStore();
        return data;
    }

    @Test
    public void theGuideOfTheFirstGameAgainstTheComputerIsShownOnce() throws Exception {
        Phone.startAtMenu();
        Phone.press(Phone.FIRE, Phone.FIRE);
        // Fixed so anything drawn at random during this game repeats from run to run.
        RandomUtil.random = new Random(31337);
        Phone.press(Phone.FIRE);
        BoardScreen board = Phone.board();
        // a message of more lines than fit between header and command bar keeps the box within it
        ListMenu box = (ListMenu) Phone.field(board, "messageBox");
        // Forty lines of "Rock", 200 characters, far more than the box can show.
        Phone.between(() -> box.setText(new String(new char[40]).replace("\0", "Rock\n")));
        assertTrue(box.height <= ((Integer) Phone.field(box, "maxHeight")).intValue());
        StringBuffer shown = new StringBuffer();
        // fire goes on from each message; the flag and the trap are placed in between
        int[][] keys = { {}, { Phone.FIRE }, { Phone.FIRE }, { Phone.FIRE, Phone.FIRE }, { Phone.FIRE, Phone.LEFT, Phone.FIRE } };
        for (int i = 0; i < keys.length; i++) {
            Phone.press(keys[i]);
            shown.append(Phone.field(board, "messageId")).append(' ');
        }
        Phone.press(Phone.FIRE, Phone.SOFT_LEFT);
        turnOf(board, 0);
        shown.append(Phone.field(board, "messageId"));
        assertEquals("83 77 78 79 80 81", shown.toString());
        Phone.press(Phone.FIRE);
        // Shown once: the guide setting is off after it has run.
        assertFalse(Settings.getInstance().isGuideEnabled());
        assertTrue(board.timer.started);
        // the next game has no guide
        Phone.press(Phone.SOFT_RIGHT);
        Phone.await(() -> Phone.loaded(MainMenu.class));
        // Menu keys for a new game against the computer.
        Phone.press(Phone.DOWN, Phone.FIRE, Phone.FIRE, Phone.FIRE);
        Phone.board();
        Phone.await(() -> board.state == 0 && board.players[board.currentPlayer].level == 0);
        // Sub-state 0 means no guide message this time.
        assertEquals(0, Phone.subState(board));
    }

    @Test
    public void theGuideCanBeSkippedWithTheLeftSoftKey() throws Exception {
        Phone.startAtMenu();
        BoardScreen board = Phone.againstComputer(2);
        assertEquals(0, Phone.subState(board));
        assertFalse(Settings.getInstance().isGuideEnabled());
        assertFalse(SavedGame.getInstance().resumePending);
    }

    @Test
    public void effectsReachTheSpeakerOnlyWhileSoundIsOn() throws Exception {
        // Phone.start rather than startAtMenu, so the sound question comes first; fire answers
        // yes.
        Phone.start();
        // yes to sound; a game's first setup plays an effect
        Phone.press(Phone.FIRE);
        Phone.twoPeople();
        // A player exists once an effect has played.
        assertNotNull(Phone.field(SoundManager.class, "player"));
        // sound off in the options, then back to the game
        Phone.press(Phone.SOFT_RIGHT);
        Phone.await(() -> Phone.loaded(MainMenu.class));
        // Menu keys that turn sound off in the options and go back to the game.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.FIRE, Phone.SOFT_RIGHT, Phone.FIRE);
        BoardScreen board = Phone.board();
        Phone.press(Phone.FIRE);
        assertEquals(0, board.state);
        // With sound off the player is dropped.
        assertNull(Phone.field(SoundManager.class, "player"));
    }
}
