/*
 * Base for fragments whose layout comes from getLayoutId(). onCreateView inflates that layout,
 * binds ButterKnife fields to the new root and keeps the root in mView. onViewCreated then calls
 * init(), so subclasses set up their views only after binding. The context kept in onAttach feeds
 * two groups of helpers: status bar colouring, and title-bar setters that cast the context to
 * BaseActivity. bindView searches mView, so it works only after onCreateView.
 */
package com.vellalin.recycle.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import qiu.niorgai.StatusBarCompat;

public abstract class BaseFragment extends Fragment {
    protected LayoutInflater mInflater;

    protected View mView;
    /**
     * Set in onAttach; the title helpers cast it to BaseActivity, so they need an attached
     * fragment hosted by that activity type.
     */
    public Context mContext;
    protected Bundle savedInstanceState;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mInflater = inflater;
        this.savedInstanceState = savedInstanceState;
        // Inflated without a parent; the fragment manager attaches the returned view to the
        // container itself.
        mView = mInflater.inflate(getLayoutId(), null);
        // Binding here, before returning, fills the annotated fields before onViewCreated runs
        // init().
        ButterKnife.bind(this, mView);
        return mView;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    protected abstract int getLayoutId();

    protected abstract void init();

    public void setStatusBarColor(@ColorRes int colorRes, boolean isTranslucent) {
        // The colour resource is resolved to a colour value through mContext; requireActivity()
        // throws IllegalStateException if the fragment is not attached.
        StatusBarCompat.setStatusBarColor(requireActivity(), ContextCompat.getColor(mContext, colorRes));
        // True selects the library's light status bar mode, false cancels it.
        if (isTranslucent) {
            StatusBarCompat.changeToLightStatusBar(requireActivity());
        } else {
            StatusBarCompat.cancelLightStatusBar(requireActivity());
        }
    }

    public void setTitleBarVisible(boolean isVisible) {
        ((BaseActivity) mContext).getTitleBar().setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setTitle(CharSequence text) {
        ((BaseActivity) mContext).tvTitle.setText(text);
    }

    protected void setTitle(@StringRes int resId) {
        ((BaseActivity) mContext).tvTitle.setText(resId);
    }

    public void setTitleLeft(CharSequence text) {
        ((BaseActivity) mContext).getTvTitleLeft().setText(text);
    }

    protected void setTitleLeft(@StringRes int resId) {
        ((BaseActivity) mContext).getTvTitleLeft().setText(resId);
    }

    /**
     * Both setRightText overloads write to the right title text view.
     */
    public void setRightText(CharSequence text) {
        ((BaseActivity) mContext).getTvTitleRight().setText(text);
    }

    protected void setRightText(@StringRes int resId) {
        ((BaseActivity) mContext).getTvTitleRight().setText(resId);
    }

    public <V extends View> V bindView(@IdRes int id) {
        return mView.findViewById(id);
    }

    public <V extends View> V bindView(@IdRes int id, View.OnClickListener listener) {
        final V view = mView.findViewById(id);
        view.setOnClickListener(listener);
        return view;
    }
}
