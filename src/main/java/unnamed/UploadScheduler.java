/*
 * Schedules the log transport's uploads over its event store.
 */
package unnamed;

public final class UploadScheduler {
    public final EventStore eventStore;

    public UploadScheduler(EventStore eventStore) {
        this.eventStore = eventStore;
    }
}
