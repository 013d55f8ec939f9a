/*
 * Gives fragments a shared base. onCreateView inflates the layout without attaching it, injects
 * fields from rootView, then calls initPresenter and initView. requestData follows once in
 * onActivityCreated, and requestDataNow runs in every onResume, the first one included. The
 * progress helpers go through the host activity and do nothing when it is not a BaseActivity; the
 * toast helper does nothing when there is no activity.
 */
package com.bravoto.wanpai.Base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bravoto.wanpai.baserx.RxManager;
import com.bravoto.wanpai.net.ApiListener;

import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The base of the app's fragments: inflates getLayoutResource(), injects it, calls
 * initPresenter() and initView(); requestData() runs once the view and activity exist,
 * requestDataNow() each time the fragment resumes. It receives ApiTool replies.
 */
public abstract class BaseFragment extends Fragment implements ApiListener {
    protected View rootView;
    /**
     * Created with the fragment object and cleared in onDestroy rather than onDestroyView, so it
     * outlives a recreated view.
     */
    protected RxManager mRxManager = new RxManager();

    protected abstract int getLayoutResource();

    public abstract void initPresenter();

    protected abstract void initView();

    public abstract void requestData();

    /** Loads what must be fresh each time the fragment is shown again. */
    public void requestDataNow() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the FragmentManager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutResource(), container, false);
        // The two-argument inject looks up @ViewInject ids inside rootView, since a fragment has
        // no window of its own.
        x.view().inject(this, rootView);
        initPresenter();
        initView();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requestData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This also runs on the first resume, after requestData has run from onActivityCreated.
        requestDataNow();
    }

    @Override
    public void onDestroy() {
        mRxManager.clear();
        super.onDestroy();
    }

    protected void showProgressContent() {
        // instanceof is false for null, so this is a no-op while the fragment has no activity.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showProgressContent();
        }
    }

    protected void removeProgressContent() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).removeProgressContent();
        }
    }

    protected void showShortToast(String text) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        }
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }

    @Override
    public void onComplete(RequestParams params, String result, String method) {
    }

    @Override
    public void onError(Map<String, String> map, RequestParams params) {
        // As in BaseActivity, any failure or cancellation removes the host's overlay.
        removeProgressContent();
    }

    @Override
    public void onException(Throwable ex, RequestParams params) {
        removeProgressContent();
    }

    @Override
    public void onExceptionType(Throwable ex, RequestParams params, String type) {
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
        removeProgressContent();
    }
}
