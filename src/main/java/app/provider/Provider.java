/*
 * Generic contract pairing an execute step with a result code and a value of type Z.
 */
package app.provider;

public abstract interface Provider<Z> {
    void execute();

    int getCode();

    Z get();
}
