/*
 * Compiler hook for methods marked with Ensures. It delegates to the shared base class's init,
 * passing the nodes, the source unit and a closure that receives the annotated target and its
 * annotation.
 */
package tk.evlavia.ast

import org.codehaus.groovy.ast.ASTNode
import org.codehaus.groovy.ast.AnnotatedNode
import org.codehaus.groovy.ast.AnnotationNode
import org.codehaus.groovy.control.CompilePhase
import org.codehaus.groovy.control.SourceUnit
import org.codehaus.groovy.transform.GroovyASTTransformation

/**
 * The transformation runs in the semantic analysis phase.
 */
@GroovyASTTransformation(phase = CompilePhase.SEMANTIC_ANALYSIS)
class EnsuresASTTransformation extends AbstractUtilASTTransformation {
    void visit(ASTNode[] nodes, SourceUnit source) {
        init(nodes, source) { AnnotatedNode target, AnnotationNode annotation ->
        }
    }
}
