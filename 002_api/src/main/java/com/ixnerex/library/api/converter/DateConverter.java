package com.ixnerex.library.api.converter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Si se debe cambiar el formato con el que se parsea una fecha hay dos opciones:
 * 1.- modificar el valor enviado por defecto
 * 2.- Enviar como segundo parametro el formato que se necesita, p ej: public void testDate(@QueryParam("fecha") Date fecha, @ApiParameterRequired(dataType=DateConverter.class, valueToConvert="yyyyMMdd") Date fechaParmaterized)
 *
 */
public class DateConverter implements Converter<Date> {

	private DateFormat format;
	
	public Date convert(String str, Object... params) {
		DateFormat dateFormat = format;
		if(params!=null&&params.length>0){
			dateFormat = new SimpleDateFormat((String)params[0]);
		}
		try {
			// each call parses with its own copy: a SimpleDateFormat is not safe across threads
			return ((DateFormat) dateFormat.clone()).parse(str);
		} catch (ParseException e) {
			throw new RuntimeException("Invalid date", e);
		}
	}
	
	public void setDateFormat(String _format){
		format = new SimpleDateFormat(_format);
	}

}
