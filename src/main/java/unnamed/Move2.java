package unnamed;

public final class Move2
{
	public byte col;
	public byte row;
	public boolean enabled;
	public boolean locked;
	public int value;
	public int level;

	/**
	 * The owner argument is not stored; the fields are filled from the remaining arguments.
	 */
	public Move2(SaveManager2 aowner, byte a_col, byte a_row, boolean is_enabled,
				boolean is_locked, int a_value, int a_level)
	{
		col = a_col;
		row = a_row;
		enabled = is_enabled;
		locked = is_locked;
		value = a_value;
		level = a_level;
	}
}
