/*
 * Adapts the platform decoder for the billing code: decode either returns the bytes or turns the
 * platform's IllegalArgumentException into Base64DecoderException with the same message.
 */
package com.belderix.collages.utils.biling;

/**
 * Base64 decoding that reports bad input with a checked exception.
 */
public class Base64 {

    public static byte[] decode(String source) throws Base64DecoderException {
        try {
            return android.util.Base64.decode(source, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }
}
