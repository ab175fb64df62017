/*
 * Rewrites an annotated method at canonicalization so its body gets a local variable bound to
 * DbGlobal.sql, named by the annotation's name member (default 'sql'). With wrap false, the
 * declaration is simply put first. Otherwise the original statements become a closure run inside
 * that variable's withTransaction, and the method yields the captured result.
 */
package tk.evlavia.ast

import org.codehaus.groovy.ast.AnnotatedNode
import org.codehaus.groovy.ast.AnnotationNode
import org.codehaus.groovy.ast.ASTNode
import org.codehaus.groovy.ast.MethodNode
import org.codehaus.groovy.ast.expr.ClosureExpression
import org.codehaus.groovy.ast.stmt.Statement
import org.codehaus.groovy.ast.tools.GeneralUtils
import org.codehaus.groovy.control.CompilePhase
import org.codehaus.groovy.control.SourceUnit
import org.codehaus.groovy.transform.GroovyASTTransformation

import tk.evlavia.db.DbGlobal

@GroovyASTTransformation(phase=CompilePhase.CANONICALIZATION)
public class SqlVarASTTransformation extends AbstractUtilASTTransformation {
	public void visit(ASTNode[] nodes, SourceUnit source) {
		init(nodes, source) {AnnotatedNode target, AnnotationNode annotation ->
			MethodNode methodNode = target as MethodNode
			
			Boolean wrap = getMemberValue(annotation, 'wrap')
			// A missing wrap member counts as true, so wrapping is the default.
			if ( wrap == null )	wrap = true
			
			String name = getMemberStringValue(annotation, 'name', 'sql')
			
			List statements = methodToStatements(methodNode)
			
			// declares the variable and assigns DbGlobal.sql to it
			Statement sqlVar = statementFromSpec {
				expression {
					declaration {
						variable name
						token '='
						property {
							classExpression DbGlobal
							constant 'sql'
						}
					}
				}
			}
			
			if (!wrap)
				// Inserting at index 0 puts the variable in scope for every original statement.
				statements.add(0, sqlVar)
			else{
				ClosureExpression bodyClosure = use(GeneralUtils) {
					// The original statements become the body of a closure that is called later,
					// inside the transaction.
					return blockX(statements).closureX()
				}
				String resultName = 'sqlVarResult'
				
				// runs the original body inside withTransaction and yields its result
				Statement sqlWrap = statementFromSpec{
					expression{
						declaration{
							variable resultName
							token '='
							constant null
						}
					}
					expression{
						methodCall{
							variable name
							constant 'withTransaction'
							argumentList{
								closure{
									parameters {}
									block{
										expression{
											binary{
												variable resultName
												token '='
												methodCall{
													// The closure expression itself is the receiver of
													// the call.
													expression.add(bodyClosure)
													constant 'call'
													argumentList {}
												}
											}
										}
									}
								}
							}
						}
					}
					// Being the last expression statement, the result variable becomes the
					// method's implicit return value.
					expression{
						variable resultName
					}
				}
				
				// The original statements now live only inside the closure, so the body is
				// replaced by the declaration followed by the wrapper.
				statements.clear()
				statements << sqlVar << sqlWrap
			}
		}
	}
}
