/*
 * Holds the storage chooser's option types and a fluent builder that fills a ChooserConfig. The
 * builder creates one config in its constructor, and each setter writes its value straight into
 * it; most setters also keep a copy in a matching builder field. ColorResources supplies the color
 * array and falls back to the default_light resource when none was set. Because setters write
 * immediately, the last call for an option wins, and the two filter setters also switch filtering
 * on or off.
 */
package zalnorix.storagechooser;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;

import com.video.box.R;

import java.util.List;

import nhwc.ChooserCallback;
import nhwc.ChooserConfig;

public class StorageChooser {

    public static String defaultPath;

    public enum FileType {
        VIDEO, AUDIO, DOCS, IMAGES, ARCHIVE
    }

    /**
     * Wraps a Context so that the default color array is read from resources only when getColors
     * runs without an explicit array.
     */
    public static class ColorResources {

        Context context;
        int[] colors;

        public ColorResources(Context context) {
            this.context = context;
        }

        /**
         * Returns the array stored by setColors, or else reads the default_light array.
         */
        public int[] getColors() {
            if (colors != null) {
                return colors;
            }
            return context.getResources().getIntArray(R.array.default_light);
        }

        /**
         * Passing null restores the resource fallback in getColors.
         */
        public void setColors(int[] colors) {
            this.colors = colors;
        }
    }


    /**
     * Each setter returns this for chaining and records its option in the shared ChooserConfig.
     */
    public static class ChooserBuilder {

        // declare the builder object variables
        // declare the builder object once
        ChooserConfig chooser;
        private Activity activity;
        private ColorResources colorConfig;
        private ChooserCallback callback;
        private String path;

        //bool fields
        private boolean allowMultiple = false;
        /**
         * Each flag copies a value that its setter also writes to the config; allowMultiple,
         * verbose, autoClose and darkMode have no setter here and stay false.
         */
        private boolean showHidden = false;
        private boolean showThumbnails = false;
        private boolean cropEnabled = false;
        private boolean showFolders = false;
        private boolean allowCamera = false;
        private boolean singleSelect = false;
        private boolean keepScreenOn = false;
        private boolean verbose = false;
        private boolean showDividers = false;
        private boolean autoClose = false;
        private boolean darkMode = false;

        //misc fields
        private FileType fileType;
        /**
         * The constructor pushes this default of 2 into the config, so a builder that never calls
         * setZoomFactor still yields 2.
         */
        private float zoomFactor = 2f;

        /**
         * The config is created here so that every setter can write to it at once; one builder
         * fills one config, so reusing a builder carries earlier options over.
         */
        public ChooserBuilder() {
            // init
            chooser = new ChooserConfig();
            chooser.setZoomFactor(zoomFactor);
        }

        public ChooserBuilder setActivity(Activity activity) {
            this.activity = activity;
            chooser.setActivity(activity);
            return this;
        }

        /**
         * Unlike most setters, this one keeps the manager in no builder field; only the config
         * holds it.
         */
        public ChooserBuilder setFragmentManager(FragmentManager fragmentManager) {
            chooser.setFragmentManager(fragmentManager);
            return this;
        }


        public ChooserBuilder setShowHidden(boolean showHidden) {
            this.showHidden = showHidden;
            chooser.setShowHidden(showHidden);
            return this;
        }

        public ChooserBuilder setShowThumbnails(boolean showThumbnails) {
            this.showThumbnails = showThumbnails;
            chooser.setShowThumbnails(showThumbnails);
            return this;
        }

        public ChooserBuilder setZoomFactor(float zoomFactor) {
            this.zoomFactor = zoomFactor;
            chooser.setZoomFactor(zoomFactor);
            return this;
        }

        public ChooserBuilder setKeepScreenOn(boolean keepScreenOn) {
            this.keepScreenOn = keepScreenOn;
            chooser.setKeepScreenOn(keepScreenOn);
            return this;
        }

        /**
         * The header color is an int while the text color is a String; both are passed unchanged
         * to the config.
         */
        public ChooserBuilder setHeader(int headerColor, String headerTxtColor) {
            chooser.setHeaderColor(headerColor);
            chooser.setHeaderTextColor(headerTxtColor);
            return this;
        }

        public ChooserBuilder setCropEnabled(boolean cropEnabled) {
            this.cropEnabled = cropEnabled;
            chooser.setCropEnabled(cropEnabled);
            return this;
        }

        public ChooserBuilder setShowFolders(boolean showFolders) {
            this.showFolders = showFolders;
            chooser.setShowFolders(showFolders);
            return this;
        }

        public ChooserBuilder setAllowCamera(boolean allowCamera) {
            this.allowCamera = allowCamera;
            chooser.setAllowCamera(allowCamera);
            return this;
        }

        public ChooserBuilder setPath(String path) {
            this.path = path;
            chooser.setPath(path);
            return this;
        }

        public ChooserBuilder setColorConfig(ColorResources colorConfig) {
            this.colorConfig = colorConfig;
            chooser.setColorConfig(colorConfig);
            return this;
        }


        public ChooserBuilder setSingleSelect(boolean singleSelect) {
            this.singleSelect = singleSelect;
            chooser.setSingleSelect(singleSelect);
            return this;
        }


        public ChooserBuilder setCallback(ChooserCallback callback) {
            this.callback = callback;
            chooser.setCallback(callback);
            return this;
        }


        public ChooserBuilder setFileType(FileType fileType) {
            this.fileType = fileType;
            chooser.setFileType(fileType);
            return this;
        }

        /**
         * Turns filtering off without touching the filter list; a later setFilters call turns it
         * back on.
         */
        public ChooserBuilder disableFilters() {
            chooser.setFiltersEnabled(false);
            return this;
        }

        /**
         * Enables filtering together with the list, so call order matters: setFilters after
         * disableFilters re-enables it, and disableFilters after setFilters wins.
         */
        public ChooserBuilder setFilters(List<String> filters) {
            chooser.setFiltersEnabled(true);
            chooser.setFilters(filters);
            return this;
        }


        public ChooserBuilder setShowDividers(boolean showDividers) {
            this.showDividers = showDividers;
            chooser.setShowDividers(showDividers);
            return this;
        }



    }
}
