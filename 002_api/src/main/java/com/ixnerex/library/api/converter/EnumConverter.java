/*
 * Turns a string into a constant of the enum class passed as the first param. Text is trimmed and
 * upper-cased, so " red " matches RED.
 */
package com.ixnerex.library.api.converter;

public class EnumConverter implements Converter<Enum> {
	@SuppressWarnings("unchecked")
	@Override
	public Enum convert(String str, Object... params) {
		Class<? extends Enum> enumClazz = null;
		if(params!=null&&params.length>0){
			enumClazz = (Class<? extends Enum>) params[0];
		}
		if(enumClazz == null){
			throw new RuntimeException("Enum class is required");
		}
		else if(!Enum.class.isAssignableFrom(enumClazz)){
			throw new RuntimeException("Class param must be a Enum");
		}
		else{
			try{
				// Any failure here, an unknown name or a null string, is rethrown as "Invalid
				// Enum" with the cause attached.
				return Enum.valueOf(enumClazz, str.trim().toUpperCase());
			}
			catch(Exception e){
				throw new RuntimeException("Invalid Enum", e);
			}
		}
	}
}
