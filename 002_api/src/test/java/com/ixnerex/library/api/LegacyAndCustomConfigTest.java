/*
 * Serves SampleController through the library's legacy WebMvcConfig and through
 * CustomWebMvcConfig, and checks the JSON date forms, the error body shapes, the Hessian output
 * and the paging arguments each produces.
 */
package com.ixnerex.library.api;

import static org.hamcrest.CoreMatchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.ixnerex.library.api.config.CustomWebMvcConfig;
import com.ixnerex.library.api.legacy.config.WebMvcConfig;
import com.ixnerex.library.api.messageConverters.HessianHttpMessageConverter;
import com.ixnerex.library.api.request.paging.PagingArgumentResolver;

import java.util.Arrays;

import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

public class LegacyAndCustomConfigTest {

	/**
	 * Checks the status and then every fragment against the body, and returns the actions so the
	 * caller can add more checks.
	 */
	private static ResultActions expect(ResultActions actions, int status, String... fragments) throws Exception {
		actions.andExpect(status().is(status));
		for (String fragment : fragments) {
			actions.andExpect(content().string(containsString(fragment)));
		}
		return actions;
	}

	@Test
	public void legacyConfigWritesCamelCaseAndTheLegacyErrorBody() throws Exception {
		MockMvc mvc = SampleController.mvc(WebMvcConfig.class);
		String json = "{\"name\":\"one\",\"createdAt\":\"2026-01-02T03:04:05.000+02:00\",\"updatedOn\":\"2026-01-02T01:04:05.000Z\"}";
		// An extra unknown field is accepted and ignored. The output must equal the input exactly,
		// so createdAt keeps its +02:00 offset, updatedOn stays in UTC and the null note is left
		// out.
		mvc.perform(post("/samples").contentType(MediaType.APPLICATION_JSON).content(json.replace("}", ",\"unknown\":1}")))
				.andExpect(status().isOk()).andExpect(content().string(json));
		// Code 4041 gives HTTP 404 by its first three digits, and with d=1 the error body is
		// expected to carry the stack trace.
		expect(mvc.perform(get("/fail?code=4041&d=1")), 404, "{\"meta\":{\"reference\":", "\"description\":\"failed\"",
				"\"code\":4041", "\"stacktrace\":\"com.ixnerex.library.api.exception.ApiException: failed");
		// An unexpected exception gives 500, with the status reason phrase as its description.
		expect(mvc.perform(get("/crash")), 500, "\"description\":\"Internal Server Error\"", "\"code\":500");
		// A missing required parameter fails before the handler runs, with reference N/A.
		expect(mvc.perform(get("/required")), 400, "{\"meta\":{\"reference\":\"N/A\"},\"errors\":[{",
				"\"description\":\"Required int parameter 'number' is not present\"", "\"code\":400");
	}

	@Test
	public void customConfigAddsTheAppsConvertersAndResolvers() throws Exception {
		// The name/value pairs set the configuration bean's messageConverters and
		// argumentResolvers properties.
		MockMvc mvc = SampleController.mvc(CustomWebMvcConfig.class, "messageConverters",
				Arrays.asList(new StringHttpMessageConverter(), new HessianHttpMessageConverter()), "argumentResolvers",
				Arrays.asList(new PagingArgumentResolver()));
		// A Serializable return value is written by the Hessian converter when it is present.
		mvc.perform(get("/samples/one")).andExpect(status().isOk()).andExpect(header().string("Content-Type", "application/x-hessian"));
		// offset=1 overrides both arguments; the annotated one keeps its limit of 20, while the
		// plain one falls back to the PagingInfo default of -1, giving 1:20 1:-1.
		expect(mvc.perform(get("/paged?offset=1")), 200, "1:20 1:-1");
	}
}
