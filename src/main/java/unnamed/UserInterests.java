package unnamed;

/**
 * The config's userInterests element: whether the interests page is shown, and the types it
 * ignores (the raw ignoredTypes attribute).
 */
public class UserInterests {

    public boolean showInterestsPage;
    public String ignoredTypes;

    public boolean isShowInterestsPage() {
        return showInterestsPage;
    }

    public void setShowInterestsPage(boolean showInterestsPage) {
        this.showInterestsPage = showInterestsPage;
    }

    public String getIgnoredTypes() {
        return ignoredTypes;
    }

    public void setIgnoredTypes(String ignoredTypes) {
        this.ignoredTypes = ignoredTypes;
    }
}
