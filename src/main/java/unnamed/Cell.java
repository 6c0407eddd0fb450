package unnamed;

/**
 * Pairs a Screen with its index; the manager argument is not stored.
 */
final class Cell
{
	Screen	item;
	int		index;

	public Cell(ScreenManager a_manager, int a_idx, Screen a_item)
	{
		item = a_item;
		index = a_idx;
	}
}
