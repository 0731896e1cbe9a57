/*
 * Base row for the information list: a RelativeLayout laid out as left icon, text, content view
 * and close icon, built by buildLayout in every constructor. Subclasses customise it through
 * createContentView, bindIcon, onContentClick, onRightIconClick and setClosable. The first two run
 * inside buildLayout during construction, so overrides run before their own class's field
 * initializers.
 */
package com.veldefen.ui.views.announcement;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldefen.ui.AbstractBaseApplication;

import unnamed.AppNavigation;
import unnamed.ChartStyle;
import unnamed.DrawableUtils;
import unnamed.ResourceIds2;
import unnamed.ResourceIds4;
import unnamed.ViewStyles;

public class InformationListItemView extends RelativeLayout {

	public TextView textView;
	/**
	 * This is initialised before any constructor body, so buildLayout and the overrides it calls
	 * can already read it.
	 */
	public final ChartStyle theme = AppNavigation.getAppState();
	public boolean rtl;
	public ImageView leftIcon;
	public ImageView rightIcon;
	
	public InformationListItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		buildLayout();
	}

	public InformationListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		buildLayout();
	}

	public InformationListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		buildLayout();
	}

	public InformationListItemView(Context context) {
		super(context);
		buildLayout();
	}

	@SuppressLint("NewApi")
	public final void buildLayout() {
		this.rtl = ViewStyles.isRtl();
		ColorDrawable c = new ColorDrawable(theme.getAxisSpacing()); 
		// An alpha of 205 out of 255 leaves the background about 80% opaque.
		c.setAlpha(205);
		setBackgroundDrawable(c);
		// This is 5dp in pixels (density 2 gives 10), reused below as padding and margins.
		int margin = (int) (5 * AbstractBaseApplication.density);
		setPadding(0, margin, 0, margin);

		Context ctx = getContext();
		LayoutInflater inflaterHelper = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflating with this as parent but not attaching gives RelativeLayout params from the
		// layout file, which the casts below rely on.
		leftIcon = (ImageView) inflaterHelper.inflate(ResourceIds4.iconImageLayout, this, false);
		// Ids 1 to 4 only need to be distinct within this row, because the RIGHT_OF and LEFT_OF
		// rules reference them.
		leftIcon.setId(1);
		textView = new TextView(ctx);
		textView.setId(2);

		rightIcon = (ImageView) inflaterHelper.inflate(ResourceIds4.iconImageLayout, this, false);
		rightIcon.setId(3);

		View contentView = createContentView(ctx, inflaterHelper);
		contentView.setId(4);

		// add the left icon
		RelativeLayout.LayoutParams lp = (LayoutParams) leftIcon.getLayoutParams();
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// For right-to-left layouts, start and end rules are added alongside the left and right
		// ones.
		if (rtl) {
			lp.addRule(RelativeLayout.ALIGN_PARENT_START);
		}
		addView(leftIcon);

		// add the text view
		textView.setTextColor(theme.getAxisDecimals());
		// Makes links in the text tappable.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		textView.setLinkTextColor(theme.getGridTextSize());
		if (AbstractBaseApplication.getBoldTypeface() != null) {
			textView.setTypeface(AbstractBaseApplication.getBoldTypeface());
		}
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = margin;
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.addRule(RelativeLayout.RIGHT_OF, leftIcon.getId());
		lp.addRule(RelativeLayout.LEFT_OF, contentView.getId());
		if (rtl) {
			lp.setMarginStart(margin);
			lp.addRule(RelativeLayout.START_OF, contentView.getId());
			lp.addRule(RelativeLayout.END_OF, leftIcon.getId());
		}
		addView(textView, lp);

		// right icon
		ViewStyles.applyImageTint(rightIcon, ResourceIds2.drawableClose, theme.getIndicatorStyle().getLightText(), theme.getIndicatorStyle().getFaintText());
		rightIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onRightIconClick();
			}
		});
		lp = (LayoutParams) rightIcon.getLayoutParams();
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		if (rtl) {
			lp.addRule(RelativeLayout.ALIGN_PARENT_END);
		}
		addView(rightIcon);

		contentView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				onContentClick(view);
			}
		});
		
		lp = (LayoutParams) contentView.getLayoutParams();
		// The plain View from the default createContentView has no params, so it gets a 24dp
		// square. Inflated content keeps its own size.
		if(lp == null) {
			lp = new LayoutParams((int) (24 * AbstractBaseApplication.density), (int) (24 * AbstractBaseApplication.density));
			contentView.setLayoutParams(lp);
		}
		
		lp.addRule(RelativeLayout.LEFT_OF, rightIcon.getId());
		lp.rightMargin = margin;
		if (rtl) {
			lp.addRule(RelativeLayout.START_OF, rightIcon.getId());
			lp.setMarginEnd(margin);
		}
		addView(contentView);

		// This runs last, after leftIcon is added, so subclasses set their icon on the finished
		// layout. The base version clears the icon.
		bindIcon(leftIcon);
	}

	public void onContentClick(View view) {
	}

	public View createContentView(Context ctx, LayoutInflater inflaterHelper) {
		return new View(ctx);
	}

	public void onRightIconClick() {
	}

	public void bindIcon(ImageView leftIcon) {
		setLeftIcon(0);
	}

	public void setLeftIcon(int rid) {
		// Passing 0 clears the icon. Any other id is tinted with the indicator style's light text
		// colour.
		if(rid == 0) {
			leftIcon.setImageDrawable(null);
			return;
		}
		Drawable icon = DrawableUtils.createTintedDrawable(rid, theme.getIndicatorStyle().getLightText());
		leftIcon.setImageDrawable(icon);
	}


	public void setText(CharSequence text) {
		textView.setText(text);
	}
	
	/**
	 * Empty here, so the base row looks the same whatever the flag. The adapter calls it on every
	 * bind, so subclasses can react.
	 */
	public void setClosable(boolean closable) {
	}


}
