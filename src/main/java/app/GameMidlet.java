package app;

import unnamed.BaseCanvas;
import unnamed.GameScreen;

public class GameMidlet extends unnamed.GameApp {
	public final BaseCanvas createScene() {
		return new GameScreen(0, this);
	}

	public final void exitApp() {
		// Any failure in destroyApp is ignored so that notifyDestroyed still runs.
		try {
			destroyApp(false);
		} catch (Exception ex) {
		}

		notifyDestroyed();
	}
}
