package ohi.andre.txtlauncher;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
