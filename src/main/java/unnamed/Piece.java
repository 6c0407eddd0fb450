/*
 * Models one board piece of type rock, paper, scissors, trap or flag. It holds owner, type, cell
 * and display flags, picks sprite rows from owner, type and the flipped and reversed flags, and
 * animates a move as a hop. startMove records the pixel offset to the target cell. advance moves
 * progress from 0 to 1000 and then stops the walk. draw places the sprite on a 7 by 6 board using
 * the shared BoardScreen.cellSize.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Piece
{
    //<editor-fold defaultstate="collapsed" desc="constants">
    private static final byte ANIMATION_IDLE = 0;
    private static final byte ANIMATION_WALK = 1;

    private static final byte TYPE_ROCK = 1;
    private static final byte TYPE_PAPER = 2;
    private static final byte TYPE_SCISSORS = 3;
    private static final byte TYPE_TRAP = 4;
    private static final byte TYPE_FLAG = 5;

    /**
     * Bottom-center anchoring makes each draw point the bottom middle of the piece's cell.
     */
    private static final int ANCHOR_BOTTOM_CENTER = Graphics.BOTTOM | Graphics.HCENTER;
    private static final int ANCHOR_TOP_LEFT = Graphics.TOP | Graphics.LEFT;
    //</editor-fold>
    
    public static boolean overlayDisabled = false;
    /**
     * Shared by all pieces; when set, draw uses the idle rendering for the owner and the covered
     * rendering for the other side.
     */
    public static boolean hiddenPieces = false;

    //<editor-fold defaultstate="collapsed" desc="variables">
    public static Image spriteSheetNormal = null;
    public static Image spriteSheetAlt = null;
    /**
     * owner is used as a row multiplier, so each owner has a pair of rows: owner 1 uses rows 2 and
     * 3.
     */
    private byte type, owner, animState;
    private boolean idle, selected, visible;
    private Position position;
    private Position moveDelta;
    /**
     * Move progress in thousandths, from 0 to 1000.
     */
    private int moveProgress;
    private Animation sprite, overlaySprite;
    /**
     * Overlay row chosen by type: scissors 0, rock 2, paper 4; a trap or flag keeps 0 from the
     * constructor.
     */
    private int frameOffset;
    private boolean flipped;
    private boolean reversed;
    //</editor-fold>

    public Piece(byte owner, byte type)
    {
        animState = ANIMATION_IDLE;

        this.owner = owner;
        this.type = type;

        // initialize sprite
        sprite = new Animation(spriteSheetNormal, 1, 7, null);
        // Built from the static sheets, which must be set before any piece is constructed.
        overlaySprite = new Animation(spriteSheetAlt, 1, 6, null);

        // set frame offset
        switch (this.type)
        {
            case TYPE_ROCK:
                frameOffset = 2;
                break;
            case TYPE_PAPER:
                frameOffset = 4;
                break;
            case TYPE_SCISSORS:
                frameOffset = 0;
                break;
        }

        // create position and move delta
        position = new Position();
        moveDelta = new Position();
        idle = true;
        selected = false;
        visible = true;
        flipped = false;
        reversed = false;
    }

    public Piece(Piece p)
    {
        // Copies every field but builds separate Animation and Position objects from the source's.
        this.animState = p.animState;
        this.owner = p.owner;
        this.type = p.type;

        // initialize sprite
        this.sprite = new Animation(p.sprite);
        this.overlaySprite = new Animation(p.overlaySprite);
        this.frameOffset = p.frameOffset;

        // create position and move delta
        this.position = new Position(p.position);
        this.moveDelta = new Position(p.moveDelta);
        this.moveProgress = p.moveProgress;
        this.idle = p.idle;
        this.selected = p.selected;
        this.visible = p.visible;
        this.flipped = p.flipped;
        this.reversed = p.reversed;
    }

    public final void setReversed(boolean value)
    {
        this.reversed = value;

        updateSprite();
    }

    private void updateSprite()
    {
        // The face row is used when reversed and flipped agree; otherwise the back row (owner * 2)
        // + 1 is shown for every type. Example: owner 1 rock, neither flag set, gives row 2;
        // toggling flipped gives row 3.
        if ((reversed && flipped) || (!reversed && !flipped))
        {
            if (type == TYPE_FLAG)
            {
                sprite.setRow(4 + owner);
            }
            else if (type == TYPE_TRAP)
            {
                sprite.setRow(6);
                sprite.setFrame(0);
            }
            else
            {
                sprite.setRow(owner << 1);
                sprite.setFrame(0);
            }
        }
        else
        {
            sprite.setRow((owner << 1) + 1);
            sprite.setFrame(0);
        }
    }

    public final void toggleFlipped()
    {
        flipped = !flipped;

        updateSprite();
    }

    public final byte getType()
    {
        return type;
    }

    /**
     * Unlike the constructor, this switch also handles trap and flag, and those types keep their
     * previous frameOffset.
     */
    public final void setType(byte type)
    {
        this.type = type;

        switch (this.type)
        {
            case TYPE_ROCK:
                frameOffset = 2;
                break;
            case TYPE_PAPER:
                frameOffset = 4;
                break;
            case TYPE_SCISSORS:
                frameOffset = 0;
                break;
            case TYPE_FLAG:
            case TYPE_TRAP:
                // Flag and trap pieces are forced idle, so they never show the active overlay.
                idle = true;
                break;
        }

        updateSprite();
    }

    public final byte getOwner()
    {
        return owner;
    }

    public final boolean isIdle()
    {
        return idle;
    }

    public final void setIdle(boolean value)
    {
        idle = value;
    }

    public final boolean isSelected()
    {
        return selected;
    }

    public final void setSelected(boolean value)
    {
        selected = value;
    }

    public final void setVisible(boolean value)
    {
        visible = value;
    }

    public final void setPosition(Position position)
    {
        this.position = position.copy();
    }

    public final Position getPosition()
    {
        // Returns the stored object itself, so changes made through it move the piece.
        return position;
    }

    public final int getMoveProgress()
    {
        // Converts thousandths to a percentage: 1000 gives 100, 999 gives 99.
        return moveProgress / 10;
    }

    public final void advance(long step)
    {
        switch (animState)
        {
            case ANIMATION_IDLE:
                break;
            case ANIMATION_WALK:
                moveProgress += step;

                // Clamps to exactly 1000 so draw stops on the target offset, then ends the walk.
                if (moveProgress >= 1000)
                {
                    moveProgress = 1000;
                    animState = ANIMATION_IDLE;
                }

                break;
        }
    }

    public final void startMove(Position line)
    {
        // Pixel offset to the target cell; position itself is not changed here.
        moveDelta.col = (line.col - position.col) * BoardScreen.cellSize;
        moveDelta.row = (line.row - position.row) * BoardScreen.cellSize;
        moveProgress = 0;
        animState = ANIMATION_WALK;
    }

    public final void draw(Graphics g, byte side)
    {
        if (!visible)
        {
            return;
        }

        // Example with cellSize 20 at column 2, row 0: unflipped gives (50, 20). Flipped mirrors
        // both axes and gives (90, 120), the bottom center of the mirrored cell.
        int cellSize = BoardScreen.cellSize;

        // calculate draw point on the 7 x 6 board
        Position p = flipped
                ? new Position((7 - position.col - 1) * cellSize + (cellSize / 2), (6 - position.row) * cellSize)
                : new Position((position.col * cellSize) + (cellSize / 2), (position.row + 1) * cellSize);

        if (animState == ANIMATION_WALK)
        {
            // calculate move delta
            int step = flipped ? -1 : 1;
            // The offset is negated on a flipped board because both axes are mirrored; at progress
            // 500 half of moveDelta is added.
            p.col += step * (moveProgress * moveDelta.col) / 1000;
            p.row += step * (moveProgress * moveDelta.row) / 1000;

            // calculate height offset
            int height = Math.abs(moveProgress - 500) << 1;
            // Makes a parabola over progress: 0 at both ends and 1000 at the midpoint. Example at
            // progress 250: |250 - 500| * 2 = 500, and 1000 - 500 * 500 / 1000 = 750.
            height = 1000 - (height * height / 1000);
            // Lifts the piece by up to half a cell; with cellSize 20 and height 750 it rises 7
            // pixels.
            p.row -= height * cellSize / 2 / 1000;
        }

        // The owner's view shows the type; the other side sees a covered piece unless it is
        // active.
        if (side == owner)
        {
            switch (type)
            {
                case 0:
                    sprite.draw(g, p.col, p.row, ANCHOR_BOTTOM_CENTER);
                    break;
                case TYPE_TRAP:
                    // Trap and flag rows are set again on every draw because updateSprite may have
                    // switched them to the back row.
                    sprite.setRow(6);
                    sprite.setFrame(0);
                    sprite.draw(g, p.col, p.row, ANCHOR_BOTTOM_CENTER);
                    break;
                case TYPE_FLAG:
                    sprite.setRow(4 + owner);
                    sprite.draw(g, p.col, p.row, ANCHOR_BOTTOM_CENTER);
                    break;
                default:
                    // Idle or hidden pieces draw the overlay above the sprite on row frameOffset;
                    // active ones use row frameOffset + 1 drawn underneath.
                    if (idle || hiddenPieces)
                    {
                        overlaySprite.setRow(frameOffset);
                        sprite.draw(g, p.col, p.row, ANCHOR_BOTTOM_CENTER);
                        // The overlay's top-left is placed at the sprite frame's top-left, derived
                        // from the bottom-center draw point.
                        overlaySprite.draw(g, p.col - sprite.frameWidth / 2, p.row - sprite.frameHeight, ANCHOR_TOP_LEFT);
                    }
                    else
                    {
                    	 overlaySprite.setRow(frameOffset + 1);
                        overlaySprite.draw(g, p.col - sprite.frameWidth / 2, p.row - sprite.frameHeight, ANCHOR_TOP_LEFT);
                        sprite.draw(g, p.col, p.row, ANCHOR_BOTTOM_CENTER);
                    }
                    break;
            }
        }
        else
        {
            // Idle pieces, traps, and every piece while hiddenPieces is set show only a plain face
            // or back row, with no type overlay.
            if (idle || type == TYPE_TRAP || hiddenPieces)
            {
                if (type == TYPE_TRAP || type == TYPE_FLAG)
                {
                    sprite.setFrame(0);
                }
                // Makes the same face-or-back choice as updateSprite, but flags and traps also use
                // the owner's plain rows here.
                sprite.setRow((owner << 1) + ((reversed && flipped || !reversed && !flipped) ? 0 : 1));
                sprite.draw(g, p.col, p.row, ANCHOR_BOTTOM_CENTER);
            }
            else
            {
                sprite.draw(g, p.col, p.row, ANCHOR_BOTTOM_CENTER);

                // An active piece shows its type overlay to the other side, except for a flag.
                if (type != TYPE_FLAG && type != TYPE_TRAP)
                {
                    overlaySprite.setRow(frameOffset);
                    overlaySprite.draw(g, p.col - sprite.frameWidth / 2, p.row - sprite.frameHeight, ANCHOR_TOP_LEFT);
                }
            }
        }
    }
}
