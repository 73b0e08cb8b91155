/*
 * Checked exception that carries no message or cause, only its type.
 */
package com.zaltarix.location.androidLocation;

public class LocationPressionException extends Exception {
    public LocationPressionException() {
        super();
    }
}
