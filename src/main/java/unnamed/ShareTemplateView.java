package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.veldefen.bridge.Alert;

import java.util.ArrayList;
import java.util.HashMap;

import veldefen.alerts.map.Fields;

/**
 * The share form of one alert template: the users it is shared with (a tap on one unshares the
 * template with that user) and a field to share it with one more user. Each share or unshare goes
 * to the alert server; the request id is kept with the template id, so the answers (messages 70
 * and 71) can be matched to the template through getFields and getValues.
 */
public class ShareTemplateView {

    public final Context context;
    public final BaseTradingSession session;
    public final int templateId;
    public final ArrayList<String> users;
    public final ArrayAdapter<String> adapter;
    /** Share request id to template id. */
    public final HashMap fields = new HashMap();
    /** Unshare request id to template id. */
    public final HashMap values = new HashMap();

    public ShareTemplateView(Context context, FrameLayout container, Bundle bundle, BaseTradingSession session) {
        this.context = context;
        this.session = session;
        this.templateId = bundle.getInt("templateId");
        ArrayList<String> names = bundle.getStringArrayList("templateUserNames");
        this.users = names != null ? new ArrayList<String>(names) : new ArrayList<String>();

        LinearLayout form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);

        LinearLayout addRow = new LinearLayout(context);
        addRow.setOrientation(LinearLayout.HORIZONTAL);
        final EditText userEdit = new EditText(context);
        userEdit.setSingleLine(true);
        userEdit.setTextColor(AppNavigation.getAppState().getTextColor());
        addRow.addView(userEdit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        Button shareButton = new Button(context);
        shareButton.setText(StringRes.share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String user = userEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(user) && !users.contains(user)) {
                    share(new String[]{user});
                    userEdit.setText("");
                }
            }
        });
        addRow.addView(shareButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        form.addView(addRow);

        ListView userList = new ListView(context);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, users);
        userList.setAdapter(adapter);
        userList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                unshare(new String[]{users.get(position)});
            }
        });
        form.addView(userList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        container.addView(form);
    }

    /** Shares the template with the users (message 70: user, template id at 3, names at 4). */
    public void share(String[] names) {
        MapObject packet = new MapObject(70);
        packet.putStringIfNotEmpty(Fields.USER_ID.ordinal(), session.getSettings().getUserId());
        packet.putInt(3, templateId);
        packet.putStrings(4, names);
        packet.putInt(Fields.DEVICE_PROTOCOL.ordinal(), 1);
        int requestId = Alert.sendRequest(new BaseRequest(packet), session.getClientFactory());
        fields.put(requestId, templateId);
        for (String name : names) {
            adapter.add(name);
        }
    }

    /** Stops sharing the template with the users (message 71). */
    public void unshare(String[] names) {
        int requestId = Alert.sendRequest(new AlertSubscribeRequest(session.getSettings().getUserId(), templateId, names), session.getClientFactory());
        values.put(requestId, templateId);
        for (String name : names) {
            adapter.remove(name);
        }
    }

    public HashMap getFields() {
        return fields;
    }

    public HashMap getValues() {
        return values;
    }
}
