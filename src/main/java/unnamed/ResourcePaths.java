/*
 * Holds two fixed arrays of .ott sound resource paths, built once in a static initializer:
 * thirteen in SOUND_EFFECT_PATHS and two in UI_SHARED_SOUND_PATHS.
 */
package unnamed;

/**
 * Centralized resource path bundles for shared assets.
 */
public final class ResourcePaths {

	public static final String[] SOUND_EFFECT_PATHS;

	public static final String[] UI_SHARED_SOUND_PATHS;

	static {
		SOUND_EFFECT_PATHS = new String[] {
			"/res/winR.ott",
			"/res/winP.ott",
			"/res/winS.ott",
			"/res/tieR.ott",
			"/res/tieP.ott",
			"/res/tieS.ott",
			"/res/trap.ott",
			"/res/win.ott",
			"/res/lost.ott",
			"/res/move.ott",
			"/res/tick.ott",
			"/res/pum.ott",
			"/res/gong.ott"
		};

		UI_SHARED_SOUND_PATHS = new String[] {
			"/res/menu.ott",
			"/res/sound.ott"
		};
	}
}
