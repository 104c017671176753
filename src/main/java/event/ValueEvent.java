package event;

/**
 * A value handed to the screen once: getContentIfNotHandled returns it the first time only,
 * getContent every time.
 */
public class ValueEvent<T> {
    private final T content;
    private boolean handled;

    public ValueEvent(T content) {
        this.content = content;
    }

    public T getContentIfNotHandled() {
        // A null content also comes back as null, so callers can't tell it from "already handled".
        if (handled) return null;
        handled = true;
        return content;
    }

    public T getContent() {
        return content;
    }
}
