/*
 * A row of buttons that switches to a vertical stack when the children's combined width does not
 * fit. onMeasure measures the visible children once and caches their total width, plus padding and
 * margins, in childrenWidth. On every pass it compares that total with the offered width, and
 * onSizeChanged repeats the comparison with the final width. setStacked flips the orientation and
 * stretches children to full width while stacked. The minimum width is held at childrenWidth only
 * while the row is horizontal.
 */
package com.belrebex.framework.layoutComponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class ButtonBarLayout extends LinearLayout
{
	/**
	 * Padding plus each visible child's measured width and margins; 0 means not yet measured. This
	 * class never resets it, so later changes to the children do not update it.
	 */
	public int childrenWidth = 0;

	public ButtonBarLayout(Context a_context, AttributeSet a_attrs)
	{
		super(a_context, a_attrs);
	}

	@Override
	public void setMinimumWidth(int a_minWidth)
	{
		// Skips unchanged values, because each change of minimum width makes the view request a
		// new layout.
		if (this.getMinimumWidth() != a_minWidth)
			super.setMinimumWidth(a_minWidth);
	}

	private void setStacked(boolean a_stacked)
	{
		if (this.isStacked() != a_stacked)
		{
			int childCount = this.getChildCount();
			for (int index = 0; index < childCount; ++index)
			{
				View child = this.getChildAt(index);

				if (child.getVisibility() != View.GONE)
				{
					ViewGroup.LayoutParams params = child.getLayoutParams();
					if (params != null)
					{
						// Stacked buttons span the full width; horizontal ones wrap their content.
						params.width = (a_stacked) ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
						child.setLayoutParams(params);
					}
				}
			}

			this.setOrientation(a_stacked ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		}
	}

	public final boolean isStacked()
	{
		return (this.getOrientation() == LinearLayout.VERTICAL);
	}

	@Override
	public final void onMeasure(int a_widthMeasureSpec, int a_heightMeasureSpec)
	{
		if (this.childrenWidth == 0)
		{
			// Measure width
			this.childrenWidth = this.getPaddingLeft() + this.getPaddingRight();

			int maxWidthSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(0xFFFFFF), MeasureSpec.AT_MOST);
			int childCount = this.getChildCount();
			for (int index = 0; index < childCount; ++index)
			{
				View child = this.getChildAt(index);
				if (child.getVisibility() != View.GONE)
				{
					child.measure(maxWidthSpec, a_heightMeasureSpec);
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)child.getLayoutParams();
					this.childrenWidth += child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
				}
			}

			// Reset stacked state to horizontal to "ask for" full width
			this.setStacked(false);

			// Set minimum width to children width
			this.setMinimumWidth(this.childrenWidth);
		}

		boolean isStacked = this.isStacked();
		int widthSize = MeasureSpec.getSize(a_widthMeasureSpec);

		// Example: with childrenWidth 500 and width 400, the buttons stack and the minimum width
		// drops to 0 so the bar can shrink; a later width of 600 unstacks them. When the widths
		// are equal, nothing changes.
		if (!isStacked && this.childrenWidth > widthSize)
		{
			this.setStacked(true);
			this.setMinimumWidth(0);
		}
		else if (isStacked && this.childrenWidth < widthSize)
		{
			this.setStacked(false);
			this.setMinimumWidth(this.childrenWidth);
		}

		super.onMeasure(a_widthMeasureSpec, a_heightMeasureSpec);
	}

	@Override
	public final void onSizeChanged(int a_width, int a_height, int a_oldWidth, int a_oldHeight)
	{
		super.onSizeChanged(a_width, a_height, a_oldWidth, a_oldHeight);

		boolean isStacked = this.isStacked();

		if (!isStacked && this.childrenWidth > a_width)
			this.setStacked(true);
		else if (isStacked && this.childrenWidth < a_width)
			this.setStacked(false);
	}
}
