/*
 * An IOException subtype for a response whose data is missing; all four constructors forward
 * straight to IOException.
 */
package com.belderix.collages.api.errors;

import java.io.IOException;

public class ResponseDataIsNull extends IOException {
  public ResponseDataIsNull() {
    super();
  }

  public ResponseDataIsNull(String message) {
    super(message);
  }

  public ResponseDataIsNull(String message, Throwable cause) {
    super(message, cause);
  }

  public ResponseDataIsNull(Throwable cause) {
    super(cause);
  }
}
