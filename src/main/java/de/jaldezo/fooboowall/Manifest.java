package de.jaldezo.fooboowall;

/** Global information about an application. */
public final class Manifest {
  /**
   * The name is the package name plus ".permission.C2D_MESSAGE".
   */
  public static final class permission {
    public static final String C2D_MESSAGE =
      "de.jaldezo.fooboowall.permission.C2D_MESSAGE";
  }
}
