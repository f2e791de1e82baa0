/*
 * Copies the elements of a `b_2` into a collection. `c` drains the sequence's iterator into the
 * given destination and returns it. `e` collects into a new ArrayList, and `d` passes that list to
 * `f1.f_2.c`.
 */
package r1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

abstract class h_2 extends g_2 {
    public static final Collection c(b_2 sequence, Collection destination) {
        m1.d_2.d(sequence, "<this>");
        m1.d_2.d(destination, "destination");
        Iterator it = sequence.iterator();
        while (it.hasNext()) {
            // Elements are added in iteration order, and the destination's own `add` decides how
            // duplicates are handled.
            destination.add(it.next());
        }
        return destination;
    }

    public static List d(b_2 sequence) {
        m1.d_2.d(sequence, "<this>");
        return f1.f_2.c(e(sequence));
    }

    public static final List e(b_2 sequence) {
        m1.d_2.d(sequence, "<this>");
        return (List) c(sequence, new ArrayList());
    }
}
