/*
 * Runs one match as a state machine fed by three entry points: update once per frame, keyPressed
 * for keys, and the onActionEvent, onMoveEvent and onTimerEvent callbacks from the board cursor,
 * the duel animation and the move timer. Each reads state and subState and moves the game on
 * through setState, which also sets the soft keys, the centre icon and the message text. A level 1
 * side is played by a MoveSearch on its own thread; with no MoveSearch both sides are human and
 * the board flips at each handover. load must run its steps in ascending order, because later
 * steps use objects built in earlier ones.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Game screen for a 7-column by 6-row board. Two sides place pieces, then take turns moving. A
 * move onto an enemy piece starts a duel, which is animated by a Round. Resources load step by
 * step through load; unload releases them again.
 */
public final class BoardScreen extends Screen {

    /**
     * pieceStyle and tieStyle are passed as the second Animation argument in load steps 12 to 20,
     * for the duel views and the tie views; this class only ever assigns them 1.
     */
    private int pieceStyle = 1;
    private int tieStyle = 1;
    /**
     * The layout values below are static. Every instance shares the last values computed in
     * load steps 1, 2, 6 and 7, and the static draw code reads them too.
     */
    private static int margin;
    /**
     * Height of the top strip holding the turn indicator and the timer, set in step 6 as the
     * taller of the indicator frame, the timer frame and 10, plus a margin above and below.
     */
    private static int headerHeight;
    /**
     * Pixel origin of the board, set in step 7. paint translates by it before drawing, so board
     * drawing code works from (0, 0).
     */
    private static int boardOffsetX;
    private static int boardOffsetY;
    public static int cellSize;
    /**
     * Height of the bottom soft-key strip: the command icon frame height plus two margins, set in
     * step 2.
     */
    private static int commandBarHeight;
    /**
     * The game state used by update, paint, setState and keyPressed. 0 is setup, 1 is choosing
     * a move, 2 is a duel being resolved, 3 is replaying a stored round, 4 is choosing a new type
     * after a tie, 5 is handing over the turn, 6 is game over and 7 is the message after a
     * restore. It starts at -1, so nothing reacts until loading step 28 has run.
     */
    byte state = -1;
    /**
     * Language table read in step 1; every prompt and message is fetched from it by a numeric line
     * id.
     */
    private LanguageEntry strings;
    /**
     * Phase inside the current state, with a meaning per state. In state 0 it runs 0 to place the
     * type 5 piece, 1 to place the type 4 piece, 2 to shuffle or confirm, and 3 and 4 for guided
     * messages. In states 1 and 6, 1 means a message box is shown. In state 2 it is 0 until the
     * duel Round is built and 1 while that Round animates.
     */
    private byte subState = -1;
    /**
     * The state entered when the handover (state 5) or the restore message (state 7) is confirmed.
     * setState(5) does not change it, so callers store it before entering state 5.
     */
    byte pendingResult;
    /**
     * The two sides by index. Index 0 starts on rows 4 and 5 with its cursor at (3, 5), index 1 on
     * rows 0 and 1 with its cursor at (3, 0). Each side's player field holds a colour value 0 or
     * 1, and level 1 marks the side that MoveSearch plays.
     */
    Player[] players = new Player[2];
    /**
     * Index into players of the side whose turn it is. It is -1 until load step 28, and during
     * play only setState(5) changes it.
     */
    int currentPlayer = -1;
    /**
     * Non-null only when one side is computer-played; many branches use aiThinker == null to mean
     * that both sides are human.
     */
    MoveSearch aiThinker = null;
    /**
     * Index of the side that has won, or -1 while play goes on. It is set when a type 5 piece is
     * attacked, or when the losing piece's side fails isBlocked, and state 6 reads it to choose
     * the result text and statistics.
     */
    int forcedPlayer;
    /**
     * Board cursor. In mode 0 it places setup pieces and in mode 1 it picks a move; it reports
     * choices through onActionEvent.
     */
    private BoardCursor selector;
    /**
     * Move timer, created in step 6. update reads it every frame even when the move timer setting
     * is off.
     */
    Timing timer = null;
    /**
     * Header turn indicator. Its frame animation in update must finish, with hasDirection cleared,
     * before a handover in a computer game goes on.
     */
    private Selector indicator = null;
    /**
     * Created in step 1 and handed to the cursor and to each MoveSearch, so all three work on the
     * same pieces.
     */
    Board board = null;
    /**
     * Frame index of the centre command icon drawn by drawSoftKeys, or -1 to draw none.
     */
    private byte pendingAction;
    /**
     * Source and target cells of the move in progress. They are set from the cursor or from the
     * search before state 2, and state 4 reads them to find which tied piece each side retypes.
     */
    Position fromPos;
    Position toPos;
    /**
     * Choice 0 to 2 in the tie-type picker of state 4; keyPressed maps 0 to type 2, 1 to type 1
     * and 2 to type 3.
     */
    private byte cursorIndex;
    /**
     * Index of the side that attacked into the last tie. In state 4 that side retypes the piece at
     * fromPos and the other side the piece at toPos.
     */
    int movingPlayer;
    /**
     * Start time of the previous frame. update passes now minus this value to Round.update as the
     * frame delta, then stores now.
     */
    private long stateStartTime;
    /**
     * End time of the previous frame, used to pad each frame to 100 ms.
     */
    private long lastFrameTime;
    /**
     * currentMove is the Round being animated and drawn. pendingMove is a finished Round kept for
     * replay to the other side after a two-human handover, or kept through the tie picker.
     */
    Round currentMove;
    Round pendingMove;
    /**
     * Set by pause; update returns at once while it is true.
     */
    private boolean paused;
    /**
     * Set from the hidden-pieces setting on a new game and from the save on a restore.
     */
    boolean reversed;
    /**
     * Set in setState(6) when a human beats a difficulty 1 opponent while statistics row 1 still
     * reads 0 in its first entry. It makes the end screen open with message 73, and it is cleared
     * straight after.
     */
    private boolean capturedFlag;
    /**
     * Set by keyPressed on the back key and handled by the next update, which saves and returns to
     * the menu.
     */
    private boolean backRequested;
    /**
     * fontMiddle serves prompts, messages and the timer digits; fontBig is only used for the end
     * screen result text.
     */
    private BitmapFont fontMiddle;
    private BitmapFont fontBig;
    /**
     * commandIcons holds the left and right soft-key icons, commandIconsC the centre icon, and
     * cursorIcon the three icons of the tie picker.
     */
    private Animation commandIcons = null;
    private Animation commandIconsC = null;
    private Animation cursorIcon = null;
    /**
     * One message box shared by the guide, handover, tie picker, restore and end-screen notes;
     * callers reset scroll to 0 before each setText.
     */
    private ListMenu messageBox = null;
    /**
     * Id of the guided message on show, read by keyPressed to pick the next guide step; 0 when
     * none is shown.
     */
    private int messageId;
    /**
     * Result text for state 6, wrapped once in setState(6) with the big font so that paint only
     * draws it.
     */
    private String[] messageLines;
    /**
     * Polled by update in state 1 while the computer has the turn; when true, the search's source
     * and target are read and the duel starts. This class only ever sets it to false.
     */
    public boolean awaitingInput;

    /**
     * Only per-instance defaults are set here; the board, graphics and players are built later by
     * load.
     */
    public BoardScreen() {
        fontMiddle = null;
        pendingAction = -1;
        fromPos = new Position();
        toPos = new Position();
        awaitingInput = false;
        backRequested = false;
        messageId = 0;
    }

    /**
     * Runs one loading step per call. Steps 10, 22, 24 and 26 do nothing. Order matters: step 7
     * needs the margin from 1, the bar height from 2 and the header height from 6; steps 6 and 8
     * need the font from 4; 25 needs the sheet from 11; 27 needs the board from 1; and 28 needs
     * the cursor, indicator and message box.
     */
    public final void load(int step) {
        switch (step) {
            case 1:
                strings = StringTable.getInstance().getSelected();
                // The margin depends on the longer canvas side: under 130 gives 2, under 180 gives
                // 4, anything else 6. For a 176 by 208 screen the longer side is 208, so margin is
                // 6.
                int sizeClass = Math.max(this.canvas.getWidth(), this.canvas.getHeight());
                if (sizeClass < 130) {
                    margin = 2;
                } else if (sizeClass < 180) {
                    margin = 4;
                } else {
                    margin = 6;
                }
                board = new Board();
                break;

            case 2:
                // Five frames, used by drawSoftKeys for the left and right soft keys.
                commandIcons = new Animation(ImageLoader.loadImage("commands.png"), 5, 1, null);
                commandBarHeight = commandIcons.frameHeight + margin * 2;
                break;

            case 3:
                commandIconsC = new Animation(ImageLoader.loadImage("commandsC.png"), 6, 1, null);
                break;

            case 4:
                // If the font image or its descriptor fails to load, a BitmapFont over the device
                // default font is used, so text still draws; the big font in step 5 does the same
                // with second argument 0xFFFFFF.
                try {
                    fontMiddle = new BitmapFont(ImageLoader.loadImage("font_middle.png"), "/res/font_middle.des");
                } catch (Exception swallow) {
                    fontMiddle = new BitmapFont(Font.getDefaultFont(), 0);
                }
                break;

            case 5:
                try {
                    fontBig = new BitmapFont(ImageLoader.loadImage("font_big.png"), "/res/font_big.des");
                } catch (Exception swallow) {
                    fontBig = new BitmapFont(Font.getDefaultFont(), 0xFFFFFF);
                }
                break;

            case 6:
                Animation gfx = new Animation(ImageLoader.loadImage("indicator.png"), 3, 1, null);
                indicator = new Selector(gfx);
                // Shows the last indicator frame first. The per-frame code in update then animates
                // from there towards frame 0 or back.
                gfx.setFrame(gfx.columns - 1);
                Animation timerGfx = new Animation(ImageLoader.loadImage("timer.png"), 6, 1, null);
                // The timer draws its seconds with the middle font from step 4.
                timer = new Timing(timerGfx, fontMiddle);
                // Example: with indicator frames 20 high, timer frames 24 high and margin 6, the
                // header is max(20, max(24, 10)) + 12 = 36.
                headerHeight = Math.max(gfx.frameHeight, Math.max(timerGfx.frameHeight, 10)) + margin * 2;
                break;

            case 7:
                // The cell is the largest square for which 7 columns fit in the width less four
                // margins, and 6 rows fit between header and bar less two margins. For a 176 by
                // 208 canvas with margin 6, header 36 and bar 28: (176 - 24) / 7 = 21 and (208 -
                // 36 - 28 - 12) / 6 = 22, so cellSize is 21.
                cellSize = Math.min((this.canvas.getWidth() - margin * 4) / 7, (this.canvas.getHeight() - headerHeight - commandBarHeight - margin * 2) / 6);
                // Centres the board horizontally: with width 176 and cellSize 21, (176 - 147) / 2
                // = 14.
                boardOffsetX = (this.canvas.getWidth() - (cellSize * 7)) / 2;
                // Centres it vertically between header and bar: 36 + (208 - 28 - 36 - 126) / 2 =
                // 36 + 9 = 45.
                boardOffsetY = headerHeight + (this.canvas.getHeight() - commandBarHeight - headerHeight - (cellSize * 6)) / 2;
                break;

            case 8:
                Animation boxGfx = new Animation(ImageLoader.loadImage("dialogue.png"), 1, 2, null);
                messageBox = new ListMenu(boxGfx, fontMiddle, this.canvas.getHeight() - headerHeight - commandBarHeight);
                break;

            case 9:
                // Frees memory before each large sprite sheet is loaded.
                System.gc();
                Piece.spriteSheetNormal = ImageLoader.loadImage("warriors.png");
                break;

            case 10:
                break;

            case 11:
                System.gc();
                Piece.spriteSheetAlt = ImageLoader.loadImage("weapons.png");
                break;

            case 12:
                // Steps 12 to 20 fill the static Round views: one per type for each of the two
                // sides, then three tie views, each with its own frame table. unload clears them
                // again.
                Round.firstViewOne = new Animation(ImageLoader.loadImage("blueRS.png"), pieceStyle, 1, new int[][] { { 3, 2, 2, 1, 3 } });
                break;
            case 13:
                Round.firstViewTwo = new Animation(ImageLoader.loadImage("bluePR.png"), pieceStyle, 1, new int[][] { { 3, 2, 2, 2, 3 } });
                break;
            case 14:
                Round.firstViewThree = new Animation(ImageLoader.loadImage("blueSP.png"), pieceStyle, 1, new int[][] { { 3, 2, 1, 1, 3 } });
                break;
            case 15:
                Round.secondViewOne = new Animation(ImageLoader.loadImage("redRS.png"), pieceStyle, 1, new int[][] { { 3, 2, 2, 1, 3 } });
                break;
            case 16:
                Round.secondViewTwo = new Animation(ImageLoader.loadImage("redPR.png"), pieceStyle, 1, new int[][] { { 3, 2, 2, 2, 3 } });
                break;
            case 17:
                Round.secondViewThree = new Animation(ImageLoader.loadImage("redSP.png"), pieceStyle, 1, new int[][] { { 3, 2, 1, 1, 3 } });
                break;
            case 18:
                Round.singleViewOne = new Animation(ImageLoader.loadImage("tieR.png"), tieStyle, 1, new int[][] { { 1, 2, 5 } });
                break;
            case 19:
                Round.singleViewTwo = new Animation(ImageLoader.loadImage("tieP.png"), tieStyle, 1, new int[][] { { 1, 2, 5 } });
                break;
            case 20:
                Round.singleViewThree = new Animation(ImageLoader.loadImage("tieS.png"), tieStyle, 1, new int[][] { { 1, 2, 5 } });
                break;
            case 21:
                Round.forcedView = new Animation(ImageLoader.loadImage("winner.png"), 1, 2, null);
                break;

            case 23:
                // Loads the sound effects that update, setState and the timer code play by index.
                SoundManager.load(ResourcePaths.SOUND_EFFECT_PATHS, null);
                break;

            case 25:
                // Reuses the sheet from step 11 as one column by six rows; the state 4 overlay in
                // paint draws rows 5, 3 and 1 of it as the three choices.
                cursorIcon = new Animation(Piece.spriteSheetAlt, 1, 6, null);
                break;

            case 27:
                Animation selectorGfx = new Animation(ImageLoader.loadImage("action.png"), 4, 2, null);
                // The cursor works on the board from step 1 and reports back to this screen
                // through listener.
                selector = new BoardCursor(board, selectorGfx);
                selector.listener = this;
                break;

            case 28:

                // Clears per-game state, then either rebuilds the game from a valid save or starts
                // a new one.
                pendingMove = null;
                currentMove = null;
                forcedPlayer = -1;
                messageId = 0;
                // Any exception while restoring is dropped, and the lines after this if still run.
                if (SavedGame.getInstance().valid) {
                    SavedGame save = SavedGame.getInstance();
                    try {
                        // Players are rebuilt from the save, and whichever side has level 1 gets
                        // the MoveSearch. players[1] gets 1 when firstPlayerValue is 0 and 0
                        // otherwise, so the two values always differ.
                        players[0] = new Player(this);
                        players[0].level = save.playerLevels[0];
                        players[0].player = save.firstPlayerValue;
                        players[0].cursor = new Position(3, 5);
                        if (players[0].level == 1) {
                            aiThinker = new MoveSearch(players[0], (byte) 0, save.difficulty, board);
                            aiThinker.observer = this;
                        }
                        players[1] = new Player(this);
                        players[1].level = save.playerLevels[1];
                        players[1].player = (byte) (save.firstPlayerValue == 0 ? 1 : 0);
                        players[1].cursor = new Position(3, 0);
                        if (players[1].level == 1) {
                            aiThinker = new MoveSearch(players[1], (byte) 1, save.difficulty, board);
                            aiThinker.observer = this;
                        }
                        currentPlayer = save.currentPlayer;
                        movingPlayer = save.movingPlayer;
                        Piece.hiddenPieces = save.hiddenPieces;
                        reversed = save.reversed;
                        // The cursor takes the current side's colour and its saved cursor
                        // position.
                        selector.player = players[currentPlayer].player;
                        selector.setCursor(players[currentPlayer].cursor);
                        board.reset();
                        // Each saved piece is placed back with its idle and selected flags. Pieces
                        // whose owner differs from players[0]'s colour are drawn reversed,
                        // matching startNewGame, where side 1's pieces are reversed.
                        for (int i = 0; i < save.items.size(); i++) {
                            SavedPiece item = (SavedPiece) save.items.elementAt(i);
                            Piece p = new Piece(item.owner, item.type);
                            p.setIdle(item.idle);
                            p.setSelected(item.selected);
                            p.setReversed(players[0].player != item.owner);
                            board.place(p, new Position(item.col, item.row));
                        }
                        // primaryMatchup holds the duel that was on screen. Its pieces are rebuilt
                        // off the board, fromPos and toPos are set from them, and a Round is only
                        // recreated when the saved phase is 2, the duel state.
                        if (save.primaryMatchup != null) {
                            MoveRecord record = save.primaryMatchup;
                            Piece first = new Piece(record.first.owner, record.first.type);
                            first.setIdle(record.first.idle);
                            first.setPosition(new Position(record.first.col, record.first.row));
                            first.setReversed(players[0].player != record.first.owner);
                            Piece second = new Piece(record.second.owner, record.second.type);
                            second.setIdle(record.second.idle);
                            second.setPosition(new Position(record.second.col, record.second.row));
                            second.setReversed(players[0].player != record.second.owner);
                            fromPos = first.getPosition().copy();
                            toPos = second.getPosition().copy();
                            if (save.phase == 2) {
                                currentMove = new Round(record.kind, first, second);
                                currentMove.setListener(this);
                            }
                        }
                        // secondaryMatchup becomes the Round kept for replay; when both matchups
                        // exist, its positions overwrite fromPos and toPos.
                        if (save.secondaryMatchup != null) {
                            MoveRecord record = save.secondaryMatchup;
                            Piece first = new Piece(record.first.owner, record.first.type);
                            first.setIdle(record.first.idle);
                            first.setPosition(new Position(record.first.col, record.first.row));
                            first.setReversed(players[0].player != record.first.owner);
                            Piece second = new Piece(record.second.owner, record.second.type);
                            second.setIdle(record.second.idle);
                            second.setPosition(new Position(record.second.col, record.second.row));
                            second.setReversed(players[0].player != record.second.owner);
                            fromPos = first.getPosition().copy();
                            toPos = second.getPosition().copy();
                            pendingMove = new Round(record.kind, first, second);
                        }
                        selector.flipped = false;
                        // The board is shown flipped when the computer plays side 0, or in a
                        // two-human game when side 1 has the turn. The Rounds are reset after
                        // flipping, and if no replay Round was saved, the on-screen duel is also
                        // kept as pendingMove.
                        if (((aiThinker != null) && (players[0].level == 1)) || ((aiThinker == null) && (currentPlayer != 0))) {
                            board.setFlipped(true);
                            selector.flipped = true;
                            if (currentMove != null) {
                                currentMove.reset();
                            }
                            if (pendingMove != null) {
                                pendingMove.reset();
                            } else {
                                pendingMove = currentMove;
                            }
                        }
                        // The saved phase becomes the state entered once the restore message of
                        // state 7 is confirmed in keyPressed; the message itself depends on the
                        // current side's colour.
                        pendingResult = save.phase;
                        messageBox.scroll = 0;
                        messageBox.setText(strings.getLine(players[currentPlayer].player == 1 ? 64 : 65));
                        setState((byte) 7);
                    } catch (Exception ignored) {
                    }
                } else {
                    startNewGame();
                }
                // These run for both a restore and a new game.
                backRequested = false;
                awaitingInput = false;
                indicator.setDirection(players[currentPlayer].player);
                Piece.overlayDisabled = false;
                capturedFlag = false;
                // Makes this screen the source for SavedGame, so a save taken while the game
                // runs can read its state. unload clears it again.
                SavedGame.setSource(this);
                System.gc();
                return;
            default:
                return;
        }
    }

    /**
     * The number of loading steps load expects, 1 through 28.
     */
    public final int getLoadSteps() {
        return 28;
    }

    /**
     * Drops everything load created, including the static sprite sheets and Round views that Piece
     * and Round read, so load has to run again before this screen can draw.
     */
    public final void unload() {
        aiThinker = null;
        SoundManager.stop();
        SoundManager.release();
        commandIcons = null;
        commandIconsC = null;
        indicator = null;
        timer = null;
        Piece.spriteSheetNormal = null;
        Piece.spriteSheetAlt = null;
        Round.firstViewOne = null;
        Round.firstViewTwo = null;
        Round.firstViewThree = null;
        Round.secondViewOne = null;
        Round.secondViewTwo = null;
        Round.secondViewThree = null;
        Round.singleViewOne = null;
        Round.singleViewTwo = null;
        Round.singleViewThree = null;
        Round.forcedView = null;
        messageBox = null;
        fontMiddle = null;
        fontBig = null;
        cursorIcon = null;
        selector = null;
        SavedGame.setSource(null);
        currentMove = null;
        pendingMove = null;
        board = null;
    }

    /**
     * Builds both sides and the starting board, then enters state 0 with side 0 placing first.
     * Colours and levels come from Settings: difficulty -1 means two human sides, and any other
     * value gives one side to a MoveSearch at that difficulty.
     */
    private void startNewGame() {
        players[0] = new Player(this);
        players[0].cursor = new Position(3, 5);
        players[1] = new Player(this);
        players[1].cursor = new Position(3, 0);
        // Two human sides: start colour 1 gives side 0 colour 1 and side 1 colour 0; any other
        // start colour gives side 1 colour 1 and side 0 colour 0.
        if (Settings.getInstance().getDifficulty() == -1) {
            players[0].level = 0;
            players[1].level = 0;
            int firstIdx;
            // forcedPlayer is not -1 only when a finished game is restarted from state 6. Then
            // players[forcedPlayer] is read instead of the settings, and forcedPlayer is reset to
            // -1 below.
            if (forcedPlayer == -1) {
                firstIdx = Settings.getInstance().getStartColour() == 1 ? 0 : 1;
            } else {
                firstIdx = players[forcedPlayer].player == 1 ? 0 : 1;
            }
            players[firstIdx].player = 1;
            players[(firstIdx + 1) % 2].player = 0;
        } else {
            int aiIdx;
            // aiIdx is the index of the human side: random on a fresh game, otherwise derived from
            // players[forcedPlayer].level. The human gets the start colour; the other side gets
            // the opposite colour, level 1 and the MoveSearch.
            if (forcedPlayer == -1) {
                aiIdx = RandomUtil.nextBelow(2);
            } else {
                aiIdx = players[forcedPlayer].level == 0 ? forcedPlayer : (forcedPlayer + 1) % 2;
            }
            players[aiIdx].player = Settings.getInstance().getStartColour();
            players[aiIdx].level = 0;
            players[(aiIdx + 1) % 2].player = (byte) (players[aiIdx].player == 1 ? 0 : 1);
            players[(aiIdx + 1) % 2].level = 1;
            aiThinker = new MoveSearch(players[(aiIdx + 1) % 2], (byte) ((aiIdx + 1) % 2), Settings.getInstance().getDifficulty(), board);
            aiThinker.observer = this;
        }
        forcedPlayer = -1;
        // Side 0 moves first whatever the colours.
        currentPlayer = 0;
        Piece.hiddenPieces = Settings.getInstance().isHiddenPiecesEnabled();
        reversed = Settings.getInstance().isHiddenPiecesEnabled();
        selector.player = players[currentPlayer].player;
        selector.setCursor(players[currentPlayer].cursor);
        selector.flipped = false;
        board.reset();
        // Each side gets 14 type 0 pieces on its two home rows, side 0 on rows 5 and 4 and side 1
        // on rows 0 and 1. For y = 1 and x = 3, side 0's piece goes to (3, 4) and side 1's to (3,
        // 1).
        for (int y = 0; y < 2; ++y) {
            for (int x = 0; x < 7; ++x) {
                Piece red = new Piece(players[0].player, (byte) 0);
                red.setReversed(false);
                board.place(red, new Position(x, 5 - y));
                Piece blue = new Piece(players[1].player, (byte) 0);
                blue.setReversed(true);
                board.place(blue, new Position(x, y));
            }
        }
        // With the computer as side 0, the human plays side 1, and the flipped board puts that
        // side's rows at the bottom of the screen.
        if ((aiThinker != null) && (players[0].level == 1)) {
            board.setFlipped(true);
            selector.flipped = true;
        }
        // While the guide setting is on, the guided messages (ids 77 to 83) are shown once. The
        // setting is then cleared, so the next game starts without them.
        if ((aiThinker != null) && Settings.getInstance().isGuideEnabled()) {
            SavedGame.getInstance().resumePending = true;
            Settings.getInstance().setGuideEnabled(false);
        } else {
            SavedGame.getInstance().resumePending = false;
        }
        setState((byte) 0);
    }

    /**
     * Enters a state and does its entry work: cursor mode, soft keys, centre icon, message text
     * and timer. this.state is assigned only after the switch, so if an entry step throws, the
     * exception is dropped and the old state stays.
     */
    private void setState(byte state) {
        try {
            switch (state) {
                case 0:
                    // Setup uses cursor mode 0 with a fresh move list. A human side starts either
                    // the guide at message 83 or placing at once, with centre icon 3 or 4 by
                    // colour; a computer side is set up by update's state 0 branch.
                    selector.mode = 0;
                    selector.computeMoves();
                    if (players[currentPlayer].level == 0) {
                        selector.active = true;
                        if (SavedGame.getInstance().resumePending) {
                            messageId = 83;
                            messageBox.scroll = 0;
                            messageBox.setText(strings.getLine(messageId));
                            pendingAction = 0;
                            // Sub-state 4 shows the first guided message. A confirm key then moves
                            // on to id 77 in keyPressed.
                            subState = 4;
                            AppController.setSoftKeys("C", "P");
                        } else {
                            AppController.setSoftKeys(null, "P");
                            pendingAction = players[currentPlayer].player == 0 ? (byte) 3 : (byte) 4;
                            subState = 0;
                        }
                    } else {
                        selector.active = false;
                        subState = 0;
                    }
                    if (currentPlayer == 0) {
                        SoundManager.play(12, 1);
                    }
                    break;
                case 1:
                    selector.mode = 1;
                    selector.computeMoves();

                    subState = 0;
                    // Each computer turn starts a new thread on the MoveSearch. The centre icon is
                    // hidden and awaitingInput cleared, so update waits for the new result.
                    if (players[currentPlayer].level == 1) {
                        pendingAction = -1;
                        selector.active = false;
                        awaitingInput = false;
                        // the computer picks its move on its own thread
                        aiThinker.running = true;
                        aiThinker.thread = new Thread(aiThinker);
                        aiThinker.thread.start();
                    } else {
                        // In the guide, the move prompt 81 comes first with the cursor off; the
                        // timer is then started by keyPressed when the message is confirmed, under
                        // the same rules as below.
                        if (SavedGame.getInstance().resumePending) {
                            messageId = 81;
                            messageBox.scroll = 0;
                            messageBox.setText(strings.getLine(messageId));
                            pendingAction = 0;
                            selector.active = false;
                            subState = 1;
                        } else {
                            pendingAction = 0;
                            selector.active = true;
                            AppController.setSoftKeys(null, "P");
                            // The move timer runs only for a human side, and only when the move
                            // timer is on. A time left over in the save is used once, then cleared to
                            // -1, so later turns get the full 15000 ms.
                            if (Settings.getInstance().isMoveTimerEnabled() && (players[currentPlayer].level == 0)) {
                                SavedGame save = SavedGame.getInstance();
                                if (save.valid && (save.timeLeft != -1)) {
                                    timer.start(save.timeLeft);
                                    save.timeLeft = -1;
                                } else {
                                    timer.start(15000);
                                }
                                timer.target = this;
                            }
                            // timer.done makes update tick the timer graphic; it is set even when
                            // the move timer setting is off.
                            timer.done = true;
                        }
                    }
                    break;
                case 2:
                    selector.active = false;
                    AppController.setSoftKeys(null, "P");
                    pendingAction = -1;
                    // subState 0 makes update build the duel Round on the next frame; with
                    // forcedPlayer set it starts at 1, which only animates an existing Round.
                    subState = (byte) (forcedPlayer == -1 ? 0 : 1);
                    break;
                case 3:
                    selector.active = false;
                    AppController.setSoftKeys(null, "P");
                    pendingAction = -1;
                    // Replays the stored Round for the side now at the board. Without a computer
                    // side, the two board pieces under it are hidden, so only the Round's copies
                    // show while it plays; onMoveEvent shows them again.
                    pendingMove.restart();
                    pendingMove.setListener(this);
                    currentMove = pendingMove;
                    if (aiThinker == null) {
                        Piece existing = board.getPieceAt(pendingMove.getFirst().getPosition());
                        if (existing != null) {
                            existing.setVisible(false);
                        }
                        existing = board.getPieceAt(pendingMove.getSecond().getPosition());
                        if (existing != null) {
                            existing.setVisible(false);
                        }
                    }
                    break;
                case 4:
                    selector.active = false;
                    AppController.setSoftKeys(null, "P");
                    // Tie-type picker: the centre icon shows only for a human chooser. The box
                    // grows by the icon height plus 10 to fit the three icons, and the choice
                    // starts at the middle one, index 1.
                    pendingAction = (byte) (players[currentPlayer].level == 0 ? 0 : -1);
                    messageBox.scroll = 0;
                    messageBox.setText(strings.getLine(63));
                    messageBox.height = messageBox.height + cursorIcon.frameHeight + 10;
                    cursorIndex = 1;
                    break;
                case 5:
                    // Hands the turn over: the current side's cursor position is stored, the turn
                    // passes, and the cursor takes the new side's colour and stored position. At
                    // game start, side 0 handing over puts the cursor at side 1's (3, 0).
                    players[currentPlayer].cursor = selector.cursor.copy();
                    currentPlayer = (currentPlayer + 1) % 2;
                    selector.mode = 1;
                    selector.player = players[currentPlayer].player;
                    selector.setCursor(players[currentPlayer].cursor);
                    selector.active = false;
                    indicator.setDirection(players[currentPlayer].player);
                    // Two humans: board and cursor flip, the Rounds are reset to match, and
                    // message 66 or 67, chosen by the new side's colour, waits for a confirm key,
                    // after which keyPressed enters pendingResult. With a computer side, update
                    // enters pendingResult once the indicator animation ends.
                    if (aiThinker == null) {
                        selector.flipped = !selector.flipped;
                        selector.computeMoves();
                        board.toggleFlipped();
                        if (currentMove != null) {
                            currentMove.reset();
                        }
                        if (pendingMove != null) {
                            pendingMove.reset();
                        }
                        pendingAction = 0;
                        if (players[currentPlayer].player == 1) {
                            messageBox.scroll = 0;
                            messageBox.setText(strings.getLine(66));
                        } else {
                            messageBox.scroll = 0;
                            messageBox.setText(strings.getLine(67));
                        }
                        AppController.setSoftKeys(null, null);
                    } else {
                        pendingAction = -1;
                        AppController.setSoftKeys(null, "P");
                    }
                    break;
                case 6:
                    selector.active = false;
                    int txtId;
                    // Against the computer, forcedPlayer's level tells who won: a human win adds
                    // to statistics column 0 at the search's difficulty and a loss to column 1,
                    // each with its own sound and text.
                    if ((players[0].level == 1) || (players[1].level == 1)) {
                        if (players[forcedPlayer].level == 0) {
                            Statistics all = Statistics.getInstance();
                            // Row 1 is read before increment runs below.
                            if ((aiThinker.difficulty == 1) && (all.getRow(1).primary[0] == 0)) {
                                capturedFlag = true;
                            }
                            all.increment(aiThinker.difficulty, 0);
                            txtId = players[forcedPlayer].player == 0 ? 69 : 68;
                            SoundManager.play(7, 1);
                        } else {
                            Statistics.getInstance().increment(aiThinker.difficulty, 1);
                            txtId = players[forcedPlayer].player == 0 ? 71 : 72;
                            SoundManager.play(8, 1);
                        }
                    } else {
                        // Two humans: the text depends on whether the winner is the side whose
                        // turn it was.
                        if (forcedPlayer == currentPlayer) {
                            txtId = players[forcedPlayer].player == 0 ? 69 : 68;
                            SoundManager.play(7, 1);
                        } else {
                            txtId = players[forcedPlayer].player == 0 ? 71 : 72;
                            SoundManager.play(8, 1);
                        }
                    }
                    // The result text is wrapped to the screen width less 10 with the big font.
                    messageLines = fontBig.wrapText(strings.getLine(txtId), this.canvas.getWidth() - 10);
                    // With capturedFlag set, message 73 is shown over the end screen first as
                    // subState 1; a confirm key then moves to subState 0 with soft keys O and C.
                    if (capturedFlag) {
                        AppController.setSoftKeys(null, null);
                        pendingAction = 0;
                        capturedFlag = false;
                        subState = 1;
                        messageBox.scroll = 0;
                        messageBox.setText(strings.getLine(73));
                    } else {
                        AppController.setSoftKeys("O", "C");
                        pendingAction = -1;
                        subState = 0;
                    }
                    break;
                case 7:
                    selector.active = false;
                    // Restore message: the cursor is off, and a confirm key in keyPressed enters
                    // pendingResult.
                    pendingAction = 0;
                    AppController.setSoftKeys(null, null);
                    break;
            }
            this.state = state;
        } catch (Exception ignored) {
        }
    }

    /**
     * Advances one frame: handles a pending back request, runs the state's per-frame work, counts
     * the move timer down, animates the timer and the indicator, then sleeps so that frames are at
     * least 100 ms apart. Any exception within a frame is dropped, and the next frame runs as
     * usual.
     */
    public final void update() {
        if (paused) {
            return;
        }
        try {
            // A back request from keyPressed takes effect on the next frame. The search loses
            // its observer first, so a late result reaches no screen. Then everything is saved and
            // the menu is shown.
            if (backRequested) {
                backRequested = false;
                if (aiThinker != null) {
                    aiThinker.observer = null;
                }
                SaveManager.getInstance().saveAll();
                MainMenu.returnToMenu = true;
                AppController.activateScreen(2);
            } else {
                long now = System.currentTimeMillis();
                switch (state) {
                    case 0:
                        // the computer places its flag and trap, then fills its two home rows
                        if (players[currentPlayer].level == 1) {
                            MoveSearch helper = aiThinker;
                            Position target = new Position();
                            target.col = RandomUtil.nextBelow(7);
                            // homeRow and direction point from the side's back row towards its
                            // second row: side 0 has back row 5 and direction -1, side 1 back row
                            // 0 and direction 1. The column is random; the row is the back row, or
                            // the second row at difficulty 0 or 1 when the random draw exceeds 70
                            // or 90.
                            int homeRow = helper.side == 0 ? 5 : 0;
                            int direction = helper.side == 0 ? -1 : 1;
                            Position blockedCell = null;
                            switch (helper.difficulty) {
                                case 0:
                                    target.row = homeRow + (direction * (RandomUtil.nextBelow(100) > 70 ? 1 : 0));
                                    break;

                                case 1:
                                    target.row = homeRow + (direction * (RandomUtil.nextBelow(100) > 90 ? 1 : 0));
                                    break;

                                case 2:
                                    target.row = homeRow;
                                    break;
                            }
                            // The chosen cell becomes type 5. blockedCell then names a cell next
                            // to it that the type 4 piece must not take: with type 5 in a corner
                            // of the second row, the neighbouring back-row cell; with it in column
                            // 1 or 5 of the back row, the corner of the second row.
                            Piece flagSlot = helper.board.getPieceAt(target);
                            flagSlot.setType((byte) 5);
                            if ((target.col == 0) && (target.row == (homeRow + direction))) {
                                blockedCell = new Position(1, homeRow);
                            } else if ((target.col == 6) && (target.row == (homeRow + direction))) {
                                blockedCell = new Position(5, homeRow);
                            } else if ((target.col == 1) && (target.row == homeRow)) {
                                blockedCell = new Position(0, homeRow + direction);
                            } else if ((target.col == 5) && (target.row == homeRow)) {
                                blockedCell = new Position(6, homeRow + direction);
                            }
                            Position slot = new Position();
                            int difficulty = helper.difficulty;
                            switch (difficulty) {
                                // Difficulty 0 deals a pool of 13 types, one type 4 and four each
                                // of types 1, 2 and 3, into the 13 home cells that are not type 5,
                                // taking a random remaining entry for each cell in row order.
                                case 0: {
                                    Vector pool = new Vector();
                                    pool.addElement(new Byte((byte) 4));
                                    for (int k = 0; k < 4; ++k) {
                                        pool.addElement(new Byte((byte) 1));
                                        pool.addElement(new Byte((byte) 2));
                                        pool.addElement(new Byte((byte) 3));
                                    }
                                    for (int r = 0; r < 2; ++r) {
                                        for (int c = 0; c < 7; ++c) {
                                            Piece cell = helper.board.getPiece(c, homeRow + (direction * r));
                                            if (cell.getType() == 5) {
                                                continue;
                                            }
                                            if (pool.size() > 0) {
                                                int pick = RandomUtil.nextBelow(pool.size());
                                                cell.setType(((Byte) pool.elementAt(pick)).byteValue());
                                                pool.removeElementAt(pick);
                                            } else {
                                                break;
                                            }
                                        }
                                    }
                                    break;
                                }

                                case 1:
                                case 2:
                                    int region;
                                    int offset;
                                    // Difficulty 1 and 2 put type 4 near the type 5 column. region
                                    // is the width of a column window and offset its start
                                    // relative to that column; at difficulty 1 for column 3 the
                                    // window is 5 wide from offset -2, so a draw of 0 gives column
                                    // 1 and a draw of 4 gives column 5. Near the edges the window
                                    // is shifted or narrowed so every column stays between 0 and
                                    // 6.
                                    if (helper.difficulty == 1) {
                                        switch (target.col) {
                                            case 0:
                                                region = 3;
                                                offset = 0;
                                                break;
                                            case 1:
                                                region = 4;
                                                offset = 1;
                                                break;
                                            case 5:
                                                region = 4;
                                                offset = -2;
                                                break;
                                            case 6:
                                                region = 3;
                                                offset = -2;
                                                break;
                                            default:
                                                region = 5;
                                                offset = -2;
                                        }
                                    } else {
                                        switch (target.col) {
                                            case 0:
                                                region = 2;
                                                offset = 0;
                                                break;
                                            case 6:
                                                region = 2;
                                                offset = -1;
                                                break;
                                            default:
                                                region = 3;
                                                offset = -1;
                                        }
                                    }
                                    // A draw on the type 5 column takes the other home row, so the
                                    // type 5 cell itself is never chosen; any other column gets a
                                    // random row. continue in a do-while still tests the loop
                                    // condition, so a draw that lands on blockedCell is redrawn in
                                    // both cases.
                                    do {
                                        slot.col = (target.col + RandomUtil.nextBelow(region)) + offset;
                                        if (slot.col == target.col) {
                                            slot.row = ((target.row - homeRow) * direction + 1) % 2;
                                            slot.row = homeRow + (direction * slot.row);
                                            continue;
                                        }
                                        slot.row = homeRow + (direction * RandomUtil.nextBelow(2));
                                    } while ((blockedCell != null) && (slot.col == blockedCell.col) && (slot.row == blockedCell.row));
                                    Piece flag = helper.board.getPieceAt(slot);
                                    flag.setType((byte) 4);
                                    // The types 1, 2 and 3 are put in a random order, and the
                                    // 12-entry arrangement repeats that order four times; for the
                                    // order 2, 3, 1 it reads 2 3 1 2 3 1 2 3 1 2 3 1 before the
                                    // swaps.
                                    Vector vector = new Vector();
                                    vector.addElement(new Byte((byte) 1));
                                    vector.addElement(new Byte((byte) 2));
                                    vector.addElement(new Byte((byte) 3));
                                    byte[] randomPick = new byte[3];
                                    for (int i = 0; i < 3; ++i) {
                                        int pick = RandomUtil.nextBelow(vector.size());
                                        randomPick[i] = ((Byte) vector.elementAt(pick)).byteValue();
                                        vector.removeElementAt(pick);
                                    }
                                    byte[] arrangement = new byte[12];
                                    for (int i = 0; i < 4; ++i) {
                                        arrangement[i * 3] = randomPick[0];
                                        arrangement[(i * 3) + 1] = randomPick[1];
                                        arrangement[(i * 3) + 2] = randomPick[2];
                                    }
                                    // Two random neighbouring entries are swapped to break the
                                    // pattern; swapIdx + 1 stays inside the array as long as the
                                    // draw is below 11.
                                    for (int i = 0; i < 2; ++i) {
                                        int swapIdx = RandomUtil.nextBelow(11);
                                        byte tmp = arrangement[swapIdx];
                                        arrangement[swapIdx] = arrangement[swapIdx + 1];
                                        arrangement[swapIdx + 1] = tmp;
                                    }
                                    int idx;
                                    int step;
                                    // The arrangement is read forwards or backwards at random and
                                    // laid column by column, back row before second row, skipping
                                    // the type 5 and type 4 cells; 12 cells remain, so all 12
                                    // entries are used.
                                    if (RandomUtil.nextBelow(2) == 0) {
                                        idx = 0;
                                        step = 1;
                                    } else {
                                        idx = 11;
                                        step = -1;
                                    }
                                    for (int c = 0; c < 7; ++c) {
                                        for (int r = 0; r < 2; ++r) {
                                            Piece cell = helper.board.getPiece(c, homeRow + (direction * r));
                                            if (cell.getType() != 0) {
                                                continue;
                                            }
                                            try {
                                                cell.setType(arrangement[idx]);
                                                idx += step;
                                            } catch (Exception ignored) {
                                            }
                                        }
                                    }
                                    break;
                            }
                            // The search starts its history empty. Side 0 finishing setup leads
                            // through the handover to side 1's setup, state 0; side 1 finishing
                            // leads to side 0's first move, state 1.
                            helper.history = new Vector();
                            pendingResult = (currentPlayer == 0) ? (byte) 0 : (byte) 1;
                            setState((byte) 5);
                        }
                        break;
                    case 1:
                        // The search result is taken once: awaitingInput and timer.done are
                        // cleared, so the next frame does not start a second duel.
                        if (awaitingInput && (players[currentPlayer].level == 1)) {
                            awaitingInput = false;
                            timer.done = false;
                            fromPos.col = aiThinker.source.col;
                            fromPos.row = aiThinker.source.row;
                            toPos.col = aiThinker.target.col;
                            toPos.row = aiThinker.target.row;
                            setState((byte) 2);
                        }
                        break;
                    case 2:
                        switch (subState) {
                            case 0:
                                // Builds the Round for the chosen move and hides the board pieces
                                // it copies, so only the Round draws them. An empty target cell
                                // gives Round type 4, a plain move.
                                Piece attacker = board.getPiece(fromPos.col, fromPos.row);
                                Piece defender = board.getPiece(toPos.col, toPos.row);
                                if (defender == null) {
                                    Piece moving = new Piece(attacker);
                                    moving.setPosition(toPos);
                                    currentMove = new Round((byte) 4, new Piece(attacker), moving);
                                    attacker.setVisible(false);
                                } else {
                                    attacker.setSelected(true);
                                    defender.setSelected(true);
                                    // The Round type follows the defender: type 4 gives Round 2;
                                    // type 5 gives Round 3 and records the attacker's side as
                                    // winner at once; other types go to compareKinds, where equal
                                    // types give a tie, Round 1, and a decided pair gives Round 0.
                                    switch (defender.getType()) {
                                        case 4:
                                            defender.setIdle(false);
                                            currentMove = new Round((byte) 2, new Piece(attacker), new Piece(defender));
                                            attacker.setVisible(false);
                                            defender.setVisible(false);
                                            break;

                                        case 5:
                                            forcedPlayer = currentPlayer;
                                            currentMove = new Round((byte) 3, new Piece(attacker), new Piece(defender));
                                            attacker.setVisible(false);
                                            defender.setVisible(false);
                                            break;

                                        default:
                                            byte outcome = compareKinds(attacker, defender);
                                            switch (outcome) {
                                                case 0:
                                                    attacker.setIdle(false);
                                                    defender.setIdle(false);
                                                    currentMove = new Round((byte) 1, new Piece(attacker), new Piece(defender));
                                                    attacker.setIdle(true);
                                                    defender.setIdle(true);
                                                    attacker.setVisible(false);
                                                    defender.setVisible(false);
                                                    movingPlayer = currentPlayer;
                                                    break;
                                                case 1:
                                                case 2:
                                                    attacker.setIdle(false);
                                                    defender.setIdle(false);
                                                    // A Round 0 holds the human's piece first, so when
                                                    // the computer attacks, its order is defender then
                                                    // attacker.
                                                    currentMove = new Round((byte) 0, new Piece(players[currentPlayer].level == 1 ? defender : attacker),
                                                            new Piece(players[currentPlayer].level == 1 ? attacker : defender));
                                                    attacker.setVisible(false);
                                                    defender.setVisible(false);
                                                    break;
                                            }

                                    }
                                }
                                if (currentMove != null) {
                                    currentMove.setListener(this);
                                }
                                // From here, subState 1 feeds each frame's delta to the Round
                                // until it reports back through onMoveEvent.
                                pendingMove = null;
                                subState = 1;
                                break;
                            case 1:
                                if (currentMove != null) {
                                    currentMove.update(now - stateStartTime);
                                }
                        }

                        break;

                    case 3:
                        if (currentMove != null) {
                            currentMove.update(now - stateStartTime);
                        }
                        break;
                    case 4:
                        if (players[currentPlayer].level == 1) {
                            // The computer's tie choice retypes its own tied piece, at fromPos if
                            // it attacked and at toPos if it defended. After the attacker chooses,
                            // pendingResult 4 brings state 4 for the other side; after the
                            // defender chooses, pendingResult 2 goes back to the duel.
                            int tx = currentPlayer == movingPlayer ? fromPos.col : toPos.col;
                            int ty = currentPlayer == movingPlayer ? fromPos.row : toPos.row;
                            byte selected = aiThinker.choosePieceType();
                            board.getPiece(tx, ty).setType(selected);
                            pendingResult = currentPlayer == movingPlayer ? (byte) 4 : (byte) 2;
                            setState((byte) 5);
                        }
                        break;
                    case 5:
                        // With a computer side, the handover goes on once the indicator finishes
                        // turning; with two humans, a confirm key in keyPressed goes on instead.
                        if ((aiThinker != null) && (!indicator.hasDirection)) {
                            setState(pendingResult);
                        }
                        break;
                }
                // The shown seconds round up: with delay 15000 and 200 ms gone, (14800 / 1000) + 1
                // = 15; with 14500 ms gone, 0 + 1 = 1. A tick sound plays each time the shown
                // value changes to 5 or less. Once elapsed passes delay, the timer stops, sound 11
                // plays, and the target gets a kind 0 event, which in state 1 passes the turn.
                if (timer.started) {
                    long elapsed = System.currentTimeMillis() - timer.startTime;
                    timer.lastTime = ((timer.delay - elapsed) / 1000L) + 1;
                    if (timer.lastTime != timer.elapsed) {
                        timer.elapsed = timer.lastTime;
                        if ((timer.elapsed <= 5) && (timer.elapsed > 0)) {
                            SoundManager.play(10, 1);
                        }
                    }
                    if (elapsed > timer.delay) {
                        timer.started = false;
                        timer.done = false;
                        timer.delay = -1;
                        SoundManager.play(11, 1);
                        if (timer.target != null) {
                            timer.target.onTimerEvent(new Event((byte) 0, timer));
                        }
                    }
                }
                // The timer graphic turns while done is set, and after done is cleared it runs on
                // until it is back at frame 0.
                if (timer.done || (timer.game.frame != 0)) {
                    timer.game.tick();
                }
                // For direction 0 the indicator steps backwards to frame 0, otherwise forwards to
                // its last frame, and then hasDirection is cleared. With 3 columns and step 1,
                // frame 2 goes to (2 + 2) % 3 = 1, then to 0.
                if (indicator.direction == 0) {
                    if (indicator.owner.frame != 0) {
                        indicator.owner.frame = (indicator.owner.frame + (indicator.owner.columns - indicator.owner.step)) % indicator.owner.columns;
                        indicator.owner.ticks = 0;
                    } else {
                        indicator.hasDirection = false;
                    }
                } else if (indicator.owner.frame != (indicator.owner.columns - 1)) {
                    indicator.owner.advance();
                } else {
                    indicator.hasDirection = false;
                }
                System.gc();
                // stateStartTime takes this frame's start time, so the next frame's Round update
                // receives the time between the two frame starts.
                stateStartTime = now;
                now = System.currentTimeMillis();
                // Pads each frame to 100 ms: if this frame took 30 ms, the thread sleeps 70 ms.
                if ((now - lastFrameTime) < 100) {
                    try {
                        Thread.sleep(100 - (now - lastFrameTime));
                    } catch (Exception ignored) {
                    }
                }
                lastFrameTime = System.currentTimeMillis();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Receives choices from the board cursor. In setup it places the type 5 piece, then the type 4
     * piece, and deals the rest; during a move, event kinds 0 and 1 set the centre icon and kind 2
     * commits the move.
     */
    public final void onActionEvent(Event evt) {
        switch (state) {
            case 0:
                switch (subState) {
                    case 0:
                        if ((evt.source instanceof BoardCursor) && (evt.kind == 0)) {
                            BoardCursor sel = (BoardCursor) evt.source;
                            // The type 5 piece goes on the cursor cell, and the move list is
                            // rebuilt for the next placement.
                            board.getPiece(sel.cursor.col, sel.cursor.row).setType((byte) 5);
                            sel.computeMoves();
                            if (SavedGame.getInstance().resumePending) {
                                messageId = 79;
                                messageBox.scroll = 0;
                                messageBox.setText(strings.getLine(messageId));
                                pendingAction = 0;
                                subState = 3;
                            } else {
                                pendingAction = 5;
                                subState = 1;
                                return;
                            }
                        }
                        break;

                    case 1:
                        if ((evt.source instanceof BoardCursor) && (evt.kind == 0)) {
                            BoardCursor sel = (BoardCursor) evt.source;
                            board.getPiece(sel.cursor.col, sel.cursor.row).setType((byte) 4);
                            sel.active = false;
                            // Once type 4 is placed, shufflePieces deals the types of the
                            // remaining pieces.
                            shufflePieces();
                            if (SavedGame.getInstance().resumePending) {
                                messageId = 80;
                                messageBox.scroll = 0;
                                messageBox.setText(strings.getLine(messageId));
                                pendingAction = 0;
                                subState = 3;
                            } else {
                                // Sub-state 2 lets the player shuffle again with the fire key, or
                                // confirm with the left soft key.
                                pendingAction = 2;
                                AppController.setSoftKeys("O", "P");
                                subState = 2;
                            }
                        }

                        break;
                }

                break;

            case 1:

                if ((evt.source instanceof BoardCursor)) {
                    switch (evt.kind) {
                        case 0:
                            pendingAction = 1;
                            break;

                        case 1:
                            pendingAction = 0;
                            break;

                        case 2:
                            // Stopping the timer sends it a kind 1 event; onTimerEvent acts only
                            // on kind 0, so only a timeout passes the turn.
                            timer.done = false;
                            if (timer.started) {
                                timer.started = false;
                                timer.delay = -1;
                                timer.lastTime = -1;
                                if (timer.target != null) {
                                    timer.target.onTimerEvent(new Event((byte) 1, timer));
                                }
                            }

                            // The cursor's target field is the piece being moved, and its cursor
                            // field is the destination.
                            BoardCursor sel = (BoardCursor) evt.source;
                            fromPos.col = sel.target.col;
                            fromPos.row = sel.target.row;
                            toPos.col = sel.cursor.col;
                            toPos.row = sel.cursor.row;
                            setState((byte) 2);
                    }
                }
                break;
        }
    }

    /**
     * Called when a Round finishes. In state 2 it applies the duel's result or keeps the Round for
     * replay; in state 3 it applies a replayed Round to the board. currentMove is cleared first,
     * so paint stops drawing the Round.
     */
    public final void onMoveEvent(Event evt) {
        if (!(evt.source instanceof Round)) {
            return;
        }
        Round outcome = (Round) evt.source;
        currentMove = null;
        Piece survivor;
        switch (state) {
            case 2:
                if (evt.kind == 0) {
                    switch (outcome.getType()) {
                        case 0:
                            Piece first = outcome.getFirst();
                            Piece second = outcome.getSecond();
                            // Reverses the computer-attack order so that first is the attacker and
                            // second the defender before comparing.
                            if (players[currentPlayer].level == 1) {
                                Piece tmp = first;
                                first = second;
                                second = tmp;
                            }
                            byte cmp = compareKinds(first, second);
                            // A result of 1 means the attacker won and 2 the defender. The game
                            // ends with the winner recorded when the losing piece's side fails
                            // isBlocked, for example when that side has three pieces or fewer
                            // left.
                            switch (cmp) {
                                case 1:
                                    if (!isBlocked(second)) {
                                        forcedPlayer = currentPlayer;
                                    }
                                    break;
                                case 2:
                                    if (!isBlocked(first)) {
                                        forcedPlayer = (currentPlayer + 1) % 2;
                                    }
                                    break;
                            }
                            // Without a winner, two humans keep the Round for replay after the
                            // handover, pendingResult 3, while against the computer the board
                            // changes at once and the next move follows, pendingResult 1.
                            if (forcedPlayer == -1) {
                                if (aiThinker == null) {
                                    pendingMove = outcome;
                                    pendingResult = 3;
                                } else {
                                    switch (cmp) {
                                        case 1:
                                            // Attacker wins: the defender leaves the board, the
                                            // attacker moves into its cell and is shown again.
                                            board.remove(second.getPosition());
                                            board.movePiece(first.getPosition(), second.getPosition());
                                            board.getPieceAt(second.getPosition()).setVisible(true);
                                            break;

                                        case 2:
                                            board.remove(first.getPosition());
                                            board.getPieceAt(second.getPosition()).setVisible(true);
                                            break;
                                    }

                                    pendingResult = 1;
                                }
                                setState((byte) 5);
                                return;
                            }
                            setState((byte) 6);
                            return;

                        // A tie keeps the Round as pendingMove and opens the type picker; against
                        // the computer, the hidden board pieces are shown again now.
                        case 1:
                            pendingMove = outcome;
                            if (aiThinker != null) {
                                Piece existing;
                                if ((outcome.getSecond() != null) && ((existing = board.getPieceAt(outcome.getSecond().getPosition())) != null)) {
                                    existing.setVisible(true);
                                }
                                if ((outcome.getFirst() != null) && ((existing = board.getPieceAt(outcome.getFirst().getPosition())) != null)) {
                                    existing.setVisible(true);
                                }
                            }
                            setState((byte) 4);
                            return;

                        // Attacking a type 4 piece removes the attacker. If its side then fails
                        // isBlocked, the other side wins and execution runs on into case 3, ending
                        // the game; otherwise the result is replayed or applied as in case 0.
                        case 2:
                            if (!isBlocked(outcome.getFirst())) {
                                forcedPlayer = (currentPlayer + 1) % 2;
                                board.remove(outcome.getFirst().getPosition());
                            } else {
                                if (aiThinker == null) {
                                    pendingMove = outcome;
                                    pendingResult = (byte) 3;
                                } else {
                                    board.getPieceAt(outcome.getSecond().getPosition()).setVisible(true);
                                    board.remove(outcome.getFirst().getPosition());
                                    pendingResult = 1;
                                }
                                setState((byte) 5);
                                return;
                            }

                        case 3:
                            setState((byte) 6);
                            return;

                        // Plain move: two humans replay it for the other side; against the
                        // computer the piece is shown and moved at once.
                        case 4:
                            survivor = board.getPieceAt(outcome.getFirst().getPosition());
                            if (aiThinker == null) {
                                pendingMove = outcome;
                                pendingResult = 3;
                            } else {
                                Position target = outcome.getSecond().getPosition();
                                survivor.setVisible(true);
                                board.movePiece(survivor.getPosition(), target);
                                pendingResult = 1;
                            }
                            setState((byte) 5);
                    }

                }
                break;

            // After a replay, both board pieces are shown again and the same board change as the
            // computer path in state 2 is made; then the next move begins, or the tie picker for a
            // tie.
            case 3:
                Piece existing;
                if ((outcome.getSecond() != null) && ((existing = board.getPieceAt(outcome.getSecond().getPosition())) != null)) {
                    existing.setVisible(true);
                }
                if ((outcome.getFirst() != null) && ((existing = board.getPieceAt(outcome.getFirst().getPosition())) != null)) {
                    existing.setVisible(true);
                }
                pendingMove = null;
                switch (((Round) evt.source).getType()) {
                    case 0:
                        Piece first = outcome.getFirst();
                        Piece second = outcome.getSecond();
                        byte cmp = compareKinds(first, second);
                        switch (cmp) {
                            case 1:
                                board.remove(second.getPosition());
                                board.movePiece(first.getPosition(), second.getPosition());
                                break;

                            case 2:
                                board.remove(first.getPosition());
                                break;
                        }
                        setState((byte) 1);
                        return;

                    case 1:
                        setState((byte) 4);
                        return;

                    case 2:
                        board.getPieceAt(outcome.getSecond().getPosition()).setVisible(true);
                        board.remove(outcome.getFirst().getPosition());
                        break;

                    case 4:
                        board.movePiece(outcome.getFirst().getPosition(), outcome.getSecond().getPosition());
                }
                setState((byte) 1);
        }

    }

    /**
     * Only a timeout, kind 0, during a move acts: the turn is lost and passes to the other side
     * through the handover.
     */
    public final void onTimerEvent(Event evt) {
        switch (state) {
            case 1:
                if (evt.kind == 0) {
                    timer.done = false;
                    pendingResult = 1;
                    setState((byte) 5);
                }
                break;
        }
    }

    // with exactly four pieces left, looks for a piece other than the given one that has a free or enemy neighbour
    private boolean isBlocked(Piece piece) {
        // The list board.findByType returns for the piece's owner value. Three or fewer entries
        // give false, more than four give true. With exactly four, the first entry that is not
        // type 5, not type 4 and not at the given piece's cell is checked, and the result is
        // whether any of its neighbours on the board is empty or enemy; if all four are skipped,
        // the result is true.
        Vector others = board.findByType(piece.getOwner());
        if (others.size() <= 3) {
            return false;
        }
        if (others.size() == 4) {
            for (int i = 0; i < others.size(); ++i) {
                Piece neighbor = (Piece) others.elementAt(i);
                if ((neighbor.getType() == 5) || (neighbor.getType() == 4) || neighbor.getPosition().isSameAs(piece.getPosition())) {
                    continue;
                }
                // s and d walk the four neighbours: s = -1, d = 0 is the cell to the left, s = -1,
                // d = 1 the cell above, s = 1, d = 0 the cell to the right and s = 1, d = 1 the
                // cell below. For (0, 2) that gives (-1, 2), which is skipped, then (0, 1), (1, 2)
                // and (0, 3).
                for (int s = -1; s <= 1; s += 2) {
                    for (int d = 0; d <= 1; ++d) {
                        int col = neighbor.getPosition().col + (((d + 1) % 2) * s);
                        int row = neighbor.getPosition().row + (d * s);
                        if ((col < 0) || (col >= 7) || (row < 0) || (row >= 6)) {
                            continue;
                        }
                        Piece adj = board.getPiece(col, row);
                        if ((adj == null) || (adj.getOwner() != neighbor.getOwner())) {
                            return true;
                        }
                    }
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Called when the application is interrupted. It saves the game and shifts the timer's start
     * by the time since t, so the countdown does not lose the paused time. update does nothing
     * while paused.
     */
    public final void pause(long t) {
        // The save is written before the timer's start is shifted.
        SoundManager.stop();
        SaveManager.getInstance().saveAll();
        // Example: if t is 4000 ms before now, startTime moves 4000 ms later, so the elapsed time
        // computed in update comes out 4000 ms smaller.
        timer.startTime += System.currentTimeMillis() - t;
        paused = true;
    }

    /**
     * Returning from a pause does not resume the game. It goes back to the menu, and the save from
     * pause is kept.
     */
    public final void resume() {
        if (paused) {
            paused = false;
            MainMenu.returnToMenu = true;
            AppController.activateScreen(2);
        }
    }

    /**
     * Draws either the end screen of state 6, or the header, the board area and a state overlay.
     * Board drawing happens inside a translation by the board offsets, so cell (c, r) sits at c *
     * cellSize, r * cellSize, mirrored when flipped.
     */
    public final void paint(Graphics g) {
        g.setClip(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
        g.setColor(0x8FBE01);
        g.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
        if (state == 6) {
            // The end screen divides the height above the command bar by line heights: with two
            // big lines of 20, a middle line of 12 and 180 pixels, total is 52, the big block gets
            // 40 * 180 / 52 = 138 pixels with its text centred in it, and the middle line is
            // centred at 138 + 41 / 2 = 158.
            int available = this.canvas.getHeight() - commandBarHeight;
            int total = (messageLines.length * fontBig.getLineHeight()) + fontMiddle.getLineHeight();
            int bigH = messageLines.length * fontBig.getLineHeight() * available / total;
            int gapH = available * 0 / total;
            int smallH = fontMiddle.getLineHeight() * available / total;
            int textY = ((bigH / 2) - ((messageLines.length * fontBig.getLineHeight()) / 2));
            fontBig.drawLines(g, messageLines, this.canvas.getWidth() / 2, textY, Graphics.HCENTER | Graphics.TOP);
            textY = bigH + gapH + (smallH / 2);
            fontMiddle.drawString(g, strings.getLine(70), this.canvas.getWidth() / 2, textY, Graphics.HCENTER | Graphics.VCENTER);
            if (subState == 1) {
                // The message box is centred in the area above the command bar, and the
                // translation is undone after drawing; the same pattern is used for each overlay
                // below.
                g.translate(((this.canvas.getWidth() - messageBox.frame.frameWidth) / 2), ((this.canvas.getHeight() - commandBarHeight - messageBox.height) / 2));
                messageBox.paint(g);
                g.translate(-((this.canvas.getWidth() - messageBox.frame.frameWidth) / 2), -((this.canvas.getHeight() - commandBarHeight - messageBox.height) / 2));
            }
            return;
        }
        g.setColor(0x8FBE01);
        g.fillRect(0, 0, this.canvas.getWidth(), headerHeight);
        g.setColor(0xA0C827);
        // The two header boxes share the width less four margins in proportion to the indicator
        // and timer frame widths: with frames 30 and 20 wide and 152 pixels, the indicator box is
        // 91 and the timer box 60. Each graphic is centred in its box.
        int gfxWidth = indicator.owner.frameWidth + timer.game.frameWidth;
        int indicW = (indicator.owner.frameWidth * this.canvas.getWidth()) / gfxWidth;
        int timerW = (this.canvas.getWidth() * 0) / gfxWidth;
        Position iconPos = new Position((timerW / 2) + indicW, headerHeight / 2);
        int available = this.canvas.getWidth() - (margin * 4);
        int indicSize = (indicator.owner.frameWidth * available) / gfxWidth;
        int timerSize = (timer.game.frameWidth * available) / gfxWidth;
        g.fillRect(margin, margin, indicSize, headerHeight - (margin * 2));
        indicator.position = new Position(margin + (indicSize / 2), headerHeight / 2).copy();
        g.fillRect(this.canvas.getWidth() - timerSize - margin, margin, timerSize, headerHeight - (margin * 2));
        timer.position = new Position(this.canvas.getWidth() - margin - (timerSize / 2), headerHeight / 2).copy();
        timer.game.draw(g, timer.position.col, timer.position.row, Graphics.HCENTER | Graphics.VCENTER);
        if (timer.started) {
            // The seconds are drawn only while the timer runs.
            timer.font.drawString(g, "" + timer.lastTime, timer.position.col, timer.position.row, Graphics.HCENTER | Graphics.VCENTER);
        }
        indicator.owner.draw(g, indicator.position.col, indicator.position.row, Graphics.HCENTER | Graphics.VCENTER);
        g.setColor(0xA0C827);
        g.fillRect(margin, headerHeight, this.canvas.getWidth() - (margin * 2), this.canvas.getHeight() - headerHeight - commandBarHeight);
        g.translate(boardOffsetX, boardOffsetY);
        Board.drawBoardBackground(g);
        // viewPlayer is the colour value passed to every piece draw. With two humans it is -1
        // during the handover and restore messages and otherwise the current side's colour;
        // against the computer it is always the human's colour.
        byte viewPlayer = aiThinker == null ? (byte) ((state == 5) || (state == 7) ? -1 : players[currentPlayer].player) : (byte) (players[currentPlayer].level == 0 ? players[currentPlayer].player : players[(currentPlayer + 1) % 2].player);
        if ((state != 2) && (state != 3)) {
            if (selector.active) {
                int drawCol = selector.cursor.col;
                int drawRow = selector.cursor.row;
                // The cursor is held in board coordinates and mirrored for a flipped view, so (2,
                // 1) is drawn at (4, 4).
                if (selector.flipped) {
                    drawCol = 6 - drawCol;
                    drawRow = 5 - drawRow;
                }
                g.setColor((selector.player == 1) ? 0xFF0000 : 0x0000FF);
                switch (selector.mode) {
                    case 0:
                    case 1:
                        g.drawRect(drawCol * cellSize, drawRow * cellSize, cellSize - 1, cellSize - 1);
                        // A second, inner rectangle marks a cursor cell that has moves available.
                        if (selector.hasMoves) {
                            g.drawRect((drawCol * cellSize) + 1, (drawRow * cellSize) + 1, cellSize - 3, cellSize - 3);
                        }
                        break;
                    // Mode 2 also draws a frame of selector.view on each side listed in exits:
                    // index 0 below the cell, 1 to the right, 2 above and 3 to the left, using
                    // exits[i] as the row and i as the frame.
                    case 2:
                        g.drawRect(drawCol * cellSize, drawRow * cellSize, cellSize - 1, cellSize - 1);
                        if (selector.hasMoves) {
                            g.drawRect((drawCol * cellSize) + 1, (drawRow * cellSize) + 1, cellSize - 3, cellSize - 3);
                        }
                        if (selector.exits[2] != -1) {
                            int px = (drawCol * cellSize) + (cellSize / 2);
                            int py = (drawRow * cellSize);
                            selector.view.setRow(selector.exits[2]);
                            selector.view.setFrame(2);
                            selector.view.draw(g, px, py, Graphics.HCENTER | Graphics.BOTTOM);
                        }
                        if (selector.exits[0] != -1) {
                            int px = (drawCol * cellSize) + (cellSize / 2);
                            int py = (drawRow * cellSize) + cellSize;
                            selector.view.setRow(selector.exits[0]);
                            selector.view.setFrame(0);
                            selector.view.draw(g, px, py, Graphics.HCENTER | Graphics.TOP);
                        }
                        if (selector.exits[3] != -1) {
                            int px = (drawCol * cellSize);
                            int py = (drawRow * cellSize) + (cellSize / 2);
                            selector.view.setRow(selector.exits[3]);
                            selector.view.setFrame(3);
                            selector.view.draw(g, px, py, Graphics.RIGHT | Graphics.VCENTER);
                        }
                        if (selector.exits[1] != -1) {
                            int px = (drawCol * cellSize) + cellSize;
                            int py = (drawRow * cellSize) + (cellSize / 2);
                            selector.view.setRow(selector.exits[1]);
                            selector.view.setFrame(1);
                            selector.view.draw(g, px, py, Graphics.LEFT | Graphics.VCENTER);
                        }
                }

            }
            board.drawPieces(g, viewPlayer);
        } else if (currentMove != null) {
            // While a duel runs, the board is painted row by row in view order, and the Round's
            // two pieces are drawn after the last cell of their row, so they cover earlier rows
            // and are covered by later ones.
            currentMove.render(g, board.flipped);
            if (currentMove.getState() == 0) {
                int scanStart;
                int scanEnd;
                int scanStep;
                if (!board.flipped) {
                    scanStart = 0;
                    scanEnd = 6;
                    scanStep = 1;
                } else {
                    scanStart = 5;
                    scanEnd = -1;
                    scanStep = -1;
                }
                Piece opp = currentMove.getSecond();
                Piece mine = currentMove.getFirst();
                for (int r = scanStart; r != scanEnd; r += scanStep) {
                    for (int c = 0; c < 7; ++c) {
                        Piece p = board.getPiece(c, r);
                        if (p != null) {
                            p.draw(g, viewPlayer);
                        }
                        if (c == 6) {
                            if ((opp != null) && (opp.getPosition().row == r)) {
                                opp.draw(g, opp.getOwner());
                            }
                            if ((mine != null) && (mine.getPosition().row == r)) {
                                mine.draw(g, mine.getOwner());
                            }
                        }
                    }
                }
            } else if (currentMove.getType() == 2) {
                // A Round of type 2 draws a black strip of height Round.scrollOffset rising from
                // the bottom edge of the defender's cell. When flipped, the cell is mirrored
                // first: column 2, row 1 gives x = 4 * cellSize + cellSize / 2 and a bottom edge
                // at (6 - 1) * cellSize.
                Piece opp = currentMove.getSecond();
                Piece mine = currentMove.getFirst();
                int scanStart;
                int scanEnd;
                int scanStep;
                Position holePos;
                if (!board.flipped) {
                    scanStart = 0;
                    scanEnd = 6;
                    scanStep = 1;
                    holePos = new Position(opp.getPosition().col * cellSize + (cellSize / 2), (opp.getPosition().row + 1) * cellSize);
                } else {
                    scanStart = 5;
                    scanEnd = -1;
                    scanStep = -1;
                    holePos = new Position((7 - opp.getPosition().col - 1) * cellSize + (cellSize / 2), (6 - opp.getPosition().row) * cellSize);
                }
                for (int r = scanStart; r != scanEnd; r += scanStep) {
                    for (int c = 0; c < 7; ++c) {
                        Piece p = board.getPiece(c, r);
                        if (p != null) {
                            p.draw(g, viewPlayer);
                        }
                        if (c == 6) {
                            if ((opp != null) && (opp.getPosition().row == r)) {
                                g.setColor(0);
                                g.fillRect(holePos.col - (cellSize >> 1), holePos.row - Round.scrollOffset, cellSize, Round.scrollOffset);
                            }
                        }
                    }
                }
                // The attacker is drawn until its move progress reaches 100.
                if (mine.getMoveProgress() != 100) {
                    mine.draw(g, mine.getOwner());
                }
            } else {
                board.drawPieces(g, viewPlayer);
                currentMove.renderView(g, viewPlayer);
            }
        } else {
            board.drawPieces(g, viewPlayer);
        }
        g.translate(-boardOffsetX, -boardOffsetY);
        switch (state) {
            case 1:
                if (subState == 1) {
                    g.translate(((this.canvas.getWidth() - messageBox.frame.frameWidth) / 2), ((this.canvas.getHeight() - commandBarHeight - messageBox.height) / 2));
                    messageBox.paint(g);
                    g.translate(-((this.canvas.getWidth() - messageBox.frame.frameWidth) / 2), -((this.canvas.getHeight() - commandBarHeight - messageBox.height) / 2));
                }
                break;

            case 4:
                // The tie picker draws a highlight box under the chosen icon: choice i is centred
                // near (i + 1) quarters of the box width, so choice 1 sits in the middle.
                if (players[currentPlayer].level != 1) {
                    g.translate(((this.canvas.getWidth() - messageBox.frame.frameWidth) / 2), ((this.canvas.getHeight() - commandBarHeight - messageBox.height) / 2));
                    messageBox.paint(g);
                    int cx = (((cursorIndex + 1) * messageBox.frame.frameWidth) / 4) - (cursorIcon.frameWidth / 2) - 3;
                    int cy = messageBox.height - 10 - 10 - cursorIcon.frameHeight;
                    g.setColor(0xA0C827);
                    g.fillRect(cx, cy, cursorIcon.frameWidth + 6, cursorIcon.frameHeight + 3);
                    g.setColor(0xFFFFFF);
                    g.drawRect(cx, cy, cursorIcon.frameWidth + 6, cursorIcon.frameHeight + 3);
                    cursorIcon.setFrame(0);
                    cursorIcon.setRow(5);
                    cursorIcon.draw(g, (messageBox.frame.frameWidth / 4) - (cursorIcon.frameWidth / 6), messageBox.height - 10 - 10 + 2 - (cursorIcon.frameHeight / 2), Graphics.HCENTER | Graphics.VCENTER);
                    cursorIcon.setRow(3);
                    cursorIcon.draw(g, (messageBox.frame.frameWidth / 2) - (cursorIcon.frameWidth / 6), messageBox.height - 10 - 10 - (cursorIcon.frameHeight / 2), Graphics.HCENTER | Graphics.VCENTER);
                    cursorIcon.setRow(1);
                    cursorIcon.draw(g, (3 * messageBox.frame.frameWidth / 4) - (cursorIcon.frameWidth / 6), messageBox.height - 10 - 10 - (cursorIcon.frameHeight / 2), Graphics.HCENTER | Graphics.VCENTER);
                    g.translate(-((this.canvas.getWidth() - messageBox.frame.frameWidth) / 2), -((this.canvas.getHeight() - commandBarHeight - messageBox.height) / 2));
                }

                break;

            case 5:
                if (aiThinker == null) {
                    g.translate(((this.canvas.getWidth() - messageBox.frame.frameWidth) / 2), ((this.canvas.getHeight() - commandBarHeight - messageBox.height) / 2));
                    messageBox.paint(g);
                    g.translate(-((this.canvas.getWidth() - messageBox.frame.frameWidth) / 2), -((this.canvas.getHeight() - commandBarHeight - messageBox.height) / 2));
                }
                break;

            case 7:
                g.translate(((this.canvas.getWidth() - messageBox.frame.frameWidth) / 2), ((this.canvas.getHeight() - commandBarHeight - messageBox.height) / 2));
                messageBox.paint(g);
                g.translate(-((this.canvas.getWidth() - messageBox.frame.frameWidth) / 2), -((this.canvas.getHeight() - commandBarHeight - messageBox.height) / 2));
                break;

            case 0:
                // A human in setup sees prompt 27, 28 or 29 for subStates 0 to 2, centred on the
                // board area and raised half a line when it wraps; subStates 3 and 4 show the
                // guide box instead.
                if (players[currentPlayer].level == 0) {
                    int msgId = -1;
                    switch (subState) {
                        case 0:
                            msgId = 27;
                            break;

                        case 1:
                            msgId = 28;
                            break;

                        case 2:
                            msgId = 29;
                            break;

                        case 3:

                        case 4:
                            g.translate(((this.canvas.getWidth() - messageBox.frame.frameWidth) / 2), ((this.canvas.getHeight() - commandBarHeight - messageBox.height) / 2));
                            messageBox.paint(g);
                            g.translate(-((this.canvas.getWidth() - messageBox.frame.frameWidth) / 2), -((this.canvas.getHeight() - commandBarHeight - messageBox.height) / 2));
                            break;
                    }
                    if (msgId != -1) {
                        int textYPos = headerHeight + ((this.canvas.getHeight() - commandBarHeight - headerHeight) >> 1);
                        boolean wraps = fontMiddle.wrapText(strings.getLine(msgId), this.canvas.getWidth() - 6).length > 1;
                        if (wraps) {
                            textYPos -= fontMiddle.getLineHeight() >> 1;
                        }
                        fontMiddle.drawWrapped(g, strings.getLine(msgId), this.canvas.getWidth() - 6, this.canvas.getWidth() >> 1, textYPos, Graphics.HCENTER | Graphics.BASELINE);
                    }
                }
                break;
        }
    }

    /**
     * Maps the soft-key letters O, B, C and P to command icon frames 3, 0 or 1, 2 and 4; B uses
     * frame 0 on the left and frame 1 on the right, and any other letter draws nothing. The centre
     * icon is commandIconsC at frame pendingAction.
     */
    public final void drawSoftKeys(Graphics g, String left, String right) {
        int cmdIdx = -1;
        if (left.equals("O")) {
            cmdIdx = 3;
        } else if (left.equals("B")) {
            cmdIdx = 0;
        } else if (left.equals("C")) {
            cmdIdx = 2;
        } else if (left.equals("P")) {
            cmdIdx = 4;
        }
        if (cmdIdx != -1) {
            commandIcons.setFrame(cmdIdx);
            commandIcons.draw(g, 2, this.canvas.getHeight() - 2, Graphics.LEFT | Graphics.BOTTOM);
        }
        cmdIdx = -1;
        if (right.equals("O")) {
            cmdIdx = 3;
        } else if (right.equals("B")) {
            cmdIdx = 1;
        } else if (right.equals("C")) {
            cmdIdx = 2;
        } else if (right.equals("P")) {
            cmdIdx = 4;
        }
        if (cmdIdx != -1) {
            commandIcons.setFrame(cmdIdx);
            commandIcons.draw(g, this.canvas.getWidth() - 2, this.canvas.getHeight() - 2, Graphics.RIGHT | Graphics.BOTTOM);
        }
        if (pendingAction != -1) {
            commandIconsC.setFrame(pendingAction);
            commandIconsC.draw(g, this.canvas.getWidth() >> 1, this.canvas.getHeight() - 4, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }

    /**
     * Returns 1 when the first piece's type beats the second's, 2 when the second wins, and 0 for
     * equal types or any pair outside types 1 to 3. Type 2 beats 1, 1 beats 3 and 3 beats 2; for
     * example, attacker 3 against defender 2 gives 1.
     */
    public static byte compareKinds(Piece attacker, Piece defender) {
        if (attacker.getType() == defender.getType()) {
            return 0;
        }
        switch (defender.getType()) {
            case 1:
                switch (attacker.getType()) {
                    case 2:
                        return 1;
                    case 3:
                        return 2;
                }
                return 0;
            case 2:
                switch (attacker.getType()) {
                    case 1:
                        return 2;
                    case 3:
                        return 1;
                }
                break;
            case 3:
                switch (attacker.getType()) {
                    case 1:
                        return 1;
                    case 2:
                        return 2;
                }
                break;
        }
        return 0;
    }

    /**
     * Handles a key code for the current state. Codes 1, 2, 4 and 8 move the cursor, 16 and 131072
     * both confirm, 1024 is the left soft key and 2048 asks to go back. Keys are ignored while
     * the computer has the turn in states 0, 1 and 4.
     */
    public final void keyPressed(int keyCode) {
        switch (this.state) {
            case 0:
                if (players[currentPlayer].level == 1) {
                    break;
                }
                // Setup keys: the arrows move the cursor while placing or scroll the guide box;
                // confirm places, deals again or steps the guide; the left soft key ends setup in
                // subState 2 or skips the guide in subState 4.
                switch (keyCode) {
                    case 1:
                        switch (subState) {
                            case 0:
                            case 1:
                                selector.move((byte) 2);
                                break;
                            case 3:
                                messageBox.scrollUp();
                                break;
                        }
                        break;
                    case 2:
                        switch (subState) {
                            case 0:
                            case 1:
                                selector.move((byte) 0);
                                break;
                            case 3:
                                messageBox.scrollDown();
                                break;
                        }
                        break;
                    case 4:
                        switch (subState) {
                            case 0:
                            case 1:
                                selector.move((byte) 3);
                                break;
                        }
                        break;
                    case 8:
                        switch (subState) {
                            case 0:
                            case 1:
                                selector.move((byte) 1);
                                break;
                        }
                        break;
                    case 16:
                    case 131072:
                        switch (subState) {
                            case 0:
                            case 1:
                                selector.nextPhase();
                                break;
                            case 2:
                                shufflePieces();
                                break;
                            case 3:
                                // The guide chain: 77 leads to 78, 78 to placing the type 5 piece,
                                // 79 to placing type 4, and 80 to the shuffle step.
                                switch (messageId) {
                                    case 77:
                                        messageId = 78;
                                        messageBox.scroll = 0;
                                        messageBox.setText(strings.getLine(messageId));
                                        break;
                                    case 78:
                                        subState = 0;
                                        pendingAction = players[currentPlayer].player == 0 ? (byte) 3 : (byte) 4;
                                        break;
                                    case 80:
                                        AppController.setSoftKeys("O", "P");
                                        pendingAction = 2;
                                        subState = 2;
                                        break;
                                    case 79:
                                        pendingAction = 5;
                                        subState = 1;
                                        break;
                                }
                                break;
                            case 4:
                                messageId = 77;
                                messageBox.scroll = 0;
                                messageBox.setText(strings.getLine(messageId));
                                pendingAction = 0;
                                subState = 3;
                                AppController.setSoftKeys(null, "P");
                                break;
                        }
                        break;
                    case 1024:
                        switch (subState) {
                            case 2:
                                // Ends this side's setup with the same pendingResult that the
                                // computer's setup uses.
                                pendingResult = (currentPlayer == 0) ? (byte) 0 : (byte) 1;
                                setState((byte) 5);
                                break;
                            case 4:
                                pendingAction = players[currentPlayer].player == 0 ? (byte) 3 : (byte) 4;
                                subState = 0;
                                // Skipping the guide clears both flags, so later prompts are not
                                // guided either.
                                SavedGame.getInstance().resumePending = false;
                                Settings.getInstance().setGuideEnabled(false);
                                AppController.setSoftKeys(null, "P");
                                break;
                        }
                        break;
                }

                break;

            case 1:
                if (players[currentPlayer].level == 1) {
                    break;
                }
                switch (subState) {
                    case 0:
                        switch (keyCode) {
                            case 1:
                                selector.move((byte) 2);
                                break;
                            case 2:
                                selector.move((byte) 0);
                                break;
                            case 4:
                                selector.move((byte) 3);
                                break;
                            case 8:
                                selector.move((byte) 1);
                                break;
                            case 16:
                            case 131072:
                                selector.nextPhase();
                                break;
                        }
                        break;
                    case 1:
                        switch (keyCode) {
                            case 1:
                                messageBox.scrollUp();
                                break;
                            case 2:
                                messageBox.scrollDown();
                                break;
                            // Confirming the guided move prompt starts the timer as setState(1)
                            // would, then hands control to the cursor.
                            case 16:
                            case 131072:
                                AppController.setSoftKeys(null, "P");
                                if (Settings.getInstance().isMoveTimerEnabled() && (players[currentPlayer].level == 0)) {
                                    SavedGame save = SavedGame.getInstance();
                                    if (save.valid && (save.timeLeft != -1)) {
                                        timer.start(save.timeLeft);
                                        save.timeLeft = -1;
                                    } else {
                                        timer.start(15000);
                                    }
                                    timer.target = this;
                                }
                                timer.done = true;
                                subState = 0;
                                messageId = 0;
                                selector.active = true;
                                SavedGame.getInstance().resumePending = false;
                                Settings.getInstance().setGuideEnabled(false);
                                break;
                        }
                        break;
                }

                break;

            case 4:
                if (players[currentPlayer].level == 1) {
                    break;
                }
                switch (keyCode) {
                    case 4:
                        // Left and right cycle the choice through 0, 1 and 2; from 0, left gives
                        // (0 + 2) % 3 = 2.
                        cursorIndex = (byte) ((cursorIndex + 3 - 1) % 3);
                        break;
                    case 8:
                        cursorIndex = (byte) ((cursorIndex + 1) % 3);
                        break;
                    case 16:
                    case 131072:
                        try {
                            int tx = currentPlayer == movingPlayer ? fromPos.col : toPos.col;
                            int ty = currentPlayer == movingPlayer ? fromPos.row : toPos.row;
                            switch (cursorIndex) {
                                case 0:
                                    board.getPiece(tx, ty).setType((byte) 2);
                                    break;
                                case 1:
                                    board.getPiece(tx, ty).setType((byte) 1);
                                    break;
                                case 2:
                                    board.getPiece(tx, ty).setType((byte) 3);
                                    break;
                            }
                        } catch (Exception ignored) {
                        }
                        // After the attacker chooses, two humans replay the tie for the other side
                        // (3), while against the computer state 4 runs again for it (4); after the
                        // defender chooses, the duel is fought again (2).
                        pendingResult = currentPlayer == movingPlayer ? (aiThinker == null ? (byte) 3 : (byte) 4) : (byte) 2;
                        setState((byte) 5);
                }

                break;

            case 5:
                // A confirm key continues the handover only when the new side is human.
                if ((players[currentPlayer].level == 0) && ((keyCode == 16) || (keyCode == 131072))) {
                    setState(pendingResult);
                }
                break;

            case 6:
                switch (subState) {
                    case 0:
                        // The left soft key on the end screen starts a new game on this screen;
                        // the computer's difficulty is written back to the settings first, so
                        // startNewGame uses it.
                        if (keyCode == 1024) {
                            pendingMove = null;
                            currentMove = null;
                            if (aiThinker != null) {
                                Settings.getInstance().setDifficulty((byte) aiThinker.difficulty);
                            }
                            startNewGame();
                            backRequested = false;
                            awaitingInput = false;
                            indicator.setDirection(players[currentPlayer].player);
                            Piece.overlayDisabled = false;
                        }

                        break;

                    case 1:
                        if ((keyCode == 16) || (keyCode == 131072)) {
                            AppController.setSoftKeys("O", "C");
                            pendingAction = -1;
                            subState = 0;
                        }
                        break;
                }

                break;

            case 7:
                if ((keyCode != 16) && (keyCode != 131072)) {
                    break;
                }
                // Confirming the restore message enters the saved phase. For a duel (2), fromPos
                // and toPos are taken from the restored Round; for a replay (3), the board pieces
                // under the replayed Round are hidden.
                setState(pendingResult);
                if (pendingResult == 2) {
                    // A round of type 0 holds the human's piece first, so when the computer
                    // attacked, its piece is the second one.
                    boolean swapped = (currentMove.getType() == 0) && (players[currentPlayer].level == 1);
                    fromPos = (swapped ? currentMove.getSecond() : currentMove.getFirst()).getPosition();
                    toPos = (swapped ? currentMove.getFirst() : currentMove.getSecond()).getPosition();
                }
                if (pendingResult == 3) {
                    Position pos = pendingMove.getFirst().getPosition();
                    Piece cell = board.getPieceAt(pos);
                    if (cell != null) {
                        cell.setVisible(false);
                    }
                    pos = pendingMove.getSecond().getPosition();
                    cell = board.getPieceAt(pos);
                    if (cell != null) {
                        cell.setVisible(false);
                    }
                }
                break;
        }
        // The back key is taken in any state except the handover, the restore message and the end
        // screen's note; update acts on it in the next frame.
        if ((keyCode == 2048) && (this.state != 5) && (this.state != 7) && ((this.state != 6) || (subState == 0))) {
            backRequested = true;
        }
    }

    /**
     * Deals types to the current side's pieces: those of types 1 to 3 are reset to 0, then four
     * random zero pieces get type 2, four more get type 1, and the rest get type 3. Types 4 and 5
     * keep their places. It expects twelve pieces at type 0 after the reset.
     */
    private void shufflePieces() {
        Vector<Piece> pieces = board.findByType(players[currentPlayer].player);
        for (int i = 0; i < pieces.size(); ++i) {
            byte type = pieces.elementAt(i).getType();
            if ((type == 1) || (type == 2) || (type == 3)) {
                pieces.elementAt(i).setType((byte) 0);
            }
        }
        int remaining = 12;
        for (int i = 0; i < 4; ++i) {
            // pick chooses among the zero pieces still left, counted down from 12: idx moves to
            // the first zero piece and then skips pick further zero pieces, so pick 2 picks the
            // third zero piece in list order.
            int pick = RandomUtil.nextBelow(remaining--);
            int idx;
            for (idx = 0; pieces.elementAt(idx).getType() != 0; ++idx)
                ;
            for (int sk = 0; sk < pick; ++sk) {
                while (pieces.elementAt(++idx).getType() != 0)
                    ;
            }
            pieces.elementAt(idx).setType((byte) 2);
        }
        for (int i = 0; i < 4; ++i) {
            int pick = RandomUtil.nextBelow(remaining--);
            int idx;
            for (idx = 0; pieces.elementAt(idx).getType() != 0; ++idx)
                ;
            for (int sk = 0; sk < pick; ++sk) {
                while (pieces.elementAt(++idx).getType() != 0)
                    ;
            }
            pieces.elementAt(idx).setType((byte) 1);
        }
        // After eight picks, four pieces remain at 0, and all of them become type 3.
        for (int i = 0; i < pieces.size(); ++i) {
            Piece scout = pieces.elementAt(i);
            if (scout.getType() == 0) {
                scout.setType((byte) 3);
            }
        }
    }
}
