/*
 * Sets up Spring MVC for the API. It registers the exception advice as a bean and builds the
 * message converter chain: plain text, then a Jackson JSON converter with custom date handling and
 * snake_case names, then Hessian. It also registers the snapshot and paging argument resolvers and
 * the client-id and timing interceptors. Spring calls each override once while building its MVC
 * infrastructure.
 */
package com.ixnerex.library.api.config;

import com.ixnerex.library.api.exception.ExceptionControllerAdvice;
import com.ixnerex.library.api.interceptor.ClientIdValidator;
import com.ixnerex.library.api.interceptor.ExecutionTimeCalculator;
import com.ixnerex.library.api.messageConverters.HessianHttpMessageConverter;
import com.ixnerex.library.api.request.paging.PagingArgumentResolver;
import com.ixnerex.library.api.serializers.DateJsonDeserializer;
import com.ixnerex.library.api.serializers.DateJsonSerializer;
import com.ixnerex.library.api.serializers.JodaDateTimeJsonDeserializer;
import com.ixnerex.library.api.serializers.JodaDateTimeJsonSerializer;
import com.ixnerex.library.api.snapshot.ApiSnapshotRequestArgumentResolver;

import java.util.Date;
import java.util.List;

import org.codehaus.jackson.Version;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.PropertyNamingStrategy;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.module.SimpleModule;
import org.joda.time.DateTime;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

@Configuration
@EnableWebMvc
public class WebMvcConfig extends WebMvcConfigurerAdapter {
	
	/**
	 * Exposing the advice as a bean lets Spring apply its exception handlers to every controller.
	 */
	@Bean
	public ExceptionControllerAdvice controllerAdvice() {
		return new ExceptionControllerAdvice();
	}
	
	/**
	 * Configura los HttpMessageConverter
	 */
	@Override
	public void configureMessageConverters(List<HttpMessageConverter<?>> converters) {
		// Spring tries converters in list order and uses the first one that can handle the type,
		// so the text converter goes first, ahead of JSON and Hessian. Once this list is
		// non-empty, Spring does not add its default converters.
		converters.add(new StringHttpMessageConverter()); 
		// A converter already in the list whose class name contains
		// "FilteredMappingJacksonHttpMessageConverter" replaces the default JSON converter; only
		// when none is found (-1) is one built here.
		int pos = this.filteredJacksonConverterIndex(converters);
		if(pos == -1)
		{
			MappingJacksonHttpMessageConverter jhmc = new MappingJacksonHttpMessageConverter();
			ObjectMapper objectMapper = new ObjectMapper();
			objectMapper.registerModule(this.getModule());
	        // Unknown JSON properties are ignored rather than failing the request. Property names
	        // map camelCase to snake_case, so firstName is read and written as first_name. Null
	        // fields are left out of the output.
	        objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	        objectMapper.setPropertyNamingStrategy(PropertyNamingStrategy.CAMEL_CASE_TO_LOWER_CASE_WITH_UNDERSCORES);
	        objectMapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
	        jhmc.setObjectMapper(objectMapper);
	        
	        converters.add(jhmc);
		}
		// Hessian comes last, so it only serves types or media types the earlier converters
		// decline.
		converters.add(new HessianHttpMessageConverter());
	}
	
	/**
	 * Scans from the front and returns the index of the first converter whose class name contains
	 * the text, or -1. A substring match also catches any class whose name merely includes it.
	 */
	private int filteredJacksonConverterIndex(List<HttpMessageConverter<?>> converters){
		for(int pos = 0; pos < converters.size(); pos++){
			Class<?> currentClazz = converters.get(pos).getClass();
			if(currentClazz.getName().indexOf("FilteredMappingJacksonHttpMessageConverter") != -1){
				return pos;
			}
		}
		return -1;
	}
	
	@Override
	public void addArgumentResolvers(List<HandlerMethodArgumentResolver> argumentResolvers) {
		// The snapshot resolver is added before paging, so it is consulted first when both could
		// claim a parameter.
		argumentResolvers.add(new ApiSnapshotRequestArgumentResolver());
		argumentResolvers.add(new PagingArgumentResolver());
		super.addArgumentResolvers(argumentResolvers);
	}
	
	private SimpleModule getModule(){
		// Joda DateTime and java.util.Date each get a custom serializer and deserializer; the
		// version only labels the module.
		SimpleModule customDateModule = new SimpleModule("DefaultModule", new Version(0, 0, 1, null));
        customDateModule.addDeserializer(DateTime.class, new JodaDateTimeJsonDeserializer());
        customDateModule.addSerializer(DateTime.class, new JodaDateTimeJsonSerializer());
        
        customDateModule.addDeserializer(Date.class, new DateJsonDeserializer());
        customDateModule.addSerializer(Date.class, new DateJsonSerializer());
        return customDateModule;
	}
	
	@Override
	public void addInterceptors(InterceptorRegistry registry) {
		// No path patterns are given, so both interceptors apply to every handler. Their preHandle
		// calls run in this order: the client-id check, then the timing.
		registry.addInterceptor(new ClientIdValidator());
		registry.addInterceptor(new ExecutionTimeCalculator());
		
		super.addInterceptors(registry);
	}
	
	
	
	
}
