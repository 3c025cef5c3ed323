package app.core.control;

/**
 * Build-time switches of the floating touch. When on, a popup cell that launches the rocket closes
 * the popup at once instead of playing the rocket animation.
 */
public class FeatureFlags {
    private static final boolean SKIP_ROCKET_ANIMATION = false;

    public static boolean isEnabled() {
        return SKIP_ROCKET_ANIMATION;
    }
}
