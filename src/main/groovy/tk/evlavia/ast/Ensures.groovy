/*
 * Declares a method-only annotation whose presence makes the Groovy compiler run the
 * transformation class named by string, carrying a class, message and exception type.
 */
package tk.evlavia.ast

import java.lang.annotation.ElementType
import java.lang.annotation.Target

import org.codehaus.groovy.transform.GroovyASTTransformationClass

@Target([ElementType.METHOD])
@GroovyASTTransformationClass("tk.evlavia.ast.EnsuresASTTransformation")
@interface Ensures {
	Class value()
	String message() default ''
    /**
     * Unless overridden, the nested exception below is used; it hands its message to
     * RuntimeException.
     */
    Class<RuntimeException> exception() default EnsuresException
	class EnsuresException extends RuntimeException{
		EnsuresException(message){super(message)}
	}
}
