package unnamed;

import java.util.Locale;

import veldefen.alerts.map.Fields;

/**
 * A request that carries the language of the given locale in field 1 and the device protocol version.
 */
public abstract class LocalizedProtocolMessage extends BaseRequest {


    /**
     * Static and mutable, so a change applies to every message built afterwards.
     */
    public static int protocolVersion = 3;

    public LocalizedProtocolMessage(Locale locale) {
        super(buildSettings(locale));
    }

    public static MapObject buildSettings(Locale locale) {
        MapObject settings = new MapObject(57);
        // Locale.getLanguage returns an empty string for a locale without a language.
        settings.putStringIfNotEmpty(1, locale.getLanguage());

        settings.putInt(Fields.DEVICE_PROTOCOL.ordinal(), protocolVersion);
        return settings;
    }

}
