/*
 * A read-only list over a backing array: its elements are getArray()[getOffsetSize()] up to
 * getArray()[getTotalSize()], and subList shares that array.
 */
package unnamed;

import java.util.AbstractList;

public abstract class ImmutableListBase extends AbstractList<Object> {
    public final int kind;

    public ImmutableListBase(int kind) {
        this.kind = kind;
    }

    public abstract Object[] getArray();

    public abstract int getOffsetSize();

    public abstract int getTotalSize();

    @Override
    public abstract ImmutableListBase subList(int start, int end);
}
