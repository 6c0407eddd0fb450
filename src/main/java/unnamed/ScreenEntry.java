package unnamed;

/**
 * Pairs a Screen with its id; the manager argument is not stored.
 */
final class ScreenEntry
{
	Screen	screen;
	int		id;

	public ScreenEntry(ScreenManager a_manager, int a_id, Screen a_screen)
	{
		screen = a_screen;
		id = a_id;
	}
}
