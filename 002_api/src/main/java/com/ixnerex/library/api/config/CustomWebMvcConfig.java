/*
 * Lets application code supply extra HTTP message converters and handler argument resolvers
 * through two setters, then hands them to Spring MVC when it asks this configurer. The setters
 * only store the collections. The two overridden hooks append whatever is stored to the lists
 * Spring is building. The setters must therefore run before Spring MVC assembles its
 * configuration.
 */
package com.ixnerex.library.api.config;

import java.util.Collection;
import java.util.List;

import org.springframework.context.annotation.Configuration;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

@Configuration
@EnableWebMvc
public class CustomWebMvcConfig extends WebMvcConfigurerAdapter {
	

	
	/**
	 * Both stay null until their setter is called; the hooks read them as they stand at that
	 * moment.
	 */
	Collection<HttpMessageConverter<?>> messageConverters;
	Collection<HandlerMethodArgumentResolver> argumentResolvers;
	
	/**
	 * Hook para que la aplicación agregue sus propios message converters
	 * @param _messageConverters
	 */
	public void setMessageConverters(Collection<HttpMessageConverter<?>> _messageConverters){
		messageConverters = _messageConverters;
	}
	
	public void setArgumentResolvers(Collection<HandlerMethodArgumentResolver> _argumentResolvers){
		argumentResolvers = _argumentResolvers;
	}
	
	/**
	 * Configura los HttpMessageConverter
	 */
	@Override
	public void configureMessageConverters(List<HttpMessageConverter<?>> converters) {
		// A null collection means nothing was supplied, so Spring's list is left exactly as
		// received.
		if(messageConverters != null){
			converters.addAll(messageConverters);
		}
	}
	
	@Override
	public void addArgumentResolvers(List<HandlerMethodArgumentResolver> customArgumentResolvers) {
		if(argumentResolvers != null){
			customArgumentResolvers.addAll(argumentResolvers);
		}
	}
	
	
	
	
}
