/*
 * Holds a level, cursor and side; the constructor sets none.
 */
package unnamed;

public final class Player {

	public byte level;

public Position cursor;

public byte player;

public Player(BoardScreen board) {

}
}
