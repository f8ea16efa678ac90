// Stand-in for Play in-app update's update info.
package app.update;

/**
 * Echoes constructor values; never queries the Play Store.
 */
public final class UpdateInfo {
    public static final int UPDATE_NOT_AVAILABLE = 1;

    public final int availability;
    public final int status;

    public UpdateInfo(int availability, int status) {
        this.availability = availability;
        this.status = status;
    }

    public int updateAvailability() {
        return availability;
    }

    public int installStatus() {
        return status;
    }
}
