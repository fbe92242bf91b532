package unnamed;

public final class PausableTimer {
	private boolean running;
	private long lastStartMs;
	private long accumulatedMs;
	private int mode;

	/**
	 * The timer starts with running set, and in that state getElapsedMillis returns the stored
	 * total unchanged.
	 */
	private PausableTimer(int mode) {
		this.running = true;
		this.mode = mode;
	}

	public static final PausableTimer create() {
		PausableTimer timer = new PausableTimer(1);
		timer.accumulatedMs = 0L;
		return timer;
	}

	public final void pause() {
		running = false;
		lastStartMs = System.currentTimeMillis();
	}

	public final void resume() {
		accumulatedMs = getElapsedMillis();
		running = true;
	}

	/**
	 * Time builds up only while running is false, between pause and resume. Each call adds the gap
	 * since the last call (mode 1) or subtracts it, floored at 0 (mode 2).
	 */
	public final long getElapsedMillis() {
		if (running) {
			return accumulatedMs;
		} else {
			long now = System.currentTimeMillis();
			// mode 1 counts up, mode 2 counts down to zero
			switch (mode) {
				case 1:
					accumulatedMs += now - lastStartMs;
					break;
				case 2:
					accumulatedMs = Math.max(0L, accumulatedMs - (now - lastStartMs));
			}

			lastStartMs = now;
			return accumulatedMs;
		}
	}
}
