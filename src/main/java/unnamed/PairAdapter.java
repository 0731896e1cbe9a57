/*
 * Binds a list of Pair items to list rows, showing each pair's first value as text and its second
 * as an icon.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldefen.utils.Pair;

import java.util.List;

public class PairAdapter extends ArrayAdapter {

  public LayoutInflater inflater;

  public PairAdapter(Context context, int resource, List objects) {
    super(context, resource, objects);
    this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Only a null convertView inflates a new row; recycled rows are reused as they are.
    if (convertView == null)
      convertView = inflater.inflate(ResourceIds4.pairItemLayout, parent, false);
    // Each item must be a Pair whose first is a CharSequence and whose second is a Drawable, or
    // the casts throw ClassCastException.
    Pair data = (Pair) getItem(position);
    TextView desc = (TextView) convertView.findViewById(ViewIds.pairText);
    // The text colour is set on every bind, so recycled rows pick up the current app-state colour.
    desc.setTextColor(AppNavigation.getAppState().getTextColor());
    desc.setText((CharSequence) data.first);
    ImageView icon = (ImageView) convertView.findViewById(ViewIds.pairIcon);
    icon.setImageDrawable((Drawable) data.second);
    return convertView;
  }
}
