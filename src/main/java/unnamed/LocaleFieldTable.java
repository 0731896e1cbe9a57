/*
 * Localized protocol message that stamps the device protocol field with a shared default at
 * construction and, when a filter listener is set, passes it responses and bytes instead of using
 * the base handling.
 */
package unnamed;

import java.util.Locale;

import veldefen.alerts.map.Fields;

public class LocaleFieldTable extends LocalizedProtocolMessage {
    /**
     * Static and shared; the constructor copies it, so setDefaultProtocol affects only instances
     * built afterwards.
     */
    public static int defaultProtocol = 3;
    public FilteredSignal.FilterListener listener;

    public LocaleFieldTable(Locale locale, FilteredSignal.FilterListener listener) {
        super(locale);
        this.listener = listener;
        getFieldTable().putInt(Fields.DEVICE_PROTOCOL.ordinal(), defaultProtocol);
    }

    public static void setDefaultProtocol(int protocol) {
        defaultProtocol = protocol;
    }

    @Override
    public boolean handleResponse(TypedCode message,
                                 int mapSize) {

        // Only MapObjectResponse messages go to the listener; other types fall through.
        if (listener != null && message instanceof MapObjectResponse) {
            return listener.acceptEvent((MapObjectResponse) message);
        }

        return super.handleResponse(message, mapSize);
    }

    @Override
    public boolean handleByte(
            int aczSource,
            byte missingSymbol) {
        if (listener != null) {
            return listener.acceptByte(aczSource, missingSymbol);
        }
        return super.handleByte(aczSource, missingSymbol);
    }
}
