/*
 * Fills list rows for purchasable products, each showing title, description, an italic
 * accent-colored price and a single action button. Views are recycled through a ViewHolder stored
 * as the row's tag, so lookups and base styling run once per inflated row. The button label comes
 * from the shared state field, which the owner sets through setState and which applies to every
 * row at once. A button click hands that row's product to the listener given at construction.
 */
package com.veldefen.ui.inapppurchase;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.CustomTypefaceSpan;

import unnamed.BaseListAdapter;
import unnamed.Layouts;
import unnamed.ManagedProduct;
import unnamed.ProductClickListener;
import unnamed.Strings;
import unnamed.ThemeManager;
import unnamed.ViewIds;

public class ManagedProductListAdapter extends BaseListAdapter
{

	/**
	 * Both overrides return false, so the list does not react to taps on rows; only the action
	 * button responds.
	 */
	@Override
	public boolean areAllItemsEnabled()
	{
		return false;
	}

	@Override
	public boolean isEnabled(int position)
	{
		return false;
	}

	public ProductClickListener listener;
	/**
	 * Null until setState is called; null is labeled the same as RENEW because getView checks only
	 * for SUBSCRIBE.
	 */
	public ButtonState state;

	public static enum ButtonState
	{
		SUBSCRIBE,
		RENEW
	}

	public static class ViewHolder
	{

		public TextView	titleView;
		public TextView	descriptionView;
		public TextView	detailView;
		public Button	actionButton;

	}

	public ManagedProductListAdapter(final Context context, ProductClickListener listener)
	{
		super(context);
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// Only a freshly inflated row gets its views looked up and styled; a recycled row keeps
		// that styling and just fetches its holder from the tag.
		if (convertView == null)
		{
			convertView = View.inflate(getContext(), Layouts.managed_product_item, null);
			holder = new ViewHolder();
			holder.titleView = (TextView) convertView.findViewById(ViewIds.product_title);
			styleText(holder.titleView, false);
			holder.titleView.setTypeface(Typeface.DEFAULT_BOLD);
			holder.descriptionView = (TextView) convertView.findViewById(ViewIds.product_description);
			styleText(holder.descriptionView, false);
			holder.detailView = (TextView) convertView.findViewById(ViewIds.product_price);
			styleText(holder.detailView, false);
			holder.actionButton = (Button) convertView.findViewById(ViewIds.product_button);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		final ManagedProduct item = (ManagedProduct) this.getItem(position);
		holder.titleView.setText(item.getTitle());
		holder.descriptionView.setText(item.getDescription());
		
		// Price in italics, tinted with the accent color
		Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC);
		// The typeface and color spans both cover the whole price string, from 0 to its length, so
		// the entire price is italic and accent-colored; an empty price gets zero-length spans.
		CustomTypefaceSpan info = new CustomTypefaceSpan("", font);
		String amountLabel = item.getPrice();
		SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(amountLabel);
		spannableBuilder.setSpan(info, 0, amountLabel.length(), SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE);
		spannableBuilder.setSpan(new ForegroundColorSpan(ThemeManager.getInstance().getAccentColor()), 0, amountLabel.length(), SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE);
		holder.detailView.setText(spannableBuilder);
		holder.actionButton.setBackgroundColor(ThemeManager.getInstance().getAccentColor());
		
		// Any state other than SUBSCRIBE, including null, shows the renew label.
		if (state == ManagedProductListAdapter.ButtonState.SUBSCRIBE)
		{
			holder.actionButton.setText(AbstractBaseApplication.instance.getString(Strings.subscribe));
		}
		else
		{
			holder.actionButton.setText(AbstractBaseApplication.instance.getString(Strings.renew));
		}
		// The click listener is set on every bind because a recycled row may now show a different
		// product; it captures this call's item.
		holder.actionButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				listener.onProductClicked(item);
			}
		});
		return convertView;
	}

	public void setState(ManagedProductListAdapter.ButtonState state)
	{
		this.state = state;
	}

}
