package com.ixnerex.library.healthcheck;

public interface LifecycleEvaluator {

	/**
	 * Nivel de actividad del servicio.
	 */
	static enum Activity {
		/**
		 * Sin actividad.
		 */
		ZERO,
		/**
		 * Actividad mínima.
		 */
		MINIMAL,
		/**
		 * Actividad normal.
		 */
		NORMAL,
		/**
		 * Makes /manage/status answer 403 instead of reporting activity.
		 */
		UNKNOWN
	}

	/**
	 * Immutable result of checkStatus; both fields are set once in the constructor.
	 */
	public class Status {

		public final Activity activity;
		public final long current;

		public Status(final Activity activity, final long current) {
			this.activity = activity;
			this.current = current;
		}

	}

	public Status checkStatus();

}
