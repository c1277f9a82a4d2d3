/*
 * Generic holder for one API reply: a payload of type T and a nested Error with a numeric code and
 * message, both read through getters only.
 */
package com.belderix.collages.api.invokers;

/**
 * The wrapper every API reply comes in: {"data": ..., "error": {"code": 0, "message": ""}}.
 */
public class HttpResponse<T> {
  private T data;
  private Error error;

  public T getData() {
    return data;
  }

  public Error getError() {
    return error;
  }

  public static class Error {
    private int code;
    private String message;

    public int getCode() {
      return code;
    }

    public String getMessage() {
      return message;
    }
  }
}
