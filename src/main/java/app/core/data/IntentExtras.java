package app.core.data;

/**
 * Extras of the intents that start LorneRexService.
 */
public class IntentExtras {
    /** false: start with the floating icon hidden. */
    public static final String SHOW_ICON_EXTRA = "show_icon";
}
