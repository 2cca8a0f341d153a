// Stand-in for the closed UltraFile library's ShizukuUtil: Shizuku is not running here, so there
// is no file service, and commands run through the local `sh -c` with the app's own rights.
package com.exclusive.order.ultra.file.utils;

/**
 * Shell helpers.
 */
public class ShizukuUtil {

    /**
     * Always null: no Shizuku service is bound.
     */
    public static Object getShizukuFileService() {
        return null;
    }

    /**
     * Runs the command with `sh -c`, output discarded, and returns its exit code; -1 when it could
     * not be run. Never throws.
     */
    public static int ShizukuExecCode(String shellCommand) {
        try {
            Process process = new ProcessBuilder("sh", "-c", shellCommand)
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .start();
            return process.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }
}
