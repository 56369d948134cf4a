/*
 * Empty subclass of RegularImmutableList that adds no members.
 */
package unnamed;

public final class EmptyImmutableList extends RegularImmutableList {
}
