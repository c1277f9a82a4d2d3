/*
 * An IOException subtype for response-code failures; all four constructors only forward to
 * IOException.
 */
package com.belderix.collages.api.errors;

import java.io.IOException;

public class ResponseCodeError extends IOException {
  public ResponseCodeError() {
    super();
  }

  public ResponseCodeError(String message) {
    super(message);
  }

  public ResponseCodeError(String message, Throwable cause) {
    super(message, cause);
  }

  public ResponseCodeError(Throwable cause) {
    super(cause);
  }
}
