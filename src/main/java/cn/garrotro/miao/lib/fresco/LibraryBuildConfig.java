/*
 * Compile-time constants for the library build: a release build with debugging off, an empty
 * flavor, and a version code and name.
 */
package cn.garrotro.miao.lib.fresco;

public final class LibraryBuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "cn.garrotro.miao.lib.fresco";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 8;
  public static final String VERSION_NAME = "1.0.8";
}
