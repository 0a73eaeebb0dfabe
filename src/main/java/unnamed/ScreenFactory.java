/*
 * Static factory methods that each return a new screen, music player or gameplay mode.
 */
package unnamed;

public final class ScreenFactory {
	public static final GameScreen createGameScreen() {
		return new GameScreen();
	}

	public static final MusicPlayer createMusicPlayer() {
		return new MusicPlayer();
	}

	public static final GameplayMode createGameplayMode() {
		return new GameplayMode();
	}
}
