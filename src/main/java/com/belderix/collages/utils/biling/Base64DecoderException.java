/*
 * A checked exception that carries only a message, with no cause attached.
 */
package com.belderix.collages.utils.biling;

/**
 * Thrown when a string is not valid Base64.
 */
public class Base64DecoderException extends Exception {

    public Base64DecoderException(String message) {
        super(message);
    }
}
