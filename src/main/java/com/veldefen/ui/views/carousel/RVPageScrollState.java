package com.veldefen.ui.views.carousel;

/**
 * The three scroll phases a paged view reports, as labelled on each constant.
 */
public enum RVPageScrollState {
	Idle,		/// No scrolling is currently taking place
	Dragging,	/// Dragging is in progress
	Settling	/// Settling to a final position
}
