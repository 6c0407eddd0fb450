/*
 * Pairs a screen with its integer index; the manager argument is not kept.
 */
package unnamed;

final class ScreenEntry
{
	Screen	item;
	int		index;

	public ScreenEntry(ScreenManager a_manager, int a_idx, Screen a_item)
	{
		item = a_item;
		index = a_idx;
	}
}
