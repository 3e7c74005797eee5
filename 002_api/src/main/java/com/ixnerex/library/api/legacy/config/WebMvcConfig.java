/*
 * Configures Spring MVC so that controller errors go through the exception advice, plain strings
 * are written as text, and other bodies are read and written as JSON by a Jackson 1 ObjectMapper.
 * That mapper uses custom Date and Joda DateTime converters, ignores unknown JSON properties and
 * leaves out null fields. Two custom argument resolvers fill snapshot and paging parameters on
 * handler methods.
 */
package com.ixnerex.library.api.legacy.config;

import com.ixnerex.library.api.legacy.exception.ExceptionControllerAdvice;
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
    
	@Bean
    public ExceptionControllerAdvice controllerAdvice() { 
        return new ExceptionControllerAdvice();
    }
	
    
	@Override
	public void configureMessageConverters(List<HttpMessageConverter<?>> converters) {
		
		// Converters are tried in list order, so String return values are written as raw text
		// before the JSON converter can wrap them in quotes.
		converters.add(new StringHttpMessageConverter());
		
		MappingJacksonHttpMessageConverter jacksonConverter = new MappingJacksonHttpMessageConverter();
		
	    ObjectMapper objectMapper = new ObjectMapper();
	    
	    objectMapper.registerModule(getModule());
	    // Request bodies with extra fields still bind instead of failing, which lets clients send
	    // properties the server does not model.
	    objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	    // Null fields are omitted from JSON output entirely rather than written as null.
	    objectMapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);

	    jacksonConverter.setObjectMapper(objectMapper);
	    
	    converters.add(jacksonConverter);
	    
	}
	
	@Override
	public void addArgumentResolvers(List<HandlerMethodArgumentResolver> argumentResolvers) {
		argumentResolvers.add(new ApiSnapshotRequestArgumentResolver());
		argumentResolvers.add(new PagingArgumentResolver());
		// The adapter's default adds nothing, so these two resolvers are the only custom ones.
		super.addArgumentResolvers(argumentResolvers);
	}

	private SimpleModule getModule(){
		// The module name and version are only identifying metadata for Jackson; they do not
		// affect how values are converted.
		SimpleModule module = new SimpleModule("DefaultModule", new Version(0, 0, 1, null));
		
		// Each type gets a matching deserializer and serializer so dates read from requests and
		// written to responses use the same format.
		module.addDeserializer(DateTime.class, new JodaDateTimeJsonDeserializer());
		module.addSerializer(DateTime.class, new JodaDateTimeJsonSerializer());
		
		module.addDeserializer(Date.class, new DateJsonDeserializer());
		module.addSerializer(Date.class, new DateJsonSerializer());
		
	    
	    return module;
	}

	@Override
	public void addInterceptors(InterceptorRegistry registry) {
		// Only calls the adapter's empty default, so no interceptor is registered by this
		// configuration.
		super.addInterceptors(registry);
	}
	
}
