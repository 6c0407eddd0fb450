/*
 * Moves a selection cursor over a 7-column, 6-row board and reports the player's picks to a
 * listener as events. In mode 1 the cursor roams with wrap-around, and computeMoves marks whether
 * the piece under it can move. nextPhase then copies the cursor into target and enters mode 2.
 * There the cursor may step at most one square from target, through a direction that exits allows,
 * and back. A second nextPhase returns to mode 1; mode 0 only picks pieces of type 0. When flipped
 * is set, directions are mirrored in both move and exits.
 */
package unnamed;

public final class BoardCursor {

    private Board board;

    public Position cursor;

    /**
     * Square of the piece picked by nextPhase in mode 1; mode 2 steps and exits are measured from
     * it.
     */
    public Position target;
    /**
     * Holds 0, 1 or 2 as handled in move, computeMoves and nextPhase; any other value makes all
     * three do nothing.
     */
    public byte mode;

    public byte player;

    public BoardScreen listener;

    /**
     * Set by computeMoves for the current mode and read by nextPhase before it acts.
     */
    public boolean hasMoves;
    public boolean active;

    public boolean flipped;

    public Animation view;
    // per direction: -1 blocked, 1 empty square, 0 opposing piece
    public byte[] exits;
    
    public BoardCursor(Board board, Animation view) {
                this.board = board;
                cursor = new Position();
                target = new Position();
                mode = 1;
                player = 1;
                listener = null;
                hasMoves = false;
                active = true;
                            flipped = false;
                this.view = view;
                exits = new byte[4];
    }

    /**
     * Stores a copy, so later changes to pos do not move the cursor.
     */
    public final void setCursor(Position pos) {
        cursor = pos.copy();
    }

    public final void move(byte action) {
        // The unmirrored direction is kept because exits is indexed by it, matching the swap
        // computeMoves applies when flipped.
        byte oldAction = action;

        // Mirroring swaps 0 with 2 and 1 with 3, so row +1 becomes row -1 and col +1 becomes col
        // -1.
        if (flipped) {
            switch (action) {
                    case 0: {
                            action = 2;
                        break;
                    }
                    case 2: {
                            action = 0;
                        break;
                    }
                    case 1: {
                            action = 3;
                        break;
                    }
                    case 3: {
                            action = 1;
                        break;
                    }
            }
        }

        switch (mode) {
                    case 0:
                    case 1: {

                        // Codes 0 and 1 add one to row and col, and 2 and 3 subtract one. Both
                        // axes wrap: from col 0, code 3 gives (0 - 1 + 7) % 7 = 6, and from row 5,
                        // code 0 gives row 0.
                        switch (action) {
                                case 3: {
                                        cursor.col=(cursor.col - 1 + 7) % 7;
                                    break;
                                }
                                case 0: {
                                        cursor.row=(cursor.row + 1) % 6;
                                    break;
                                }
                                case 1: {
                                        cursor.col=(cursor.col + 1) % 7;
                                    break;
                                }
                                case 2: {
                                        cursor.row=(cursor.row - 1 + 6) % 6;
                                    break;
                                }
                        }

                        computeMoves();

                        break;
                    }
                    case 2: {

                        // The row or column test keeps the cursor on target's line. It may leave
                        // target by one square only through an exit that is not -1, and may always
                        // step back toward target. Example: target at col 3 and exits[1] = 1; code
                        // 1 moves the cursor to col 4, a second code 1 fails both tests, and code
                        // 3 returns it to col 3. Each accepted step sends an event of type 2.
                        switch (action) {
                                case 3: {
                                        if (cursor.row == target.row && 
                                            (cursor.col > target.col || cursor.col == target.col && exits[oldAction] != -1)) {

                                                cursor.col--;

                                            if (listener != null) {
                                                listener.onActionEvent(new Event((byte) 2, this)); 
                                                } 
                                            }
                                    break;
                                }
                                case 2: {
                                        if (cursor.col == target.col && 
                                            (cursor.row > target.row || cursor.row == target.row && exits[oldAction] != -1)) {

                                                cursor.row--;

                                            if (listener != null) {
                                                listener.onActionEvent(new Event((byte) 2, this)); 
                                                } 
                                            }
                                    break;
                                }
                                case 1: {
                                            if (cursor.row == target.row && 
                                                (cursor.col < target.col || cursor.col == target.col && exits[oldAction] != -1)) {

                                                        cursor.col++;
                                                    if (listener != null) {
                                                            listener.onActionEvent(new Event((byte) 2, this)); 
                                                        } 
                                                }
                                    break;
                                }
                                case 0: {
                                        if (cursor.col == target.col && 
                                            (cursor.row < target.row || cursor.row == target.row && exits[oldAction] != -1)) {

                                                cursor.row++;
                                            if (listener != null) {
                                                    listener.onActionEvent(new Event((byte) 2, this)); 
                                                } 
                                            }
                                    break;
                                }
                        }

                        break;
                    }
            default:
                break;
        }
    }

    /**
     * Sets hasMoves for modes 0 and 1, or fills exits for mode 2; it reads the board and changes
     * no pieces.
     */
    public final void computeMoves() {
        switch (mode) {
            case 1: {
                Piece curr;
                // A piece can start a move only if it belongs to player, is not of type 4 or 5,
                // and has an on-board neighbour that is empty or held by another owner. The first
                // such neighbour ends the search.
                if ((curr = board.getPieceAt(cursor)) != null && 
                    curr.getOwner() == player &&
                    curr.getType() != 4 &&
                    curr.getType() != 5) {
                    Piece at;

                    if (cursor.row - 1 >= 0 && ((at = board.getPiece(cursor.col, cursor.row - 1)) == null ||
                         at.getOwner() != curr.getOwner())) {
                        hasMoves = true;
                        return;
                    }
                    if (cursor.row + 1 < 6 && ((at = board.getPiece(cursor.col, cursor.row + 1)) == null ||
                         at.getOwner() != curr.getOwner())) {
                        hasMoves = true;
                        return;
                    }
                    if (cursor.col - 1 >= 0 && ((at = board.getPiece(cursor.col - 1, cursor.row)) == null ||
                         at.getOwner() != curr.getOwner())) {
                        hasMoves = true;
                        return;
                    }
                    if (cursor.col + 1 < 7 && ((at = board.getPiece(cursor.col + 1, cursor.row)) == null ||
                         at.getOwner() != curr.getOwner())) {
                        hasMoves = true;
                        return;
                    }
                }

                hasMoves = false;
                break;
            }
            case 0: {
                Piece at;
                // In mode 0 any own piece of type 0 counts, whatever its neighbours.
                hasMoves = (at = board.getPieceAt(cursor)) != null && 
                           at.getOwner() == player && 
                           at.getType() == 0;
                break;
            }
            case 2: {
                // Every exit starts at -1, so off-board squares and squares held by the same owner
                // stay blocked, and so does every direction when target is empty.
                for (int i = 0; i < 4; ++i) {
                    exits[i] = -1;
                }

                Piece curr;

                if ((curr = board.getPieceAt(target)) != null) {
                    Piece at;

                    if (target.col + 1 < 7) { 
                        if ((at = board.getPiece(target.col + 1, target.row)) == null) {
                            exits[1] = 1;
                        } 
                        else if (at.getOwner() != curr.getOwner()) {
                            exits[1] = 0;
                        }
                    }
                    if (target.col - 1 >= 0) {
                        if ((at = board.getPiece(target.col - 1, target.row)) == null) {
                            exits[3] = 1;
                        } 
                        else if (at.getOwner() != curr.getOwner()) {
                            exits[3] = 0;
                        }
                    }

                    if (target.row + 1 < 6) {
                        if ((at = board.getPiece(target.col, target.row + 1)) == null) {
                            exits[0] = 1;
                        } 
                        else if (at.getOwner() != curr.getOwner()) {
                            exits[0] = 0;
                        }
                    }

                    if (target.row - 1 >= 0 ) { 
                        if ((at = board.getPiece(target.col, target.row - 1)) == null) {
                            exits[2] = 1;
                        } 
                        else if (at.getOwner() != curr.getOwner()) {
                            exits[2] = 0;
                        }
                    }

                    // Swapping 0 with 2 and 1 with 3 mirrors exits the same way move mirrors
                    // input, so an exit and the step made by the same key name the same square.
                    if (flipped) {
                        
                        byte temp = exits[2];
                        exits[2] = exits[0];
                        exits[0] = temp;

                        temp = exits[3];
                        exits[3] = exits[1];
                        exits[1] = temp;
                    }
                }
                break;
            }
            default:
                break;
        }
    } 

    /**
     * Advances the selection: from mode 1 to mode 2 when the cursor's piece can move, from mode 2
     * back to mode 1, and in mode 0 it only reports a pick.
     */
    public final void nextPhase() {
            switch (mode) {
                    case 1: {
                        if (hasMoves) {
                            if (listener != null) {
                                // The listener runs before target and mode change, so during this
                                // event they still hold their mode 1 values.
                                listener.onActionEvent(new Event((byte) 0, this)); 
                            }
                            target = cursor.copy();
                            mode = 2;
                            computeMoves();
                        }
                        break;
                    }
                    case 2: {
                        // Event type 1 is sent for any cursor position in mode 2, including target
                        // itself.
                        if (listener != null) {
                            listener.onActionEvent(new Event((byte) 1, this)); 
                        }

                        mode=1;
                        // hasMoves is recomputed at the cursor, which may be one square away from
                        // target.
                        computeMoves();

                        break;
                    }
                    case 0: {
                        if (hasMoves && listener != null) {
                            listener.onActionEvent(new Event((byte) 0, this)); 
                            }
                        break;
                    }
            default:
                break;
        }
    }
    
}
