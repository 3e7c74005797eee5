package com.ixnerex.library.healthcheck;

/**
 * <p>
 * Suspende y reanuda la actividad del servicio.
 * </p>
 */
public interface StatusManager {

	/**
	 * Optional hook. The controller calls it after RuntimeActivityMonitor and ignores the returned
	 * boolean.
	 */
	boolean suspend();

	boolean resume();

}
