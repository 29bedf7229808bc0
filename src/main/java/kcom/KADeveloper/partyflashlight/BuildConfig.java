package kcom.KADeveloper.partyflashlight;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
