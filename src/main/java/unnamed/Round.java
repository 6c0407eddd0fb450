/*
 * Runs one staged exchange between two pieces, chosen by a type code from 0 to 4 at construction.
 * The constructor picks the starting state, the shared static animation and the sound index for
 * that type. update is then called repeatedly with the round's start time: for types 0 to 2 it
 * waits 2000 ms in state 0, plays the sound, and moves to state 1, where it ticks the animation or
 * advances the moving piece. When the animation has completed a pass, or the move reaches 100, the
 * listener receives an Event carrying this round. render outlines both cells while state is 0, and
 * renderView draws the animation or the moving piece.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Round {
   /**
    * Shared animations must be non-null before a round of a type that uses them is built or drawn;
    * forcedView serves type 3, and its row is set per round.
    */
   public static Animation forcedView = null;
   public static Animation firstViewTwo = null;
   public static Animation firstViewThree = null;
   public static Animation secondViewOne = null;
   public static Animation secondViewThree = null;
   /**
    * 0 when the first piece is the one shown and 350 when the second is; type 2 sets 350, and
    * restart swaps between the two values.
    */
   private int delay;
   private Animation animation;
   /**
    * 0 means the hold timer has not started; it is set on the first state-1 update and then
    * compared against 2000 ms.
    */
   private long holdStart = 0L;
   /**
    * Set once the animation has left frame 0 or has been held over 2000 ms; the finishing event
    * needs armed and frame 0 together, so it fires only after a pass back to frame 0.
    */
   private boolean armed;
   /**
    * Sound index passed to SoundManager.play: 0 to 2 for type 0 by the shown piece's type, 3 to 5
    * for type 1 by the first piece's type, and 6 for type 2.
    */
   private int index;
   private byte type;
   private Piece first;
   private Piece second;
   public static Animation firstViewOne = null;
   public static Animation secondViewTwo = null;
   public static Animation singleViewOne = null;
   public static Animation singleViewTwo = null;
   public static Animation singleViewThree = null;
   /**
    * Pixel offset for type 2 moves; update steps it by move progress, and building a type 2 round
    * resets it to 0.
    */
   public static int scrollOffset;
   /**
    * 0 while the round waits before its action and 1 while the action plays.
    */
   private byte state;
   private BoardScreen listener;

   public final byte getState() {
      return this.state;
   }

   public final byte getType() {
      return this.type;
   }

   public final Piece getFirst() {
      return this.first;
   }

   public final Piece getSecond() {
      return this.second;
   }

   /**
    * Toggles the flipped flag on both pieces, so a second call restores them.
    */
   public final void reset() {
      this.first.toggleFlipped();
      this.second.toggleFlipped();
   }

   public final void setListener(BoardScreen listener) {
      this.listener = listener;
   }

   /**
    * Rewinds the round for another run without rebuilding it; the hold timer and arming are
    * cleared for every type.
    */
   public final void restart() {
      this.armed = false;
      this.holdStart = 0L;
      switch(this.type) {
      case 0:
         this.state = 0;
         this.animation.setFrame(0);
         // Alternates the delay: 0 becomes 350, and 350 or any other value becomes 0.
         if (this.delay == 0) {
            this.delay = 350;
         } else {
            this.delay = 0;
         }
         break;
      case 1:
         this.state = 0;
         this.armed = false;
         this.animation.setFrame(0);
      // Types 2 and 3 only get the cleared timer and arming above, and type 1 falls through to
      // this break.
      case 2:
      case 3:
      default:
         break;
      // Type 4 stays in state 1 and starts the first piece moving again toward the second piece's
      // position.
      case 4:
         this.state = 1;
         this.first.startMove(this.second.getPosition());
      }

   }

   /**
    * Both pieces are made visible; the type decides state, animation and sound index, and types 0
    * and 3 rewind their animation to frame 0.
    */
   public Round(byte type, Piece first, Piece second) {
      this.type = type;
      this.first = first;
      this.first.setVisible(true);
      this.second = second;
      this.second.setVisible(true);
      this.armed = false;
      Piece shown;
      switch(type) {
      case 0:
         this.state = 0;
         byte comparison;
         // A compareKinds result of 1 shows the first piece with delay 0; any other result shows
         // the second piece with delay 350.
         if ((comparison = BoardScreen.compareKinds(first, second)) == 1) {
            shown = first;
            this.delay = 0;
         } else {
            shown = second;
            this.delay = 350;
         }
         // The animation comes from the shown piece's type and owner: owner 0 takes the firstView
         // set and any other owner the secondView set. The type must be 1, 2 or 3, otherwise
         // animation stays null and setFrame below throws NullPointerException.
         switch(shown.getType()) {
         case 1:
            this.index = 0;
            this.animation = shown.getOwner() == 0 ? firstViewOne : secondViewOne;
            break;
         case 2:
            this.index = 1;
            this.animation = shown.getOwner() == 0 ? firstViewTwo : secondViewTwo;
            break;
         case 3:
            this.index = 2;
            this.animation = shown.getOwner() == 0 ? firstViewThree : secondViewThree;
            break;
         default:
            break;
         }
         this.animation.setFrame(0);
         return;
      case 1:
         this.state = 0;
         // Picks the single-piece animation by the first piece's type; the frame is rewound only
         // in restart, not here.
         switch(first.getType()) {
         case 1:
            this.index = 3;
            this.animation = singleViewOne;
            return;
         case 2:
            this.index = 4;
            this.animation = singleViewTwo;
            return;
         case 3:
            this.index = 5;
            this.animation = singleViewThree;
            break;
         default:
            break;
         }
         return;
      case 2:
         this.state = 0;
         // Type 2 starts the first piece moving toward the second at once, while its sound still
         // waits for the 2000 ms delay in update.
         this.first.startMove(this.second.getPosition());
         scrollOffset = 0;
         this.index = 6;
         this.delay = 350;
         return;
      case 3:
         this.state = 1;
         this.animation = forcedView;
         // Row 0 when the first piece's owner is 0, row 1 otherwise; type 3 starts in state 1, so
         // it skips the waiting phase.
         this.animation.setRow(first.getOwner() == 0 ? 0 : 1);
         this.animation.setFrame(0);
         break;
      case 4:
         // Type 4 has no waiting phase: state 1 and the move begin immediately.
         this.state = 1;
         this.first.startMove(this.second.getPosition());
         return;
      default:
         break;
      }
   }

   /**
    * startTime is when the round began; the same value is passed to the piece's advance for types
    * 2 and 4.
    */
   public final void update(long startTime) {
      switch(this.type) {
      case 0:
         if (this.state == 0) {
            // Waits more than 2000 ms from startTime: a round started at 10000 is still waiting at
            // 12000 and switches at 12001.
            if (System.currentTimeMillis() - startTime > 2000L) {
               this.state = 1;
               SoundManager.play(this.index, 1);
               return;
            }
         } else {
            this.animation.tick();
            if (this.holdStart == 0L) {
               this.holdStart = System.currentTimeMillis();
            }

            if (System.currentTimeMillis() - this.holdStart > 2000L) {
               this.armed = true;
            }

            // After setFrame(0), the first tick that leaves frame 0 arms the round and returns,
            // and the event is sent when the frame next reads 0. The 2000 ms rule arms it even if
            // the frame never leaves 0.
            if (!this.armed && this.animation.frame != 0) {
               this.armed = true;
               return;
            }

            if (this.armed && this.animation.frame == 0 && this.listener != null) {
               this.listener.onMoveEvent(new Event((byte)0, this));
               return;
            }
         }
         break;
      case 1:
         if (this.state == 0) {
            if (System.currentTimeMillis() - startTime > 2000L) {
               // Type 1 starts the piece's move only when the wait ends, whereas type 2 starts it
               // in the constructor.
               this.first.startMove(this.second.getPosition());
               this.state = 1;
               SoundManager.play(this.index, 1);
               return;
            }
         } else {
            this.animation.tick();
            if (this.holdStart == 0L) {
               this.holdStart = System.currentTimeMillis();
            }

            if (System.currentTimeMillis() - this.holdStart > 2000L) {
               this.armed = true;
            }

            if (!this.armed && this.animation.frame != 0) {
               this.armed = true;
               return;
            }

            if (this.armed && this.animation.frame == 0 && this.listener != null) {
               this.listener.onMoveEvent(new Event((byte)0, this));
               return;
            }
         }
         break;
      case 2:
         if (this.state == 0) {
            if (System.currentTimeMillis() - startTime > 2000L) {
               this.state = 1;
               SoundManager.play(this.index, 1);
               return;
            }
         } else {
            this.first.advance(startTime);
            // The offset steps with progress: with cellSize 32, progress up to 40 gives 8, up to
            // 80 gives 24, and below 100 gives 32. At 100 the listener is notified instead.
            if (this.first.getMoveProgress() <= 40) {
               scrollOffset = BoardScreen.cellSize >> 2;
            } else if (this.first.getMoveProgress() <= 80) {
               scrollOffset = (BoardScreen.cellSize >> 2) * 3;
            } else if (this.first.getMoveProgress() < 100) {
               scrollOffset = BoardScreen.cellSize;
            } else if (this.listener != null) {
               this.listener.onMoveEvent(new Event((byte)0, this));
            }
         }
         break;
      case 3:
         // Type 3 has no wait. Arming here does not return, but it only happens when the frame is
         // not 0, so the event check below fails on that same call.
         this.animation.tick();
         if (this.holdStart == 0L) {
            this.holdStart = System.currentTimeMillis();
         }

         if (System.currentTimeMillis() - this.holdStart > 2000L) {
            this.armed = true;
         }

         if (!this.armed && this.animation.frame != 0) {
            this.armed = true;
         }

         if (this.armed && this.animation.frame == 0 && this.listener != null) {
            this.listener.onMoveEvent(new Event((byte)0, this));
            return;
         }
         break;
      case 4:
         // Sound 9 plays while the move progress is still 0, before the piece advances.
         if (this.first.getMoveProgress() == 0) {
            SoundManager.play(9, 1);
         }

         this.first.advance(startTime);
         if (this.first.getMoveProgress() == 100 && this.listener != null) {
            this.listener.onMoveEvent(new Event((byte)0, this));
            return;
         }
         break;
      default:
         // Any other type code notifies the listener on the first update.
         if (this.listener != null) {
            this.listener.onMoveEvent(new Event((byte)0, this));
         }
      }
   }

   /**
    * Outlines both pieces' cells while the type is not 4 and the round is still in state 0; each
    * cell gets two nested boxes, the inner one inset by one pixel.
    */
   public final void render(Graphics graphics, boolean flipped) {
      if (this.type != 4 && this.state == 0) {
         Position secondCell;
         // The cell's pixel origin is col and row times cellSize. flipped mirrors the board, so
         // col c maps to 6 - c cells and row r to 5 - r cells; with cellSize 20, col 1 flipped
         // gives x 100.
         if (!flipped) {
            (secondCell = this.second.getPosition().copy()).col *= BoardScreen.cellSize;
            secondCell.row *= BoardScreen.cellSize;
         } else {
            (secondCell = this.second.getPosition().copy()).col = 6 * BoardScreen.cellSize - secondCell.col * BoardScreen.cellSize;
            secondCell.row = 5 * BoardScreen.cellSize - secondCell.row * BoardScreen.cellSize;
         }

         // Owner 0 gets one colour and any other owner the other.
         graphics.setColor(this.second.getOwner() == 0 ? 255 : 16711680);
         graphics.drawRect(secondCell.col, secondCell.row, BoardScreen.cellSize - 1, BoardScreen.cellSize - 1);
         graphics.drawRect(secondCell.col + 1, secondCell.row + 1, BoardScreen.cellSize - 3, BoardScreen.cellSize - 3);
         Position firstCell;
         if (!flipped) {
            (firstCell = this.first.getPosition().copy()).col *= BoardScreen.cellSize;
            firstCell.row *= BoardScreen.cellSize;
         } else {
            (firstCell = this.first.getPosition().copy()).col = 6 * BoardScreen.cellSize - firstCell.col * BoardScreen.cellSize;
            firstCell.row = 5 * BoardScreen.cellSize - firstCell.row * BoardScreen.cellSize;
         }

         graphics.setColor(this.first.getOwner() == 0 ? 255 : 16711680);
         graphics.drawRect(firstCell.col, firstCell.row, BoardScreen.cellSize - 1, BoardScreen.cellSize - 1);
         graphics.drawRect(firstCell.col + 1, firstCell.row + 1, BoardScreen.cellSize - 3, BoardScreen.cellSize - 3);
      }
   }

   /**
    * mode is only passed through to the moving piece's draw for type 4; type 2 draws nothing here.
    */
   public final void renderView(Graphics graphics, byte mode) {
      switch(this.type) {
      case 0:
      case 1:
      case 3:
         // Centred at 3.5 cells across and 3 cells down.
         this.animation.draw(graphics, 7 * BoardScreen.cellSize / 2, 6 * BoardScreen.cellSize / 2, Graphics.HCENTER | Graphics.BOTTOM);
      // Types 0, 1 and 3 fall through to here and stop after drawing.
      case 2:
      default:
         break;
      case 4:
         this.first.draw(graphics, mode);
      }

   }
}
