// Stand-in for the Play Billing Library's shaded RegularImmutableList (shrunk to b3.b_2): a read-only list over an array.
package b3;

public final class b_2<E> extends r_2<E> {
    /** The empty list. */
    public static final r_2<Object> h = new b_2<>(new Object[0]);

    private final Object[] items;

    public b_2(Object[] items) {
        this.items = items.clone();
    }

    @Override
    @SuppressWarnings("unchecked")
    public E get(int index) {
        return (E) items[index];
    }

    @Override
    public int size() {
        return items.length;
    }
}
