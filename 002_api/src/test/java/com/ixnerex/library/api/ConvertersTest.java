/*
 * Checks how request parameter text becomes typed values through three paths: ApiRequestParameters
 * reading through the converters that parameters() registers, the case-insensitive Spring enum
 * converter factory, and NumberJsonDeserializer inside a Jackson ObjectMapper. Bad input is
 * expected to fail as an ApiException whose code starts with 400.
 */
package com.ixnerex.library.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixnerex.library.api.converter.Converter;
import com.ixnerex.library.api.converter.ConverterResolver;
import com.ixnerex.library.api.converter.DateConverter;
import com.ixnerex.library.api.converter.DateTimeConverter;
import com.ixnerex.library.api.converter.DoubleConverter;
import com.ixnerex.library.api.converter.EnumConverter;
import com.ixnerex.library.api.converter.IntegerConverter;
import com.ixnerex.library.api.converter.LongConverter;
import com.ixnerex.library.api.converter.StringConverter;
import com.ixnerex.library.api.converter.StringToEnumCaseInsensitiveSpringConverterFactory;
import com.ixnerex.library.api.exception.ApiException;
import com.ixnerex.library.api.request.ApiRequestParameters;
import com.ixnerex.library.api.serializers.NumberJsonDeserializer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.codehaus.jackson.Version;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.module.SimpleModule;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.springframework.core.convert.support.GenericConversionService;

public class ConvertersTest {

	enum Color {
		RED, BLUE
	}

	/**
	 * Registers one converter per target type and builds parameters from name/value pairs; the
	 * resolver object is dropped, so the test counts on setConverters making the map visible to
	 * ApiRequestParameters.
	 */
	private static ApiRequestParameters parameters(String... pairs) {
		Map<Class<?>, Converter<?>> converters = new HashMap<Class<?>, Converter<?>>();
		DateConverter dateConverter = new DateConverter();
		// The default pattern for Date parameters; a call can override it with its own pattern.
		dateConverter.setDateFormat("yyyy-MM-dd");
		converters.put(Date.class, dateConverter);
		converters.put(String.class, new StringConverter());
		converters.put(Integer.class, new IntegerConverter());
		converters.put(Long.class, new LongConverter());
		converters.put(Double.class, new DoubleConverter());
		converters.put(DateTime.class, new DateTimeConverter());
		// A single entry keyed by Enum serves every enum type, as the Color lookups show.
		converters.put(Enum.class, new EnumConverter());
		new ConverterResolver().setConverters(converters);
		Map<String, String> values = new HashMap<String, String>();
		// Pairs are read two at a time, so an odd count would index past the end.
		for (int i = 0; i < pairs.length; i += 2) {
			values.put(pairs[i], pairs[i + 1]);
		}
		return new ApiRequestParameters(values);
	}

	@Test
	public void parametersAreConvertedToTheirType() throws Exception {
		ApiRequestParameters parameters = parameters("s", "text", "n", "7", "ids", "1,2,3", "d", "2.5", "day", "2026-01-02",
				"when", "20260102T030405.000Z", "kinds", "red, Blue");
		assertEquals("text", parameters.getParameterAs("s", String.class));
		assertEquals(Integer.valueOf(7), parameters.getParameterAs("n", Integer.class));
		// A comma-separated value is split and each part is converted, giving a list of Longs.
		assertEquals(Arrays.asList(1L, 2L, 3L), parameters.getParameterListAs("ids", Long.class));
		assertEquals(Double.valueOf(2.5), parameters.getParameterAs("d", Double.class));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2026-01-02"), parameters.getParameterAs("day", Date.class));
		// The third argument overrides the pattern, so with yyyy-dd-MM the same text reads with
		// day and month swapped, which the expected value builds through a dd/MM/yyyy pattern.
		assertEquals(new SimpleDateFormat("dd/MM/yyyy").parse("01/02/2026"), parameters.getParameterAs("day", Date.class, "yyyy-dd-MM"));
		// The compact ISO form with Z is read as UTC, and milliseconds are compared so that zone
		// objects don't affect equality.
		assertEquals(new DateTime(2026, 1, 2, 3, 4, 5, DateTimeZone.UTC).getMillis(),
				parameters.getParameterAs("when", DateTime.class).getMillis());
		// List items are trimmed and matched ignoring case.
		assertEquals(Arrays.asList(Color.RED, Color.BLUE), parameters.getParameterListAs("kinds", Color.class));
	}

	@Test
	public void datesAreParsedRightOnManyThreadsAtOnce() throws Exception {
		ApiRequestParameters parameters = parameters("a", "2026-01-02", "b", "1999-12-31");
		// The reference values are parsed once on the test thread, before any concurrency starts.
		Date a = parameters.getParameterAs("a", Date.class), b = parameters.getParameterAs("b", Date.class);
		ExecutorService pool = Executors.newFixedThreadPool(4);
		List<Future<Boolean>> results = new ArrayList<Future<Boolean>>();
		// Two thousand tasks on four threads alternate between two inputs, so a converter that
		// shared one formatter across threads would sooner or later return a wrong date.
		for (int i = 0; i < 2000; i++) {
			boolean even = i % 2 == 0;
			results.add(pool.submit(() -> (even ? a : b).equals(parameters.getParameterAs(even ? "a" : "b", Date.class))));
		}
		for (Future<Boolean> result : results) {
			assertTrue(result.get());
		}
		pool.shutdown();
	}

	@Test
	public void badValuesGiveCode4001() {
		// Each bad input is tried: a word for a number, a list with a bad element, an unknown
		// constant and a missing parameter.
		ApiRequestParameters parameters = parameters("n", "seven", "ids", "1,x", "kind", "green");
		for (Runnable call : Arrays.<Runnable> asList(() -> parameters.getParameterAs("n", Integer.class),
				() -> parameters.getParameterListAs("ids", Long.class), () -> parameters.getParameterAs("kind", Color.class),
				() -> parameters.getParameterAs("missing", Long.class))) {
			try {
				call.run();
				fail();
			} catch (ApiException e) {
				// Code 4001 maps to HTTP 400 because getHttpStatusCode divides by 10 until the
				// value is below 1000.
				assertEquals(4001, e.getCode());
				assertEquals(400, e.getHttpStatusCode());
			}
		}
	}

	@Test
	public void enumBindingIgnoresCaseAndTakesEmptyAsNull() {
		GenericConversionService service = new GenericConversionService();
		service.addConverter(new StringToEnumCaseInsensitiveSpringConverterFactory());
		// The leading space is trimmed and the case is ignored, so the text matches BLUE; empty
		// text becomes null instead of failing.
		assertEquals(Color.BLUE, service.convert(" bLue", Color.class));
		assertNull(service.convert("", Color.class));
	}

	@Test
	public void numberDeserializerReadsIntegersAndNumericStrings() throws Exception {
		SimpleModule module = new SimpleModule("numbers", new Version(0, 0, 1, null));
		module.addDeserializer(Number.class, new NumberJsonDeserializer());
		ObjectMapper mapper = new ObjectMapper().withModule(module);
		// A JSON integer comes back as a Long, and a quoted number is trimmed first.
		assertEquals(12L, mapper.readValue("12", Number.class));
		assertEquals(34L, mapper.readValue("\" 34 \"", Number.class));
		assertNull(mapper.readValue("\"  \"", Number.class));
		// Text with letters, a fraction and a boolean all fail with 40011, which the same digit
		// rule turns into HTTP 400 (40011 to 4001 to 400).
		for (String bad : new String[] { "\"12a\"", "1.5", "true" }) {
			try {
				mapper.readValue(bad, Number.class);
				fail(bad);
			} catch (ApiException e) {
				assertEquals(40011, e.getCode());
			}
		}
	}
}
