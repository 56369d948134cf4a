/*
 * Empty subclass of AbstractBase that adds no members.
 */
package unnamed;

public final class EmptyImmutableList extends AbstractBase {
}
