/*
 * Supplies RESTEasy with a JSON parameter converter for any type other than primitives, their
 * wrappers, String, enums and types with a String constructor, parsing with JsonSlurper and
 * writing with JsonBuilder.
 */
package tk.evlavia.rest.converter

import groovy.json.JsonBuilder
import groovy.json.JsonSlurper

import java.lang.annotation.Annotation
import java.lang.reflect.Type

import javax.ws.rs.ext.ParamConverter
import javax.ws.rs.ext.ParamConverterProvider
import javax.ws.rs.ext.Provider

import tk.evlavia.util.Utils

@Provider
@Singleton
public class JsonParamConverter implements ParamConverterProvider {
    /**
     * The closure runs once, when the class is initialised, to fill this set.
     */
    static Set WRAPPER_TYPES = {
        Set set = [] as Set
        set.add(Boolean)
        set.add(Character)
        set.add(Byte)
        set.add(Short)
        set.add(Integer)
        set.add(Long)
        set.add(Float)
        set.add(Double)
        set.add(Void)
        return set
    }()

    @Override
    public <T> ParamConverter<T> getConverter(Class<T> rawType, Type genericType, Annotation[] annotations) {
        // For example, Integer or int, an enum, or a type with a String constructor such as
        // BigDecimal or Date yields null, leaving RESTEasy's built-in handling in place, while a Map
        // or a bean parameter gets the JSON converter.
        if (!rawType.primitive && !WRAPPER_TYPES.contains(rawType) && rawType != String
                && !rawType.enum && !rawType.constructors.any { it.parameterTypes as List == [String] })
            new ParamConverter<T>() {
                public T fromString(String value) {
                    // The parsed maps or lists are returned as they are where T takes them; a map
                    // otherwise fills a bean of type T.
                    def parsed = new JsonSlurper().parseText(value)
                    parsed instanceof Map && !rawType.isInstance(parsed) ? Utils.mapToObject(rawType, parsed) : parsed
                }

                public String toString(T value) {
                    new JsonBuilder(value).toString()
                }
            }
        else
            null
    }
}
