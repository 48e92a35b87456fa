/*
 * Accepts a file exactly when PngToUguiRgb565Utils.isPngFile says it is a PNG, so it can be passed
 * to File.listFiles.
 */
package app.rn.filter;

import com.dratanex.rnmodule.utils.PngToUguiRgb565Utils;

import java.io.File;
import java.io.FileFilter;

public final class PngFileFilter implements FileFilter {
    @Override
    public boolean accept(File f) {
        return PngToUguiRgb565Utils.isPngFile(f);
    }
}
