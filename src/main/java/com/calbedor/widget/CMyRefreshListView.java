/*
 * Pull-to-refresh wrapper around a single list child. A refresh view sits collapsed to height 0
 * inside the list's first header, and pulling down while the list is at its top grows that header
 * to half the finger's travel. onTouch decides for each gesture whether the pull or the list owns
 * it, moves the state from 0 to 3 through changeState, and reports each change and the refresh
 * itself to the listener under the given name. setRefreshView must run after inflation, since it
 * hands the header to the list found in onFinishInflate.
 */
package com.calbedor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * 下拉刷新容器：布局中以一个 CMyListView 为其唯一子视图，
 * 刷新视图作为列表的第一个表头，下拉超过其高度并松开后刷新。
 */
public class CMyRefreshListView extends FrameLayout {

	/**
	 * 列表一侧的接口，由 CMyListView 实现
	 */
	public interface PullRefreshCallback {
		void clearRefreshViewForList();

		ListView getListView();

		boolean hasRefreshView();

		boolean onTouch(MotionEvent _oEvent);

		void setRefreshViewForList(View _oView);
	}

	/**
	 * 刷新监听；状态 0 初始/完成，1 下拉中，2 松开可刷新，3 刷新中
	 */
	public interface OnRefreshListener {
		boolean onPrepareRefresh(String _sName);

		void updateRefreshView(String _sName, View _oRefreshView, int _nLastState, int _nState);

		void doRefresh(String _sName);
	}

	/**
	 * Marks that no ACTION_DOWN has been seen since the last lift, so a move without a known
	 * previous position cannot start a pull.
	 */
	private static final int NO_Y = Integer.MIN_VALUE;

	// 箭头转向“松开刷新”与转回“下拉刷新”的动画
	public RotateAnimation m_oAnimation;
	public RotateAnimation m_oReverseAnimation;

	private CMyListView m_oListView;
	private FrameLayout m_oRefreshViewContainer;
	private View m_oRefreshView;
	private int m_nRefreshViewHeight = 0;
	private String m_sName;
	private OnRefreshListener m_oOnRefreshListener;
	/**
	 * The pull state described on OnRefreshListener.
	 */
	private int m_nState = 0;
	private int m_nMoveDistance = 0;
	private int m_nStartY;
	private int m_nLastY = NO_Y;
	/**
	 * True while the current gesture belongs to the pull rather than to the list.
	 */
	private boolean m_bInterpreterTouch = false;
	private boolean m_bForbidPull = false;
	// 下拉中途收回后，列表从下一个事件重新开始跟踪手势
	private boolean m_bTouchBackToList = false;

	public CMyRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Both animations rotate around the view's own center for 250 ms and keep their end angle,
		// so an arrow stays turned between updates.
		m_oAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		m_oAnimation.setInterpolator(new LinearInterpolator());
		m_oAnimation.setDuration(250);
		m_oAnimation.setFillAfter(true);
		m_oReverseAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		m_oReverseAnimation.setInterpolator(new LinearInterpolator());
		m_oReverseAnimation.setDuration(250);
		m_oReverseAnimation.setFillAfter(true);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		m_oListView = (CMyListView) getChildAt(0);
		m_oListView.setPullRefreshListView(this);
	}

	public CMyListView getListView() {
		return m_oListView;
	}

	/**
	 * 载入刷新视图，放在列表第一个表头里，初始收起
	 */
	public void setRefreshView(int _nLayoutId) {
		m_oRefreshViewContainer = new FrameLayout(getContext());
		// Measured unbounded to learn its natural height, which is the pull distance needed to
		// reach state 2.
		m_oRefreshView = LayoutInflater.from(getContext()).inflate(_nLayoutId, m_oRefreshViewContainer, false);
		int nSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		m_oRefreshView.measure(nSpec, nSpec);
		m_nRefreshViewHeight = m_oRefreshView.getMeasuredHeight();
		// Pinned to the bottom of its container, so while the container is shorter, the view's
		// lower part shows first.
		m_oRefreshViewContainer.addView(m_oRefreshView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, m_nRefreshViewHeight, Gravity.BOTTOM));
		m_oRefreshViewContainer.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		m_oListView.setRefreshViewForList(m_oRefreshViewContainer);
	}

	public View getRefreshViewContainer() {
		return m_oRefreshViewContainer;
	}

	public void setOnRefreshListener(String _sName, OnRefreshListener _oListener) {
		m_sName = _sName;
		m_oOnRefreshListener = _oListener;
	}

	public void forbidPull(boolean _bForbid) {
		m_bForbidPull = _bForbid;
	}

	public int getMoveDistance() {
		return m_nMoveDistance;
	}

	public boolean isInterpreterTouch() {
		return m_bInterpreterTouch;
	}

	/**
	 * 放下当前的下拉并收起刷新视图
	 */
	public void reset() {
		m_bInterpreterTouch = false;
		m_nMoveDistance = 0;
		m_nState = 0;
		// Unlike refreshDone, this sets the state without telling the listener.
		setRefreshViewHeight(0);
	}

	/**
	 * 刷新结束，收起刷新视图
	 */
	public void refreshDone() {
		changeState(0);
		setRefreshViewHeight(0);
	}

	/**
	 * 下拉收回后的第一个移动事件改为按下事件交给列表，列表从此处接着滚动
	 */
	public MotionEvent getProperMotionEvent(MotionEvent _oEvent) {
		if (m_bTouchBackToList) {
			m_bTouchBackToList = false;
			// Only a move is rewritten; if the next event is anything else, the flag is still
			// cleared and the event passes through unchanged.
			if (_oEvent.getAction() == MotionEvent.ACTION_MOVE) {
				MotionEvent oEvent = MotionEvent.obtain(_oEvent);
				oEvent.setAction(MotionEvent.ACTION_DOWN);
				return oEvent;
			}
		}
		return _oEvent;
	}

	public boolean onTouch(MotionEvent _oEvent) {
		// When pulling is forbidden or the list has no refresh view, every event goes straight to
		// the list.
		if (m_bForbidPull || !m_oListView.hasRefreshView()) {
			return m_oListView.onTouch(_oEvent);
		}
		int nY = (int) _oEvent.getY();
		switch (_oEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			m_nLastY = nY;
			break;
		case MotionEvent.ACTION_MOVE:
			// A pull starts only on a downward move while position 0 sits at the list's top, no
			// refresh is running (state 3), and a down position is known.
			if (!m_bInterpreterTouch && m_nState != 3 && m_nLastY != NO_Y && nY > m_nLastY && isListAtTop()) {
				// 列表到顶后继续下拉：由刷新视图接管，列表放弃当前手势
				m_bInterpreterTouch = true;
				// The start is the previous event's y, so the move that begins the pull already
				// counts toward the distance.
				m_nStartY = m_nLastY;
				MotionEvent oCancel = MotionEvent.obtain(_oEvent);
				oCancel.setAction(MotionEvent.ACTION_CANCEL);
				// The list gets a cancel copy so it drops the gesture it had begun.
				m_oListView.clearTouch(oCancel);
				oCancel.recycle();
			}
			m_nLastY = nY;
			if (m_bInterpreterTouch) {
				// Half the finger travel, never below 0: start 100 and y 340 give 120, which
				// exceeds a refresh view 100 high, so state 2; y 260 gives 80, so state 1.
				m_nMoveDistance = Math.max(0, (nY - m_nStartY) / 2);
				setRefreshViewHeight(m_nMoveDistance);
				// When the header is pushed fully back, the list takes the gesture over again, and
				// getProperMotionEvent turns its next move into a down.
				if (m_nMoveDistance == 0) {
					m_bInterpreterTouch = false;
					m_bTouchBackToList = true;
					changeState(0);
				} else {
					changeState(m_nMoveDistance > m_nRefreshViewHeight ? 2 : 1);
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			m_nLastY = NO_Y;
			if (m_bInterpreterTouch) {
				m_bInterpreterTouch = false;
				m_nMoveDistance = 0;
				// A refresh starts only when the finger lifts in state 2 and the listener agrees
				// in onPrepareRefresh; otherwise the header collapses back to state 0.
				if (m_nState == 2 && m_oOnRefreshListener != null
						&& m_oOnRefreshListener.onPrepareRefresh(m_sName)) {
					// doRefresh 会调用 reset，所以先刷新再显示“刷新中”
					m_oOnRefreshListener.doRefresh(m_sName);
					changeState(3);
					// The header stays open at the refresh view's full height until refreshDone.
					setRefreshViewHeight(m_nRefreshViewHeight);
				} else {
					changeState(0);
					setRefreshViewHeight(0);
				}
				return true;
			}
			break;
		}
		return m_oListView.onTouch(_oEvent);
	}

	private boolean isListAtTop() {
		// The list counts as at its top when position 0 is the first visible one and its top edge
		// is not above the list, or when the list has no children.
		return m_oListView.getFirstVisiblePosition() == 0
				&& (m_oListView.getChildCount() == 0 || m_oListView.getChildAt(0).getTop() >= 0);
	}

	private void changeState(int _nState) {
		// Repeated states are ignored, so the listener hears each transition once, with both the
		// old and the new state.
		if (_nState != m_nState) {
			int nLastState = m_nState;
			m_nState = _nState;
			if (m_oOnRefreshListener != null) {
				m_oOnRefreshListener.updateRefreshView(m_sName, m_oRefreshView, nLastState, _nState);
			}
		}
	}

	private void setRefreshViewHeight(int _nHeight) {
		if (m_oRefreshViewContainer != null) {
			ViewGroup.LayoutParams oParams = m_oRefreshViewContainer.getLayoutParams();
			oParams.height = _nHeight;
			m_oRefreshViewContainer.setLayoutParams(oParams);
		}
	}
}
