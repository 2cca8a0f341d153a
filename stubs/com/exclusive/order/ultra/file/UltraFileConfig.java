// Stand-in for the closed UltraFile library's UltraFileConfig: keeps the chosen access mode. The
// stand-in UltraFile works through java.io whatever the mode.
package com.exclusive.order.ultra.file;

/**
 * The process-wide file-access mode; null until one is chosen.
 */
public class UltraFileConfig {

    public static UltraFileConfig instance = new UltraFileConfig();
    private UltraFileModel mFileModel;

    public void setFileModel(UltraFileModel fileModel) {
        mFileModel = fileModel;
    }

    public UltraFileModel getFileModel() {
        return mFileModel;
    }
}
