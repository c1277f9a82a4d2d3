/*
 * An IOException subtype that RetrofitListener raises when the call, response, body or delivered
 * data is null.
 */
package com.belderix.collages.api.errors;

import java.io.IOException;

public class ResponseIsNull extends IOException {
  public ResponseIsNull() {
    super();
  }

  public ResponseIsNull(String message) {
    super(message);
  }

  public ResponseIsNull(String message, Throwable cause) {
    super(message, cause);
  }

  public ResponseIsNull(Throwable cause) {
    super(cause);
  }

}
