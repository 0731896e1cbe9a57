package unnamed;

import android.view.View;

public final class ViewActionHolder {

    public final Runnable action;
    public final View v;

    public final ValueLookup adapter;
    public final String key;
    public final String value;

    public ViewActionHolder(ValueLookup adapter, Runnable action, View v, String key, String value) {
        this.adapter = adapter;
        this.action = action;
        this.v = v;
        this.key = key;
        this.value = value;
    }

public void bindListener(){

    PriceUpdateListener lsnr = new PriceUpdateListener() {
        @Override
        public void onByteReceived(int seq, byte buf) {
            ViewActionHolder.this.adapter.setFlag(seq, true);

        }

        @Override
        public void onOrderUpdate(ShortCodeMessage message, int seq) {

            // This local value shadows the holder's value field.
            final String value = message.getName((short) 17);

            // Both branches post the action to the view's thread when the value is neither "0" nor
            // "N/A" and the key ends with ^A or ^B. The request is cancelled in every case.
            if(!"0".equals(value) && !"N/A".equals(value) && key.endsWith("^A")) {
                v.post(action);
            } else if(!"0".equals(value) && !"N/A".equals(value) && key.endsWith("^B")) {
                v.post(action);
            }
            int field = message.getType();
            ViewActionHolder.this.adapter.setFlag(field, true);
        }
    };
    // This local key shadows the field. It is built from the holder's key and value, and
    // registration happens before the adapter starts.
    String key = com.veldefen.core.config.user.workspace.WorkspaceInstrument.buildKey(this.key, value);
    this.adapter.lookup(key, lsnr);
    this.adapter.reset();

}
}
