/*
 * The restoration data that the framework has acknowledged.
 */
package unnamed;

public final class RestorationState {
    public byte[] pendingData;
}
