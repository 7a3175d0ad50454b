package unnamed;

/**
 * Main reads every literal through this class. The table that maps the ids to their texts is
 * not part of this project, so each id stands for itself: decode(id) is the id's own digits.
 * Data that Main reads (config files, custom tweaks, test input) uses these digits as its keys.
 */
public final class StringDecoder {
    private StringDecoder() {
    }

    public static String decode(long id) {
        return String.valueOf(id);
    }
}
