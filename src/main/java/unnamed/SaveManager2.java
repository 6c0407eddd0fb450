package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * Single snapshot of a game in progress. writeState refreshes it from the registered BoardScreen
 * before writing. readState fills the fields back from the stream, and the field order must match
 * between the two.
 */
public final class SaveManager2 implements Persistable {
   private static SaveManager2 instance = null;
   private static BoardScreen stateSource = null;
   public byte phase;
   public byte currentPlayer;
   public byte movingPlayer;
   public long timeLeft;
   public byte firstPlayerValue;
   public byte[] lastValues;
   public byte difficulty;
   public boolean reversed;
   public boolean boardLocked;
   public boolean resumePending;
   public boolean valid;
   public Vector items;
   public MoveRecord primaryMatchup;
   public MoveRecord secondaryMatchup;

   private SaveManager2() {
      this.valid = false;
      this.items = null;
      this.lastValues = new byte[2];
      this.difficulty = -1;
   }

   public static void setSource(BoardScreen source) {
      stateSource = source;
   }

   public static SaveManager2 getInstance() {
      if (instance == null) {
         instance = new SaveManager2();
      }

      return instance;
   }

   public final void addItem(Piece piece) {
      this.items.addElement(new Move2(this, piece.getOwner(), piece.getType(), piece.isIdle(), piece.isSelected(), piece.getPosition().col, piece.getPosition().row));
   }

   public final void setMatch(Round round) {
      byte roundType = round.getType();
      Piece first = round.getFirst();
      Piece second = round.getSecond();
      this.primaryMatchup = new MoveRecord(this, roundType, new Move2(this, first.getOwner(), first.getType(), first.isIdle(), first.isSelected(), first.getPosition().col, first.getPosition().row), new Move2(this, second.getOwner(), second.getType(), second.isIdle(), second.isSelected(), second.getPosition().col, second.getPosition().row));
   }

   /**
    * If no source is set, or a forced player is active, valid stays false (or keeps its old value
    * when there is no source). Then only the leading false flag is written.
    */
   public final void writeState(DataOutputStream stream) {
      // states 6 and 7 leave the snapshot as it is and go straight to writing
      collect: {
         if (stateSource != null) {
            BoardScreen source = stateSource;
            SaveManager2 self = this;
            self.valid = false;
            if (source.forcedPlayer == -1) {
               switch(source.state) {
               case 0:
                  // In state 0 the current side's live pieces have their type set to 0 before the
                  // board is collected. This changes the pieces themselves, not copies.
                  Vector ownPieces = source.board.findByType(source.players[source.currentPlayer].player);

                  for(int i = 0; i < ownPieces.size(); ++i) {
                     Piece piece = (Piece)ownPieces.elementAt(i);
                     piece.setType((byte)0);
                  }

                  self.phase = source.state;
                  break;
               case 5:
                  // State 5 is stored as the pending result rather than the state itself.
                  self.phase = source.pendingResult;
                  break;
               case 6:
                  break collect;
               case 7:
                  self.valid = true;
                  break collect;
               default:
                  self.phase = source.state;
                  break;
               }

               self.currentPlayer = (byte)source.currentPlayer;
               self.movingPlayer = (byte)source.movingPlayer;
               Timing timer;
               // Saves the time still left instead of the absolute start. Example: a delay of 5000
               // started 1200 ms ago saves 3800. A delay of -1 means no timer and is kept as -1.
               self.timeLeft = (timer = source.timer).delay == -1L ? -1L : timer.delay - (System.currentTimeMillis() - timer.startTime);
               self.firstPlayerValue = source.players[0].player;
               self.lastValues = new byte[2];
               self.lastValues[0] = source.players[0].level;
               self.lastValues[1] = source.players[1].level;
               MoveSearch thinker;
               self.difficulty = source.aiThinker != null ? (thinker = source.aiThinker).difficulty : -1;
               self.boardLocked = Piece.boardLocked;
               self.reversed = source.reversed;
               // Side 1 pieces are added before side 0. Readers get items in this order.
               Vector pieces = source.board.findByType((byte)1);
               self.items = new Vector();

               int i;
               for(i = 0; i < pieces.size(); ++i) {
                  self.addItem((Piece)pieces.elementAt(i));
               }

               pieces = source.board.findByType((byte)0);

               for(i = 0; i < pieces.size(); ++i) {
                  self.addItem((Piece)pieces.elementAt(i));
               }

               self.primaryMatchup = null;
               // States 2 and 3 always save a primary matchup. If no round exists yet, a type 4
               // round is built from copies of the pieces at fromPos and toPos. It is also stored
               // as currentMove, so the save changes the live screen.
               if (source.state == 2 || source.state == 3) {
                  if (source.currentMove != null) {
                     self.setMatch(source.currentMove);
                  } else {
                     Piece fromPiece = new Piece(source.board.getPieceAt(source.fromPos));
                     Piece toPiece = new Piece(source.board.getPieceAt(source.toPos));
                     source.currentMove = new Round((byte)4, fromPiece, toPiece);
                     self.setMatch(source.currentMove);
                  }
               }

               self.secondaryMatchup = null;
               if (source.pendingMove != null) {
                  Round pending = source.pendingMove;
                  SaveManager2 target = self;
                  byte pendingType = pending.getType();
                  Piece pendingFirst = pending.getFirst();
                  Piece pendingSecond = pending.getSecond();
                  target.secondaryMatchup = new MoveRecord(target, pendingType, new Move2(target, pendingFirst.getOwner(), pendingFirst.getType(), pendingFirst.isIdle(), pendingFirst.isSelected(), pendingFirst.getPosition().col, pendingFirst.getPosition().row), new Move2(target, pendingSecond.getOwner(), pendingSecond.getType(), pendingSecond.isIdle(), pendingSecond.isSelected(), pendingSecond.getPosition().col, pendingSecond.getPosition().row));
               } else if (source.state == 4) {
                  Piece fromPiece = new Piece(source.board.getPieceAt(source.fromPos));
                  Piece toPiece = new Piece(source.board.getPieceAt(source.toPos));
                  source.currentMove = new Round((byte)1, fromPiece, toPiece);
                  self.setMatch(source.currentMove);
               }

               self.valid = true;
            }
         }
      }

      // Write errors are swallowed, so a stream can end part-way through a record.
      if (!this.valid) {
         try {
            stream.writeBoolean(false);
         } catch (Exception e) {
         }
      } else {
         try {
            stream.writeBoolean(true);
            stream.writeByte(this.phase);
            stream.writeByte(this.currentPlayer);
            stream.writeByte(this.movingPlayer);
            stream.writeLong(this.timeLeft);
            stream.writeByte(this.firstPlayerValue);
            stream.writeByte(this.lastValues[0]);
            stream.writeByte(this.lastValues[1]);
            stream.writeByte(this.difficulty);
            stream.writeBoolean(this.reversed);
            stream.writeBoolean(this.boardLocked);
            stream.writeBoolean(this.resumePending);
            // Each item takes 12 bytes: two bytes, two booleans and two ints. Each matchup takes a
            // presence flag, a kind byte and two such records.
            stream.writeInt(this.items.size());

            Move2 item;
            for(int i = 0; i < this.items.size(); ++i) {
               item = (Move2)this.items.elementAt(i);
               stream.writeByte(item.col);
               stream.writeByte(item.row);
               stream.writeBoolean(item.enabled);
               stream.writeBoolean(item.locked);
               stream.writeInt(item.value);
               stream.writeInt(item.level);
            }

            if (this.primaryMatchup != null) {
               stream.writeBoolean(true);
               stream.writeByte(this.primaryMatchup.kind);
               stream.writeByte(this.primaryMatchup.from.col);
               stream.writeByte(this.primaryMatchup.from.row);
               stream.writeBoolean(this.primaryMatchup.from.enabled);
               stream.writeBoolean(this.primaryMatchup.from.locked);
               stream.writeInt(this.primaryMatchup.from.value);
               stream.writeInt(this.primaryMatchup.from.level);
               stream.writeByte(this.primaryMatchup.to.col);
               stream.writeByte(this.primaryMatchup.to.row);
               stream.writeBoolean(this.primaryMatchup.to.enabled);
               stream.writeBoolean(this.primaryMatchup.to.locked);
               stream.writeInt(this.primaryMatchup.to.value);
               stream.writeInt(this.primaryMatchup.to.level);
            } else {
               stream.writeBoolean(false);
            }

            if (this.secondaryMatchup != null) {
               stream.writeBoolean(true);
               stream.writeByte(this.secondaryMatchup.kind);
               stream.writeByte(this.secondaryMatchup.from.col);
               stream.writeByte(this.secondaryMatchup.from.row);
               stream.writeBoolean(this.secondaryMatchup.from.enabled);
               stream.writeBoolean(this.secondaryMatchup.from.locked);
               stream.writeInt(this.secondaryMatchup.from.value);
               stream.writeInt(this.secondaryMatchup.from.level);
               stream.writeByte(this.secondaryMatchup.to.col);
               stream.writeByte(this.secondaryMatchup.to.row);
               stream.writeBoolean(this.secondaryMatchup.to.enabled);
               stream.writeBoolean(this.secondaryMatchup.to.locked);
               stream.writeInt(this.secondaryMatchup.to.value);
               stream.writeInt(this.secondaryMatchup.to.level);
            } else {
               stream.writeBoolean(false);
            }
         } catch (Exception e) {
         }

      }
   }

   /**
    * Any read error marks the snapshot invalid. Fields already read keep their new values.
    */
   public final void readState(DataInputStream stream) {
      try {
         this.valid = stream.readBoolean();
      } catch (Exception e) {
         this.valid = false;
      }

      if (this.valid) {
         try {
            this.phase = stream.readByte();
            this.currentPlayer = stream.readByte();
            this.movingPlayer = stream.readByte();
            this.timeLeft = stream.readLong();
            this.firstPlayerValue = stream.readByte();
            this.lastValues[0] = stream.readByte();
            this.lastValues[1] = stream.readByte();
            this.difficulty = stream.readByte();
            this.reversed = stream.readBoolean();
            this.boardLocked = stream.readBoolean();
            this.resumePending = stream.readBoolean();
            this.items = new Vector();
            int count = stream.readInt();

            for(int i = 0; i < count; ++i) {
               byte col = stream.readByte();
               byte row = stream.readByte();
               boolean enabled = stream.readBoolean();
               boolean locked = stream.readBoolean();
               int value = stream.readInt();
               int level = stream.readInt();
               // Arguments are passed in stream order: col, row, enabled, locked, value, level.
               this.items.addElement(new Move2(this, col, row, enabled, locked, value, level));
            }

            this.primaryMatchup = null;
            if (stream.readBoolean()) {
               byte kind = stream.readByte();
               byte fromCol = stream.readByte();
               byte fromRow = stream.readByte();
               boolean fromEnabled = stream.readBoolean();
               boolean fromLocked = stream.readBoolean();
               int fromValue = stream.readInt();
               int fromLevel = stream.readInt();
               Move2 from = new Move2(this, fromCol, fromRow, fromEnabled, fromLocked, fromValue, fromLevel);
               byte toCol = stream.readByte();
               byte toRow = stream.readByte();
               boolean toEnabled = stream.readBoolean();
               boolean toLocked = stream.readBoolean();
               int toValue = stream.readInt();
               int toLevel = stream.readInt();
               Move2 to = new Move2(this, toCol, toRow, toEnabled, toLocked, toValue, toLevel);
               this.primaryMatchup = new MoveRecord(this, kind, from, to);
            }

            this.secondaryMatchup = null;
            if (stream.readBoolean()) {
               byte kind = stream.readByte();
               byte fromCol = stream.readByte();
               byte fromRow = stream.readByte();
               boolean fromEnabled = stream.readBoolean();
               boolean fromLocked = stream.readBoolean();
               int fromValue = stream.readInt();
               int fromLevel = stream.readInt();
               Move2 from = new Move2(this, fromCol, fromRow, fromEnabled, fromLocked, fromValue, fromLevel);
               byte toCol = stream.readByte();
               byte toRow = stream.readByte();
               boolean toEnabled = stream.readBoolean();
               boolean toLocked = stream.readBoolean();
               int toValue = stream.readInt();
               int toLevel = stream.readInt();
               Move2 to = new Move2(this, toCol, toRow, toEnabled, toLocked, toValue, toLevel);
               this.secondaryMatchup = new MoveRecord(this, kind, from, to);
            }
         } catch (Exception e) {
            this.valid = false;
         }
      }

   }
}
