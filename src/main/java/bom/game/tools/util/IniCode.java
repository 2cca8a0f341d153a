/*
 * Builds the device-profile override text for one quality level from a fixed table. Each CVARS row
 * holds a CVar name and six values, and qualityCode picks the column that matches the level's
 * ordinal.
 */
package bom.game.tools.util;

/**
 * Ready-made "[UserCustom DeviceProfile]" texts, one per quality level of the quick setting.
 */
public class IniCode {

    /**
     * The six levels, declared in the order of GameModelOneFragment's quality_tags, whose position
     * indexes values() directly.
     */
    public enum Quality {
        /**
         * 流畅
         */
        SMOOTH,
        /**
         * 均衡
         */
        BALANCED,
        /**
         * 高清
         */
        HD,
        /**
         * HDR高清
         */
        HDR,
        /**
         * 超高清
         */
        ULTRA_HD,
        /**
         * 极清
         */
        EXTREME
    }

    /**
     * One row per CVar: its name, then its value for each Quality in declaration order.
     */
    private static final String[][] CVARS = {
            {"r.UserQualitySetting", "0", "1", "2", "3", "4", "5"},
            {"r.MobileContentScaleFactor", "0.75", "1.0", "1.25", "1.5", "1.75", "2.0"},
            {"r.MobileHDR", "0", "0", "0", "1", "1", "1"},
            {"r.ShadowQuality", "0", "1", "2", "2", "3", "4"},
            {"r.MaterialQualityLevel", "0", "0", "1", "1", "1", "1"},
            {"r.DetailMode", "0", "1", "1", "2", "2", "2"},
            {"r.ViewDistanceScale", "0.6", "0.8", "1.0", "1.0", "1.2", "1.5"},
            {"foliage.DensityScale", "0.3", "0.5", "0.7", "0.8", "1.0", "1.0"},
            {"r.StaticMeshLODDistanceScale", "2.0", "1.5", "1.0", "1.0", "0.8", "0.6"},
    };

    /**
     * The profile text for a level: the header line, then one "+CVars=name=value" line per CVar,
     * joined with "\n" and without a trailing newline.
     */
    public static String qualityCode(Quality quality) {
        // The header goes first with no leading newline, and each CVar line starts with its own
        // "\n".
        StringBuilder builder = new StringBuilder("[UserCustom DeviceProfile]");
        for (String[] cvar : CVARS) {
            // Column 0 is the name, so the level's value sits at ordinal + 1; e.g. HD (ordinal 2)
            // reads column 3 and gives "+CVars=r.ShadowQuality=2". Adding a Quality constant
            // without a new column in every row throws ArrayIndexOutOfBoundsException here.
            builder.append("\n+CVars=").append(cvar[0]).append("=").append(cvar[quality.ordinal() + 1]);
        }
        return builder.toString();
    }
}
