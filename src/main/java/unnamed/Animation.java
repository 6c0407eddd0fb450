package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Animation {

  /** Sprite sheet containing all frames (columns × rows). */
  private Image image = null;

  /** Width of a single animation frame in pixels. */
  public int frameWidth;

  /** Height of a single animation frame in pixels. */
  public int frameHeight;

  /** Number of columns in the sprite sheet. */
  public int columns;

  /** Number of rows in the sprite sheet. */
  private int rows;

  /**
   * Frame delay table: indexed by [row][column].
   * Each value specifies how many game cycles the frame is displayed
   * before advancing to the next column. When null, the frame advances
   * on every tick.
   */
  private int[][] delays;

  /** Current column (frame) within the active row. */
  public int frame;

  /** Current active row (animation set) in the sprite sheet. */
  private int row;

  /** Tick counter incremented each game loop cycle.
   * Reset when the frame advances.
   * When it reaches the current frame's delay, the animation advances.
   */
  public int ticks;

  /** Number of columns added to the frame on each advance. */
  public int step;

  /** Default constructor: creates an empty animation. */
  public Animation() {
    this.step = 1;
    this.frame = 0;
    this.row = 0;
    this.ticks = 0;
    this.image = null;
    this.frameWidth = 0;
    this.frameHeight = 0;
    this.columns = 0;
    this.rows = 0;
    this.delays = null;
  }

  /**
   * Creates an animation from a sprite sheet image.
   *
   * @param img sprite sheet image (frames laid out in columns)
   * @param cols number of columns in the sheet
   * @param rows number of rows in the sheet
   * @param t frame delay table [row][col] indicating
   *          how many ticks each frame is displayed
   */
  public Animation(Image img, int cols, int rows, int[][] t) {
    this.image = img;
    this.frameWidth = img.getWidth() / cols;
    this.frameHeight = img.getHeight() / rows;
    this.columns = cols;
    this.rows = rows;
    this.delays = t;
    this.frame = 0;
    this.row = 0;
    this.ticks = 0;
    this.step = 1;
  }

  /**
   * Creates an animation as a copy of another animation instance.
   * This allows creating independent playback state from the same sprite sheet.
   *
   * @param a source animation to copy
   */
  public Animation(Animation a) {
    this.image = a.image;
    this.frameWidth = a.frameWidth;
    this.frameHeight = a.frameHeight;
    this.columns = a.columns;
    this.rows = a.rows;
    this.delays = a.delays;
    this.frame = a.frame;
    this.row = a.row;
    this.ticks = a.ticks;
    this.step = a.step;
  }

  /**
   * Advances the animation by one step, wrapping around
   * within the columns of the active row.
   */
  public final void advance() {
    // columns is added first so a negative step still yields a non-negative index; e.g. 4 columns,
    // frame 0, step -1 gives 3.
    this.frame = (columns + (this.frame + this.step)) % this.columns;
    this.ticks = 0;
  }

  /**
   * Sets the animation to a specific frame.
   *
   * @param f target frame index (must be within columns range)
   */
  public final void setFrame(int f) {
    if(f >= 0 && f < this.columns) {
      this.frame = f;
      this.ticks = 0;
    }
  }

  /**
   * Sets the animation to a specific row within the sprite sheet.
   *
   * @param r target row index
   */
  public final void setRow(int r) {
    if(r >= 0 && r < this.rows) {
      this.row = r;
      this.ticks = 0;
    }
  }

  /**
   * Advances the animation timing by one game cycle.
   * Increments the tick counter and advances the frame
   * when the current frame's delay has elapsed.
   */
  public final void tick() {
    ++this.ticks;

    // A delay of 0 or 1 advances every tick; ticks is reset by advance.
    if(this.delays == null || this.ticks >= this.delays[this.row][this.frame])
      this.advance();
  }

  /**
   * Draws the current animation frame at the specified position.
   * Supports alignment flags: RIGHT, HCENTER, BOTTOM, VCENTER.
   *
   * @param graphics the graphics context to draw into
   * @param x horizontal position
   * @param y vertical position
   * @param anchor alignment anchor for positioning
   */
  public final void draw(Graphics graphics, int x, int y, int
    anchor) {

    if(this.image == null) return;

    int clipX = graphics.getClipX();
    int clipY = graphics.getClipY();
    int clipWidth = graphics.getClipWidth();
    int clipHeight = graphics.getClipHeight();

    // Anchor flags shift the frame's top-left corner; LEFT and TOP need no shift.
    if((anchor & Graphics.RIGHT) != 0) x -= this.frameWidth;
    if((anchor & Graphics.HCENTER) != 0) x -= this.frameWidth >> 1;
    if((anchor & Graphics.BOTTOM) != 0) y -= this.frameHeight;
    if((anchor & Graphics.VCENTER) != 0) y -= this.frameHeight >> 1;

    // The clip shows only the current frame; the whole sheet is drawn offset so that frame lands
    // at x,y, then the caller's clip is restored.
    graphics.clipRect(x, y, this.frameWidth, this.frameHeight);
    graphics.drawImage(this.image, x - this.frame * this.frameWidth,
      y - this.row * this.frameHeight, Graphics.LEFT | Graphics.TOP);
    graphics.setClip(clipX, clipY, clipWidth, clipHeight);
  }
}
