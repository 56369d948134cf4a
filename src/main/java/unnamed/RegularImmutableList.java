/*
 * The root immutable list, which holds its backing array; with no elements it is the empty list.
 */
package unnamed;

public class RegularImmutableList extends ImmutableListBase {
    public final Object[] array;

    /**
     * The varargs array is stored as given, not copied, and backs this list and each of its
     * sub-lists.
     */
    public RegularImmutableList(Object... array) {
        super(0);
        this.array = array;
    }

    @Override
    public final Object get(int i) {
        IndexChecks.checkElementIndex(i, array.length);
        return array[i];
    }

    @Override
    public final int size() {
        return array.length;
    }

    @Override
    public final Object[] getArray() {
        return array;
    }

    @Override
    public final int getOffsetSize() {
        // The root list always starts at index 0 of its array and spans it all.
        return 0;
    }

    @Override
    public final int getTotalSize() {
        return array.length;
    }

    @Override
    public final ImmutableListBase subList(int start, int end) {
        IndexChecks.checkPositionIndexes(start, end, array.length);
        // The sub-list takes a start and a length, not an end: subList(1, 4) creates it with start
        // 1 and length 3 over this same array.
        return new ImmutableListSubList(this, start, end - start);
    }
}
