package unnamed;

/*
 * A candidate move of a piece from one square to another.
 */
final class Move {

	public Position from;
	public Position to;

	/**
	 * search is not kept.
	 */
	public Move(MoveSearch search, Position from, Position to) {
		super();

		this.from = from;
		this.to = to;
	}
}
