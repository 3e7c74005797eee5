/*
 * Classifies live activity, read as started minus stopped counts from RuntimeActivityMonitor, as
 * ZERO, MINIMAL or NORMAL against a settable threshold.
 */
package com.ixnerex.library.runtime;

import com.ixnerex.library.healthcheck.LifecycleEvaluator;

/**
 * Decides the application state based on activity
 * 
 */
public class RuntimeActivityLifecycleEvaluator implements LifecycleEvaluator {

	private int minimalThreshold = 0;

	public LifecycleEvaluator.Status checkStatus() {
		long current = RuntimeActivityMonitor.current();
		if (current == 0) {
			return new Status(Activity.ZERO, current);
		} else if (current <= minimalThreshold) {
			return new Status(Activity.MINIMAL, current);
		} else {
			return new Status(Activity.NORMAL, current);
		}
	}

	public int getMinimalThreshold() {
		return minimalThreshold;
	}

	public void setMinimalThreshold(int minimalThreshold) {
		this.minimalThreshold = minimalThreshold;
	}

}
