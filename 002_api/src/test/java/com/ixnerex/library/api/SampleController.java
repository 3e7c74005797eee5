/*
 * Provides a test-only controller and builds MockMvc over it with any configuration class whose
 * bean properties are set from name/value pairs. Its endpoints cover JSON round trips of both date
 * types, paging arguments, snapshot requests, the builders' responses and each error path.
 */
package com.ixnerex.library.api;

import com.ixnerex.library.api.domain.AvailableCurrency;
import com.ixnerex.library.api.domain.Facet;
import com.ixnerex.library.api.domain.Sort;
import com.ixnerex.library.api.exception.ApiException;
import com.ixnerex.library.api.request.paging.Paging;
import com.ixnerex.library.api.request.paging.PagingInfo;
import com.ixnerex.library.api.response.builder.ResponseEntityBuilder;
import com.ixnerex.library.api.response.builder.SnapshotResponseEntityBuilder;
import com.ixnerex.library.api.snapshot.ApiSnapshotRequest;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.annotation.AnnotationConfigUtils;
import org.springframework.http.ResponseEntity;
import org.springframework.mock.web.MockServletContext;
import org.springframework.stereotype.Controller;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.support.GenericWebApplicationContext;

/**
 * A controller of the tests' own, served through one of the library's web configurations.
 */
@Controller
public class SampleController {

	/**
	 * Serializable so that the Hessian message converter can write it; it has one date field of
	 * each type so both serializer pairs are exercised.
	 */
	public static class Sample implements Serializable {
		private static final long serialVersionUID = 1L;
		private String name;
		private DateTime createdAt;
		private Date updatedOn;
		private String note;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public DateTime getCreatedAt() {
			return createdAt;
		}

		public void setCreatedAt(DateTime createdAt) {
			this.createdAt = createdAt;
		}

		public Date getUpdatedOn() {
			return updatedOn;
		}

		public void setUpdatedOn(Date updatedOn) {
			this.updatedOn = updatedOn;
		}

		public String getNote() {
			return note;
		}

		public void setNote(String note) {
			this.note = note;
		}
	}

	/**
	 * A web context over this controller and the configuration class, with the given bean
	 * properties of the configuration (name, value, name, value...).
	 */
	public static MockMvc mvc(Class<?> config, Object... properties) {
		GenericWebApplicationContext context = new GenericWebApplicationContext(new MockServletContext());
		// Adds the annotation processors the configuration class needs to take effect once the
		// context is refreshed.
		AnnotationConfigUtils.registerAnnotationConfigProcessors(context);
		RootBeanDefinition definition = new RootBeanDefinition(config);
		// Properties come in pairs of name and value and are set on the configuration bean, so an
		// odd count would index past the end.
		for (int i = 0; i < properties.length; i += 2) {
			definition.getPropertyValues().add((String) properties[i], properties[i + 1]);
		}
		context.registerBeanDefinition("config", definition);
		// The controller is registered as a bean so that the configuration's handler mapping finds
		// its request mappings.
		context.registerBeanDefinition("controller", new RootBeanDefinition(SampleController.class));
		context.refresh();
		return MockMvcBuilders.webAppContextSetup(context).build();
	}

	public static Sample sample() {
		Sample sample = new Sample();
		sample.setName("one");
		// An explicit +2 hour offset shows whether serialization keeps the offset.
		sample.setCreatedAt(new DateTime(2026, 1, 2, 3, 4, 5, DateTimeZone.forOffsetHours(2)));
		return sample;
	}

	@RequestMapping(value = "/samples", method = RequestMethod.POST)
	@ResponseBody
	public Sample echo(@RequestBody Sample sample) {
		return sample;
	}

	@RequestMapping("/samples/one")
	@ResponseBody
	public Sample one() {
		return sample();
	}

	@RequestMapping("/paged")
	@ResponseBody
	public String paged(@Paging(offset = 5, limit = 20) PagingInfo paging, PagingInfo plain) {
		return paging.getOffset() + ":" + paging.getLimit() + " " + plain.getOffset() + ":" + plain.getLimit();
	}

	@RequestMapping("/snapshot")
	@ResponseBody
	public String snapshot(ApiSnapshotRequest request) {
		// Echoes the resolved request as milliseconds and version, so a test can check how the
		// request was bound.
		return request.getModifiedSince().getTime() + ":" + request.getVersion();
	}

	@RequestMapping("/not-modified")
	public ResponseEntity<?> notModified() {
		return new SnapshotResponseEntityBuilder<Sample>().notModified().build();
	}

	@RequestMapping("/fail")
	public String fail(@RequestParam int code) {
		// The HTTP status of the answer comes from the first three digits of the code, and the one
		// cause is carried into the error body.
		throw new ApiException(code, "failed", Arrays.asList("first cause"));
	}

	@RequestMapping("/crash")
	public String crash() {
		// An exception the library does not know, used to check the 500 path.
		throw new IllegalStateException("boom");
	}

	@RequestMapping("/required")
	@ResponseBody
	public String required(@RequestParam int number) {
		return "ok";
	}

	@RequestMapping("/container")
	public ResponseEntity<?> container() {
		// Builds one of each envelope part (facet, currency, sort and a city dictionary) so that a
		// single response carries every section along with paging, summary and caching.
		Facet facet = new Facet();
		facet.setCriteria("color");
		facet.setValues(Collections.singletonMap("red", 2));
		AvailableCurrency currency = new AvailableCurrency();
		currency.setValue("USD");
		Sort sort = new Sort();
		sort.setValue("price");
		Map<String, Map<String, Object>> cities = Collections.singletonMap("BUE",
				Collections.<String, Object> singletonMap("name", "Buenos Aires"));
		return new ResponseEntityBuilder<Sample>().result(Arrays.asList(sample())).paginated(0, 10, 1)
				.faceted(Arrays.asList(facet)).summarized(Collections.singletonMap("total", 1))
				.selectableCurrencies(Arrays.asList(currency)).sorted(Arrays.asList(sort)).dictionaryFor("city", cities)
				.cached(60).ok().build();
	}
}
