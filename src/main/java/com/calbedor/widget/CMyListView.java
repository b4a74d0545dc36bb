/*
 * Extends a ListView to work with a pull-to-refresh controller (CMyRefreshListView). It keeps its
 * own ordered records of added headers and footers, so that setRefreshViewForList can detach them
 * all, insert a refresh container as the first header, and then replay them. Once
 * setPullRefreshListView has supplied a controller, touch events go to that controller. Scrollbars
 * are hidden while the controller reports a nonzero move distance. The container's bottom padding
 * follows the divider height.
 */
package com.calbedor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calbedor.util.CMyLog;

import java.util.ArrayList;
import java.util.Iterator;

public class CMyListView extends ListView implements CMyRefreshListView.PullRefreshCallback {

	@SuppressWarnings("unused")
	private int m_oTouchSlop;
	private int m_oLastMotionX;
	private CMyRefreshListView m_oCMyRefreshListView;
	private FrameLayout m_oHeaderhContainer;
	private ListAdapter m_oAdapter;
	/**
	 * Holds footers in the order they were added, so they can be re-added in that order; null
	 * views are never recorded.
	 */
	private ArrayList<FixedViewInfo> m_oFooters = new ArrayList<FixedViewInfo>();
	/**
	 * Holds headers in the order they were added, never including the refresh container, so
	 * replaying this list cannot add the container twice.
	 */
	private ArrayList<FixedViewInfo> m_oHeaders = new ArrayList<FixedViewInfo>();

	public CMyListView(Context context) {
		super(context);
		init(context);
	}

	public CMyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CMyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Creates the container once per instance. Other methods match it by identity to tell it apart
	 * from ordinary headers.
	 */
	private void init(Context context) {
		m_oHeaderhContainer = new FrameLayout(context);
		m_oTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@SuppressWarnings("deprecation")
	public void addFooterView(View view, Object data,
			boolean isSelectable) {
		FixedViewInfo oFixedViewInfo = new FixedViewInfo();
		oFixedViewInfo.view = view;
		oFixedViewInfo.data = data;
		oFixedViewInfo.isSelectable = isSelectable;
		// A null view is neither recorded nor passed to the parent list.
		if (oFixedViewInfo.view != null) {
			m_oFooters.add(oFixedViewInfo);
			super.addFooterView(view, data, isSelectable);
		}
	}

	public void addHeaderView(View view, Object data, boolean isSelectable) {
		if (m_oHeaderhContainer != view) {
			FixedViewInfo oFixedViewInfo = new FixedViewInfo();
			oFixedViewInfo.view = view;
			oFixedViewInfo.data = data;
			oFixedViewInfo.isSelectable = isSelectable;
			m_oHeaders.add(oFixedViewInfo);
		}
		super.addHeaderView(view, data, isSelectable);
	}

	@Override
	public void clearRefreshViewForList() {
		// Detaches the container from the list first, then empties it, so hasRefreshView returns
		// false afterwards.
		removeHeaderView(m_oHeaderhContainer);
		m_oHeaderhContainer.removeAllViews();
	}

	/**
	 * Gives plain ListView touch handling without going through the controller.
	 */
	public boolean clearTouch(MotionEvent oMotionEvent) {
		return super.onTouchEvent(oMotionEvent);
	}

	@Override
	public ListView getListView() {
		return this;
	}

	@Override
	public boolean hasRefreshView() {
		return (m_oHeaderhContainer.getChildCount() > 0) ? true : false;
	}

	@Override
	protected void onDrawHorizontalScrollBar(Canvas canvas,
			Drawable scrollBar, int left, int top,
			int right, int bottom) {
		scrollBar.setBounds(left, top, right, bottom);
		// With a controller pulled, for example a move distance of 40, the bounds are still set
		// but nothing is drawn.
		if ((this.m_oCMyRefreshListView == null)
				|| (this.m_oCMyRefreshListView.getMoveDistance() == 0)) {
			scrollBar.draw(canvas);
		}
	}

	@Override
	protected void onDrawVerticalScrollBar(Canvas canvas,
			Drawable scrollBar, int left, int top,
			int right, int bottom) {
		scrollBar.setBounds(left, top, right, bottom);
		if ((this.m_oCMyRefreshListView == null)
				|| (this.m_oCMyRefreshListView.getMoveDistance() == 0)) {
			scrollBar.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While the controller interprets the gesture, interception is forced to true, so child
		// rows do not receive it.
		boolean bInterpreterTouch = ((this.m_oCMyRefreshListView != null) && (this.m_oCMyRefreshListView
				.isInterpreterTouch()));
		if (!bInterpreterTouch) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// Stores the down position so the next move event can compute a horizontal delta.
				this.m_oLastMotionX = (int) event.getX();
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				int nDeltaX = (int) event.getX() - this.m_oLastMotionX;
				this.m_oLastMotionX = (int) event.getX();
				if (Math.abs(nDeltaX) > m_oTouchSlop) {
				}
				break;
			}

			}

		}
		// The parent's interception runs first on every event, so its internal gesture state stays
		// current even when the controller takes over.
		return ((super.onInterceptTouchEvent(event)) || (bInterpreterTouch));
	}

	@Override
	public boolean onTouch(MotionEvent event) {

		// Called back by the controller: reports the event as consumed while the controller
		// interprets the gesture, and otherwise uses normal list scrolling.
		return (this.m_oCMyRefreshListView != null && this.m_oCMyRefreshListView
				.isInterpreterTouch()) ? true : super
				.onTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With a controller set, the event is first converted by getProperMotionEvent and then
		// handled by the controller; without one, it falls through onTouch to the parent handler.
		return (this.m_oCMyRefreshListView != null) ? this.m_oCMyRefreshListView
				.onTouch(this.m_oCMyRefreshListView
						.getProperMotionEvent(event))
				: onTouch(event);
	}

	@Override
	public boolean removeFooterView(View view) {
		Iterator<FixedViewInfo> oIterator = m_oFooters.iterator();
		while (oIterator.hasNext()) {
			FixedViewInfo oFixedViewInfo = oIterator.next();
			// Matches by identity and removes every matching entry, duplicates included. The
			// parent removal runs whether or not any entry matched.
			if (oFixedViewInfo.view == view) {

				CMyLog.i("remove------", "removeinfo-------");
				oIterator.remove();
			}
		}
		return super.removeFooterView(view);
	}

	public boolean removeHeaderView(View view) {
		// The container is never recorded, so scanning the list for it is skipped.
		if (m_oHeaderhContainer != view) {
			Iterator<FixedViewInfo> oIterator = m_oHeaders.iterator();
			while (oIterator.hasNext()) {
				FixedViewInfo oFixedViewInfo = oIterator.next();
				if (oFixedViewInfo.view == view) {
					oIterator.remove();
				}
			}
		}
		return super.removeHeaderView(view);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Keeps the adapter so setRefreshViewForList can restore it after clearing it temporarily.
		this.m_oAdapter = adapter;
		super.setAdapter(adapter);
	}

	public void setDivider(Drawable divider) {
		super.setDivider(divider);
		// Reads getDividerHeight after the parent call, because setting a divider can change its
		// height. A 2px divider gives the container 2px of bottom padding.
		if ((this.m_oCMyRefreshListView != null)
				&& (this.m_oCMyRefreshListView.getRefreshViewContainer() != null))
			this.m_oCMyRefreshListView.getRefreshViewContainer().setPadding(0,
					0, 0, getDividerHeight());
	}

	@Override
	public void setDividerHeight(int height) {
		super.setDividerHeight(height);
		if ((this.m_oCMyRefreshListView != null)
				&& (this.m_oCMyRefreshListView.getRefreshViewContainer() != null))
			this.m_oCMyRefreshListView.getRefreshViewContainer().setPadding(0,
					0, 0, getDividerHeight());
	}

	public void setPullRefreshListView(CMyRefreshListView oCMyRefreshListView) {
		this.m_oCMyRefreshListView = oCMyRefreshListView;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setRefreshViewForList(View view) {
		// Does nothing if the same view is already in the container. Passing null only clears the
		// current refresh view.
		if (m_oHeaderhContainer.getChildAt(0) != view) {
			clearRefreshViewForList();
			if (view != null) {
				// Detach all headers and footers so the refresh container ends up as the first header
				ListAdapter adapter = m_oAdapter;
				ArrayList<FixedViewInfo> headers = new ArrayList<FixedViewInfo>();
				FixedViewInfo fixedViewInfo;
				// Iterates over copies because removeHeaderView and removeFooterView delete from
				// the tracked lists while the loop runs.
				headers.addAll(m_oHeaders);
				Iterator<FixedViewInfo> oIterator = headers.iterator();
				while (oIterator.hasNext()) {
					fixedViewInfo = oIterator.next();
					removeHeaderView(fixedViewInfo.view);
				}
				ArrayList<FixedViewInfo> footers = new ArrayList<FixedViewInfo>();
				footers.addAll(m_oFooters);
				oIterator = footers.iterator();
				while (oIterator.hasNext()) {
					fixedViewInfo = oIterator.next();
					removeFooterView(fixedViewInfo.view);
				}
				m_oHeaderhContainer.addView(view);
				// Clears the adapter while headers are re-added, since older ListView versions
				// reject addHeaderView once an adapter is set.
				setAdapter(null);
				// The one-argument call goes through the override above, which recognises the
				// container and does not record it.
				addHeaderView(m_oHeaderhContainer);

				oIterator = headers.iterator();
				while (oIterator.hasNext()) {
					fixedViewInfo = oIterator.next();
					addHeaderView(fixedViewInfo.view, fixedViewInfo.data,
							fixedViewInfo.isSelectable);
				}
				// The adapter is restored before footers are re-added. Each footer is recorded
				// again through addFooterView.
				setAdapter(adapter);

				oIterator = footers.iterator();
				while (oIterator.hasNext()) {
					fixedViewInfo = oIterator.next();
					if (fixedViewInfo.view != null)
						addFooterView(fixedViewInfo.view, fixedViewInfo.data,
								fixedViewInfo.isSelectable);
				}
			}
		}
	}
}
