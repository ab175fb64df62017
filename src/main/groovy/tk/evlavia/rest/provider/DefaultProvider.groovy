/*
 * Catch-all text provider: reads any request body as one String and writes any response entity
 * through its toString, setting Content-Length from the encoded byte count.
 */
package tk.evlavia.rest.provider

import java.lang.annotation.Annotation
import java.lang.reflect.Type

import javax.ws.rs.Consumes
import javax.ws.rs.Produces
import javax.ws.rs.core.HttpHeaders
import javax.ws.rs.core.MediaType
import javax.ws.rs.core.MultivaluedMap
import javax.ws.rs.ext.Provider

@Provider
@Produces
@Consumes
@Singleton
class DefaultProvider extends AbstractProvider{
    @Override
    Object readFrom(Class<Object> type,
                    Type genericType,
                    Annotation[] annotations,
                    MediaType mediaType,
                    MultivaluedMap<String, String> httpHeaders,
                    InputStream entityStream) {

        // Reads the whole stream into memory in the platform default charset.
        return entityStream.getText()
    }

    @Override
    void writeTo(Object t,
                 Class<?> type,
                 Type genericType,
                 Annotation[] annotations,
                 MediaType mediaType,
                 MultivaluedMap<String, Object> httpHeaders,
                 OutputStream entityStream) {

        String entity = t.toString()
        // byte count in the charset the stream is written with
        httpHeaders.add HttpHeaders.CONTENT_LENGTH, entity.getBytes().length
        // Groovy's leftShift writes the string in the same default charset that getBytes used
        // above.
        entityStream << entity
    }
}
