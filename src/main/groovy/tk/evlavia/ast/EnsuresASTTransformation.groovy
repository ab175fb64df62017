/*
 * Compiler hook for methods marked with Ensures. It delegates to the shared base class's init,
 * passing the nodes, the source unit and a closure that receives the annotated target and its
 * annotation. The method's statements run first; their result is handed to the annotation's
 * closure, whose Boolean false or RuntimeException result is thrown as Requires does.
 */
package tk.evlavia.ast

import org.codehaus.groovy.ast.ASTNode
import org.codehaus.groovy.ast.AnnotatedNode
import org.codehaus.groovy.ast.AnnotationNode
import org.codehaus.groovy.ast.MethodNode
import org.codehaus.groovy.ast.expr.ClosureExpression
import org.codehaus.groovy.ast.tools.GeneralUtils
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
            MethodNode methodNode = target as MethodNode
            List statements = methodToStatements(methodNode)

            def closure = annotation.getMember('value')
            if (closure?.class != ClosureExpression) {
                addError("Internal Error: annotation doesn't contain closure", methodNode)
                return null
            }
            closure = closure as ClosureExpression

            def message = getMemberStringValue(annotation, 'message') ?: convertToAttachMessage(closure, source)
            def exception = getMemberClassValue(annotation, 'exception')?.typeClass ?: Ensures.EnsuresException
            // The original statements run first, as a closure, and their result is checked.
            ClosureExpression bodyClosure = use(GeneralUtils) { blockX(statements).closureX() }

            def ensuresStatement = statementFromSpec {
                expression {
                    declaration {
                        variable "ensuresBodyResult"
                        token "="
                        methodCall {
                            expression.add(bodyClosure)
                            constant "call"
                            argumentList {}
                        }
                    }
                }
                expression {
                    declaration {
                        variable "ensuresResult"
                        token "="
                        methodCall {
                            expression.add(closure)
                            constant "call"
                            argumentList {
                                variable "ensuresBodyResult"
                            }
                        }
                    }
                }
                ifStatement {
                    booleanExpression {
                        binary {
                            binary {
                                variable "ensuresResult"
                                token "instanceof"
                                classExpression Boolean
                            }
                            token "&&"
                            not {
                                variable "ensuresResult"
                            }
                        }
                    }
                    block {
                        throwStatement {
                            constructorCall(exception) {
                                argumentList {
                                    constant message
                                }
                            }
                        }
                    }
                    ifStatement {
                        booleanExpression {
                            binary {
                                variable "ensuresResult"
                                token "instanceof"
                                classExpression RuntimeException
                            }
                        }
                        block {
                            throwStatement {
                                variable "ensuresResult"
                            }
                        }
                        empty()
                    }
                }
                // The last expression is the method's implicit return value.
                expression {
                    variable "ensuresBodyResult"
                }
            }
            statements.clear()
            statements << ensuresStatement
        }
    }
}
