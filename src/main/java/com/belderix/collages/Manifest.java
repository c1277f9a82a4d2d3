/*
 * Holds one permission name, C2D_MESSAGE, as a compile-time constant string.
 */
package com.belderix.collages;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "belderix.collage.maker.permission.C2D_MESSAGE";
  }
}
