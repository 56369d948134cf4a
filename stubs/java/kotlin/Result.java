/*
 * Stand-in for kotlin.Result as Kotlin code sees it from Java (kotlin-stdlib has no such Java
 * names): a boxed value, or a Failure that holds the exception.
 */
package kotlin;

public final class Result {
    public final Object value;

    private Result(Object value) {
        this.value = value;
    }

    public static Result box_impl(Object value) {
        return new Result(value);
    }

    public static Object constructor_impl(Object value) {
        return value;
    }

    public static final class Failure {
        public final Throwable exception;

        public Failure(Throwable exception) {
            this.exception = exception;
        }
    }
}
