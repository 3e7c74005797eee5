/*
 * Exercises the MVC setup from WebMvcConfig end to end through a MockMvc built by
 * SampleController, covering JSON and Hessian body conversion, paging and snapshot arguments, the
 * X-ClientId check, and how each kind of failure is turned into an error body. The small helpers
 * add the client header, send a body with a chosen content type, and check a status together with
 * a fragment of the response text. Two tests also call configureMessageConverters on a new
 * WebMvcConfig and pick converters by list position, so they depend on the order in which that
 * method adds them.
 */
package com.ixnerex.library.api;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.caucho.hessian.io.Hessian2Input;
import com.caucho.hessian.io.Hessian2Output;
import com.ixnerex.library.api.SampleController.Sample;
import com.ixnerex.library.api.config.WebMvcConfig;
import com.ixnerex.library.api.domain.ApiResponseContainer;
import com.ixnerex.library.api.messageConverters.HessianHttpMessageConverter;
import com.ixnerex.library.api.response.builder.SnapshotResponseEntityBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.Cookie;

import org.apache.commons.lang.mutable.MutableInt;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.mock.http.MockHttpInputMessage;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

public class WebMvcConfigTest {

	private static final String HESSIAN = "application/x-hessian";
	private static final String JSON = "application/json";

	/**
	 * One MockMvc per test instance, so JUnit gives each test method a fresh one and no test
	 * shares request state with another.
	 */
	private final MockMvc mvc = SampleController.mvc(WebMvcConfig.class);

	/**
	 * Every request built here carries X-ClientId, so that only requestWithoutClientIdIsRefused
	 * reaches the missing-header error.
	 */
	private static MockHttpServletRequestBuilder get(String path) {
		return MockMvcRequestBuilders.get(path).header("X-ClientId", "tests");
	}

	private static MockHttpServletRequestBuilder post(String type, byte[] content) {
		return MockMvcRequestBuilders.post("/samples").header("X-ClientId", "tests").contentType(MediaType.valueOf(type)).content(content);
	}

	/**
	 * Matches the body with containsString, so a fragment passes even when other fields surround
	 * it.
	 */
	private ResultActions perform(MockHttpServletRequestBuilder request, int status, String fragment) throws Exception {
		return mvc.perform(request).andExpect(status().is(status)).andExpect(content().string(containsString(fragment)));
	}

	@Test
	public void jsonIsSnakeCaseWithDatesBothWays() throws Exception {
		// The echoed body must equal this text exactly, so the +02:00 offset and the Z form are
		// both written back as they were sent.
		String json = "{\"name\":\"one\",\"created_at\":\"2026-01-02T03:04:05.000+02:00\",\"updated_on\":\"2026-01-02T01:04:05.000Z\"}";
		// The extra "unknown" property is sent in but not expected back, which shows that unknown
		// input fields are ignored rather than rejected.
		mvc.perform(post(JSON, json.replace("}", ",\"unknown\":1}").getBytes())).andExpect(status().isOk())
				.andExpect(content().string(json));
		perform(post(JSON, "{\"created_at\":\"yesterday\"}".getBytes()), 400, "Invalid date format: 'yesterday'");
		// A blank date string is read as no value, and the expected fragment ends right after
		// name, so the empty field is left out of the answer.
		perform(post(JSON, "{\"name\":\"blank\",\"updated_on\":\" \"}".getBytes()), 200, "{\"name\":\"blank\"}");
	}

	private static byte[] hessian(Object object) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Hessian2Output out = new Hessian2Output(bytes);
		// startMessage and completeMessage frame the object, and the reader below calls
		// startMessage before readObject to match that framing.
		out.startMessage();
		out.writeObject(object);
		out.completeMessage();
		out.close();
		return bytes.toByteArray();
	}

	@Test
	public void hessianIsReadAndWrittenForItsMediaType() throws Exception {
		byte[] answer = mvc.perform(post(HESSIAN, hessian(SampleController.sample())).header("Accept", HESSIAN))
				.andExpect(status().isOk()).andExpect(header().string("Content-Type", HESSIAN)).andReturn().getResponse()
				.getContentAsByteArray();
		Hessian2Input in = new Hessian2Input(new ByteArrayInputStream(answer));
		in.startMessage();
		Sample sample = (Sample) in.readObject();
		assertEquals("one", sample.getName());
		// Compares getMillis rather than the DateTime objects, so only the instant has to survive
		// the Hessian round trip.
		assertEquals(SampleController.sample().getCreatedAt().getMillis(), sample.getCreatedAt().getMillis());
		List<HttpMessageConverter<?>> converters = new ArrayList<HttpMessageConverter<?>>();
		// The cast below expects the Hessian converter at index 2 of the configured list; changing
		// the order in which converters are added breaks this line.
		new WebMvcConfig().configureMessageConverters(converters);
		// a class outside the allowed packages is read as a map, not built
		assertEquals(HashMap.class, ((HessianHttpMessageConverter) converters.get(2))
				.read(Sample.class, new MockHttpInputMessage(hessian(new MutableInt(7)))).getClass());
	}

	@Test
	public void pagingComesFromTheQueryOverTheDefaults() throws Exception {
		// Without a query the defaults appear as "5:20 0:-1"; with offset=1&limit=2 both pairs
		// turn into "1:2", so query values win over each set of defaults.
		perform(get("/paged"), 200, "5:20 0:-1");
		perform(get("/paged?offset=1&limit=2"), 200, "1:2 1:2");
		perform(get("/paged?limit=x"), 400, "Pagination 'limit' must be a numeric value");
	}

	@Test
	public void snapshotRequestReadsBothDateForms() throws Exception {
		Date date = new Date(1767225600123L);
		// The Last-Modified value written by the builder keeps the milliseconds, since it reads
		// back as ...123, while the RFC 1123 form has whole seconds and reads back as ...000.
		String lastModified = new SnapshotResponseEntityBuilder<String>().lastModified(date).notModified().build().getHeaders()
				.getFirst("Last-Modified");
		perform(get("/snapshot").header("If-Modified-Since", lastModified).header("X-Snapshot-Version", "v1"), 200, "1767225600123:v1");
		perform(get("/snapshot").header("If-Modified-Since", "Thu, 01 Jan 2026 00:00:00 GMT"), 200, "1767225600000:null");
		// An unreadable If-Modified-Since ends in 500, while a bad JSON date or paging value above
		// ends in 400.
		perform(get("/snapshot").header("If-Modified-Since", "yesterday"), 500, "Invalid date: 'yesterday'");
	}

	@Test
	public void requestWithoutClientIdIsRefused() throws Exception {
		// A missing header and a blank one both fail with the same 400 message.
		perform(MockMvcRequestBuilders.get("/samples/one"), 400, "{\"code\":400,\"message\":\"Missing X-ClientId header\"}");
		perform(MockMvcRequestBuilders.get("/samples/one").header("X-ClientId", " "), 400, "Missing X-ClientId header");
	}

	@Test
	public void apiExceptionBecomesAnApiErrorWithItsStatus() throws Exception {
		// The expected statuses follow the first three digits of the code: 4041 answers 404, 40011
		// answers 400, and 503 stays 503.
		perform(get("/fail?code=4041").header("X-UOW", "uow-1"), 404,
				"{\"code\":4041,\"message\":\"failed\",\"causes\":[\"first cause\"],\"tracking\":\"uow-1\"}");
		// Tracking can come from the X-UOW-CUSTOM cookie as well as the X-UOW header, and d=1 adds
		// a stacktrace to the body.
		perform(get("/fail?code=40011&d=1").cookie(new Cookie("X-UOW-CUSTOM", "uow-2")), 400, "\"tracking\":\"uow-2\"")
				.andExpect(content().string(containsString("\"stacktrace\":\"com.ixnerex.library.api.exception.ApiException: failed")));
		// With no tracking source, the expected body ends after causes, so the tracking field is
		// left out.
		perform(get("/fail?code=503"), 503, "{\"code\":503,\"message\":\"failed\",\"causes\":[\"first cause\"]}");
	}

	@Test
	public void otherExceptionsAnswer500WithTheDefaultMessage() throws Exception {
		// A non-API exception keeps the generic 500 message and puts its own message in causes,
		// and it never carries a stacktrace.
		perform(get("/crash"), 500, "{\"code\":500,\"message\":\"Internal Server Error\",\"causes\":[\"boom\"]}")
				.andExpect(content().string(not(containsString("stacktrace"))));
	}

	@Test
	public void springBadRequestsCarryTheMostSpecificMessage() throws Exception {
		perform(get("/required"), 400, "{\"code\":400,\"message\":\"Required int parameter 'number' is not present\"}");
		// For an unparsable number the message comes from the underlying number conversion, not
		// from a generic binding message.
		perform(get("/required?number=abc"), 400, "{\"code\":400,\"message\":\"For input string: \\\"abc\\\"\"}");
	}

	@Test
	public void executionTimeIsAddedToAnswersWithoutABody() throws Exception {
		// The header is expected on a 304, which has no body, so the timing is written as a header
		// and does not depend on a body being present.
		mvc.perform(get("/not-modified")).andExpect(status().isNotModified())
				.andExpect(header().string("X-Execution-Time", containsString("ms")));
	}

	@Test
	public void containerReadsWhatTheBuilderWrote() throws Exception {
		String json = mvc.perform(get("/container")).andExpect(status().isOk()).andExpect(header().string("Cache-Control", "max-age=60"))
				.andReturn().getResponse().getContentAsString();
		List<HttpMessageConverter<?>> converters = new ArrayList<HttpMessageConverter<?>>();
		new WebMvcConfig().configureMessageConverters(converters);
		// Reads with the application's own ObjectMapper from converter index 1, so snake_case
		// names and dates parse exactly as the server wrote them.
		ObjectMapper mapper = ((MappingJacksonHttpMessageConverter) converters.get(1)).getObjectMapper();
		ApiResponseContainer<Sample> container = mapper.readValue(json,
				mapper.getTypeFactory().constructParametricType(ApiResponseContainer.class, Sample.class));
		assertEquals(Integer.valueOf(1), container.getPaging().getTotal());
		assertEquals(Integer.valueOf(10), container.getPaging().getLimit());
		assertEquals(Integer.valueOf(2), container.getFacets().get(0).getValues().get("red"));
		assertEquals("currency_code", container.getCurrencies().getCriteria());
		assertEquals("USD", container.getCurrencies().getValues().get(0).getValue());
		assertEquals("order_by", container.getSorting().getCriteria());
		assertEquals("price", container.getSorting().getValues().get(0).getValue());
		assertEquals(1, container.getSummaryMatrix().get("total"));
		assertEquals("Buenos Aires", container.getDictionary().get("city").get("BUE").get("name"));
		assertEquals(SampleController.sample().getCreatedAt(), container.getItems().get(0).getCreatedAt());
	}
}
