// Stand-in for the closed UltraFile library's UltraFileModel: the four file-access modes. Their
// ordinals are saved, so the order must stay FILE, DOCUMENT, SHIZUKU, ROOT.
package com.exclusive.order.ultra.file;

/**
 * How files are reached: java.io, the Storage Access Framework, Shizuku's shell, or root.
 */
public enum UltraFileModel {
    FILE, DOCUMENT, SHIZUKU, ROOT
}
