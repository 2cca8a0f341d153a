/*
 * Holds the external-storage locations of the game's config files, save files and folders. Each
 * path has a %s slot for a package name. get() adds the storage root in front but leaves %s
 * unfilled, so callers must format its result before using it as a path.
 */
package bom.game.tools;

import android.os.Environment;

public enum Path {

    USER_CUSTOM_INI("/Android/data/%s/files/UE4Game/ShadowTrackerExtra/ShadowTrackerExtra/Saved/Config/Android/UserCustom.ini"),
    ENJOY_CJZC_INI("/Android/data/%s/files/UE4Game/ShadowTrackerExtra/ShadowTrackerExtra/Saved/Config/Android/EnjoyCJZC.ini"),
    USER_SETTINGS_INI("/Android/data/%s/files/UE4Game/ShadowTrackerExtra/ShadowTrackerExtra/Saved/Config/Android/UserSettings.ini"),
    INI_DIRECTORY("/Android/data/%s/files/UE4Game/ShadowTrackerExtra/ShadowTrackerExtra/Saved/Config/Android/"),
    SAV_DIRECTORY("/Android/data/%s/files/UE4Game/ShadowTrackerExtra/ShadowTrackerExtra/Saved/SaveGames/"),
    ACTIVE_SAV("/Android/data/%s/files/UE4Game/ShadowTrackerExtra/ShadowTrackerExtra/Saved/SaveGames/Active.sav"),
    CACHED_SAV("/Android/data/%s/files/UE4Game/ShadowTrackerExtra/ShadowTrackerExtra/Saved/SaveGames/Cached.sav"),
    /**
     * Unlike the other directory entries, this path has no trailing slash, so callers that append
     * a file name must add the separator themselves.
     */
    UAM_REPAIR_UDC("/Android/data/%s/files/UE4Game/UAGame/UAGame/Saved/Config"),
    USER_DEFINE_CONFIG("/Android/data/%s/files/UE4Game/UAGame/UAGame/Saved/Config/Android/UserDefineConfig.ini");

    private final String path;

    Path(String path) {
        this.path = path;
    }

    public String get() {
        // For USER_CUSTOM_INI, this returns the storage root followed by
        // /Android/data/%s/files/..., still holding the %s slot.
        return Environment.getExternalStorageDirectory() + path;
    }
}
