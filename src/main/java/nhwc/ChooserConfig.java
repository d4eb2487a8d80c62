package nhwc;

import android.app.FragmentManager;

import java.util.List;

/**
 * The options of a storage chooser that its builder records.
 */
public class ChooserConfig {

    private FragmentManager fragmentManager;
    private int headerColor;
    private String headerTextColor;
    private boolean filtersEnabled;
    private List<String> filters;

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
}
