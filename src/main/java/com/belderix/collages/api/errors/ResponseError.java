/*
 * Exception for an error the server reports inside a reply, keeping the numeric code beside the
 * message.
 */
package com.belderix.collages.api.errors;

import java.io.IOException;

/**
 * An error the server reported inside its reply.
 */
public class ResponseError extends IOException {
  private int code;

  public ResponseError(String message, int code) {
    super(message);
    this.code = code;
  }
}
