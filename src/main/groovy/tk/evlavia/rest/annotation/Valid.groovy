/*
 * Declares an empty, source-retained annotation collector usable on types and methods.
 */
package tk.evlavia.rest.annotation

import groovy.transform.AnnotationCollector

import java.lang.annotation.ElementType
import java.lang.annotation.Retention
import java.lang.annotation.RetentionPolicy
import java.lang.annotation.Target

/**
 * No annotations are listed for it to stand in for.
 */
@AnnotationCollector(processor = 'tk.evlavia.rest.annotation.ValidAnnotationCollectorTransform')
@Retention(RetentionPolicy.SOURCE)
@Target([ElementType.TYPE, ElementType.METHOD])
public @interface Valid {
}
