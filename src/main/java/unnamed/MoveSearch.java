/*
 * Picks a move for one side of a 7-by-6 board. run first calls analyse for piece counts and a
 * focus square, then builds shared lists of weak pieces, attackable pieces, empty squares and
 * threats around the own type-5 piece. It then scores each one-square orthogonal step of own
 * pieces other than types 4 and 5 onto an empty or opponent square. scoreMove reads those lists
 * and the fields set by analyse, and calls scoreSquare for the target and its neighbours, so
 * analyse and the list building must come before any scoring. The top-scoring steps are kept, one
 * is drawn at random and recorded in a two-move history, while choosePieceType reuses analyse to
 * weight a random piece type.
 */
package unnamed;

import java.util.Vector;

/**
 * Computes one move for the side in player.player and leaves it in source and target; run on its
 * own thread, with running cleared when it ends.
 */
public final class MoveSearch implements Runnable {

	public BoardScreen observer;

	public Board board;
	private Player player;

	public byte side;
	public volatile boolean running;

	public Thread thread;

	public Position source;
	public Position target;

	public byte difficulty;

	/**
	 * Own counts of types 1 to 3 at indices 0 to 2, with the idle ones in flaggedCounts, the
	 * selected ones in specialCount and the own type-5 square in centre; analyse sets them, and
	 * centre keeps its previous value when no own type-5 piece is found.
	 */
	private int[] pieceCounts;
	private int[] flaggedCounts;
	private int specialCount;
	private Position centre;

	/**
	 * Opponent counterparts, plus neighbourCounts, the types 1 to 3 found in the 3-by-3 block
	 * around focus at difficulty 2.
	 */
	private int[] opponentCounts;
	private int[] opponentFlagged;
	private int[] neighbourCounts;
	private int opponentSpecial;

	/**
	 * Set by analyse when an opponent type-4 piece is not idle at difficulty 1 or 2.
	 */
	private boolean threatened;

	/**
	 * weakPieces and attackable hold own pieces, emptyTargets free squares near centre, threats
	 * opponent pieces within distance 2 of centre, and candidates the opponent pieces analyse
	 * picks.
	 */
	private Vector weakPieces;
	private Vector attackable;
	private Vector candidates;
	private Vector emptyTargets;
	private Vector threats;
	private Position focus;
	/**
	 * The last two chosen moves, oldest at index 0; scoreMove uses them to penalise repeating a
	 * back-and-forth.
	 */
	public Vector history;

	public MoveSearch(Player player, byte side, byte difficulty, Board board) {
		this.player = player;
		this.side = side;
		this.difficulty = difficulty;
		this.board = board;

		observer = null;

		running = false;

		source = new Position();
		target = new Position();

		weakPieces = new Vector<>();
		attackable = new Vector<>();
		candidates = new Vector<>();
		emptyTargets = new Vector<>();
		threats = new Vector<>();
		focus = new Position();
		history = new Vector<>();
	}

	/**
	 * At difficulty 2 each type's weight is 100 minus its percentage share of the opponent's types
	 * 1 to 3, so scarcer opponent types are likelier; other levels pick evenly among types 1 to 3.
	 */
	public final byte choosePieceType() {
		byte type;

		if (difficulty == 2) {
			analyse();

			// Favour the types the opponent has the fewest of
			int[] weights = new int[3];
			int totalCount = this.opponentCounts[0] + this.opponentCounts[1] + this.opponentCounts[2];

			// For opponent counts 2, 1, 1 the total is 4 and the weights are 50, 75 and 75.
			weights[0] = 100 - 100 * this.opponentCounts[0] / totalCount;
			weights[1] = 100 - 100 * this.opponentCounts[1] / totalCount;
			weights[2] = 100 - 100 * this.opponentCounts[2] / totalCount;

			int weightSum = 0;
			for (int i = 0; i < 3; i++) {
				// A type making up all opponent pieces would get 0; raising it to 1 keeps it
				// possible and the sum positive.
				if (weights[i] == 0) {
					weights[i] = 1;
				}
				weightSum += weights[i];
			}

			int randomChoice;
			// With weights 50, 75, 75 and sum 200, a draw up to 50 gives type 1, up to 125 type 2,
			// otherwise type 3.
			if ((randomChoice = RandomUtil.nextBelow(weightSum)) <= weights[0]) {
				type = 1;
			} else if (randomChoice <= weights[0] + weights[1]) {
				type = 2;
			} else {
				type = 3;
			}
		} else {
			switch (RandomUtil.nextBelow(3)) {
			case 0:
				type = 1;
				break;
			case 1:
				type = 2;
				break;
			default:
				type = 3;
			}
		}
		return type;
	}

	public final void run() {
		try {
			// These lists accumulate across calls, also from a search that threw and from the
			// analyse of choosePieceType, so they are emptied before each search.
			this.weakPieces.removeAllElements();
			this.attackable.removeAllElements();
			this.candidates.removeAllElements();
			this.emptyTargets.removeAllElements();
			this.threats.removeAllElements();
			analyse();
			// First pass rates how supported each own piece is: weight gains 3 per own orthogonal
			// neighbour, 1 per off-board orthogonal square and 1 per own diagonal neighbour.
			Vector ownPieces = this.board.findByType(this.player.player);

			for (int i = 0; i < ownPieces.size(); i++) {
				Piece piece = (Piece) ownPieces.elementAt(i);
				int weight = 0;

				// dc 0 gives (col, row - dr) and dc 1 gives (col + dr, row), so over both values
				// of dr the four orthogonal neighbours are visited.
				for (int dr = -1; dr <= 1; dr += 2) {
					for (int dc = 0; dc <= 1; dc++) {
						int col = piece.getPosition().col + dc * dr;
						int row = piece.getPosition().row + (dc - 1) * dr;

						if (inBounds(col, row)) {
							Piece neighbour;
							if ((neighbour = this.board.getPiece(col, row)) != null) {
								if (neighbour.getOwner() == this.player.player) {
									weight += 3;
								} else if (!neighbour.isIdle() && BoardScreen.compareKinds(piece, neighbour) == 2) {
									this.attackable.addElement(piece);
								}
							}
						} else {
							weight++;
						}
					}

					// Diagonal squares (col + dr, row - 1) and (col + dr, row + 1).
					for (int dc = -1; dc <= 1; dc += 2) {
						int col = piece.getPosition().col + dr;
						int row = piece.getPosition().row + dc;
						Piece neighbour;
						if (inBounds(col, row) && (neighbour = this.board.getPiece(col, row)) != null
								&& neighbour.getOwner() == this.player.player) {
							weight++;
						}
					}
				}

				// Example: a lone piece mid-board scores 0 and counts as weak, while a corner
				// piece already gets 2 from its two off-board sides.
				if (this.difficulty == 2 && ownPieces.size() >= 8 && weight < 2) {
					this.weakPieces.addElement(piece);
				}
			}

			if (this.difficulty != 0) {
				// Empty squares in the 3-by-3 block around centre become targets: all of them with
				// more than 6 own type 1-3 pieces, only the four orthogonal ones with 3 to 6, none
				// with 2 or fewer.
				int totalPieces = this.pieceCounts[0] + this.pieceCounts[1] + this.pieceCounts[2];
				for (int dr = -1; dr <= 1; dr++) {
					for (int dc = -1; dc <= 1; dc++) {
						int col = this.centre.col + dc;
						int row = this.centre.row + dr;
						if (inBounds(col, row)) {
							Piece occupant = this.board.getPiece(col, row);
							int distance = Math.abs(dc) + Math.abs(dr);
							if (occupant == null && (totalPieces > 6
									|| totalPieces > 2 && distance < 2)) {
								this.emptyTargets.addElement(new Position(col, row));
							}
						}
					}
				}

				// (player + 1) % 2 selects the other of sides 0 and 1.
				Vector opponentPieces = this.board.findByType((byte) ((this.player.player + 1) % 2));
				for (int i = 0; i < opponentPieces.size(); i++) {
					Piece opp = (Piece) opponentPieces.elementAt(i);
					if (Position.manhattanDistance(this.centre, opp.getPosition()) < 3) {
						this.threats.addElement(opp);
					}
				}
			}

			Vector ownPiecesAgain = this.board.findByType(this.player.player);
			Vector bestMoves = new Vector();
			int bestScore = -Integer.MAX_VALUE;

			for (int i = 0; i < ownPiecesAgain.size(); i++) {
				Piece piece;
				// Pieces of types 4 and 5 are skipped, so this search never moves them.
				if ((piece = (Piece) ownPiecesAgain.elementAt(i)).getType() != 5
						&& piece.getType() != 4) {
					for (int dr = -1; dr <= 1; dr += 2) {
						for (int dc = 0; dc <= 1; dc++) {
							// dc 0 steps along col and dc 1 along row, giving the four orthogonal
							// targets.
							int col = piece.getPosition().col + (dc + 1) % 2 * dr;
							int row = piece.getPosition().row + dc * dr;
							if (inBounds(col, row)) {
								Piece occupant = this.board.getPiece(col, row);
								// Own squares are excluded; at difficulty 2 opponent type-4
								// squares are too.
								if ((occupant == null || occupant.getOwner() != this.player.player)
										&& (this.difficulty != 2 || occupant == null
												|| occupant.getType() != 4)) {
									int score;
									// Ties accumulate and a strictly higher score clears the list
									// first, so bestMoves ends holding every move with the top
									// score.
									if ((score = scoreMove(piece, new Position(col, row))) >= bestScore) {
										if (score != bestScore) {
											bestMoves.removeAllElements();
										}
										bestScore = score;
										bestMoves.addElement(new Move(this, piece.getPosition().copy(), new Position(col, row)));
									}
								}
							}
						}
					}
				}
			}

			int randomIndex = 0;
			if (bestMoves.size() > 1) {
				randomIndex = RandomUtil.nextBelow(bestMoves.size());
			}

			// If no move qualified, bestMoves is empty, elementAt throws, the catch absorbs it and
			// source and target keep their old values.
			Move chosenMove = (Move) bestMoves.elementAt(randomIndex);
			this.source = chosenMove.from;
			this.target = chosenMove.to;
			this.history.addElement(chosenMove);
			// Only the two latest moves stay, the number scoreMove's repeat check reads.
			if (this.history.size() > 2) {
				this.history.removeElementAt(0);
			}

			System.gc();
			if (this.observer != null) {
				// Signal to the observer that the move has been found
				this.observer.awaitingInput = true;
			}
		} catch (Exception e) {
 		// Ignore exceptions during AI processing
		} finally {
			// Cleared in the finally block, so running reads false once the search ends, even
			// after an exception.
			this.running = false;
		}
	}

	/**
	 * Counts own and opponent pieces by type 1 to 3 and sets focus, the point moves are drawn
	 * towards. Difficulty 0 averages all opponent positions; difficulty 1 uses candidate pieces,
	 * or all opponent positions when there are more than five candidates; difficulty 2 uses the
	 * opponent's type-5 position and counts the piece types around it.
	 */
	private void analyse() {
		this.pieceCounts = new int[] { 0, 0, 0 };
		this.flaggedCounts = new int[] { 0, 0, 0 };
		this.specialCount = 0;

		// Types 1 to 3 map to indices 0 to 2; type 5 only records centre; type 4 and any other
		// type are skipped.
		Vector ownPieces = this.board.findByType(this.player.player);
		for (int i = 0; i < ownPieces.size(); i++) {
			Piece p;
			byte index;
			switch ((p = (Piece) ownPieces.elementAt(i)).getType()) {
			case 1:
				index = 0;
				break;
			case 2:
				index = 1;
				break;
			case 3:
				index = 2;
				break;
			case 4:
			default:
				continue;
			case 5:
				this.centre = p.getPosition().copy();
				continue;
			}

			this.pieceCounts[index]++;
			if (p.isIdle()) {
				this.flaggedCounts[index]++;
			}
			if (p.isSelected()) {
				this.specialCount++;
			}
		}

		this.opponentCounts = new int[] { 0, 0, 0 };
		this.opponentFlagged = new int[] { 0, 0, 0 };
		this.opponentSpecial = 0;
		this.threatened = false;
		this.focus.col = 0;
		this.focus.row = 0;

		// At difficulty 0 and 1 every opponent position is summed into focus before the type
		// switch, so pieces of any type count in the average.
		Vector opponentPieces = this.board.findByType((byte) ((this.player.player + 1) % 2));
		for (int i = 0; i < opponentPieces.size(); i++) {
			Piece opp = (Piece) opponentPieces.elementAt(i);
			if (this.difficulty != 2) {
				this.focus.col += opp.getPosition().col;
				this.focus.row += opp.getPosition().row;
			}

			byte index;
			switch (opp.getType()) {
			case 1:
				index = 0;
				break;
			case 2:
				index = 1;
				break;
			case 3:
				index = 2;
				break;
			// Type 4 becomes a candidate at difficulty 0, or at difficulty 1 when idle, and
			// otherwise sets threatened when not idle; the difficulty 2 case falls through to
			// continue.
			case 4:
				switch (this.difficulty) {
				case 0:
					this.candidates.addElement(opp);
					continue;
				case 1:
					if (opp.isIdle()) {
						this.candidates.addElement(opp);
						continue;
					}

					this.threatened = true;
					continue;
				case 2:
					if (!opp.isIdle()) {
						this.threatened = true;
					}
				default:
					continue;
				}
			// Type 5 is always added as a candidate and, at difficulty 2, becomes focus.
			case 5:
				if (this.difficulty == 2) {
					this.focus = opp.getPosition().copy();
				}
				this.candidates.addElement(opp);
				continue;
			default:
				continue;
			}

			this.opponentCounts[index]++;
			if (opp.isIdle()) {
				this.opponentFlagged[index]++;
			}
			if (opp.isSelected()) {
				this.opponentSpecial++;
			} else if (this.difficulty != 2) {
				this.candidates.addElement(opp);
			}
		}

		switch (this.difficulty) {
		case 0:
			// Integer average: opponents in columns 1, 2 and 4 give focus column 7 / 3 = 2.
			this.focus.col /= opponentPieces.size();
			this.focus.row /= opponentPieces.size();
			break;
		case 1: {
			// With at most five candidates, only type 5 and, while three or more remain, type 4
			// are kept, and focus becomes their average. The size is rechecked after each removal:
			// for candidates of types 1, 4, 5 the type 1 goes, leaving two, so the type 4 goes too
			// and focus is the type-5 square.
			if (this.candidates.size() <= 5) {
				this.focus.col = 0;
				this.focus.row = 0;

				for (int i = 0; i < this.candidates.size(); i++) {
					Piece candidate;
					if ((candidate = (Piece) this.candidates.elementAt(i)).getType() != 5
							&& (this.candidates.size() < 3
									|| candidate.getType() != 4)) {
						this.candidates.removeElementAt(i--);
					} else {
						this.focus.col += candidate.getPosition().col;
						this.focus.row += candidate.getPosition().row;
					}
				}

				this.focus.col /= this.candidates.size();
				this.focus.row /= this.candidates.size();
			} else {
				this.focus.col /= opponentPieces.size();
				this.focus.row /= opponentPieces.size();
			}
			break;
		}
		case 2: {
			// Counts types 1 to 3 of either side in the 3-by-3 block around focus, skipping
			// off-board squares.
			this.neighbourCounts = new int[3];
			Position neighbour = new Position();
			for (int dRow = -1; dRow <= 1; dRow++) {
				for (int dCol = -1; dCol <= 1; dCol++) {
					neighbour.col = this.focus.col + dCol;
					neighbour.row = this.focus.row + dRow;
					Piece p2;
					if (inBounds(neighbour.col, neighbour.row)
							&& (p2 = this.board.getPieceAt(neighbour)) != null) {
						switch (p2.getType()) {
						case 1:
							this.neighbourCounts[0]++;
							break;
						case 2:
							this.neighbourCounts[1]++;
							break;
						case 3:
							this.neighbourCounts[2]++;
							break;
						default:
							break;
						}
					}
				}
			}
			break;
		}
		}
	}

	// The board is 7 columns by 6 rows
	private static boolean inBounds(int col, int row) {
		if (col < 0 || col >= 7 || row < 0 || row >= 6) {
			return false;
		}
		return true;
	}

	/**
	 * Sums scoreSquare of target, bonuses and penalties from the lists and counts prepared by
	 * analyse and run, and half the scoreSquare of each square next to target other than the
	 * start.
	 */
	private int scoreMove(Piece piece, Position target) {
		int score = 0;
		int baseScore = scoreSquare(piece, target.col, target.row);

		Position from;
		int fromDist;
		int toDist;
		// +500 for stepping closer to focus.
		if ((toDist = Position.manhattanDistance(this.focus, target)) < (fromDist = Position.manhattanDistance(
				this.focus, from = piece.getPosition()))) {
			score += 500;
		}

		// history[0] is the older move and history[1] the latest; a step that repeats history[0]
		// while reversing history[1], as in A to B, B to A, then A to B again, loses 10000.
		if (this.history.size() == 2) {
			Move recent = (Move) this.history.elementAt(0);
			if (from.isSameAs(recent.from) && target.isSameAs(recent.to)) {
				Move older;
				if (from.isSameAs((older = (Move) this.history.elementAt(1)).to)
						&& target.isSameAs(older.from)) {
					score -= 10000;
				}
			}
		}

		// For each other weak piece 1 to 3 squares from target and closer than before, adds 2000 /
		// distance, halved for the same type: distance 2 gives 1000, or 500 for the same type.
		for (int i = 0; i < this.weakPieces.size(); i++) {
			Piece weak;
			if (!piece.equals(weak = (Piece) this.weakPieces.elementAt(i))) {
				int distToTarget = Position.manhattanDistance(weak.getPosition(), target);
				int distFromSource = Position.manhattanDistance(weak.getPosition(), from);
				if (distToTarget < 4 && distToTarget < distFromSource && distToTarget > 0) {
					score += 2000 / (distToTarget << ((piece.getType() == weak.getType()) ? 1 : 0));
				}
			}
		}

		int totalCount = this.opponentCounts[0] + this.opponentCounts[1] + this.opponentCounts[2];
		// totalCount is the opponent's type 1-3 count, while specialCount is the own selected
		// count.
		if (this.difficulty != 0 && !piece.isSelected() && totalCount > 4
				&& totalCount - this.specialCount < 5) {
			score += 250;
		}

		int distFromCentreSource = Position.manhattanDistance(this.centre, from);

		// Penalises leaving centre from an adjacent square (-3000), or, with 7 or more opponent
		// pieces, from a diagonal square two away (3000 / 2 = -1500).
		if (distFromCentreSource < Position.manhattanDistance(this.centre, target) && (distFromCentreSource < 2
				|| totalCount >= 7 && distFromCentreSource == 2
						&& this.centre.col != from.col && this.centre.row != from.row)) {
			score -= 3000 / distFromCentreSource;
		}

		// Each empty target the step approaches adds 10000 / new centre distance when the step
		// also nears centre; going from distance 2 to 1 adds 10000 per such square.
		for (int i = 0; i < this.emptyTargets.size(); i++) {
			Position empty = (Position) this.emptyTargets.elementAt(i);

			int distFromSource = Position.manhattanDistance(empty, from);
			int distFromTarget;

			if ((distFromTarget = Position.manhattanDistance(empty, target)) < distFromSource) {
				int centreDistSource = Position.manhattanDistance(this.centre, from);

				int centreDistTarget;
				if ((centreDistTarget = Position.manhattanDistance(this.centre, target)) < centreDistSource) {
					score += 10000 / centreDistTarget;
				}
			}
		}

		// Approaching a nearby opponent piece adds 10000 / old distance when compareKinds returns
		// 0 or 1, and 3000 / old distance when it returns 2.
		for (int i = 0; i < this.threats.size(); i++) {
			Piece threat = (Piece) this.threats.elementAt(i);

			Position threatPos = threat.getPosition();
			int distFromSource = Position.manhattanDistance(threatPos, from);
			int distFromTarget;

			if ((distFromTarget = Position.manhattanDistance(threatPos, target)) < distFromSource) {
				switch (BoardScreen.compareKinds(piece, threat)) {
				case 0:
				case 1:
					score += 10000 / distFromSource;
					break;
				case 2:
					score += 3000 / distFromSource;
				}
			}
		}

		// Added once per entry in attackable, so two qualifying neighbours give the bonus twice.
		if (this.difficulty != 0) {
			for (int i = 0; i < this.attackable.size(); i++) {
				if (piece.equals(this.attackable.elementAt(i))) {

					if (!piece.isIdle()) {
						score += 9000;
					} else {
						score += 2250;
					}
				}
			}
		}

		// The pull towards candidates applies only when there are at most three.
		if (this.candidates.size() <= 3) {
			int weight = 1;

			if (this.difficulty == 2) {
				// Doubles the pull when the block around focus lacks the type that scoreSquare
				// rewards for moving onto this piece's type: type 2 for type 1, type 3 for type 2,
				// type 1 for type 3.
				switch (piece.getType()) {
				case 1:
					if (this.neighbourCounts[1] == 0) {
						weight = 2;
					}
					break;

				case 2:
					if (this.neighbourCounts[2] == 0) {
						weight = 2;
					}
					break;

				case 3:
					if (this.neighbourCounts[0] == 0) {
						weight = 2;
					}
					break;

				default:
					break;
				}

			}

			for (int i = 0; i < this.candidates.size(); i++) {
				Position candPos = ((Piece) this.candidates.elementAt(i)).getPosition();
				int distFromSource = Position.manhattanDistance(candPos, from);
				int distFromTarget;

				if ((distFromTarget = Position.manhattanDistance(candPos, target)) < distFromSource) {
					// Example: two candidates, target one square from one of them and weight 2
					// give 2 * 10000 / 3 = 6666.
					score += weight * 10000 / (this.candidates.size() + distFromTarget);
				}
			}

		}

		int totalScore = baseScore + score;
		// Every square next to target other than the start lies two steps from the start, so each
		// adds half its scoreSquare value.
		for (int dr = -1; dr <= 1; dr += 2) {
			for (int dc = 0; dc <= 1; dc++) {
				int col = target.col + (dc + 1) % 2 * dr;
				int row = target.row + dc * dr;
				if ((col != piece.getPosition().col || row != piece.getPosition().row) && inBounds(col, row)) {
					int distance = Math.abs(piece.getPosition().col - col) + Math.abs(piece.getPosition().row - row);

					totalScore += scoreSquare(piece, col, row) / distance;
				}
			}
		}

		return totalScore;
	}

	/**
	 * Values the piece ending on (col, row); empty squares and own pieces give 0.
	 */
	private int scoreSquare(Piece piece, int col, int row) {
		Piece occupant;
		int score = 0;

		if ((occupant = this.board.getPiece(col, row)) != null) {
			if (occupant.getOwner() != piece.getOwner()) {
				// At difficulty 0 and 1 an idle opponent piece is scored from opponentFlagged, the
				// idle opponent counts of types 1 to 3.
				if (occupant.isIdle() && this.difficulty != 2) {
					int totalFlagged = this.opponentFlagged[0] + this.opponentFlagged[1] + this.opponentFlagged[2];
					if (occupant.isSelected()) {
						switch (piece.getType()) {
						case 1:
							if (this.difficulty != 0
									|| this.opponentFlagged[1] != this.opponentFlagged[2]) {
								// Example: opponentFlagged 1, 1, 2 totals 4, so a type-1 piece
								// scores 2 * 4000 / 4 - 1 * 4500 / 4 = 2000 - 1125 = 875.
								score = this.opponentFlagged[2] * 4000 / totalFlagged
										- this.opponentFlagged[1] * 4500 / totalFlagged;
							}
							break;

						case 2:
							if (this.difficulty != 0
									|| this.opponentFlagged[0] != this.opponentFlagged[2]) {
								score = this.opponentFlagged[0] * 4000 / totalFlagged
										- this.opponentFlagged[2] * 4500 / totalFlagged;
							}
							break;

						case 3:
							if (this.difficulty != 0
									|| this.opponentFlagged[0] != this.opponentFlagged[1]) {
								score = this.opponentFlagged[1] * 4000 / totalFlagged
										- this.opponentFlagged[0] * 4500 / totalFlagged;
							}
							break;

						default:
							break;
						}

						// A zero result, including when difficulty 0 skips the formula, becomes
						// 1000.
						if (score == 0) {
							score += 1000;
						}
					} else if (totalFlagged == 0) {
						score += 10000;

						if (this.threatened) {
							score -= 8000;
						}
					} else {
						// The count is raised by one, or by two when threatened, before serving as
						// divisor and exponent below.
						totalFlagged++;

						if (this.threatened) {
							totalFlagged++;
							score += 0 - 4500 / totalFlagged;
						}

						if (totalFlagged < 4) {
							score += 1000;
						}

						// 10000 / 10^n adds 1000 for n = 1, 100 for 2, 10 for 3, 1 for 4 and 0
						// from 5; two flagged and not threatened gives n = 3, so 1000 + 10.
						int power = 1;
						for (int i = 0; i < totalFlagged; i++) {
							power *= 10;
						}

						score += 10000 / power;

						switch (piece.getType()) {
						case 1:
							if (this.difficulty != 0
									|| this.opponentFlagged[1] != this.opponentFlagged[2]) {
								score = score + this.opponentFlagged[2] * 4000 / totalFlagged
										- this.opponentFlagged[1] * 4500 / totalFlagged;
							}
							break;

						case 2:
							if (this.difficulty != 0
									|| this.opponentFlagged[0] != this.opponentFlagged[2]) {
								score = score + this.opponentFlagged[0] * 4000 / totalFlagged
										- this.opponentFlagged[2] * 4500 / totalFlagged;
							}
							break;

						case 3:
							if (this.difficulty != 0
									|| this.opponentFlagged[0] != this.opponentFlagged[1]) {
								score = score + this.opponentFlagged[1] * 4000 / totalFlagged
										- this.opponentFlagged[0] * 4500 / totalFlagged;
							}
							break;

						default:
							break;
						}
					}

					// Non-idle movers get +500 more, only in this idle-opponent branch.
					if (!piece.isIdle()) {
						score += 500;
					}
				}

				else if (occupant.getType() == piece.getType()) {
					// Same type: +333 when the draw from nextBelow(10) exceeds 6.
					if (RandomUtil.nextBelow(10) > 6) {
						score += 333;
					}

				} else {
					// Type 2 onto 1, 3 onto 2 and 1 onto 3 give +4000, other type 1-3 pairs -4500,
					// or -2250 for an idle mover, and type 4 gives -8000; idle opponents reach
					// here at difficulty 2.
					switch (occupant.getType()) {
					case 1:
						if (piece.getType() == 2) {
							score += 4000;
						} else {
							score = 0 - (4500 >> (piece.isIdle() ? 1 : 0));
						}
						break;

					case 2:
						if (piece.getType() == 3) {
							score += 4000;
						} else {
							score = 0 - (4500 >> (piece.isIdle() ? 1 : 0));
						}
						break;

					case 3:
						if (piece.getType() == 1) {
							score += 4000;
						} else {
							score = 0 - (4500 >> (piece.isIdle() ? 1 : 0));
						}
						break;

					case 4: {
						score -= 8000;
						break;
					}
					default:
						break;
					}

				}
			}

		}
		return score;
	}
}
