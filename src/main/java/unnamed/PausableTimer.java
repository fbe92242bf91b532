package unnamed;

public final class PausableTimer {
	private boolean running;
	private long lastStartMs;
	private long accumulatedMs;
	private int mode;

	/**
	 * The timer starts running, counting from the moment it is made.
	 */
	private PausableTimer(int mode) {
		this.running = true;
		this.lastStartMs = System.currentTimeMillis();
		this.mode = mode;
	}

	public static final PausableTimer create() {
		PausableTimer timer = new PausableTimer(1);
		timer.accumulatedMs = 0L;
		return timer;
	}

	public final void pause() {
		accumulatedMs = getElapsedMillis();
		running = false;
	}

	public final void resume() {
		running = true;
		lastStartMs = System.currentTimeMillis();
	}

	/**
	 * Time builds up only while running, from creation or resume until pause. Each call adds the
	 * gap since the last call (mode 1) or subtracts it, floored at 0 (mode 2).
	 */
	public final long getElapsedMillis() {
		if (!running) {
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
