package unnamed;

/**
 * Told what the user did with an announcement shown in a web page dialog.
 */
public interface AnnouncementListener {

    /** The dialog was closed without finishing the announcement. */
    void onCancel();

    /** The page signalled that it is done ("doneclicked"). */
    void onDone();

    /**
     * The dialog's action button was pressed; like the page's own done signal, it finishes the
     * announcement.
     */
    default void onButtonClick() {
        onDone();
    }
}
