/*
 * Index checks of the immutable lists; each throws IndexOutOfBoundsException.
 */
package unnamed;

public final class IndexChecks {

    /**
     * Valid indexes run from 0 to size - 1, so index 3 with size 3 throws, and an empty list
     * rejects every index.
     */
    public static void checkElementIndex(int index, int size) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("index " + index + ", size " + size);
        }
    }

    /**
     * A range may end at size and may be empty: start 2, end 2, size 2 passes, while end 3 or
     * start above end throws.
     */
    public static void checkPositionIndexes(int start, int end, int size) {
        if (start < 0 || end < start || end > size) {
            throw new IndexOutOfBoundsException("start " + start + ", end " + end + ", size " + size);
        }
    }
}
