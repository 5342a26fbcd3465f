/*
 * Holds a package name and a shortcut label, turns them into and out of a "package@label" text
 * form, and passes them between Android components inside a Parcel as a two-element string array.
 * Text of fewer than two characters yields placeholder values numbered by a caller-supplied index.
 */
package ohi.andre.txtlauncher;

import android.os.Parcel;
import android.os.Parcelable;

public class Shortcut implements Parcelable {

    String packageName;
    String shortcutName;

    static final String SHORTCUT_COMPLETE = "Shortcut ";
    static final String NOTHING = "None";

    static final char DIVIDER = '@';

    public Shortcut() {
    }

    public Shortcut(String packageName, String shortcutName) {
        this.packageName = packageName;
        this.shortcutName = shortcutName;
    }

    public Shortcut(Parcel parcel) {
        String[] strings = new String[2];
        parcel.readStringArray(strings);

        packageName = strings[0];
        shortcutName = strings[1];
    }

    /**
     * Null is treated as empty and so gets the placeholder pair; the fields are copied from a
     * temporary instance built by readFromString.
     */
    public Shortcut(String string, int index) {
        if(string == null) string = "";

        Shortcut shortcut = readFromString(string, index);
        packageName = shortcut.packageName;
        shortcutName = shortcut.shortcutName;
    }

    /**
     * Splits at the first '@', so "com.app@Mail" gives package "com.app" and name "Mail"; for
     * index 3, a short string gives "None" and "Shortcut 3".
     */
    public Shortcut readFromString(String string, int index)  {
        Shortcut shortcut = new Shortcut();
        if(string.length() > 1) {
            shortcut.packageName = string.substring(0, string.indexOf(DIVIDER));
            shortcut.shortcutName = string.substring(string.indexOf(DIVIDER) + 1, string.length());
        } else {
            shortcut.shortcutName = SHORTCUT_COMPLETE + index;
            shortcut.packageName = NOTHING;
        }

        return shortcut;
    }

    public String toReadableString() {
        return new StringBuilder().append(packageName).append(DIVIDER).append(shortcutName).toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor, which reads index 0 as the package and
        // index 1 as the name.
        dest.writeStringArray(new String[] {
                packageName,
                shortcutName
        });
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public Shortcut[] newArray(int size) {
            return new Shortcut[size];
        }

        @Override
        public Shortcut createFromParcel(Parcel source) {
            return new Shortcut(source);
        }
    };
}
