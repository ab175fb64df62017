/*
 * Gives annotation-driven AST transformations shared helpers on top of AbstractASTTransformation.
 * A transformation calls init first: it stores the source unit through the parent init, hands the
 * annotated node and its annotation to a callback, and then by default reruns variable scope
 * resolution over every class in the module. The statement builders turn AstBuilder output into
 * one Statement, and the source helpers cut a node's original text out of the file by its line and
 * column positions.
 */
package tk.evlavia.ast

import java.util.regex.Matcher

import org.codehaus.groovy.ast.ASTNode
import org.codehaus.groovy.ast.AnnotatedNode
import org.codehaus.groovy.ast.AnnotationNode
import org.codehaus.groovy.ast.ClassNode
import org.codehaus.groovy.ast.MethodNode
import org.codehaus.groovy.ast.builder.AstBuilder
import org.codehaus.groovy.ast.stmt.BlockStatement
import org.codehaus.groovy.ast.stmt.Statement
import org.codehaus.groovy.ast.tools.GeneralUtils
import org.codehaus.groovy.classgen.VariableScopeVisitor
import org.codehaus.groovy.control.SourceUnit
import org.codehaus.groovy.control.io.FileReaderSource
import org.codehaus.groovy.transform.AbstractASTTransformation

abstract class AbstractUtilASTTransformation extends AbstractASTTransformation {
    /**
     * One static builder, shared by every instance and subclass.
     */
    private final static AstBuilder astBuilder = new AstBuilder()

    void init(ASTNode[] nodes, SourceUnit source, Closure callback) { init(nodes, source, true, callback) }

    void init(ASTNode[] nodes, SourceUnit source, Boolean scopeVisitorFlag, Closure callback) {
        // The parent init sets sourceUnit, which the scope visitor below reads, so it must run
        // first.
        init(nodes, source)
        // Groovy passes the annotation at index 0 and the annotated node at index 1.
        AnnotatedNode target = nodes[1]
        AnnotationNode annotation = nodes[0]
        callback.call(target, annotation)
        
        // Runs after the callback so that code the callback added gets its variables bound to
        // scopes.
        if(scopeVisitorFlag){
            VariableScopeVisitor scopeVisitor = new VariableScopeVisitor(sourceUnit)
            sourceUnit.getAST().classes.each({ scopeVisitor.visitClass(it) })
        }

    }

    Statement statementFromSpec(Closure specification) {
        combinStatement(astBuilder.buildFromSpec(specification))
    }

    Statement statementFromString(String specification) {
        combinStatement(astBuilder.buildFromString(specification))
    }

    Statement statementFromCode(Closure specification) {
        combinStatement(astBuilder.buildFromCode(specification))
    }

    /**
     * A single node is returned as it is; otherwise every node goes into a new block in list
     * order, so two nodes give a block of two statements and an empty list gives an empty block.
     */
    Statement combinStatement(List<ASTNode> astNodes) {
        if (astNodes.size() == 1) {
            return astNodes[0] as Statement
        }
        BlockStatement statement = new BlockStatement()
        astNodes.each {
            statement.addStatement(it as Statement)
        }
        return statement
    }

    List<Statement> methodToStatements(MethodNode target) {
        Statement code = target.getCode()
        // Wraps a lone statement in a block so that callers always get the statement list of a
        // block.
        if (!(code instanceof BlockStatement)) {
            target.setCode(GeneralUtils.block(code))
        }
        BlockStatement toBlock = target.getCode() as BlockStatement
        return toBlock.statements
    }

    void handleClassOrMethod(AnnotatedNode target, Class annotationUsage, Closure callback) {
        if (target instanceof ClassNode) {
            ((ClassNode) target).getAllDeclaredMethods().each {
                // The && chain calls the callback only for methods that are not private and do not
                // carry annotationUsage themselves; its result is ignored.
                !((MethodNode) it).isPrivate() && ((MethodNode) it).getAnnotations(new ClassNode(annotationUsage)).size() == 0 && callback.call(it)
            }
        } else {
            callback.call(target)
        }
    }

    String convertToSource(ASTNode node, SourceUnit sourceUnit) {
        if (node == null) {
            addError("Error in convertToSource: node is null", node)
            return ""
        }
        FileReaderSource sourceFileReader = sourceUnit.getSource() as FileReaderSource
        final int first = node.lineNumber
        final int last = node.lastLineNumber
        StringBuilder result = new StringBuilder()

        for (Integer x in first..last) {
            String consoleLine = sourceFileReader.getLine(x, null)
            // A missing line is reported as an error, and an empty string stands in for it so the
            // loop can go on.
            if (consoleLine == null) {
                addError("Error accessing source for closure.", node)
                consoleLine = ""
            }
            // The end is cut before the start so that, on a one-line node, lastColumnNumber still
            // counts from the line's first character.
            if (x == last) {
                // remove trailing characters
                consoleLine = consoleLine[0..(node.lastColumnNumber - 2)]
            }
            if (x == first) {
                // remove starting characters
                consoleLine = consoleLine[(node.columnNumber - 1)..-1]
            }
            result.append(consoleLine).append("\n")
        }
        return result.toString().trim()
    }

    // Returns the text of the first /* ... */ comment found in the node's source
    String convertToAttachMessage(ASTNode node, SourceUnit sourceUnit) {
        if (node == null) {
            addError("Error in convertToAttachMessage: node is null", node)
            return ""
        }
        FileReaderSource sourceFileReader = sourceUnit.getSource() as FileReaderSource
        String message = ""
        final int first = node.lineNumber
        final int last = node.lastLineNumber
        String content
        String msgPattern = "(?s).*/\\*(.+?)\\*/.*"
        Closure contentCallback = {
            if (it ==~ msgPattern) {
                Matcher matcher = it =~ msgPattern
                return (matcher[0] as List)[1]
            }
            return ""
        }
        // Each line is tested on its own, and the loop stops at the first line that yields a
        // comment body.
        if (first != last) {
            for (Integer i in first..last) {
                content = sourceFileReader.getLine(i, null)
                if (i == last) {
                    // remove trailing characters
                    content = content[0..(node.lastColumnNumber - 2)]
                }
                if (i == first) {
                    // remove starting characters
                    content = content[(node.columnNumber - 1)..-1]
                }
                message = contentCallback(content)
                if (message) { break }
            }
        } else {
            content = sourceFileReader.getLine(first, null)[(node.columnNumber - 1)..(node.lastColumnNumber - 2)]
            // If the one-line slice holds no comment, the slice itself is returned.
            message = contentCallback(content) ?: content
        }

        return message.trim()
    }

    /**
     * Adds the statements to a new block in the order they are given; the List overload below does
     * the same.
     */
    BlockStatement blockX(Statement... statements) {
        BlockStatement block = new BlockStatement()
        for (Statement stmt : statements) {
            block.addStatement(stmt)
        }

        return block
    }

    BlockStatement blockX(List<Statement> statements) {
        BlockStatement block = new BlockStatement()
        for (Statement stmt : statements) {
            block.addStatement(stmt)
        }
        return block
    }

    public final static AstBuilder getAstBuilder() {
        return astBuilder
    }
}
