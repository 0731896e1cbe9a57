/*
 * Builds a MapObject from a template id, an account id and an optional Include choice, and passes
 * it to BaseRequest; buildRequest is static so the map can also be built without creating a
 * request.
 */
package com.veldefen.swsapi.requests.alert.templates;

import veldefen.alerts.map.Fields;

import unnamed.BaseRequest;
import unnamed.MapObject;

public class GetAlertTemplateDetailsRequest extends BaseRequest {

    public GetAlertTemplateDetailsRequest(String templateId, int accountId, Include withTemplate) {
        super(buildRequest(templateId, accountId, withTemplate));
    }

    public static MapObject buildRequest(String templateId, int accountId, Include withTemplate) {
        MapObject request = new MapObject(66);
        request.putStringIfNotEmpty(2, templateId);
        request.putInt(3, accountId);
        // A null Include leaves key 4 unset; otherwise INCLUDE_INFO, INCLUDE_DETAIL and
        // INCLUDE_ALL write 1, 2 and 3.
        if (withTemplate != null) {
            switch (withTemplate) {
                case INCLUDE_INFO:
                    request.putInt(4, 1);
                    break;
                case INCLUDE_DETAIL:
                    request.putInt(4, 2);
                    break;
                case INCLUDE_ALL:
                    request.putInt(4, 3);
                    break;
            }
        }
        request.putInt(Fields.DEVICE_PROTOCOL.ordinal(), 1);
        return request;
    }

    public enum Include {
        INCLUDE_INFO,
        INCLUDE_DETAIL,
        INCLUDE_ALL
    }
}
