package kcom.KADeveloper.partyflashlight;

public final class Manifest {
    /**
     * Holds the permission name the app uses for the camera flash.
     */
    public static final class permission {
        /**
         * Permission that allows access to the camera flash.
         */
        public static final java.lang.String FLASHLIGHT = "android.permission.FLASHLIGHT";
    }
}
