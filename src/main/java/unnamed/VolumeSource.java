package unnamed;

/**
 * An object whose volume can change.
 */
public abstract class VolumeSource {

    /**
     * The source is passed in, so one listener can observe several sources.
     */
    public static abstract class VolumeListener {

        /**
         * Called when the volume of the source changes.
         * @param source The source of the volume change.
         */
        public abstract void onVolumeChanged(VolumeSource source);

    }

}
