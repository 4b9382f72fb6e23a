package app.feedback;

/**
 * Receives the result of an asynchronous job; onMessage tells of a step on the way.
 */
public interface ResultCallback<T> {

    void onResult(T result);

    default void onMessage(String msg) {
    }
}
