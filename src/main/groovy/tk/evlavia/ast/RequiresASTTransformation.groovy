/*
 * Adds a precondition check to the start of each annotated method at compile time, during semantic
 * analysis. The annotation's closure is called with no arguments, and its result decides what
 * happens. A Boolean false throws the configured exception with the message. A RuntimeException
 * result is thrown as is.
 */
package tk.evlavia.ast

import org.codehaus.groovy.ast.ASTNode
import org.codehaus.groovy.ast.AnnotatedNode
import org.codehaus.groovy.ast.AnnotationNode
import org.codehaus.groovy.ast.MethodNode
import org.codehaus.groovy.ast.expr.ClosureExpression
import org.codehaus.groovy.control.CompilePhase
import org.codehaus.groovy.control.SourceUnit
import org.codehaus.groovy.transform.GroovyASTTransformation

@GroovyASTTransformation(phase = CompilePhase.SEMANTIC_ANALYSIS)
class RequiresASTTransformation extends AbstractUtilASTTransformation {

	void visit(ASTNode[] nodes, SourceUnit source) {
		init(nodes, source, { AnnotatedNode target, AnnotationNode annotation ->
			MethodNode methodNode = target as MethodNode
			List statements = methodToStatements(methodNode)

			def closure = annotation.getMember('value')
			// A missing value member gives null, and null?.class is null, so that case also
			// reports the error and leaves the method unchanged.
			if (closure?.class != ClosureExpression) {
				addError("Internal Error: annotation doesn't contain closure", methodNode)
				return null
			}
			closure = closure as ClosureExpression

			// An empty message counts as false in Groovy, so it also falls back to the converted
			// closure text.
			def message = getMemberStringValue(annotation, 'message') ?: convertToAttachMessage(closure, source)
			def exception = getMemberClassValue(annotation, 'exception')?.typeClass ?: Requires.RequiresException

			//noinspection GroovyOverlyComplexBooleanExpression
			def requiresStatement = statementFromSpec {
				expression {
					declaration {
						variable "requiresResult"
						token "="
						methodCall {
							expression.add(closure)
							constant "call"
							argumentList {
								// No arguments
								null
							}
						}
					}
				}
				ifStatement {
					booleanExpression {
						// Only Boolean false fails here; a result such as null or 0 skips this
						// branch.
						binary {
							binary {
								variable "requiresResult"
								token "instanceof"
								classExpression Boolean
							}
							token "&&"
							not {
								variable "requiresResult"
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
								variable "requiresResult"
								token "instanceof"
								classExpression RuntimeException
							}
						}
						block {
							throwStatement {
								variable "requiresResult"
							}
						}
						// Any other result lets the method continue.
						empty()
					}
				}
			}
			// Index 0 runs the check before the method's existing statements.
			statements.add(0, requiresStatement)
		})
	}
}
