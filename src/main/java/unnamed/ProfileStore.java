package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** The VPN profiles, by UUID, kept in one file in the app's files dir. */
public class ProfileStore {
    private static final String FILE_NAME = "profiles.ser";
    private static final String PREFS_NAME = "profiles";
    private static final String LAST_ACTIVE_KEY = "last_active_profile";
    private static ProfileStore instance;

    private final File file;
    private final LinkedHashMap<String, Profile> profiles = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    private ProfileStore(File file) {
        this.file = file;
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                profiles.putAll((Map<String, Profile>) in.readObject());
            } catch (IOException | ClassNotFoundException e) {
                // An unreadable store starts empty; the user imports the profile again.
            }
        }
    }

    public static synchronized ProfileStore getInstance(Context context) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        if (instance == null || !instance.file.equals(file)) {
            instance = new ProfileStore(file);
        }
        return instance;
    }

    public Collection<Profile> getProfiles() {
        return profiles.values();
    }

    public Profile getProfileByName(String name) {
        for (Profile profile : profiles.values()) {
            if (name.equals(profile.name)) {
                return profile;
            }
        }
        return null;
    }

    public void addProfile(Profile profile) {
        profiles.put(profile.getUuidString(), profile);
    }

    public void removeProfile(Context context, Profile profile) {
        profiles.remove(profile.getUuidString());
        saveProfiles(context);
    }

    public void saveProfiles(Context context) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(profiles);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void saveProfile(Context context, Profile profile) {
        ProfileStore store = getInstance(context);
        store.addProfile(profile);
        store.saveProfiles(context);
    }

    public static void setActiveProfile(Context context, Profile profile) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(LAST_ACTIVE_KEY, profile.getUuidString()).apply();
    }

    public static Profile getProfile(Context context, String uuid) {
        return getInstance(context).profiles.get(uuid);
    }
}
