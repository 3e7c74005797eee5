/*
 * Reads and writes HTTP bodies of media type application/x-hessian as Hessian 2 messages, whatever
 * the Java class. Spring picks this converter by media type alone. A read decodes one framed
 * message with the restricted serializer factory set up in the constructor. A write encodes one
 * object into a framed message on the response body.
 */
package com.ixnerex.library.api.messageConverters;

import com.caucho.hessian.io.Hessian2Input;
import com.caucho.hessian.io.Hessian2Output;
import com.caucho.hessian.io.SerializerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.AbstractHttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;

public class HessianHttpMessageConverter extends AbstractHttpMessageConverter<Object> {
    
        /**
         * Lives as long as the converter and is configured once in the constructor; every read
         * reuses it.
         */
        private final SerializerFactory serializerFactory = new SerializerFactory();
        
        public HessianHttpMessageConverter() {
            List<MediaType> supportedTypes=new ArrayList<MediaType>();
            supportedTypes.add(new MediaType("application","x-hessian"));
            // Spring's base class compares Content-Type and Accept values against this list to
            // decide whether a body is routed here.
            setSupportedMediaTypes(supportedTypes);
            // A request builds only the company's own types, Joda time and the java.* types that
            // Hessian allows; any other class it names is read as a map.
            serializerFactory.getClassFactory().setWhitelist(true);
            serializerFactory.getClassFactory().allow("com.ixnerex.*");
            serializerFactory.getClassFactory().allow("com.dbs.*");
            serializerFactory.getClassFactory().allow("org.joda.time.*");
        }

        
        @Override
        protected boolean supports(Class<?> clazz) {
             // Accepts any class, so the media type is the only thing that selects this converter.
             return true;
        }

        @Override
        protected Object readInternal(Class<? extends Object> clazz, HttpInputMessage inputMessage)
                throws IOException, HttpMessageNotReadableException {
            
            // The requested class is never consulted: the type encoded in the stream is what comes
            // back, limited only by the factory's allow list.
            Hessian2Input in = new Hessian2Input(inputMessage.getBody());
            in.setSerializerFactory(serializerFactory);
            // Expects the same message envelope that writeInternal writes around its payload, so
            // reading and writing stay symmetric.
            in.startMessage();
            Object object = in.readObject();
            in.completeMessage();
            in.close();

            return object;
        }
        

        @Override
        protected void writeInternal(Object object, HttpOutputMessage outputMessage) throws IOException,
                HttpMessageNotWritableException {
            Hessian2Output out = new Hessian2Output(outputMessage.getBody());
         
            out.startMessage();
            out.writeObject(object);
            out.completeMessage();
            
            // Flushing before close pushes any buffered Hessian output into the response body.
            out.flush();
            out.close();

        }
}
