package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.veldefen.alerts.component.AlertContact;
import com.veldefen.alerts.component.ContactFields;
import com.veldefen.alerts.component.Device;
import com.veldefen.ui.AbstractBaseApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The alert recipients a user can pick and the default recipients stored under
 * DEFAULT_ALERT_CONTACTS in the user's preferences (a Base64-serialized Vector of AlertContact, as
 * the editors and SaveContactsTask write it).
 */
public final class ContactRepository {

    /** Same pattern ContactView checks typed addresses against. */
    public static final String EMAIL_PATTERN = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}";

    private ContactRepository() {
    }

    /**
     * The stored default recipients, or null when none have been saved.
     */
    public static List<AlertContact> loadDefaultContacts(Context context) {
        SharedPreferences prefs = UserWorkspaceStore.getUserPreferences(context, AppEnvironment2.getInstance().getCallback());
        String serialized = prefs.getString("DEFAULT_ALERT_CONTACTS", null);
        if (serialized == null) {
            return null;
        }
        Vector contacts = (Vector) StringUtils3.deserializeFromBase64(serialized);
        return contacts == null ? null : new ArrayList<AlertContact>(contacts);
    }

    /**
     * The stored default recipients; without any, the active push device alone (as the recipients
     * settings show it), or an empty list when there is no active device either.
     */
    public static List<AlertContact> loadContacts(Context context) {
        List<AlertContact> contacts = loadDefaultContacts(context);
        if (contacts != null) {
            return contacts;
        }
        contacts = new ArrayList<AlertContact>();
        Device activeDevice = PushDeviceManager.getInstance().getActiveDevice();
        if (activeDevice != null) {
            contacts.add(new AlertContact(ContactFields.DEVICE, activeDevice));
        }
        return contacts;
    }

    /**
     * The recipients stored on a request, as the condition editor reads them back: one e-mail
     * contact per address, then one device contact per tag that names a known device.
     */
    public static List<AlertContact> contactsOf(AlertRequest request) {
        List<AlertContact> contacts = new ArrayList<AlertContact>();
        String[] emailAddresses = request.getEmailAddresses();
        for (int i = 0; i < emailAddresses.length; ++i) {
            contacts.add(new AlertContact(ContactFields.EMAIL_ADDRESS, emailAddresses[i]));
        }
        String[] tags = request.getTags();
        for (int i = 0; i < tags.length; ++i) {
            Device device = PushDeviceManager.getInstance().findDevice(Integer.parseInt(tags[i]));
            if (device != null) {
                contacts.add(new AlertContact(ContactFields.DEVICE, device));
            }
        }
        return contacts;
    }

    /**
     * What the contact picker offers: an e-mail address entry first, then one entry per active
     * push device.
     */
    public static List<AlertContact> getAvailableContacts() {
        List<AlertContact> contacts = new ArrayList<AlertContact>();
        contacts.add(new AlertContact(ContactFields.EMAIL_ADDRESS));
        for (Device device : (List<Device>) PushDeviceManager.getInstance().getActiveDevices()) {
            contacts.add(new AlertContact(ContactFields.DEVICE, device));
        }
        return contacts;
    }

    /**
     * The contact the picker shows under label: ContactFields.EMAIL_ADDRESS's text for the e-mail
     * entry, the device name for a device. null when none matches.
     */
    public static AlertContact findByLabel(List<AlertContact> contacts, String label) {
        for (AlertContact contact : contacts) {
            switch (contact.getContactField()) {
                case EMAIL_ADDRESS:
                    if (ContactFields.EMAIL_ADDRESS.toString().equals(label)) {
                        return contact;
                    }
                    break;

                case DEVICE:
                    if (contact.getDevice() != null && contact.getDevice().getDeviceName().equals(label)) {
                        return contact;
                    }
                    break;
            }
        }
        return null;
    }

    /**
     * Same rules as ContactView.validateContact: an e-mail contact needs an address matching
     * EMAIL_PATTERN (showToast tells the user which is wrong), a device contact a device with an id.
     */
    public static boolean isValidContact(AlertContact contact, boolean showToast) {
        if (contact == null) {
            return false;
        }
        switch (contact.getContactField()) {
            case EMAIL_ADDRESS:
                String email = contact.getEmail();
                if (email == null) {
                    if (showToast) {
                        Toast.makeText(AbstractBaseApplication.appContext, AbstractBaseApplication.appContext.getString(StringRes.emailRequired),
                                Toast.LENGTH_SHORT).show();
                    }
                    return false;
                } else if (!email.matches(EMAIL_PATTERN)) {
                    if (showToast) {
                        Toast.makeText(AbstractBaseApplication.appContext, AbstractBaseApplication.appContext.getString(StringRes.emailInvalid),
                                Toast.LENGTH_LONG).show();
                    }
                    return false;
                }
                return true;

            case DEVICE:
                return contact.getDevice() != null && contact.getDevice().getDeviceId() != -1;

            default:
                return true;
        }
    }

    /**
     * The rearm units of the execution panel, in its spinner order (AlertFrequencyView.getUnitLabels);
     * a month counts as 30 days there.
     */
    public enum FrequencyUnit {
        MINUTES(0, 60, StringRes.unitMinutes),
        HOURS(1, 60 * 60, StringRes.unitHours),
        DAYS(2, 60 * 60 * 24, StringRes.unitDays),
        WEEKS(3, 60 * 60 * 24 * 7, StringRes.unitWeeks),
        MONTHS(4, 60 * 60 * 24 * 30, StringRes.unitMonths);

        private final int index;
        private final int seconds;
        private final int label;

        FrequencyUnit(int index, int seconds, int label) {
            this.index = index;
            this.seconds = seconds;
            this.label = label;
        }

        public int getIndex() {
            return index;
        }

        @Override
        public String toString() {
            return AbstractBaseApplication.resources.getString(label);
        }
    }

    /**
     * A rearm frequency as amount and unit, e.g. 7200 seconds as 2 hours.
     */
    public static final class Frequency {
        public final int value;
        public final FrequencyUnit unit;

        Frequency(int value, FrequencyUnit unit) {
            this.value = value;
            this.unit = unit;
        }

        public int getAmount() {
            return value;
        }

        public FrequencyUnit getUnit() {
            return unit;
        }
    }

    /**
     * Inverse of AlertFrequencyView.getRearmSeconds: the largest unit that divides the seconds
     * exactly, so 7200 gives 2 hours and 5,184,000 gives 2 months. null for no rearm (0 or less) or
     * seconds that are not whole minutes.
     */
    public static Frequency parseFrequency(int seconds) {
        if (seconds <= 0) {
            return null;
        }
        FrequencyUnit[] units = FrequencyUnit.values();
        for (int i = units.length - 1; i >= 0; i--) {
            if (seconds % units[i].seconds == 0) {
                return new Frequency(seconds / units[i].seconds, units[i]);
            }
        }
        return null;
    }
}
