/*
 * Holds the app's custom push-message permission name as a constant.
 */
package cn.prironor.app;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "cn.prironor.app.permission.JPUSH_MESSAGE";
  }
}
