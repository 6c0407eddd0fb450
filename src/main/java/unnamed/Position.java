/*
 * A mutable column and row pair. copy and the copy constructor make independent instances, and
 * manhattanDistance adds the absolute differences, so (1,2) to (4,0) gives 3 + 2 = 5.
 */
package unnamed;

public final class Position {
	public int col;
	public int row;
	
	public Position() {
		col = 0;
		row = 0;
	}
	
	public Position(int x, int y) {
		col = x;
		row = y;
		return;

	}
	
	public Position(Position other) {
		col = other.col;
		row = other.row;
		return;

	}
	
	public final Position copy() {
		return new Position(col, row);
	}
	

	public final boolean isSameAs(Position other) {
		if(col != other.col ) return false;
		
		if(row != other.row) return false;
			
			return true;
	}
	
	

	public static int manhattanDistance(Position p1, Position p2) {
		return Math.abs(p1.col - p2.col) +
		Math.abs(p1.row - p2.row);
	}

}
