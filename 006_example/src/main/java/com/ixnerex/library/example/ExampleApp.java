/*
 * Builds a Spring web context from this configuration class and the imported WebMvcConfig, then
 * hands it to a DispatcherServlet mounted at the root of a Jetty servlet context. The bean methods
 * supply the health-check, version and item controllers that the dispatcher routes to.
 */
package com.ixnerex.library.example;

import com.ixnerex.library.api.config.WebMvcConfig;
import com.ixnerex.library.healthcheck.controller.HealthCheckController;
import com.ixnerex.library.healthcheck.impl.DummyStatusManager;
import com.ixnerex.library.runtime.RuntimeActivityLifecycleEvaluator;
import com.ixnerex.library.version.controller.VersionController;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * Starts Jetty on the port of the system property "port" (8080 by default) with the library's
 * endpoints and {@link ItemController}.
 */
@Configuration
@Import(WebMvcConfig.class)
public class ExampleApp {

	@Bean
	public HealthCheckController healthCheckController() {
		HealthCheckController controller = new HealthCheckController();
		// Management is switched on unconditionally, and a token is set only when the manage.token
		// system property is given; otherwise the controller keeps its own default.
		controller.setAllowManage(true);
		controller.setLifecycleEvaluator(new RuntimeActivityLifecycleEvaluator());
		controller.setStatusManager(new DummyStatusManager());
		String token = System.getProperty("manage.token");
		if (token != null) {
			controller.setAllowManageToken(token);
		}
		return controller;
	}

	@Bean
	public VersionController versionController() {
		return new VersionController();
	}

	@Bean
	public ItemController itemController() {
		return new ItemController();
	}

	public static void main(String[] args) throws Exception {
		// The context is not refreshed here; DispatcherServlet refreshes it when the servlet
		// starts, so the beans exist only after server.start.
		AnnotationConfigWebApplicationContext context = new AnnotationConfigWebApplicationContext();
		context.register(ExampleApp.class);

		ServletContextHandler handler = new ServletContextHandler();
		handler.addServlet(new ServletHolder(new DispatcherServlet(context)), "/");

		// Integer.getInteger reads a system property, not an environment variable, and falls back
		// to 8080 when the property is missing or not a number.
		Server server = new Server(Integer.getInteger("port", 8080));
		server.setHandler(handler);
		// Registers a JVM shutdown hook, so stopping the process also stops Jetty.
		server.setStopAtShutdown(true);
		server.start();
		// Blocks the main thread until the server stops; without it main would return right after
		// start.
		server.join();
	}
}
