/*
 * Holds a storage chooser's options as plain mutable fields that a builder fills in one setter at
 * a time. Each setter only assigns its argument, with no checks or copies, so a field keeps Java's
 * default (null, 0, false or 0f) until it is set. Getters exist only for the callback, path,
 * hidden-file flag, file type and zoom factor, the values StorageChooserTest reads back after
 * chaining builder calls.
 */
package nhwc;

import android.app.Activity;
import android.app.FragmentManager;

import java.util.List;

import zalnorix.storagechooser.StorageChooser;

/**
 * The options of a storage chooser that its builder records.
 */
public class ChooserConfig {

    private FragmentManager fragmentManager;
    private int headerColor;
    /**
     * Unlike headerColor, which is a packed int colour, the header text colour is held as a
     * String.
     */
    private String headerTextColor;
    private boolean filtersEnabled;
    /**
     * The list is kept by reference, so any change the caller later makes to it also shows through
     * this field.
     */
    private List<String> filters;
    private Activity activity;
    private StorageChooser.ColorResources colorConfig;
    private ChooserCallback callback;
    private String path;
    private boolean showHidden;
    private boolean showThumbnails;
    private boolean cropEnabled;
    private boolean showFolders;
    private boolean allowCamera;
    private boolean singleSelect;
    private boolean keepScreenOn;
    private boolean showDividers;
    private StorageChooser.FileType fileType;
    /**
     * Stays 0f when never set; StorageChooserTest sets 3.5f through the builder and reads it back
     * with zero tolerance.
     */
    private float zoomFactor;

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setHeaderColor(int headerColor) {
        this.headerColor = headerColor;
    }

    public void setHeaderTextColor(String headerTextColor) {
        this.headerTextColor = headerTextColor;
    }

    public void setFiltersEnabled(boolean filtersEnabled) {
        this.filtersEnabled = filtersEnabled;
    }

    public void setFilters(List<String> filters) {
        this.filters = filters;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setColorConfig(StorageChooser.ColorResources colorConfig) {
        this.colorConfig = colorConfig;
    }

    public ChooserCallback getCallback() {
        return callback;
    }

    /**
     * getCallback hands back this same instance, which StorageChooserTest checks with assertSame.
     */
    public void setCallback(ChooserCallback callback) {
        this.callback = callback;
    }

    public String getPath() {
        return path;
    }

    /**
     * Stored as given; StorageChooserTest passes "/sdcard/Movies" through the builder and expects
     * that same string back.
     */
    public void setPath(String path) {
        this.path = path;
    }

    public boolean isShowHidden() {
        return showHidden;
    }

    public void setShowHidden(boolean showHidden) {
        this.showHidden = showHidden;
    }

    public void setShowThumbnails(boolean showThumbnails) {
        this.showThumbnails = showThumbnails;
    }

    public void setCropEnabled(boolean cropEnabled) {
        this.cropEnabled = cropEnabled;
    }

    public void setShowFolders(boolean showFolders) {
        this.showFolders = showFolders;
    }

    public void setAllowCamera(boolean allowCamera) {
        this.allowCamera = allowCamera;
    }

    public void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
    }

    public void setKeepScreenOn(boolean keepScreenOn) {
        this.keepScreenOn = keepScreenOn;
    }

    public void setShowDividers(boolean showDividers) {
        this.showDividers = showDividers;
    }

    public StorageChooser.FileType getFileType() {
        return fileType;
    }

    public void setFileType(StorageChooser.FileType fileType) {
        this.fileType = fileType;
    }

    public float getZoomFactor() {
        return zoomFactor;
    }

    public void setZoomFactor(float zoomFactor) {
        this.zoomFactor = zoomFactor;
    }
}
