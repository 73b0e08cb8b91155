/*
 * A Callback implementation that declares no members of its own.
 */
package app.net.callback;

import app.net.Callback;

public class EmptyCallback implements Callback {
}
