/*
 * Static helpers that put a boolean into a binder parcel as one int and read it back, so each read
 * must match a write.
 */
package ads.identifier.ipc;

import android.os.Parcel;

/**
 * Reads and writes a boolean of a binder parcel as an int, 1 for true and 0 for false.
 */
public final class ParcelHelper {

    private ParcelHelper() {
    }

    public static boolean readBoolean(Parcel parcel) {
        // Any nonzero int reads as true, so only 0 gives false.
        return parcel.readInt() != 0;
    }

    public static void writeBoolean(Parcel parcel, boolean value) {
        parcel.writeInt(value ? 1 : 0);
    }
}
