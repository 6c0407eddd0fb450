/*
 * Holds one snapshot of a game in progress and writes it to, or reads it from, a data stream as
 * its Persistable form. A single shared instance comes from getInstance. setSource registers the
 * BoardScreen that writeState samples, so the snapshot is refreshed from the live screen just
 * before each write. The stream begins with a validity flag; when that flag is true it carries the
 * header fields, a counted list of pieces, and then two matchups, each preceded by a presence
 * flag. readState only refills these fields in the same order and touches no screen.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public final class SavedGame implements Persistable {
   /**
    * Created lazily by getInstance and shared by all callers.
    */
   private static SavedGame instance = null;
   /**
    * Screen sampled by writeState; while it is null, writeState writes whatever fields are already
    * held.
    */
   private static BoardScreen stateSource = null;
   /**
    * Screen state at save time, with the exception of state 5.
    */
   public byte phase;
   public byte currentPlayer;
   public byte movingPlayer;
   /**
    * Milliseconds left on the screen's timer when saved, or -1 when the timer delay is -1.
    */
   public long timeLeft;
   public byte firstPlayerValue;
   /**
    * Always two entries, for players 0 and 1; readState writes into the existing array.
    */
   public byte[] playerLevels;
   /**
    * The AI's difficulty, or -1 when there is no AI; readByte keeps the sign, so -1 round-trips.
    */
   public byte difficulty;
   public boolean reversed;
   public boolean hiddenPieces;
   public boolean resumePending;
   /**
    * Only when this is true does the stream carry more than the leading flag.
    */
   public boolean valid;
   /**
    * SavedPiece entries, with type 1 pieces before type 0 pieces; null until a snapshot or a read
    * fills it.
    */
   public Vector items;
   /**
    * Current round in screen states 2 and 3, or in state 4 when no round is pending;
    * secondaryMatchup holds the screen's pending round.
    */
   public MoveRecord primaryMatchup;
   public MoveRecord secondaryMatchup;

   /**
    * Private, so getInstance is the only way to obtain an instance; it starts invalid, with no
    * items and difficulty -1.
    */
   private SavedGame() {
      this.valid = false;
      this.items = null;
      this.playerLevels = new byte[2];
      this.difficulty = -1;
   }

   public static void setSource(BoardScreen source) {
      stateSource = source;
   }

   public static SavedGame getInstance() {
      if (instance == null) {
         instance = new SavedGame();
      }

      return instance;
   }

   /**
    * items must already exist; copies owner, type, idle, selected, col and row from the live
    * piece.
    */
   public final void addItem(Piece piece) {
      this.items.addElement(new SavedPiece(this, piece.getOwner(), piece.getType(), piece.isIdle(), piece.isSelected(), piece.getPosition().col, piece.getPosition().row));
   }

   /**
    * Replaces primaryMatchup with the round's type and the current state of its two pieces, first
    * piece then second.
    */
   public final void setMatch(Round round) {
      byte roundType = round.getType();
      Piece first = round.getFirst();
      Piece second = round.getSecond();
      this.primaryMatchup = new MoveRecord(this, roundType, new SavedPiece(this, first.getOwner(), first.getType(), first.isIdle(), first.isSelected(), first.getPosition().col, first.getPosition().row), new SavedPiece(this, second.getOwner(), second.getType(), second.isIdle(), second.isSelected(), second.getPosition().col, second.getPosition().row));
   }

   /**
    * Refreshes the snapshot from stateSource, then serialises it. Any stream exception is
    * swallowed, so a failed write can leave the stream cut off partway; readState turns such input
    * into valid false.
    */
   public final void writeState(DataOutputStream stream) {
      // states 6 and 7 leave the snapshot as it is and go straight to writing
      collect: {
         if (stateSource != null) {
            BoardScreen source = stateSource;
            SavedGame self = this;
            // Cleared before the checks, so a forced player (forcedPlayer not -1) or state 6
            // writes only a false flag.
            self.valid = false;
            if (source.forcedPlayer == -1) {
               switch(source.state) {
               case 0:
                  // State 0 sets every piece found under the current player's player value to type
                  // 0 on the live board, so those pieces are saved in the type 0 pass below.
                  Vector ownPieces = source.board.findByType(source.players[source.currentPlayer].player);

                  for(int i = 0; i < ownPieces.size(); ++i) {
                     Piece piece = (Piece)ownPieces.elementAt(i);
                     piece.setType((byte)0);
                  }

                  self.phase = source.state;
                  break;
               case 5:
                  // State 5 is saved as the screen's pendingResult, not as 5.
                  self.phase = source.pendingResult;
                  break;
               case 6:
                  break collect;
               case 7:
                  // State 7 keeps the last snapshot and marks it valid.
                  self.valid = true;
                  break collect;
               default:
                  self.phase = source.state;
                  break;
               }

               self.currentPlayer = (byte)source.currentPlayer;
               self.movingPlayer = (byte)source.movingPlayer;
               // Remaining time is delay minus elapsed: a delay of 30000 started 12000 ms ago
               // saves 18000.
               self.timeLeft = source.timer.delay == -1L ? -1L : source.timer.delay - (System.currentTimeMillis() - source.timer.startTime);
               self.firstPlayerValue = source.players[0].player;
               self.playerLevels = new byte[2];
               self.playerLevels[0] = source.players[0].level;
               self.playerLevels[1] = source.players[1].level;
               self.difficulty = source.aiThinker != null ? source.aiThinker.difficulty : -1;
               self.hiddenPieces = Piece.hiddenPieces;
               self.reversed = source.reversed;
               // Only type 1 and type 0 pieces are saved, type 1 first; readState keeps this
               // order.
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
               // In states 2 and 3 with no current round, a type 4 round is built from new pieces
               // made from those at fromPos and toPos and stored back on the screen, so later
               // saves reuse it.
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
                  SavedGame target = self;
                  byte pendingType = pending.getType();
                  Piece pendingFirst = pending.getFirst();
                  Piece pendingSecond = pending.getSecond();
                  target.secondaryMatchup = new MoveRecord(target, pendingType, new SavedPiece(target, pendingFirst.getOwner(), pendingFirst.getType(), pendingFirst.isIdle(), pendingFirst.isSelected(), pendingFirst.getPosition().col, pendingFirst.getPosition().row), new SavedPiece(target, pendingSecond.getOwner(), pendingSecond.getType(), pendingSecond.isIdle(), pendingSecond.isSelected(), pendingSecond.getPosition().col, pendingSecond.getPosition().row));
               } else if (source.state == 4) {
                  Piece fromPiece = new Piece(source.board.getPieceAt(source.fromPos));
                  Piece toPiece = new Piece(source.board.getPieceAt(source.toPos));
                  source.currentMove = new Round((byte)1, fromPiece, toPiece);
                  self.setMatch(source.currentMove);
               }

               // Reached only after every field above has been refreshed.
               self.valid = true;
            }
         }
      }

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
            stream.writeByte(this.playerLevels[0]);
            stream.writeByte(this.playerLevels[1]);
            stream.writeByte(this.difficulty);
            stream.writeBoolean(this.reversed);
            stream.writeBoolean(this.hiddenPieces);
            stream.writeBoolean(this.resumePending);
            // The piece count comes before the pieces so readState knows how many to read. Each
            // piece takes 12 bytes: two bytes, two booleans and two ints.
            stream.writeInt(this.items.size());

            SavedPiece item;
            for(int i = 0; i < this.items.size(); ++i) {
               item = (SavedPiece)this.items.elementAt(i);
               stream.writeByte(item.owner);
               stream.writeByte(item.type);
               stream.writeBoolean(item.idle);
               stream.writeBoolean(item.selected);
               stream.writeInt(item.col);
               stream.writeInt(item.row);
            }

            // Each matchup is a presence flag and a kind byte, followed by both pieces in the same
            // 12-byte layout as the list.
            if (this.primaryMatchup != null) {
               stream.writeBoolean(true);
               stream.writeByte(this.primaryMatchup.kind);
               stream.writeByte(this.primaryMatchup.first.owner);
               stream.writeByte(this.primaryMatchup.first.type);
               stream.writeBoolean(this.primaryMatchup.first.idle);
               stream.writeBoolean(this.primaryMatchup.first.selected);
               stream.writeInt(this.primaryMatchup.first.col);
               stream.writeInt(this.primaryMatchup.first.row);
               stream.writeByte(this.primaryMatchup.second.owner);
               stream.writeByte(this.primaryMatchup.second.type);
               stream.writeBoolean(this.primaryMatchup.second.idle);
               stream.writeBoolean(this.primaryMatchup.second.selected);
               stream.writeInt(this.primaryMatchup.second.col);
               stream.writeInt(this.primaryMatchup.second.row);
            } else {
               stream.writeBoolean(false);
            }

            if (this.secondaryMatchup != null) {
               stream.writeBoolean(true);
               stream.writeByte(this.secondaryMatchup.kind);
               stream.writeByte(this.secondaryMatchup.first.owner);
               stream.writeByte(this.secondaryMatchup.first.type);
               stream.writeBoolean(this.secondaryMatchup.first.idle);
               stream.writeBoolean(this.secondaryMatchup.first.selected);
               stream.writeInt(this.secondaryMatchup.first.col);
               stream.writeInt(this.secondaryMatchup.first.row);
               stream.writeByte(this.secondaryMatchup.second.owner);
               stream.writeByte(this.secondaryMatchup.second.type);
               stream.writeBoolean(this.secondaryMatchup.second.idle);
               stream.writeBoolean(this.secondaryMatchup.second.selected);
               stream.writeInt(this.secondaryMatchup.second.col);
               stream.writeInt(this.secondaryMatchup.second.row);
            } else {
               stream.writeBoolean(false);
            }
         } catch (Exception e) {
         }

      }
   }

   /**
    * Refills the fields from a stream in the layout writeState produces, reading up to the last
    * matchup and nothing after it.
    */
   public final void readState(DataInputStream stream) {
      try {
         // A missing or unreadable flag counts as no saved game.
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
            // Levels go into the existing two-entry array.
            this.playerLevels[0] = stream.readByte();
            this.playerLevels[1] = stream.readByte();
            this.difficulty = stream.readByte();
            this.reversed = stream.readBoolean();
            this.hiddenPieces = stream.readBoolean();
            this.resumePending = stream.readBoolean();
            // items is replaced before the count is read, so a zero or negative count gives an
            // empty list, and a failure below leaves a partial list with valid false.
            this.items = new Vector();
            int count = stream.readInt();

            for(int i = 0; i < count; ++i) {
               byte owner = stream.readByte();
               byte type = stream.readByte();
               boolean idle = stream.readBoolean();
               boolean selected = stream.readBoolean();
               int col = stream.readInt();
               int row = stream.readInt();
               // Arguments are passed in stream order: owner, type, idle, selected, col, row.
               this.items.addElement(new SavedPiece(this, owner, type, idle, selected, col, row));
            }

            // Cleared first so that a false presence flag leaves no matchup from an earlier read.
            this.primaryMatchup = null;
            if (stream.readBoolean()) {
               byte kind = stream.readByte();
               byte firstOwner = stream.readByte();
               byte firstType = stream.readByte();
               boolean firstIdle = stream.readBoolean();
               boolean firstSelected = stream.readBoolean();
               int firstCol = stream.readInt();
               int firstRow = stream.readInt();
               SavedPiece first = new SavedPiece(this, firstOwner, firstType, firstIdle, firstSelected, firstCol, firstRow);
               byte secondOwner = stream.readByte();
               byte secondType = stream.readByte();
               boolean secondIdle = stream.readBoolean();
               boolean secondSelected = stream.readBoolean();
               int secondCol = stream.readInt();
               int secondRow = stream.readInt();
               SavedPiece second = new SavedPiece(this, secondOwner, secondType, secondIdle, secondSelected, secondCol, secondRow);
               this.primaryMatchup = new MoveRecord(this, kind, first, second);
            }

            this.secondaryMatchup = null;
            if (stream.readBoolean()) {
               byte kind = stream.readByte();
               byte firstOwner = stream.readByte();
               byte firstType = stream.readByte();
               boolean firstIdle = stream.readBoolean();
               boolean firstSelected = stream.readBoolean();
               int firstCol = stream.readInt();
               int firstRow = stream.readInt();
               SavedPiece first = new SavedPiece(this, firstOwner, firstType, firstIdle, firstSelected, firstCol, firstRow);
               byte secondOwner = stream.readByte();
               byte secondType = stream.readByte();
               boolean secondIdle = stream.readBoolean();
               boolean secondSelected = stream.readBoolean();
               int secondCol = stream.readInt();
               int secondRow = stream.readInt();
               SavedPiece second = new SavedPiece(this, secondOwner, secondType, secondIdle, secondSelected, secondCol, secondRow);
               this.secondaryMatchup = new MoveRecord(this, kind, first, second);
            }
         } catch (Exception e) {
            // Any read error, such as a stream that ends early, marks the data invalid, while
            // fields read before the error keep their new values.
            this.valid = false;
         }
      }

   }
}
