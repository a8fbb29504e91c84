// Stand-in for the Play Billing Library's shaded UnmodifiableListIterator (shrunk to b3.p_2): a list iterator that
// cannot change its list.
package b3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

public final class p_2<E> implements ListIterator<E> {
    private final ListIterator<E> inner;

    public p_2(List<E> list, int index) {
        // A copy of the elements, so that this iterator does not depend on the list's own listIterator.
        inner = Collections.unmodifiableList(new ArrayList<>(list)).listIterator(index);
    }

    @Override
    public boolean hasNext() {
        return inner.hasNext();
    }

    @Override
    public E next() {
        return inner.next();
    }

    @Override
    public boolean hasPrevious() {
        return inner.hasPrevious();
    }

    @Override
    public E previous() {
        return inner.previous();
    }

    @Override
    public int nextIndex() {
        return inner.nextIndex();
    }

    @Override
    public int previousIndex() {
        return inner.previousIndex();
    }

    @Override
    public void remove() {
        inner.remove();
    }

    @Override
    public void set(E element) {
        inner.set(element);
    }

    @Override
    public void add(E element) {
        inner.add(element);
    }
}
