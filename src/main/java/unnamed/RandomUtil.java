/*
 * Keeps sixteen numeric options and the login, remember-me and resume values in static fields,
 * mirrored in the private "settings" SharedPreferences store. The static initializer loads them
 * when the class is first used, and set, saveCredentials and reset all write every value back at
 * once. The store is reached through ActivityHelper.context, or the midlet's context when that is
 * null. With neither, load and save silently do nothing, so a load made before a context exists
 * leaves the defaults in place.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** The settings and login store, kept across starts in the app's SharedPreferences (not a random source). */
public class RandomUtil {
    static final String PREFS = "settings";
    private static final long[] options = new long[16];
    public static String nameInput = "";
    public static String passwordInput = "";
    public static boolean rememberMe;
    public static String lastUserName = "";
    public static String clientId = "";
    public static String clientKey = "";
    public static String resumeName = "";
    public static int resumeCode;
    public static int packedIndex;

    static {
        load();
    }

    /**
     * Option numbers outside 0 to 15 read as 0; stored longs are narrowed to int, so values beyond
     * int range wrap.
     */
    public static int get(int option) {
        return option >= 0 && option < options.length ? (int) options[option] : 0;
    }

    /**
     * Each valid set rewrites the whole store; out-of-range option numbers are ignored without
     * saving.
     */
    public static void set(int option, long value) {
        if (option >= 0 && option < options.length) {
            options[option] = value;
            save();
        }
    }

    /** Stores the login name, and the password only while remember-me is on. */
    public static void saveCredentials() {
        save();
    }

    /** Rewrites the whole store with the current values. */
    public static void reset() {
        save();
    }

    private static SharedPreferences prefs() {
        Context context = ActivityHelper.context;
        if (context == null && GameClient.midlet != null) {
            context = GameClient.midlet.getContext();
        }
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Reads every value from the store; missing ones keep their defaults. */
    static void load() {
        SharedPreferences p = prefs();
        if (p == null) {
            return;
        }
        for (int i = 0; i < options.length; ++i) {
            // Keys run from "opt0" to "opt15"; the current value is the default when a key is
            // absent.
            options[i] = p.getLong("opt" + i, options[i]);
        }
        rememberMe = p.getBoolean("remember", rememberMe);
        nameInput = p.getString("name", nameInput);
        passwordInput = p.getString("password", passwordInput);
        lastUserName = p.getString("lastUser", lastUserName);
        clientId = p.getString("clientId", clientId);
        clientKey = p.getString("clientKey", clientKey);
        resumeName = p.getString("resumeName", resumeName);
        resumeCode = p.getInt("resumeCode", resumeCode);
        packedIndex = p.getInt("packedIndex", packedIndex);
    }

    private static void save() {
        SharedPreferences p = prefs();
        if (p == null) {
            return;
        }
        SharedPreferences.Editor e = p.edit();
        for (int i = 0; i < options.length; ++i) {
            e.putLong("opt" + i, options[i]);
        }
        e.putBoolean("remember", rememberMe);
        e.putString("name", nameInput == null ? "" : nameInput);
        // With remember-me off, an empty string overwrites any stored password on the next save.
        e.putString("password", rememberMe && passwordInput != null ? passwordInput : "");
        e.putString("lastUser", lastUserName == null ? "" : lastUserName);
        e.putString("clientId", clientId == null ? "" : clientId);
        e.putString("clientKey", clientKey == null ? "" : clientKey);
        e.putString("resumeName", resumeName == null ? "" : resumeName);
        e.putInt("resumeCode", resumeCode);
        e.putInt("packedIndex", packedIndex);
        // apply commits asynchronously, so this returns before the write reaches disk.
        e.apply();
    }
}
