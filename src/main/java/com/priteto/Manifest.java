package com.priteto;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Custom permission names declared under this package, one per push channel.
   */
  public static final class permission {
    public static final String C2D_MESSAGE="com.priteto.permission.C2D_MESSAGE";
    public static final String JPUSH_MESSAGE="com.priteto.permission.JPUSH_MESSAGE";
  }
}
