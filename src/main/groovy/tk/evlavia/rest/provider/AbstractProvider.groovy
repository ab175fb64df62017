package tk.evlavia.rest.provider

import java.lang.annotation.Annotation
import java.lang.reflect.Type

import javax.ws.rs.core.MediaType
import javax.ws.rs.ext.MessageBodyReader
import javax.ws.rs.ext.MessageBodyWriter

/**
 * Leaves readFrom and writeTo to subclasses, which do the actual conversion.
 */
abstract class AbstractProvider implements MessageBodyReader, MessageBodyWriter {

    /**
     * Claims every Java type and media type, so the runtime may pick this provider for any request
     * body.
     */
    @Override
    boolean isReadable(Class type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        true
    }

    /**
     * Likewise claims every response entity.
     */
    @Override
    boolean isWriteable(Class type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        true
    }
    @Override
    long getSize(def t, Class type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        0
    }

}
