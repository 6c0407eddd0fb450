package unnamed;

/**
 * Holds one piece's saved state; the constructor copies each value as given, with no range check.
 */
public final class SavedPiece
{
	public byte owner;
	public byte type;
	public boolean idle;
	public boolean selected;
	public int col;
	public int row;

	/**
	 * The game argument is not stored; the fields are filled from the remaining arguments.
	 */
	public SavedPiece(SavedGame a_game, byte a_owner, byte a_type, boolean is_idle,
				boolean is_selected, int a_col, int a_row)
	{
		owner = a_owner;
		type = a_type;
		idle = is_idle;
		selected = is_selected;
		col = a_col;
		row = a_row;
	}
}
