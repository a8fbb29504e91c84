// Stand-in for the Play Billing Library's shaded ImmutableList (shrunk to b3.r_2): a read-only list whose list
// iterators are b3.p_2.
package b3;

import java.util.AbstractList;
import java.util.Collections;

public abstract class r_2<E> extends AbstractList<E> {
    /** An iterator over no elements. */
    public static final p_2<Object> e = new p_2<>(Collections.emptyList(), 0);

    @Override
    public p_2<E> listIterator(int index) {
        return new p_2<>(this, index);
    }
}
