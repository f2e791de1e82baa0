/*
 * `a` wraps an Iterator in a `b_2` whose `iterator()` hands back that same iterator object. `b`
 * returns a `b_2` unchanged when it is already an `a_2`, and wraps it in a new `a_2` otherwise.
 */
package r1;

import java.util.Iterator;

abstract class f_2 extends e_2 {
    public static b_2 a(Iterator iterator) {
        m1.d_2.d(iterator, "<this>");
        return b(new b_2() {
            @Override
            public Iterator iterator() {
                return iterator;
            }
        });
    }

    public static final b_2 b(b_2 sequence) {
        m1.d_2.d(sequence, "<this>");
        return sequence instanceof a_2 ? sequence : new a_2(sequence);
    }
}
