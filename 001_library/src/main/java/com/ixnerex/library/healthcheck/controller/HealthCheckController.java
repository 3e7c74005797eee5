/*
 * Reports service health over HTTP and lets an operator suspend or resume the service. Run state
 * lives in the static RuntimeActivityMonitor: this controller sets it to started when the Spring
 * context is refreshed and to stopped when the bean is destroyed, and /health-check answers
 * SUSPENDED until it is started. When the service is running, the configured HealthCheckMethod
 * runs under a time limit, and mapStatus turns its result into an HTTP code. Suspend and resume
 * requests pass one gate, allowManage plus an allowed address or a matching token, before they
 * change the monitor and the optional StatusManager, and createResponseEntity builds every reply.
 */
package com.ixnerex.library.healthcheck.controller;

import com.ixnerex.library.healthcheck.HealthCheckMethod;
import com.ixnerex.library.healthcheck.HealthCheckStatus;
import com.ixnerex.library.healthcheck.LifecycleEvaluator;
import com.ixnerex.library.healthcheck.StatusManager;
import com.ixnerex.library.runtime.RuntimeActivityLifecycleEvaluator;
import com.ixnerex.library.runtime.RuntimeActivityMonitor;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.SimpleTimeLimiter;
import com.google.common.util.concurrent.TimeLimiter;
import com.google.common.util.concurrent.UncheckedTimeoutException;
import com.newrelic.api.agent.NewRelic;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class HealthCheckController implements ApplicationListener<ContextRefreshedEvent>, DisposableBean {

	/**
	 * Loopback address, which setAllowManageIPs adds first to every whitelist it builds, so local
	 * callers can manage the service without a token.
	 */
	private static final String LOCALHOST_ADDR = "127.0.0.1";

	private static final Logger LOGGER = LoggerFactory.getLogger(HealthCheckController.class);

	/**
	 * El medico.
	 */
	private HealthCheckMethod healthCheckMethod = null;

	/**
	 * El que informa de la actividad del microservicio.
	 */
	private LifecycleEvaluator lifecycleEvaluator = null;

	/**
	 * El controlador de la actividad (suspend / resume).
	 */
	private StatusManager statusManager = null;

	/**
	 * Aqui es donde se conmuta si el controller puede administrar el suspend/resume.
	 */
	private boolean allowManage = false;

	/**
	 * El token de autorizacion para poder usar funcionalidades de manage.
	 */
	private String allowManageToken = UUID.randomUUID().toString();

	/**
	 * Lista blanca de IPs que pueden usar las funcionalidades de manage (suspend / resume) sin token. Siempre incluye
	 * {@link #LOCALHOST_ADDR}.
	 */
	private Set<String> allowManageIPs = ImmutableSet.of(LOCALHOST_ADDR);

	/**
	 * Seconds that check() waits for the configured HealthCheckMethod before answering TIMEOUT; it
	 * is read on each request, so a new value applies from the next probe.
	 */
	private int healthCheckTimeout = 5;

	/**
	 * One limiter serves all health-check requests and runs each user check on a separate thread,
	 * so a slow check cannot hold the request past the limit.
	 */
	private final TimeLimiter timeLimiter = new SimpleTimeLimiter();

	public HealthCheckController() {
		super();
		// Installs a default evaluator so status() has one to call before setLifecycleEvaluator
		// runs.
		this.lifecycleEvaluator = new RuntimeActivityLifecycleEvaluator();
	}

	/**
	 * The monitor flags are checked first, and the configured method is only called when the
	 * service is started, not stopped and not suspended. For example, before the context refresh
	 * event isStarted() is false, so the probe returns SUSPENDED with HTTP 503 even with no method
	 * configured.
	 */
	@RequestMapping(value = { "/health-check" }, method = { RequestMethod.GET })
	public ResponseEntity<Object> check() {
		// Asks the NewRelic agent to ignore this request's transaction; each manage path makes the
		// same call.
		NewRelic.ignoreTransaction();
		// por defecto siempre esta unknown. Vamos a chequear el runtime activity.
		HealthCheckStatus healthCheckStatus = HealthCheckStatus.UNKNOWN;
		// monitoreo rapido sobre el runtime (spring)
		if (!RuntimeActivityMonitor.isSuspended() && !RuntimeActivityMonitor.isStopped()
				&& RuntimeActivityMonitor.isStarted()) {
			// The final local can be captured by the anonymous Callable, and the null test and the
			// call use the same reference.
			final HealthCheckMethod method = healthCheckMethod;
			if (method != null) {
				// Passing true lets the limiter interrupt the worker when time runs out. With the
				// default of 5, a check taking 7 seconds is answered TIMEOUT, HTTP 500, after
				// about 5 seconds.
				try {
					// envolvemos el metodo en un timeout para garantizar que el tiempo de
					// respuesta no supere un cierto umbral.
					healthCheckStatus = timeLimiter.callWithTimeout(new Callable<HealthCheckStatus>() {
						@Override
						public HealthCheckStatus call() throws Exception {
							// The callable runs on the limiter's thread, so the agent call is
							// repeated there.
							NewRelic.ignoreTransaction();
							// llamamos al usuario
							return method.check();
						}

					}, healthCheckTimeout, TimeUnit.SECONDS, true);
				} catch (final UncheckedTimeoutException e) {
					// check() ran past healthCheckTimeout seconds.
					healthCheckStatus = HealthCheckStatus.TIMEOUT;
				} catch (final Exception e) {
					// Interruption and any exception from check() report ERROR (HTTP 500).
					healthCheckStatus = HealthCheckStatus.ERROR;
				}
			} else {
				// no tiene medico configurado, asumimos que esta todo bien.
				healthCheckStatus = HealthCheckStatus.OK;
			}
		} else {
			// Not started, stopped or suspended all report SUSPENDED here.
			healthCheckStatus = HealthCheckStatus.SUSPENDED;
		}
		final HttpStatus httpStatus = mapStatus(healthCheckStatus);
		// The message field carries the monitor's suspend reason, so a suspended probe shows why.
		final ImmutableMap<String, ? extends Object> result = ImmutableMap.of("status", healthCheckStatus, "message",
				RuntimeActivityMonitor.getSuspendedReason(), "version", "unknown");
		return createResponseEntity(result, httpStatus);
	}

	/**
	 * Suspend variants differ only in which of token and reason come from the path; a missing one
	 * becomes the placeholder "N/A", and that placeholder is what gets compared as the token.
	 */
	@RequestMapping(value = { "/manage/suspend" }, method = { RequestMethod.GET })
	public ResponseEntity<Object> suspendWithoutToken(HttpServletRequest request) {
		return internalSuspend(request.getRemoteAddr(), "N/A", "N/A");
	}

	/**
	 * A path like /manage/suspend/reason/x also matches the token-plus-reason mapping; Spring
	 * prefers the pattern with fewer variables, so this method handles it.
	 */
	@RequestMapping(value = { "/manage/suspend/reason/{reason}" }, method = { RequestMethod.GET })
	public ResponseEntity<Object> suspendWithoutToken(@PathVariable String reason, HttpServletRequest request) {
		return internalSuspend(request.getRemoteAddr(), "N/A", reason);
	}

	@RequestMapping(value = { "/manage/suspend/{token}" }, method = { RequestMethod.GET })
	public ResponseEntity<Object> suspend(@PathVariable String token, HttpServletRequest request) {
		return internalSuspend(request.getRemoteAddr(), token, "N/A");
	}

	@RequestMapping(value = { "/manage/suspend/{token}/{reason}" }, method = { RequestMethod.GET })
	public ResponseEntity<Object> suspend(@PathVariable String token, @PathVariable String reason,
			HttpServletRequest request) {
		return internalSuspend(request.getRemoteAddr(), token, reason);
	}

	/**
	 * Resume uses the same gate as suspend and takes no reason.
	 */
	@RequestMapping(value = { "/manage/resume" }, method = { RequestMethod.GET })
	public ResponseEntity<Object> resume(HttpServletRequest request) {
		return internalResume(request.getRemoteAddr(), "N/A");
	}

	@RequestMapping(value = { "/manage/resume/{token}" }, method = { RequestMethod.GET })
	public ResponseEntity<Object> resume(@PathVariable String token, HttpServletRequest request) {
		return internalResume(request.getRemoteAddr(), token);
	}

	/**
	 * <p>
	 * No verifica el token!!!
	 * </p>
	 */
	@RequestMapping(value = { "/manage/status" }, method = { RequestMethod.GET })
	public ResponseEntity<Object> status(HttpServletRequest request) {
		// observa que no se verifica el token!
		NewRelic.ignoreTransaction();
		// The evaluator returns an activity level and a counter; an UNKNOWN activity is read as no
		// evaluator configured and answered with 403.
		final LifecycleEvaluator.Status status = lifecycleEvaluator.checkStatus();
		if (status.activity == LifecycleEvaluator.Activity.UNKNOWN) {
			LOGGER.info("[healthcheck] Lifecycle evaluator not configured.");
			return createResponseEntity(ImmutableMap.of("message", "What do you expect me to do?"), HttpStatus.FORBIDDEN);
		}
		LOGGER.info("[healthcheck] Lifecycle evaluator returned: " + status + ".");
		return createResponseEntity(
				ImmutableMap.of("activity", status.activity, "current", status.current, "version", "unknown"),
				HttpStatus.OK);
	}

	private ResponseEntity<Object> internalSuspend(final String remoteAddr, final String token, final String reason) {
		NewRelic.ignoreTransaction();
		if (allowManage && (allowManageIPs.contains(remoteAddr) || allowManageToken.equals(token))) {
			// The monitor is flagged first, so probes report SUSPENDED, and then the StatusManager
			// is told; its boolean result is not checked.
			RuntimeActivityMonitor.suspend(reason);
			manageSuspend();
			LOGGER.warn("[healthcheck] Suspended service: " + reason);
			return createResponseEntity(ImmutableMap.of("status", HealthCheckStatus.SUSPENDED, "message", reason,
					"version", "unknown"), HttpStatus.OK);
		}
		LOGGER.warn("[healthcheck] Suspended failed: wrong token, source address or disallowed method.");
		return createResponseEntity(ImmutableMap.of("message", "What the hell are you trying to do?"), HttpStatus.FORBIDDEN);
	}

	/**
	 * The StatusManager is null when none was injected, and then suspend only changes the monitor.
	 */
	private void manageSuspend() {
		if (statusManager != null) {
			statusManager.suspend();
		}
	}

	private ResponseEntity<Object> internalResume(final String remoteAddr, final String token) {
		NewRelic.ignoreTransaction();
		if (allowManage && (allowManageIPs.contains(remoteAddr) || allowManageToken.equals(token))) {
			// Clearing the monitor flag lets /health-check call the configured method again, and
			// the reply says UNKNOWN because no check has run yet.
			RuntimeActivityMonitor.resume();
			manageResume();
			LOGGER.warn("[healthcheck] Resuming service...");
			return createResponseEntity(ImmutableMap.of("status", HealthCheckStatus.UNKNOWN, "message",
					"Resumed! The real status will be checked soon...", "version", "unknown"),
					HttpStatus.OK);
		}
		LOGGER.warn("[healthcheck] Resuming failed: wrong token, source address or disallowed method.");
		return createResponseEntity(ImmutableMap.of("message", "What the hell are you trying to do?"), HttpStatus.FORBIDDEN);
	}

	private void manageResume() {
		if (statusManager != null) {
			statusManager.resume();
		}
	}

	/**
	 * ERROR and TIMEOUT map to 500, OK to 200, and SUSPENDED and UNKNOWN to 503. The Java compiler
	 * does not treat a switch over an enum as covering every case, so the method needs the return
	 * after the switch.
	 */
	private HttpStatus mapStatus(final HealthCheckStatus status) {
		switch (status) {
		case ERROR:
			return HttpStatus.INTERNAL_SERVER_ERROR;
		case TIMEOUT:
			return HttpStatus.INTERNAL_SERVER_ERROR;
		case OK:
			return HttpStatus.OK;
		case SUSPENDED:
			return HttpStatus.SERVICE_UNAVAILABLE;
		case UNKNOWN:
			return HttpStatus.SERVICE_UNAVAILABLE;
		}
		return HttpStatus.SERVICE_UNAVAILABLE;
	}

	/**
	 * The Content-Type is text/plain only for a String body; every caller in this class passes a
	 * map, so replies are JSON.
	 */
	private ResponseEntity<Object> createResponseEntity(final Object content, final HttpStatus status) {
		final HttpHeaders headers = new HttpHeaders();
		if (content instanceof String) {
			headers.setContentType(MediaType.TEXT_PLAIN);
		} else {
			headers.setContentType(MediaType.APPLICATION_JSON);
		}
		// No-cache and an expiry of 0 keep caches from serving an old health or suspend state.
		headers.setCacheControl("no-cache");
		headers.setExpires(0);
		headers.add("no-gzip", "health-check-disabled-gzip");
		return new ResponseEntity<Object>(content, headers, status);
	}

	@Override
	public void destroy() throws Exception {
		LOGGER.info("[healthcheck] Stopping context...");
		RuntimeActivityMonitor.setStopped(true);
	}

	@Override
	public void onApplicationEvent(final ContextRefreshedEvent event) {
		// Setting started here is what lets /health-check move past SUSPENDED once the context is
		// ready.
		LOGGER.info("[healthcheck] Context started!");
		RuntimeActivityMonitor.setStarted(true);
	}

	/**
	 * <p>
	 * Es el timeout en segundos para el health-check.
	 * </p>
	 */
	public void setHealthCheckTimeout(final int healthCheckTimeout) {
		this.healthCheckTimeout = healthCheckTimeout;
	}

	/**
	 * <p>
	 * Es el timeout en segundos para el health-check.
	 * </p>
	 */
	public int getHealthCheckTimeout() {
		return healthCheckTimeout;
	}

	/**
	 * allowManage starts false, so every suspend and resume answers 403 until it is enabled.
	 */
	public void setAllowManage(final boolean allowManage) {
		this.allowManage = allowManage;
		LOGGER.info("[healthcheck] configured allowManage? [" + this.allowManage + "]");
	}

	public boolean isAllowManage() {
		return allowManage;
	}

	/**
	 * The log line masks the value so the token does not reach the logs.
	 */
	public void setAllowManageToken(String allowManageToken) {
		this.allowManageToken = allowManageToken;

		LOGGER.info("[healthcheck] configured token [****]");
	}

	public String getAllowManageToken() {
		return allowManageToken;
	}

	/**
	 * The injection is optional; without such a bean this setter is not called, and check() treats
	 * the null method as OK.
	 */
	@Autowired(required = false)
	public void setHealthCheckMethod(final HealthCheckMethod healthCheckMethod) {
		this.healthCheckMethod = healthCheckMethod;
		LOGGER.info("[healthcheck] configured method [" + this.healthCheckMethod.getClass().getCanonicalName() + "]");
	}

	@Required
	public void setLifecycleEvaluator(final LifecycleEvaluator lifecycleEvaluator) {
		this.lifecycleEvaluator = lifecycleEvaluator;
		LOGGER.info("[healthcheck] configured lifecycle evaluator [" + this.lifecycleEvaluator.getClass().getCanonicalName() + "]");
	}

	@Autowired(required = false)
	public void setStatusManager(final StatusManager statusManager) {
		this.statusManager = statusManager;
		LOGGER.info("[healthcheck] configured status manager evaluator [" + this.statusManager.getClass().getCanonicalName() + "]");
	}

	public HealthCheckMethod getHealthCheckMethod() {
		return healthCheckMethod;
	}

	/**
	 * Returns the whitelist as a new array, with the loopback address included.
	 */
	public String[] getAllowManageIPs() {
		return allowManageIPs.toArray(new String[allowManageIPs.size()]);
	}

	public void setAllowManageIPs(String[] allowManageIPs) {
		final ImmutableSet.Builder<String> builder = ImmutableSet.builder();
		builder.add(LOCALHOST_ADDR);
		builder.addAll(Lists.newArrayList(allowManageIPs));
		this.allowManageIPs = builder.build();
		LOGGER.info("[healthcheck] configured IPs #" + this.allowManageIPs.size() + " = [" + this.allowManageIPs + "]");
	}

	@Deprecated
	private static final String DEPRECATED_VERSION = "unknown";

}
