/*
 * Holds timing state tied to a board screen, an owning Animation and a font; start records the
 * delay and start time and sets both started and done.
 */
package unnamed;

public final class Timing
{
	public BoardScreen target;
	public long startTime;
	public long delay;
	public boolean started;
	public boolean done;
	public long lastTime;
	public long elapsed;

	public Position position;

	public Animation game;
	public BitmapFont	font;

	public Timing(Animation a_owner, BitmapFont a_font)
	{
		game = a_owner;
		font = a_font;
		target = null;
		started = false;
		done = false;
		delay = -1;
	}

	public final void start(long a_delay)
	{
		delay = a_delay;
		started = true;
		done = true;
		startTime = System.currentTimeMillis();
	}
}
