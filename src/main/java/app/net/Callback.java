package app.net;

/**
 * A request callback with no members of its own (EmptyCallback is its one implementation).
 */
public interface Callback {
}
