/*
 * Read-only window onto a parent immutable list that shares the parent's backing array instead of
 * copying it. Index i maps to parent index i + offset, and only length elements are visible.
 */
package unnamed;

public final class ImmutableListSubList extends ImmutableListBase {
	public final ImmutableListBase list;
	public final transient int offset;
	public final transient int length;

	public ImmutableListSubList(ImmutableListBase list, int offset, int length) {
		super(1);
		this.list = list;
		this.offset = offset;
		this.length = length;
	}

	@Override
    public final int getTotalSize() {
		// Example: parent offset size 2, offset 3 and length 4 give an offset size of 5 and a
		// total size of 9.
		return this.list.getOffsetSize() + this.offset + this.length;
	}

	@Override
    public final int getOffsetSize() {
		return this.list.getOffsetSize() + this.offset;
	}

	@Override
    public final Object get(int i) {
		// Bounds are checked against length, not the parent's size.
		IndexChecks.checkElementIndex(i, this.length);
		return this.list.get(i + this.offset);
	}

	@Override
    public final Object[] getArray() {
		return this.list.getArray();
	}

	@Override
    public final ImmutableListBase subList(int i, int end) {
		IndexChecks.checkPositionIndexes(i, end, this.length);
		ImmutableListBase parent = this.list;
		int start = this.offset;
		return parent.subList(i + start, end + start);
	}

	@Override
	public final int size() {
		return this.length;
	}
}
