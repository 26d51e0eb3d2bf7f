package pl.raldavo.iphonebattery;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
