package unnamed;

/**
 * Flags shared between the screens while the app runs.
 */
public class AppSettings {
    /**
     * True when the template picker opens the create screen itself; false when it only returns
     * the chosen index to the create screen that opened it.
     */
    public static boolean templateFlag = false;
    /**
     * Index into the DEFAULT frames of the last template picked in the picker.
     */
    public static int selectedTemplateIndex = 0;
}
