package unnamed;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldefen.alerts.component.AlertContact;
import com.veldefen.alerts.component.ContactFields;
import com.veldefen.stocks.R;

/**
 * The recipients of an alert, one AlertContact per row: the contact's label (the email label or
 * the device name), for email contacts the address, typed straight into the contact, and a
 * button that takes the contact off the list.
 */
public class ContactListAdapter extends BaseListAdapter {

    public ContactListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final RowHolder holder;
        if (view == null) {
            view = View.inflate(getContext(), R.layout.contact_list_item, null);
            holder = new RowHolder();
            holder.label = (TextView) view.findViewById(R.id.contactLabel);
            holder.email = (EditText) view.findViewById(R.id.contactEmail);
            holder.remove = (ImageView) view.findViewById(R.id.contactRemove);
            // One watcher per row view: it writes into whichever contact the row shows now.
            holder.email.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    if (holder.contact != null && holder.contact.getContactField() == ContactFields.EMAIL_ADDRESS) {
                        holder.contact.setEmail(s.toString());
                    }
                }
            });
            holder.remove.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (holder.contact != null) {
                        removeItem(holder.contact);
                    }
                }
            });
            view.setTag(holder);
        } else {
            holder = (RowHolder) view.getTag();
        }

        AlertContact contact = (AlertContact) getItem(position);
        // Cleared while the text is replaced, so showing a row never writes into its contact.
        holder.contact = null;
        holder.label.setText(contact.toString());
        styleText(holder.label, false);
        if (contact.getContactField() == ContactFields.EMAIL_ADDRESS) {
            holder.email.setVisibility(View.VISIBLE);
            holder.email.setText(contact.getEmail());
        } else {
            holder.email.setText("");
            holder.email.setVisibility(View.GONE);
        }
        holder.contact = contact;
        highlightRow(position, view);
        return view;
    }

    public static class RowHolder {
        public AlertContact contact;
        public TextView label;
        public EditText email;
        public ImageView remove;
    }
}
