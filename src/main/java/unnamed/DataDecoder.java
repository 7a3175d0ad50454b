package unnamed;

/**
 * The app's own encoding of its server data is not rebuilt here: config files are plain JSON,
 * so decode returns its argument unchanged.
 */
public final class DataDecoder {
    private DataDecoder() {
    }

    public static String decode(String data) {
        return data;
    }
}
