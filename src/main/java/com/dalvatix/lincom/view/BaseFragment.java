/*
 * Abstract fragment base that turns user-visibility hints into onVisible and onInvisible
 * callbacks, with onVisible calling the subclass's lazyLoad. It also guards refresh: firstRefresh
 * calls it only until a subclass calls setNotFirstRefresh, except that a MineFragment keeps
 * refreshing while SessionManager has no doctor info. The Context used for the icon font must be
 * supplied through setCtx.
 */
package com.dalvatix.lincom.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;

import com.dalvatix.lincom.app.SessionManager;
import com.dalvatix.lincom.fragment.MineFragment;
import com.netease.nim.uikit.common.fragment.TFragment;

public abstract class BaseFragment extends TFragment {
	private Context ctx;
	
	protected boolean isVisible;
	
	/**
	 * Returns null until setCtx has given a Context; otherwise it builds a new Typeface from the
	 * asset on every call.
	 */
	protected Typeface getIconFont() {
		if (getCtx() == null) {
			return null;
		}
		
		return Typeface.createFromAsset(getCtx().getAssets(), "iconfont.ttf");
	}
	
	private boolean isFirstRefresh = true;
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(this.getUserVisibleHint()) {
			isVisible = true;
			onVisible();
		} else {
			isVisible = false;
			onInvisible();
		}
	}

	protected void onVisible(){
		lazyLoad();
	}

	protected void onInvisible(){
	}

	protected abstract void lazyLoad();
	
	public abstract void refresh();
	
	public void onAttach(Activity act) {
        super.onAttach(act);
    }
	
	public void firstRefresh() {
        if (isFirstRefresh) {
            refresh();
        } else if (this instanceof MineFragment && SessionManager.getInstance().getDoctorInfo() == null) {
        	refresh();
        }
    }
	
	protected void setNotFirstRefresh() {
        isFirstRefresh = false;
    }

	public void setCtx(Context ctx) {
		this.ctx = ctx;
	}

	public Context getCtx() {
		return ctx;
	}
	
}
