/*
 * Builds UI Drawables from app resources and colours: rounded rectangles, ripples over them,
 * tinted or lighting-filtered icons, status icons and two-layer gradient fades. Sizes scale by
 * AbstractBaseApplication.density. Fade colours come from the current session when there is one
 * and from fixed fallbacks otherwise. Every helper that loads a resource calls mutate before
 * changing its filter or alpha, so the shared resource state stays unchanged.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

import com.veldefen.core.config.user.workspace.InstrumentInfoStatus;
import com.veldefen.ui.AbstractBaseApplication;

import java.util.Arrays;

public abstract class DrawableUtils {

	/**
	 * The ripple is drawn in highlightColor over a rectangle with 3-density-unit corners filled
	 * with backgroundColor.
	 */
	public static Drawable createRippleDrawable(int backgroundColor, int highlightColor) {
		return new RippleDrawable(ColorStateList.valueOf(highlightColor), null, createRoundRectDrawable(backgroundColor));
	}

	public static Drawable createTintedDrawable(int drawableId, int tint) {
		Drawable drawable = AbstractBaseApplication.resources.getDrawable(drawableId);
		return applyTint(drawable, tint);
	}

	/**
	 * Mutates first so the filter and full opacity apply only to this instance. SRC_ATOP paints
	 * the tint only where the drawable already has pixels, which keeps its shape.
	 */
	public static Drawable applyTint(Drawable drawable, int tint) {
		drawable.mutate();
		drawable.setAlpha(255);
		drawable.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
		return drawable;
	}

	/**
	 * The layers are the secondary colour fading to transparent underneath and the primary colour
	 * fading to transparent on top; bottomUp flips the fade direction.
	 */
	public static LayerDrawable createFadeDrawable(boolean bottomUp) {
		GradientDrawable.Orientation orientation;
		if (bottomUp) {
			orientation = GradientDrawable.Orientation.BOTTOM_TOP;
		} else {
			orientation = GradientDrawable.Orientation.TOP_BOTTOM;
		}

		int start;
		int end;

		// The fallbacks are a translucent grey start and an opaque black end.
		if (AbstractBaseApplication.getSessionOrDefault() != null) {
			start = AbstractBaseApplication.getSessionOrDefault().getPrimaryColor();
			end = AbstractBaseApplication.getSessionOrDefault().getSecondaryColor();
		} else {
			start = Color.parseColor("#55666666");
			end = Color.parseColor("#ff000000");
		}

		GradientDrawable gradientdrawable2 = new GradientDrawable(orientation, new int[] {start,  0 });
		gradientdrawable2.setDither(true);
		// The centre's y value is 20 times the density, for example 40 at density 2.0.
		gradientdrawable2.setGradientCenter(0.0F, 20F * AbstractBaseApplication.density);

		GradientDrawable gradientdrawable3 = new GradientDrawable(orientation, new int[] {end,  0 });
		gradientdrawable3.setDither(true);
		gradientdrawable3.setGradientCenter(0.0F, 20F * AbstractBaseApplication.density);

		return new LayerDrawable(new Drawable[] { gradientdrawable3, gradientdrawable2 });
	}

	/**
	 * Builds the same two layers, with the same colours, orientation and centre, as
	 * createFadeDrawable.
	 */
	public static LayerDrawable createFadeDrawableAlt(boolean bottomUp) {
		GradientDrawable.Orientation orientation;
		if (bottomUp) {
			orientation = GradientDrawable.Orientation.BOTTOM_TOP;
		} else {
			orientation = GradientDrawable.Orientation.TOP_BOTTOM;
		}

		int start;
		int end;

		if (AbstractBaseApplication.getSessionOrDefault() != null) {
			start = AbstractBaseApplication.getSessionOrDefault().getPrimaryColor();
			end = AbstractBaseApplication.getSessionOrDefault().getSecondaryColor();
		} else {
			start = Color.parseColor("#55666666");
			end = Color.parseColor("#ff000000");
		}

		GradientDrawable gradientdrawable2 = new GradientDrawable(orientation, new int[] {start,  0 });
		gradientdrawable2.setDither(true);
		gradientdrawable2.setGradientCenter(0.0F, 20F * AbstractBaseApplication.density);

		GradientDrawable gradientdrawable3 = new GradientDrawable(orientation, new int[] {end,  0 });
		gradientdrawable3.setDither(true);
		gradientdrawable3.setGradientCenter(0.0F, 20F * AbstractBaseApplication.density);

		return new LayerDrawable(new Drawable[] { gradientdrawable3, gradientdrawable2 });
	}

	/**
	 * All eight radii, x and y for each of the four corners, are 3 density units, and there is no
	 * inner cut-out.
	 */
	public static Drawable createRoundRectDrawable(int fillColor) {
		float[] outer = new float[8];
		Arrays.fill(outer, 3F * AbstractBaseApplication.density);
		RoundRectShape shape = new RoundRectShape(outer, null, null);
		ShapeDrawable drawable = new ShapeDrawable(shape);
		drawable.getPaint().setColor(fillColor);
		return drawable;
	}

	/**
	 * The multiply colour has zero RGB, so every channel becomes the given colour's channel. The
	 * icon keeps its alpha shape but is filled flat with that colour.
	 */
	public static Drawable createLightingIcon(int color) {
		Drawable drawable = AbstractBaseApplication.resources.getDrawable(ResourceIds2.lightingIcon);
		drawable.mutate();
		drawable.setColorFilter(new LightingColorFilter(0xff000000, color));
		return drawable;
	}

	/**
	 * Colours the lighting icon with the style's primary colour.
	 */
	public static Drawable createSeriesIcon(ChartStyle chartStyle) {
		return createLightingIcon(chartStyle.getPrimaryColor());
	}

	/**
	 * NotAllowed, Delayed, EOD and ClosedMarket each map to an icon tinted with background, and
	 * EOD and ClosedMarket share the closed icon. A null status or any other code returns null.
	 */
	public static Drawable createStatusIcon(InstrumentInfoStatus infoStatus, int background) {
		if (infoStatus != null) {
			switch (infoStatus.getStatusCode()) {
			case NotAllowed:
				return applyTint(AbstractBaseApplication.resources.getDrawable(ResourceIds2.notAllowedIcon), background);
			case Delayed:
				return applyTint(AbstractBaseApplication.resources.getDrawable(ResourceIds2.delayedIcon), background);
			case EOD:
				return applyTint(AbstractBaseApplication.resources.getDrawable(ResourceIds2.closedIcon), background);
			case ClosedMarket:
				return applyTint(AbstractBaseApplication.resources.getDrawable(ResourceIds2.closedIcon), background);
			default:
				break;
			}
		}
		return null;
	}
}
