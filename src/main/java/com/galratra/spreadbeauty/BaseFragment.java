package com.galratra.spreadbeauty;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ProgressBar;

import com.galratra.spreadbeauty.bean.UserInfoDataBean;

/**
 * Fragment base whose mHandler dispatches messages to handleMessage on the main thread; subclasses
 * override handleMessage to react to result codes.
 */
public abstract class BaseFragment extends Fragment implements Handler.Callback {
    protected Handler mHandler;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here rather than in onCreate, so mHandler is null until the activity is created;
        // posting to it earlier throws NullPointerException. Replies that arrive after the
        // fragment has left its activity are dropped.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return getActivity() == null || BaseFragment.this.handleMessage(msg);
            }
        });
    }

    private UserInfoDataBean userInfoDataBean;
    private ProgressBar loadingView;

    private void showLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void dismissLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    protected void setLoadingView(final ProgressBar loadingView) {
        this.loadingView = loadingView;
    }

    @Override
    public boolean handleMessage(final Message msg) {
        // False marks the message as not handled; subclasses return true for codes they consume.
        return false;
    }
}
