/*
 * Subclasses Groovy's annotation collector transform so that expanding an alias produces no
 * replacement annotations.
 */
package tk.evlavia.rest.annotation

import org.codehaus.groovy.ast.AnnotatedNode
import org.codehaus.groovy.ast.AnnotationNode
import org.codehaus.groovy.control.SourceUnit
import org.codehaus.groovy.transform.AnnotationCollectorTransform

public class ValidAnnotationCollectorTransform extends AnnotationCollectorTransform {

    @Override
    List<AnnotationNode> visit(AnnotationNode collector, AnnotationNode aliasAnnotationUsage, AnnotatedNode aliasAnnotated, SourceUnit source) {
        // No annotations replace the alias, so it compiles away.
        []
    }
}
