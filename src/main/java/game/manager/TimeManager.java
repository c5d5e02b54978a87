package game.manager;

/**
 * Wall-clock stopwatch: elapsed time is now minus start minus total paused time, frozen once stop
 * is called. The remaining time is clamped at zero, and sleepN paces a loop to a fixed frame
 * length.
 */
public class TimeManager {
	private boolean isRun, isStop, isPause;
	private long startTime, pauseTime, stopTime, pausingTime, prevTime, lossTime;

	public boolean isRun() {
		return isRun;
	}

	public boolean start() {
		boolean done = false;
		if (!isRun) {
			startTime = System.currentTimeMillis();
			done = true;

			isRun = true;

			isStop = false;
		}
		return done;
	}

	public boolean stop() {
		boolean done = false;
		if (isStop) return done;
		stopTime = System.currentTimeMillis();
		done = true;
		isStop = true;
		return done;
	}

	public void reset() {
		startTime = 0;
		stopTime = 0;
		prevTime = 0;
		lossTime = 0;
		pauseTime = 0;
		pausingTime = 0;
		isPause = false;
		isStop = false;
		isRun = false;
	}

	public boolean pause() {
		boolean done = false;
		if (isPause) return false;
		else if (isRun) pauseTime = System.currentTimeMillis();
		isPause = true;
		done = true;
		return done;
	}

	public boolean resume() {
		boolean done = false;
		if (isPause) {
			isPause = false;
			// only count a pause that began while running
			if (pauseTime != 0) pausingTime += System.currentTimeMillis() - pauseTime;
			pauseTime = 0;
			prevTime = 0;
			lossTime = 0;
			done = true;
		}
		return done;
	}

	public long getElapsedTime() {
		long time = 0;
		// Before start, both flags are false and the result is 0.
		if (isStop) time = stopTime - startTime - pausingTime;
		else if (isRun) time = System.currentTimeMillis() - startTime - pausingTime;
		return time;

	}

	public long getRemainingTime(long maxTime) {
		long time = getElapsedTime();
		return Math.max(0, maxTime - time);
	}

	public String getDisplayTime(long time) {
		// Shows seconds and hundredths, so 12345 ms becomes "12:34".
		return time / 1000 + ":" + String.format("%02d", (time % 1000) / 10);
	}

	public void sleepN(long time) {
		// The first call only records the time. With a 33 ms target, 20 ms of work sleeps 13 ms;
		// 40 ms of work sleeps 0 and sets lossTime to 7.
		if (prevTime != 0) {
			long now = System.currentTimeMillis();
			long process = now - prevTime;
			lossTime = Math.max(0, process - time);
			sleep(Math.max(0, time - process));
		}
		prevTime = System.currentTimeMillis();
	}

	public void sleep(long time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
