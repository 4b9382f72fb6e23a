/*
 * Receivers stay in a static list until unregistered, so a registered object stays reachable from
 * the bus. On every call, post uses reflection to walk each receiver's public methods and calls
 * those whose Receive tag matches, passing the single argument.
 */
package common.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands a tagged event to the public methods of the registered objects that are marked
 * {@link Receive} for that tag, on the posting thread.
 */
public final class MessageBus {

    /**
     * Kept at runtime so getAnnotation can see it during post.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Receive {
        String value();
    }

    /**
     * Copy-on-write, so receivers can register or unregister while post is iterating, including
     * from inside a receiver method.
     */
    private static final List<Object> receivers = new CopyOnWriteArrayList<>();

    private MessageBus() {
    }

    public static void register(Object receiver) {
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public static void unregister(Object receiver) {
        receivers.remove(receiver);
    }

    public static void post(String tag, Object arg) {
        for (Object receiver : receivers) {
            for (Method method : receiver.getClass().getMethods()) {
                Receive receive = method.getAnnotation(Receive.class);
                if (receive != null && receive.value().equals(tag)) {
                    try {
                        method.invoke(receiver, arg);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        // A receiver method that throws stops the post with this unchecked error,
                        // and receivers after it do not get the event.
                        throw new IllegalStateException(tag + " to " + method, e);
                    }
                }
            }
        }
    }
}
