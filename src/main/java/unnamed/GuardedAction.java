/*
 * Work that the event store runs in one transaction.
 */
package unnamed;

public interface GuardedAction {
    Object resetLogEventState();
}
