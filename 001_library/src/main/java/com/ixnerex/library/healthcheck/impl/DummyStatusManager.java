package com.ixnerex.library.healthcheck.impl;

import com.ixnerex.library.healthcheck.StatusManager;

/**
 * Do not perform any operation over the service to suspend or resume this.
 * 
 */
public class DummyStatusManager implements StatusManager {

	/**
	 * Always reports success without acting, so callers proceed as if suspend or resume worked.
	 */
	public boolean suspend() {
		return true;
	}

	public boolean resume() {
		return true;
	}

}
