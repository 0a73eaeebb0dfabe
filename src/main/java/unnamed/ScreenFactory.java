package unnamed;

/**
 * Each call builds a new instance. Nothing is cached.
 */
public final class ScreenFactory {
	public static final GameScreen createLauncher() {
		final GameScreen launcherForm = new GameScreen();
		return launcherForm;
	}

	public static final MusicPlayer createConfigurator() {
		final MusicPlayer mb = new MusicPlayer();
		return mb;
	}

	public static final GameplayMode createLoader() {
		final GameplayMode gm = new GameplayMode();
		return gm;
	}
}
