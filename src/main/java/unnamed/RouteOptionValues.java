package unnamed;

/**
 * Choice names shown by SettingsScreen and RouteOptionsScreen and the setting codes stored for
 * them; each names array has the length of its codes array. The labels follow the help texts.
 */
public interface RouteOptionValues {

    /** Volume (slot 2), a percentage for the tones and prompts. */
    String[] volumeNames = { "Ton aus", "20%", "40%", "60%", "80%", "maximal" };
    byte[] volumeLevels = { 0, 20, 40, 60, 80, 100 };

    /** Sound options (slot 7), the prompt prefix mode of VoicePromptPlayer. */
    String[] soundModeNames = { "standard", "FSE", "spezial" };
    byte[] soundModeCodes = { 0, 1, 2 };

    /** Lighting (slot 3): 0 standard, 1 permanent, 2 automatic. */
    String[] lightingNames = { "standard", "permanent", "automatisch" };
    byte[] lightingCodes = { 0, 1, 2 };

    /** Colour mode (slot 8), the index into ProfilePaths. */
    String[] dayNightNames = { "Tag", "Nacht" };
    byte[] dayNightCodes = { 0, 1 };

    /** Wrong-way request (slot 4): 0 reroutes automatically. */
    String[] rerouteModeNames = { "automatisch", "manuell" };
    byte[] rerouteModeCodes = { 0, 1 };

    /** Route type (slot 0). */
    String[] routeTypeNames = { "schnelle Route", "schnelle o. V-Info", "kurze Route" };
    /**
     * A choice index picks the code at the same index, so reordering either array means reordering
     * the other.
     */
    byte[] routeTypeCodes = { 0, 1, 2 };

    /** Update interval (slot 1), minutes as in SettingsStore.UPDATE_INTERVALS. */
    String[] intervalNames = { "kein Update", "15 min", "30 min", "45 min", "60 min", "120 min" };

    /** Toll roads (slot 5): 1 avoids them. */
    String[] tollNames = { "erlaubt", "vermeiden" };
    /**
     * intervalNames, above, has no codes here. Its index picks from
     * SettingsStore.UPDATE_INTERVALS, which needs an entry for each of its six names.
     */
    byte[] tollCodes = { 0, 1 };
}
