/*
 * Posted by a kind-0 MethodResultWrapper: answers "not implemented" on the wrapped result.
 */
package unnamed;

public final class TaggedRunnable implements Runnable {
    public final int kind;
    public final MethodResultWrapper result;

    public TaggedRunnable(int kind, MethodResultWrapper result) {
        this.kind = kind;
        this.result = result;
    }

    @Override
    public void run() {
        result.finishOnMain();
    }
}
