/*
 * Checks the game's classes directly, not through key presses: piece comparison, the board
 * cursor's wrapping and move search, statistics counters, the Settings and SavedGame records, and
 * the shipped fonts and texts. The phone starts once for the class, so the singletons are shared
 * by all its tests, and a test that needs defaults resets them itself.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on, on the game's own classes and shipped resources.
 */
public class RulesTest {

    /**
     * Runs once before all the tests, so Settings, Statistics and SavedGame stay the same objects
     * from one test to the next.
     */
    @BeforeClass
    public static void phone() throws Exception {
        Phone.start();
        // No board screen loads in these tests, so the pieces' sprite sheets are loaded here.
        Piece.spriteSheetNormal = ImageLoader.loadImage("warriors.png");
        Piece.spriteSheetAlt = ImageLoader.loadImage("weapons.png");
    }

    /**
     * Builds a piece with byte owner and type and places it on the given square.
     */
    static Piece piece(Board board, int owner, int type, int col, int row) {
        Piece p = new Piece((byte) owner, (byte) type);
        board.place(p, new Position(col, row));
        return p;
    }

    @Test
    public void rockBeatsScissorsScissorsBeatPaperPaperBeatsRock() {
        Board board = new Board();
        Piece rock = piece(board, 0, 1, 0, 0), paper = piece(board, 1, 2, 1, 0), scissors = piece(board, 1, 3, 2, 0);
        // compareKinds gives 1 when the first piece wins, 2 when the second wins and 0 on a tie,
        // as the last line's two rocks of different owners show.
        assertEquals(1, BoardScreen.compareKinds(rock, scissors));
        assertEquals(2, BoardScreen.compareKinds(scissors, rock));
        assertEquals(1, BoardScreen.compareKinds(scissors, paper));
        assertEquals(2, BoardScreen.compareKinds(paper, scissors));
        assertEquals(1, BoardScreen.compareKinds(paper, rock));
        assertEquals(2, BoardScreen.compareKinds(rock, paper));
        assertEquals(0, BoardScreen.compareKinds(rock, piece(board, 1, 1, 3, 0)));
    }

    @Test
    public void theCursorWrapsAndAPickedPieceMovesOnlyToAFreeOrEnemySquare() {
        Board board = new Board();
        piece(board, 1, 1, 0, 5);
        piece(board, 1, 2, 1, 5);
        piece(board, 0, 3, 0, 4);
        BoardCursor selector = new BoardCursor(board, null);
        selector.setCursor(new Position(0, 0));
        // From the corner 0,0 these two moves wrap the cursor to the opposite edges, column 6 and
        // row 5.
        selector.move((byte) 3);
        selector.move((byte) 2);
        assertEquals("6 5", selector.cursor.col + " " + selector.cursor.row);
        selector.setCursor(new Position(0, 5));
        selector.computeMoves();
        // The piece at 0,5 belongs to owner 1, and picking it puts the cursor in mode 2, where
        // exits hold one entry per direction.
        selector.nextPhase();
        assertEquals(2, selector.mode);
        // down: off the board; right: own piece; up: enemy; left: off the board
        assertEquals("-1 -1 0 -1", selector.exits[0] + " " + selector.exits[1] + " " + selector.exits[2] + " " + selector.exits[3]);
        // a turned board gives the same exits on the screen the other way round
        selector.flipped = true;
        // With the board turned, each exit moves to the index of the opposite direction, so the
        // enemy now sits at index 0.
        selector.computeMoves();
        assertEquals("0 -1 -1 -1", selector.exits[0] + " " + selector.exits[1] + " " + selector.exits[2] + " " + selector.exits[3]);
    }

    @Test
    public void onlyOwnPiecesThatCanMoveArePickedAndOnlyUntypedOnesTakeFlagOrTrap() {
        Board board = new Board();
        piece(board, 1, 5, 0, 5);
        piece(board, 1, 4, 1, 5);
        piece(board, 1, 1, 2, 5);
        piece(board, 1, 2, 2, 4);
        piece(board, 1, 3, 3, 5);
        piece(board, 1, 1, 1, 4);
        piece(board, 0, 0, 4, 0);
        // The result 00010 shows that the new cursor treats owner 1's pieces as its own.
        BoardCursor selector = new BoardCursor(board, null);
        String movable = "";
        // The row holds, from column 0, a flag, a trap, a rock boxed in by its own pieces at 1,5,
        // 2,4 and 3,5, then scissors with 4,5 and 3,4 free, and column 4 is empty.
        for (int col = 0; col < 5; col++) {
            selector.setCursor(new Position(col, 5));
            selector.computeMoves();
            movable += selector.hasMoves ? "1" : "0";
        }
        // flag, trap, a rock shut in by its own side, scissors with a free square, and nothing
        assertEquals("00010", movable);
        // In mode 0 the untyped owner 0 piece at 4,0 counts only once the cursor plays for owner
        // 0, while the typed flag at 0,5 still gives no move.
        selector.mode = 0;
        selector.setCursor(new Position(4, 0));
        selector.computeMoves();
        assertFalse(selector.hasMoves);
        selector.player = 0;
        selector.computeMoves();
        assertTrue(selector.hasMoves);
        selector.setCursor(new Position(0, 5));
        selector.computeMoves();
        assertFalse(selector.hasMoves);
    }

    @Test
    public void statisticsCountTheOptionsInForce() {
        Statistics statistics = Statistics.getInstance();
        Settings settings = Settings.getInstance();
        // The row is a live object, so the increments below show in it without fetching it again.
        Counters hard = statistics.getRow(2);
        settings.setHiddenPiecesEnabled(true);
        settings.setMoveTimerEnabled(false);
        statistics.increment(2, 1);
        settings.setHiddenPiecesEnabled(false);
        settings.setMoveTimerEnabled(true);
        statistics.increment(2, 1);
        // Two increments give primary 2, while the hidden and timer rows each got only the one
        // call made while their option was on.
        assertEquals("2 1 1", hard.primary[1] + " " + hard.secondary[1] + " " + hard.tertiary[1]);
        assertEquals(0, hard.primary[0]);
    }

    @Test
    public void settingsDefaultToTheGuideWithTheTimerAndSurviveARecord() throws Exception {
        Settings settings = Settings.getInstance();
        // The defaults are guide and timer on, sound and hidden pieces off, and language 0.
        settings.resetDefaults();
        assertTrue(settings.isGuideEnabled() && settings.isMoveTimerEnabled());
        assertFalse(settings.isSoundEnabled() || settings.isHiddenPiecesEnabled());
        assertEquals(0, settings.getLanguage());
        settings.setSoundEnabled(true);
        settings.setGuideEnabled(false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Written, reset and read back, the record keeps the two changes and the untouched timer
        // setting.
        settings.writeState(new DataOutputStream(out));
        settings.resetDefaults();
        settings.readState(new DataInputStream(new ByteArrayInputStream(out.toByteArray())));
        assertTrue(settings.isSoundEnabled() && !settings.isGuideEnabled() && settings.isMoveTimerEnabled());
        // a short record brings the defaults back
        settings.readState(new DataInputStream(new ByteArrayInputStream(new byte[0])));
        assertTrue(settings.isGuideEnabled() && !settings.isSoundEnabled());
    }

    @Test
    public void aSnapshotReadsBackAsItWasWritten() throws Exception {
        SavedGame save = SavedGame.getInstance();
        SavedGame.setSource(null);
        save.valid = true;
        save.phase = 4;
        save.timeLeft = 3800;
        save.firstPlayerValue = 1;
        save.playerLevels = new byte[] { 0, 1 };
        save.difficulty = 2;
        save.resumePending = true;
        // A single piece: owner 1, type 3, on 6,5.
        save.items = new java.util.Vector();
        save.items.addElement(new SavedPiece(save, (byte) 1, (byte) 3, true, false, 6, 5));
        // The null first matchup checks that an empty slot reads back as null.
        save.primaryMatchup = null;
        save.secondaryMatchup = new MoveRecord(save, (byte) 1, new SavedPiece(save, (byte) 0, (byte) 2, false, true, 2, 3),
                new SavedPiece(save, (byte) 1, (byte) 2, false, true, 2, 4));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        save.writeState(new DataOutputStream(out));
        // These are cleared before reading, so the asserts can pass only if readState fills them
        // again.
        save.items = null;
        save.secondaryMatchup = null;
        save.resumePending = false;
        save.readState(new DataInputStream(new ByteArrayInputStream(out.toByteArray())));
        assertTrue(save.valid && save.resumePending);
        assertEquals("4 3800 1 1 2", save.phase + " " + save.timeLeft + " " + save.firstPlayerValue + " " + save.playerLevels[1] + " " + save.difficulty);
        SavedPiece item = (SavedPiece) save.items.elementAt(0);
        assertEquals("1 3 6 5", item.owner + " " + item.type + " " + item.col + " " + item.row);
        assertEquals(null, save.primaryMatchup);
        assertEquals("1 2 3 4", save.secondaryMatchup.kind + " " + save.secondaryMatchup.first.type + " "
                + save.secondaryMatchup.first.row + " " + save.secondaryMatchup.second.row);
    }

    @Test
    public void theShippedFontsAndTextsAreReadAsTheCodeExpects() throws Exception {
        // The middle font's descriptor gives 11-pixel lines and measures "A~ " at 18 pixels; the
        // big one gives 16-pixel lines.
        BitmapFont middle = new BitmapFont(ImageLoader.loadImage("font_middle.png"), "/res/font_middle.des");
        assertEquals(11, middle.getLineHeight());
        assertEquals(18, middle.measure("A~ "));
        BitmapFont big = new BitmapFont(ImageLoader.loadImage("font_big.png"), "/res/font_big.des");
        assertEquals(16, big.getLineHeight());
        // Language 0 is English.
        LanguageEntry english = StringTable.getInstance().getSelected();
        // a bar breaks the line; the guide's lines are all there
        assertEquals("Game restored. Red to move.\nPress fire.", english.getLine(64));
        assertTrue(english.getLine(83).startsWith("Welcome"));
    }
}
