/*
 * A single callback that receives either the loaded data or the error that stopped the load.
 */
package com.belderix.collages.api.invokers;

public interface ApiListener<T>{
  void onDataLoad(T data, Throwable th);
}
