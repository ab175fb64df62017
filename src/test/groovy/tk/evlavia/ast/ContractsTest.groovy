/*
 * @Ensures and @Requires compiled into the fixture's methods; the fixture compiles and runs with
 * @Valid on it.
 */
package tk.evlavia.ast

import org.junit.Test

import static groovy.test.GroovyAssert.shouldFail

class ContractsTest {
    private final ContractsFixture fixture = new ContractsFixture()

    @Test
    void postconditionPassesTheBodysResultOn() {
        assert fixture.positive(3) == 3
        // a return from inside the body still reaches the check and the caller
        assert fixture.first([]) == [null]
        assert fixture.nonEmpty('a') == 'a'
    }

    @Test
    void postconditionFailures() {
        assert shouldFail(Ensures.EnsuresException) { fixture.positive(-1) }.message == 'result must be positive'
        assert shouldFail(IllegalArgumentException) { fixture.first([1, 2, 3]) }.message == 'too long'
        assert shouldFail(IllegalStateException) { fixture.nonEmpty('') }.message == 'empty result'
    }

    @Test
    void preconditionThrowsARuntimeExceptionResult() {
        assert fixture.required('a') == 'a'
        assert shouldFail(IllegalStateException) { fixture.required('') }.message == 'no text'
    }
}
