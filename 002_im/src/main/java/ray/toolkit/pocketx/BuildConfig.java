package ray.toolkit.pocketx;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "ray.toolkit.pocketx";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final String VERSION_NAME = "2.4.5";
  public static final int VERSION_CODE = 20052501;
}
