/*
 * Drives a HealthCheckController through a standalone MockMvc and checks the JSON status and HTTP
 * code that its health-check and manage endpoints answer. Each test starts with a new controller,
 * wired with a RuntimeActivityLifecycleEvaluator and a StatusManager stub that counts its calls in
 * managed. setUp first resets the static RuntimeActivityMonitor flags, and tearDown resumes the
 * monitor. Requests built with get() come from the mock request's default loopback address, while
 * getFrom sets another address to exercise the token and address rules.
 */
package com.ixnerex.library.healthcheck.controller;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.ixnerex.library.healthcheck.HealthCheckMethod;
import com.ixnerex.library.healthcheck.HealthCheckStatus;
import com.ixnerex.library.healthcheck.LifecycleEvaluator;
import com.ixnerex.library.healthcheck.StatusManager;
import com.ixnerex.library.runtime.RuntimeActivityLifecycleEvaluator;
import com.ixnerex.library.runtime.RuntimeActivityMonitor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.support.StaticApplicationContext;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

public class HealthCheckControllerTest {

	private HealthCheckController controller;
	private MockMvc mvc;
	/**
	 * Call counts of the stub StatusManager: index 0 counts suspend and index 1 counts resume, and
	 * each hook answers true once it has counted.
	 */
	private final int[] managed = new int[2];

	@Before
	public void setUp() {
		// The monitor is driven through static calls, so each test marks it started and not
		// stopped before anything else; otherwise the flags left by an earlier test could leak in.
		RuntimeActivityMonitor.setStarted(true);
		RuntimeActivityMonitor.setStopped(false);
		controller = new HealthCheckController();
		controller.setLifecycleEvaluator(new RuntimeActivityLifecycleEvaluator());
		controller.setStatusManager(new StatusManager() {
			public boolean suspend() {
				return ++managed[0] > 0;
			}

			public boolean resume() {
				return ++managed[1] > 0;
			}
		});
		// standaloneSetup serves only this controller instance, so a setter called later in a test
		// takes effect on the next request.
		mvc = MockMvcBuilders.standaloneSetup(controller).build();
	}

	@After
	public void tearDown() {
		RuntimeActivityMonitor.resume();
	}

	private void expect(MockHttpServletRequestBuilder request, int status, String fragment) throws Exception {
		mvc.perform(request).andExpect(status().is(status)).andExpect(content().string(containsString(fragment)));
	}

	private void expectHealth(int status, String healthStatus) throws Exception {
		expect(get("/health-check"), status, "\"status\":\"" + healthStatus + "\"");
	}

	/**
	 * Sets the remote address through a request post-processor, because plain get() keeps the mock
	 * request's loopback default.
	 */
	private static MockHttpServletRequestBuilder getFrom(String address, String path) {
		MockHttpServletRequestBuilder request = get(path);
		request.with(r -> {
			r.setRemoteAddr(address);
			return r;
		});
		return request;
	}

	@Test
	public void healthCheckReportsWhatTheMethodAnswers() throws Exception {
		expectHealth(200, "OK");
		controller.setHealthCheckMethod(() -> HealthCheckStatus.OK);
		expectHealth(200, "OK");
		controller.setHealthCheckMethod(() -> {
			throw new IllegalStateException("database down");
		});
		// A method that throws is expected to yield HTTP 500 with status ERROR rather than let the
		// exception escape.
		expectHealth(500, "ERROR");
		controller.setHealthCheckTimeout(1);
		// This check sleeps far past the timeout of 1 set just above, so the answer must be 500
		// TIMEOUT; the catch restores the interrupt flag instead of swallowing it.
		controller.setHealthCheckMethod(new HealthCheckMethod() {
			public HealthCheckStatus check() {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return HealthCheckStatus.OK;
			}
		});
		expectHealth(500, "TIMEOUT");
	}

	@Test
	public void healthCheckIsSuspendedUntilTheContextStartsAndAfterItStops() throws Exception {
		RuntimeActivityMonitor.setStarted(false);
		expectHealth(503, "SUSPENDED");
		// The test expects that refreshing a context holding a controller bean marks the runtime
		// started, and that closing it marks the runtime stopped again.
		StaticApplicationContext context = new StaticApplicationContext();
		context.registerSingleton("healthCheckController", HealthCheckController.class);
		context.refresh();
		expectHealth(200, "OK");
		context.close();
		expectHealth(503, "SUSPENDED");
	}

	@Test
	public void loopbackSuspendsAndResumes() throws Exception {
		controller.setAllowManage(true);
		// The reason segment comes back as the message, and the health check repeats it with 503
		// until resume, which answers UNKNOWN.
		expect(get("/manage/suspend/reason/maintenance"), 200, "\"status\":\"SUSPENDED\",\"message\":\"maintenance\"");
		expect(get("/health-check"), 503, "\"status\":\"SUSPENDED\",\"message\":\"maintenance\"");
		expect(get("/manage/resume"), 200, "\"status\":\"UNKNOWN\"");
		expectHealth(200, "OK");
		assertEquals(1, managed[0]);
		assertEquals(1, managed[1]);
	}

	@Test
	public void anotherAddressNeedsTheToken() throws Exception {
		controller.setAllowManage(true);
		controller.setAllowManageToken("secret");
		// From a non-loopback address, a missing or wrong token gives 403, and the right token is
		// read from the segment before the reason; listing the address in the allowed IPs later
		// drops the need for the token.
		expect(getFrom("192.0.2.10", "/manage/suspend"), 403, "message");
		expect(getFrom("192.0.2.10", "/manage/suspend/wrong/why"), 403, "message");
		expect(getFrom("192.0.2.10", "/manage/suspend/secret/why"), 200, "\"message\":\"why\"");
		expect(getFrom("192.0.2.10", "/manage/resume"), 403, "message");
		expect(getFrom("192.0.2.10", "/manage/resume/secret"), 200, "\"status\":\"UNKNOWN\"");
		controller.setAllowManageIPs(new String[] { "192.0.2.10" });
		expect(getFrom("192.0.2.10", "/manage/suspend"), 200, "\"status\":\"SUSPENDED\"");
	}

	@Test
	public void nothingIsManagedWhenManageIsOff() throws Exception {
		controller.setAllowManageToken("secret");
		// Manage is never switched on for this fresh controller, so even the configured token gets
		// 403 and neither hook is called.
		expect(get("/manage/suspend/secret"), 403, "message");
		expect(get("/manage/resume/secret"), 403, "message");
		expectHealth(200, "OK");
		assertEquals(0, managed[0] + managed[1]);
	}

	@Test
	public void statusJudgesTheActivityCount() throws Exception {
		RuntimeActivityLifecycleEvaluator evaluator = new RuntimeActivityLifecycleEvaluator();
		// With a threshold of 2 the test expects 0 running activities to read ZERO, 2 to read
		// MINIMAL and 3 to read NORMAL.
		evaluator.setMinimalThreshold(2);
		controller.setLifecycleEvaluator(evaluator);
		expect(get("/manage/status"), 200, "\"activity\":\"ZERO\",\"current\":0");
		RuntimeActivityMonitor.started();
		RuntimeActivityMonitor.started();
		try {
			expect(get("/manage/status"), 200, "\"activity\":\"MINIMAL\",\"current\":2");
			RuntimeActivityMonitor.started();
			expect(get("/manage/status"), 200, "\"activity\":\"NORMAL\",\"current\":3");
		} finally {
			// Drains every started activity, even after a failed expectation, so the shared
			// counter is back at zero for the next test.
			while (RuntimeActivityMonitor.current() > 0) {
				RuntimeActivityMonitor.stopped();
			}
		}
		// An evaluator that answers UNKNOWN is expected to turn the status endpoint into a 403.
		controller.setLifecycleEvaluator(() -> new LifecycleEvaluator.Status(LifecycleEvaluator.Activity.UNKNOWN, 0));
		expect(get("/manage/status"), 403, "message");
	}
}
