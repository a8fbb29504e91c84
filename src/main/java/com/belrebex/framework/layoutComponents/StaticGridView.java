/*
 * Grid view sized to show every row at once. onMeasure measures each child with an open height and
 * records its height; when columns are automatic it uses the widest child as the column width. It
 * then sets its own height to padding plus the tallest child of each row. columnWidthDirty and
 * needsMeasure decide how much of this a pass redoes: requestLayout, setNumColumns and adapter
 * changes set them, and otherwise cached dimensions are reused. While adapterChanged is set,
 * children come from the adapter.
 */
package com.belrebex.framework.layoutComponents;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

public class StaticGridView extends GridView
{
	public boolean autoNumColumns = true;
	/**
	 * True from an adapter change (setAdapter or a data change) until the next layout. While it is
	 * set, children come from the adapter instead of the attached child views.
	 */
	public boolean adapterChanged = false;
	/**
	 * Set when the column width must be taken from the widest child again.
	 */
	public boolean columnWidthDirty = true;
	/**
	 * Set when the children must be measured again; cleared after a full measure.
	 */
	public boolean needsMeasure = true;
	/**
	 * measuredWidth and measuredHeight cache the last full measure and are reused while neither
	 * flag is set.
	 */
	public int measuredWidth;
	public int measuredHeight;

	public DataSetObserver dataObserver = null;
	/**
	 * Measured height of each child by position, refilled on each full measure.
	 */
	public final ArrayList<Integer> rowHeights = new ArrayList<>();

	public StaticGridView(Context a_context, AttributeSet a_attrs)
	{
		super(a_context, a_attrs);
	}

	private int getExpectedChildCount()
	{
		// Uses the adapter's count while a change is pending, which requires an adapter to be set.
		return (this.adapterChanged) ? this.getAdapter().getCount() : this.getChildCount();
	}

	@Override
	public final void onLayout(boolean a_changed, int a_left, int a_top, int a_right, int a_bottom)
	{
		super.onLayout(a_changed, a_left, a_top, a_right, a_bottom);
		// Cleared after layout, once the base class has attached views for the new data.
		this.adapterChanged = false;
	}

	@Override
	public final void onMeasure(int a_widthMeasureSpec, int a_heightMeasureSpec)
	{
		int heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(0xFFFFFF), MeasureSpec.AT_MOST);
		int numChildren = this.getExpectedChildCount();
		if (numChildren > 0)
		{
			// Dynamic num columns is only relevant when both requested num columns and column width are dynamic
			this.columnWidthDirty |= this.getNumColumns() == GridView.AUTO_FIT && this.getRequestedColumnWidth() <= 0;

			int widthSize = MeasureSpec.getSize(a_widthMeasureSpec);

			// A new offered width also forces a full remeasure.
			if (this.columnWidthDirty || this.measuredWidth != widthSize)
				this.needsMeasure = true;

			int widestChild = 0;

			if (this.columnWidthDirty || this.needsMeasure)
			{
				// Measure every child to reset column width and column height
				this.rowHeights.ensureCapacity(numChildren);
				this.rowHeights.clear();

				for (int index = 0; index < numChildren; ++index)
				{
					// With no recycled view and no parent, getView builds a fresh view only for
					// measuring.
					View child = (this.adapterChanged) ? this.getAdapter().getView(index, null, null) : this.getChildAt(index);
					child.measure(a_widthMeasureSpec, heightMeasureSpec);
					widestChild = Math.max(widestChild, child.getMeasuredWidth());
					this.rowHeights.add(child.getMeasuredHeight());
				}
			}

			if (this.columnWidthDirty)
			{
				// Calling super bypasses the override, so the flag is cleared here, which also
				// covers a widest child of 0.
				super.setColumnWidth(widestChild);
				this.columnWidthDirty = false;
			}

			if (this.needsMeasure)
			{
				// Call super.onMeasure
				super.onMeasure(a_widthMeasureSpec, heightMeasureSpec);

				// Compute total height
				int totalHeight = 0;
				int numColumns = this.getNumColumns();

				// Example: heights 40, 60 and 50 in 2 columns give rows of 60 and 50, for a total
				// of 110.
				for (int index = 0; index < numChildren;)
				{
					int rowHeight = 0;
					for (int column = 0; column < numColumns && index < numChildren; ++column, ++index)
						rowHeight = Math.max(rowHeight, this.rowHeights.get(index));

					totalHeight += rowHeight;
				}

				// Cache last measurements
				this.measuredWidth = this.getMeasuredWidth();
				this.measuredHeight = this.getPaddingTop() + this.getPaddingBottom() + totalHeight;

				// Reset need measure flag
				this.needsMeasure = false;

				if (this.measuredHeight != this.getMeasuredHeight())
					this.setMeasuredDimension(
											MeasureSpec.makeMeasureSpec(this.measuredWidth, MeasureSpec.EXACTLY),
											MeasureSpec.makeMeasureSpec(this.measuredHeight, MeasureSpec.EXACTLY));
			}
			else
			{
				// Use cached dimensions
				super.onMeasure(
								MeasureSpec.makeMeasureSpec(this.measuredWidth, MeasureSpec.EXACTLY),
								MeasureSpec.makeMeasureSpec(this.measuredHeight, MeasureSpec.EXACTLY));
			}

			// Writes the height into the layout params so the parent keeps the full height; layout
			// params must already be set.
			this.getLayoutParams().height = this.getMeasuredHeight();
		}
		else
		{
			super.onMeasure(a_widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public final void requestLayout()
	{
		// Every layout request forces a full remeasure, plus a column width recompute when columns
		// are automatic.
		this.columnWidthDirty |= this.autoNumColumns;
		this.needsMeasure = true;

		super.requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter a_adapter)
	{
		// One observer is created and moved between adapters; each data change flags a pending
		// change and requests a layout.
		if (this.dataObserver == null)
		{
			this.dataObserver = new DataSetObserver()
			{
				@Override
				public void onChanged()
				{
					StaticGridView.this.adapterChanged = true;
					StaticGridView.this.requestLayout();
				}

				@Override
				public void onInvalidated()
				{
					StaticGridView.this.adapterChanged = true;
					StaticGridView.this.requestLayout();
				}
			};
		}
		else if (this.getAdapter() != null)
		{
			this.getAdapter().unregisterDataSetObserver(this.dataObserver);
		}

		// Set before super.setAdapter so that the layout it triggers measures from the new
		// adapter.
		this.adapterChanged = true;
		super.setAdapter(a_adapter);
		a_adapter.registerDataSetObserver(this.dataObserver);
	}

	@Override
	public void setColumnWidth(int a_columnWidth)
	{
		// A positive width stops the widest-child computation; 0 or less leaves the flag
		// unchanged.
		if (a_columnWidth > 0)
			this.columnWidthDirty = false;

		super.setColumnWidth(a_columnWidth);
	}

	@Override
	public void setNumColumns(int a_numColumns)
	{
		// AUTO_FIT turns automatic column width on, and a fixed count turns it off.
		this.autoNumColumns = this.columnWidthDirty = a_numColumns == GridView.AUTO_FIT;
		this.needsMeasure = true;

		super.setNumColumns(a_numColumns);
	}
}
