package com.selronor.component.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selronor.baselib.bus.RxBus;
import com.selronor.baselib.network.BaseResponse;
import com.selronor.component.bean.TaskException;
import com.selronor.component.util.ToastUtils;
import com.selronor.component.views.AppTitleBar;

import java.util.Collections;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Base of the app's screens: inflates {@link #getLayoutId()}, shows progress and errors, and runs
 * requests and bus subscriptions that end with the view (or, when made before the view exists,
 * with the fragment).
 */
public class BaseFragment extends Fragment {

    private final CompositeDisposable disposables = new CompositeDisposable();
    private final CompositeDisposable viewDisposables = new CompositeDisposable();
    private ProgressDialog progressDialog;

    /**
     * A positive id is inflated as the fragment's view; 0 means no view.
     */
    protected int getLayoutId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getLayoutId();
        return layoutId > 0 ? inflater.inflate(layoutId, container, false) : null;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) getView().findViewById(id);
    }

    /**
     * The host's title bar, or null when the host is not a {@link TitleBarFragmentActivity}.
     */
    public AppTitleBar getTitleBar() {
        Activity activity = getActivity();
        return activity instanceof TitleBarFragmentActivity ? ((TitleBarFragmentActivity) activity).getTitleBar() : null;
    }

    /**
     * Gets the host's key events first; true stops the default handling.
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }

    public void showLoading() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("加载中...");
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The default error handler of requests: closes the progress dialog and shows the error.
     */
    public void onError(Throwable e) {
        dismissProgress();
        showError(e);
    }

    public void showError(Throwable e) {
        ToastUtils.showError(e, getActivity());
    }

    /**
     * Events of the given class posted on the bus, delivered on the main thread.
     */
    public <T> Disposable subscribeEvent(Class<T> type, Consumer<T> onEvent) {
        return keep(RxBus.getInstance().toObservable(type)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onEvent, this::onError));
    }

    public <T> Disposable subscribeResult(Observable<BaseResponse<T>> observable, Consumer<T> onData) {
        return subscribeResultWithHandler(observable, onData, null);
    }

    /**
     * Runs the request on the io scheduler and unwraps the envelope on the main thread: the data of
     * a successful one goes to onData (null data as null), a failed one goes to onError as
     * {@link TaskException}(code, message). A null onError means {@link #onError(Throwable)}.
     */
    public <T> Disposable subscribeResultWithHandler(Observable<BaseResponse<T>> observable, Consumer<T> onData,
                                                     Consumer<Throwable> onError) {
        Consumer<Throwable> errorHandler = onError != null ? onError : this::onError;
        return subscribeWithHandler(observable, response -> {
            if (response.isSuccess()) {
                onData.accept(response.data);
            } else {
                errorHandler.accept(new TaskException(response.code, response.message));
            }
        }, errorHandler);
    }

    /**
     * Subscribes on the io scheduler and delivers on the main thread. A null onError means
     * {@link #onError(Throwable)}.
     */
    public <T> Disposable subscribeWithHandler(Observable<T> observable, Consumer<T> onNext, Consumer<Throwable> onError) {
        return keep(observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext, onError != null ? onError : this::onError));
    }

    /**
     * Runs the task on the io scheduler and hands its result, null included, to onResult on the
     * main thread.
     */
    public <T> Disposable subscribeWithHandler(Callable<T> task, Consumer<T> onResult, Consumer<Throwable> onError) {
        return subscribeWithHandler(Observable.fromCallable(() -> Collections.singletonList(task.call())),
                result -> onResult.accept(result.get(0)), onError);
    }

    private Disposable keep(Disposable disposable) {
        (getView() != null ? viewDisposables : disposables).add(disposable);
        return disposable;
    }

    @Override
    public void onDestroyView() {
        viewDisposables.clear();
        dismissProgress();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }
}
