package unnamed;

/**
 * Grid coordinate; col and row are compared field by field, not by identity.
 */
public final class Position {
	public int col;
	public int row;
	
	public Position() {
		do {col = 0;row = 0;return;	
		}while(false); 
	}
	
	public Position(int x, int y) {
		do {col = x;row = y;return;	
		}while(false); 

	}
	
	public Position(Position other) {
		do {col = other.col;row = other.row;return;	
		}while(false); 

	}
	
	/**
	 * Returns an independent instance so callers can change it without touching this one.
	 */
	public final Position copy() {
		return new Position(col, row);
	}
	

	public final boolean isSameAs(Position other) {
		do if(col != other.col ) return false; while(false);
		
		do if(row != other.row) return false; while(false);
			
			return true;
	}
	
	

	/**
	 * Example: (1,2) and (4,0) give 3 + 2 = 5.
	 */
	public static int manhattanDistance(Position p1, Position p2) {
		return Math.abs(p1.col - p2.col) +
		Math.abs(p1.row - p2.row);
	}

}
