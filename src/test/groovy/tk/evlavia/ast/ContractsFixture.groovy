/*
 * Test fixture: methods with the contracts compiled from a source file, as users write them.
 */
package tk.evlavia.ast

import tk.evlavia.rest.annotation.Valid

@Valid
class ContractsFixture {
    @Ensures({ it > 0 /* result must be positive */ })
    int positive(int n) { n }

    @Valid
    @Ensures(value = { it.size() < 3 }, message = 'too long', exception = IllegalArgumentException)
    List first(List items) {
        if (items.empty) {
            return [null]
        }
        items
    }

    @Ensures({ it ?: new IllegalStateException('empty result') })
    String nonEmpty(String text) { text }

    @Requires({ text ?: new IllegalStateException('no text') })
    String required(String text) { text }
}
