/*
 * Keeps a 7-column by 6-row grid of pieces indexed [column][row], and each piece's stored position
 * tracks its cell when it is placed or moved. Flipping inverts the board flag and every piece's
 * own flag, and reverses the row order used to draw pieces.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Board
{
	private Piece[][] pieces;
	public boolean flipped;

	public Board()
	{
		pieces = new Piece[7][6];
		flipped = false;
	}

	public final void place(Piece piece, Position at)
	{
		// Any piece already in the cell is replaced without being updated.
		pieces[at.col][at.row] = piece;
		piece.setPosition(at);
	}

	public final void remove(Position at)
	{
		pieces[at.col][at.row] = null;
	}

	public final Piece getPieceAt(Position at)
	{
		return pieces[at.col][at.row];
	}

	public final Piece getPiece(int i, int j)
	{
		return pieces[i][j];
	}

	public final void reset()
	{
		pieces = new Piece[7][6];
		flipped = false;
	}

	public final Vector findByType(byte type)
	{
		Vector list = new Vector();
		for (int j = 0; j < 6; j++) {
			for (int i = 0; i < 7; i++) {
				// Rows are scanned top to bottom, each left to right, so the result follows that
				// order.
				if (pieces[i][j] != null && pieces[i][j].getOwner() == type) {
					list.addElement(pieces[i][j]);
				}
			}
		}
		return list;
	}

	public final void movePiece(Position a, Position b)
	{
		Piece piece = getPieceAt(a);
		piece.setPosition(b);
		piece.setSelected(true);
		pieces[a.col][a.row] = null;
		pieces[b.col][b.row] = piece;
	}

	public final void setFlipped(boolean newState)
	{
		// Acts only when not yet flipped, so afterwards the board is flipped.
		if (!flipped) {
			toggleFlipped();
		}
	}

	public final void toggleFlipped()
	{
		flipped = !flipped;
		for (int j = 0; j < 6; j++) {
			for (int i = 0; i < 7; i++) {
				if (pieces[i][j] != null) {
					pieces[i][j].toggleFlipped();
				}
			}
		}
	}

	public static void drawBoardBackground(Graphics graphics)
	{
		graphics.setColor(0xFFFFFF);
		graphics.drawRect(-2, -2, 3 + (BoardScreen.cellSize * 7),
							3 + (BoardScreen.cellSize * 6));
		graphics.setColor(0xC7DF80);
		for (int j = 0; j < 6; j++) {
			for (int i = 0; i < 7; i++) {
				// Because 7 is odd, the parity of the running cell number alternates along rows
				// and down columns, giving a checkerboard with cell (0,0) filled.
				if ((j * 7 + i) % 2 == 0) {
					graphics.fillRect(i * BoardScreen.cellSize, j * BoardScreen.cellSize,
										BoardScreen.cellSize, BoardScreen.cellSize);
				}
			}
		}
	}

	public final void drawPieces(Graphics graphics, byte player)
	{
		int start, end, step;
		if (!flipped) {
			start = 0;
			end = 6;
			step = 1;
		} else {
			start = 5;
			end = -1;
			step = -1;
		}
		for (int j = start; j != end; j += step) {
			for (int i = 0; i < 7; i++) {
				if (pieces[i][j] != null) {
					pieces[i][j].draw(graphics, player);
				}
			}
		}
	}
}
