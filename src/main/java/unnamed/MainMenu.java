package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The main menu, screen 2. Each page is a title and a list of lines of the string table: the sound
 * question of the first launch, the main list, the opponent and the colour of a new game, the
 * options and the statistics. Up and down move the mark; fire, key 5 and the left soft key choose;
 * the right soft key goes back one page.
 */
public final class MainMenu extends Screen {

    /**
     * Set by AppMIDlet when no save existed; the menu then asks about sound before the main list.
     */
    public static boolean firstLaunch;
    public static boolean languageLoaded;
    /**
     * Set by BoardScreen as it hands back to the menu, which then opens on the main list.
     */
    public static boolean returnToMenu;

    private static final byte PAGE_SOUND = 0;
    private static final byte PAGE_MAIN = 1;
    private static final byte PAGE_OPPONENT = 2;
    private static final byte PAGE_COLOUR = 3;
    private static final byte PAGE_OPTIONS = 4;
    private static final byte PAGE_STATISTICS = 5;

    private LanguageEntry strings;
    private BitmapFont font;
    private BitmapFont titleFont;
    private byte page;
    /**
     * The string ids of the page's title and lines, and the index of the marked line.
     */
    private int title;
    private int[] items;
    private int mark;

    /**
     * The MIDlet argument is not kept.
     */
    public MainMenu(MIDlet midlet) {
        // No page is open until the third load step, and -1 matches none of the page constants.
        page = -1;
    }

    /**
     * Steps run 1 to 3 in order. Step 3 needs strings from step 1 for the soft keys and sounds
     * from step 2 for the main page.
     */
    public final void load(int step) {
        switch (step) {
            case 1:
                // BoardScreen's first loading step reads the selected language, and nothing else
                // selects one.
                if (languageLoaded) {
                    StringTable.getInstance().select(Settings.getInstance().getLanguage());
                }
                strings = StringTable.getInstance().getSelected();
                // The bitmap fonts are blank placeholders, so the menu draws with native fonts.
                font = new BitmapFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM), 0xFFFFFF);
                titleFont = new BitmapFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 0xFFFFFF);
                break;
            case 2:
                SoundManager.setEnabled(Settings.getInstance().isSoundEnabled());
                SoundManager.load(ResourcePaths.UI_SHARED_SOUND_PATHS, null);
                break;
            case 3:
                returnToMenu = false;
                open(firstLaunch ? PAGE_SOUND : PAGE_MAIN);
                break;
        }
    }

    public final int getLoadSteps() {
        return 3;
    }

    /**
     * Releases the menu sounds, since SoundManager.load refuses while something is loaded.
     */
    public final void unload() {
        SoundManager.release();
    }

    public final void update() {
    }

    public final void pause(long time) {
    }

    public final void resume() {
    }

    private void open(byte page) {
        this.page = page;
        // Every page case below sets its own title, and the mark returns to the first line.
        title = 0;
        mark = 0;
        switch (page) {
            case PAGE_SOUND:
                title = 8;
                items = new int[] { 9, 10 };
                break;
            case PAGE_MAIN:
                title = 26;
                // Continue is offered only while the game left on the board is saved.
                items = SavedGame.getInstance().valid ? new int[] { 1, 2, 3, 4, 5 } : new int[] { 2, 3, 4, 5 };
                SoundManager.play(0, 1);
                break;
            case PAGE_OPPONENT:
                title = 11;
                items = new int[] { 12, 13, 14, 15 };
                break;
            case PAGE_COLOUR:
                // In a two-person game the colour chosen is the one that starts.
                title = Settings.getInstance().getDifficulty() == -1 ? 17 : 16;
                items = new int[] { 18, 19 };
                break;
            case PAGE_OPTIONS:
                title = 3;
                items = new int[] { 20, 21, 22 };
                break;
            case PAGE_STATISTICS:
                title = 4;
                // one entry a level, drawn with its counters
                items = new int[] { 12, 13, 14 };
                break;
        }
        // The statistics page has no left key since nothing there can be chosen. The sound and
        // main pages have no back key.
        AppController.setSoftKeys(page == PAGE_STATISTICS ? null : strings.getLine(6), page == PAGE_SOUND || page == PAGE_MAIN ? null : strings.getLine(7));
    }

    /**
     * Acts on the string id of the marked line, not its index. The main list therefore works
     * whether or not Continue is listed.
     */
    private void choose() {
        int id = items[mark];
        Settings settings = Settings.getInstance();
        switch (page) {
            case PAGE_SOUND:
                // The first line, id 9, turns sound on; the other line turns it off.
                settings.setSoundEnabled(id == 9);
                SoundManager.setEnabled(id == 9);
                // Saving at once stores the answer before the main list opens.
                SaveManager.getInstance().saveAll();
                firstLaunch = false;
                open(PAGE_MAIN);
                break;
            case PAGE_MAIN:
                switch (id) {
                    case 1:
                        // the board restores the saved game itself
                        AppController.activateScreen(3);
                        break;
                    case 2:
                        open(PAGE_OPPONENT);
                        break;
                    case 3:
                        open(PAGE_OPTIONS);
                        break;
                    case 4:
                        open(PAGE_STATISTICS);
                        break;
                    case 5:
                        AppController.showAdAtEnd();
                        break;
                }
                break;
            case PAGE_OPPONENT:
                // Easy, Medium and Hard are levels 0 to 2 of the computer; -1 is two people.
                settings.setDifficulty((byte) (id == 15 ? -1 : id - 12));
                open(PAGE_COLOUR);
                break;
            case PAGE_COLOUR:
                // Red is colour 1, blue colour 0.
                settings.setStartColour((byte) (id == 18 ? 1 : 0));
                // Clearing valid removes Continue from the main list and starts a new game instead
                // of the saved one.
                SavedGame.getInstance().valid = false;
                AppController.activateScreen(3);
                break;
            case PAGE_OPTIONS:
                switch (id) {
                    case 20:
                        settings.setSoundEnabled(!settings.isSoundEnabled());
                        SoundManager.setEnabled(settings.isSoundEnabled());
                        SoundManager.play(1, 1);
                        break;
                    case 21:
                        settings.setHiddenPiecesEnabled(!settings.isHiddenPiecesEnabled());
                        break;
                    case 22:
                        settings.setMoveTimerEnabled(!settings.isMoveTimerEnabled());
                        break;
                }
                // Each toggle is saved at once, whichever option changed.
                SaveManager.getInstance().saveAll();
                break;
        }
    }

    /**
     * Key bits from GameCanvas: 1 up, 2 down, 16 fire, 131072 key 5, 1024 the left soft key and
     * 2048 the right soft key.
     */
    public final void keyPressed(int key) {
        switch (key) {
            case 1:
                // Adding the length keeps the remainder non-negative. Example: with 3 lines, up
                // from mark 0 goes to 2.
                mark = (mark + items.length - 1) % items.length;
                break;
            case 2:
                mark = (mark + 1) % items.length;
                break;
            case 16:
            case 131072:
            case 1024:
                choose();
                break;
            case 2048:
                // Back is ignored on the sound and main pages.
                switch (page) {
                    case PAGE_COLOUR:
                        open(PAGE_OPPONENT);
                        break;
                    case PAGE_OPPONENT:
                    case PAGE_OPTIONS:
                    case PAGE_STATISTICS:
                        open(PAGE_MAIN);
                        break;
                }
                break;
        }
    }

    /**
     * The text of line i: an option with its state, a level of the statistics with games won and
     * lost, in all, with hidden pieces and with the move timer.
     */
    String text(int i) {
        String line = strings.getLine(items[i]);
        switch (page) {
            case PAGE_OPTIONS:
                boolean on = items[i] == 20 ? Settings.getInstance().isSoundEnabled()
                        : items[i] == 21 ? Settings.getInstance().isHiddenPiecesEnabled() : Settings.getInstance().isMoveTimerEnabled();
                return line + ": " + strings.getLine(on ? 23 : 24);
            case PAGE_STATISTICS:
                Counters row = Statistics.getInstance().getRow(i);
                return line + ": " + row.primary[0] + " / " + row.primary[1]
                        + "\n" + strings.getLine(21) + ": " + row.secondary[0] + " / " + row.secondary[1]
                        + "\n" + strings.getLine(22) + ": " + row.tertiary[0] + " / " + row.tertiary[1];
        }
        return line;
    }

    public final void paint(Graphics g) {
        int width = getWidth();
        g.setClip(0, 0, width, getHeight());
        g.setColor(0x8FBE01);
        g.fillRect(0, 0, width, getHeight());
        // The title starts half a line below the top.
        int y = font.getLineHeight() >> 1;
        // y moves down by the wrapped line count times the line height, so a long title pushes the
        // list down.
        y += titleFont.drawWrapped(g, strings.getLine(title), width - 10, width >> 1, y, Graphics.HCENTER | Graphics.TOP) * titleFont.getLineHeight();
        if (page == PAGE_STATISTICS) {
            y += font.drawWrapped(g, strings.getLine(25), width - 10, width >> 1, y, Graphics.HCENTER | Graphics.TOP) * font.getLineHeight();
        }
        y += font.getLineHeight() >> 1;
        for (int i = 0; i < items.length; i++) {
            // the chosen line is marked with a dark bar
            if (i == mark && page != PAGE_STATISTICS) {
                g.setColor(0x3C5000);
                // The bar is one pixel taller above and below a single line, so it covers only the
                // first line of wrapped text.
                g.fillRect(4, y - 1, width - 8, font.getLineHeight() + 2);
            }
            // Two extra pixels separate consecutive lines.
            y += font.drawWrapped(g, text(i), width - 10, width >> 1, y, Graphics.HCENTER | Graphics.TOP) * font.getLineHeight() + 2;
        }
    }

    /**
     * Draws the soft-key labels set through AppController.setSoftKeys.
     */
    public final void drawSoftKeys(Graphics g, String left, String right) {
        font.drawString(g, left, 2, getHeight() - 2, Graphics.LEFT | Graphics.BOTTOM);
        font.drawString(g, right, getWidth() - 2, getHeight() - 2, Graphics.RIGHT | Graphics.BOTTOM);
    }
}
