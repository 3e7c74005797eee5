package com.ixnerex.library.runtime;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Tracks started and stopped activity counts and the application's lifecycle flags.
 * 
 */
public class RuntimeActivityMonitor {

	private static final AtomicInteger startedCount = new AtomicInteger(0);

	private static final AtomicInteger stoppedCount = new AtomicInteger(0);

	private static final AtomicBoolean started = new AtomicBoolean(false);

	private static final AtomicBoolean stopped = new AtomicBoolean(false);

	private static final AtomicBoolean suspended = new AtomicBoolean(false);

	private static volatile String suspendedReason = "N/A";

	static {
		// On JVM shutdown, mark the application as not started and suspended
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {

			// At JVM exit, isStarted() turns false and isSuspended() true, but suspendedReason is
			// left unchanged.
			public void run() {
				started.set(false);
				suspended.set(true);
			}
		}));
	}

	/**
	 * Returns the current activity on the system.
	 */
	public static int current() {
		// Two separate reads, not one snapshot; the result is negative if stopped() was called
		// more often than started().
		return startedCount.get() - stoppedCount.get();
	}

	/**
	 * Registers a new activity to be started
	 */
	public static int started() {
		// Returns the cumulative start total, not the current activity.
		return startedCount.incrementAndGet();
	}

	/**
	 * Registers a new activity to be stopped
	 */
	public static int stopped() {
		return stoppedCount.incrementAndGet();
	}

	/**
	 * Checks if the application is started
	 */
	public static boolean isStarted() {
		return started.get();
	}

	public static void setStarted(boolean value) {
		started.set(value);
	}

	/**
	 * Checks if the application has been stopped
	 */
	public static boolean isStopped() {
		return stopped.get();
	}

	public static void setStopped(boolean value) {
		stopped.set(value);
	}

	/**
	 * Suspends without a specific reason.
	 */
	public static void suspend() {
		suspend("N/A");
	}

	/**
	 * Suspend with a reason.
	 */
	public static void suspend(String reason) {
		// The reason is written before the flag, so a thread that sees suspended as true then
		// reads this reason.
		suspendedReason = reason;
		suspended.set(true);
	}

	/**
	 * Check if the server is suspended.
	 */
	public static boolean isSuspended() {
		return suspended.get();
	}

	/**
	 * Resumes the server and clears the suspension reason.
	 */
	public static void resume() {
		// The reason is cleared before the flag drops, in the reverse of suspend().
		suspendedReason = "N/A";
		suspended.set(false);
	}

	/**
	 * Returns the reason of the suspension.
	 */
	public static String getSuspendedReason() {
		return suspendedReason;
	}

}
