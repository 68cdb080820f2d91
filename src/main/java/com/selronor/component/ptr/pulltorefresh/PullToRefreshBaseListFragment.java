/*
 * Provides the base for list screens that combine pull-to-refresh, load-more paging, an empty view
 * and an optional cache. onCreateView builds or inflates the views, onViewCreated finds the list
 * and wires the handlers, and onActivityCreated installs the adapter, may schedule an automatic
 * refresh and hands the cache read to TaskExecutor. refreshMode records which load runs;
 * subclasses load in loadData or loadPage and report through onDataReceived or onLoadFailed, which
 * replace or append results and close the matching indicator. A DataSetObserver on the adapter
 * drives onDataChanged to update the empty view and footer.
 */
package com.selronor.component.ptr.pulltorefresh;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selronor.baselib.cache.CacheManager;
import com.selronor.baselib.cache.Query;
import com.selronor.baselib.handler.MessageHandler;
import com.selronor.baselib.log.Logger;
import com.selronor.baselib.network.json.JsonConverter;
import com.selronor.baselib.thread.TaskExecutor;
import com.selronor.component.R;
import com.selronor.component.base.BaseFragment;
import com.selronor.component.bean.TaskException;
import com.selronor.component.util.ToastUtils;
import com.selronor.component.loadmore.LoadMoreContainerBase;
import com.selronor.component.loadmore.LoadMoreEvent;
import com.selronor.component.loadmore.LoadMoreHandler;
import com.selronor.component.ptr.PtrClassicFrameLayout;
import com.selronor.component.ptr.PtrDefaultHandler;
import com.selronor.component.ptr.PtrFrameLayout;
import com.selronor.component.ptr.PtrHandler;
import com.selronor.component.ptr.adapter.LoadResult;
import com.selronor.component.ptr.adapter.PagedAdapter;
import com.selronor.component.views.CommonEmptyView;
import com.selronor.component.views.WebErrorView;

import java.lang.reflect.Type;

/**
 * A generic list fragment that extends {@link BaseFragment}
 */
public abstract class PullToRefreshBaseListFragment<V extends AbsListView, D> extends BaseFragment implements MessageHandler.Callback, LoadMoreHandler, PtrHandler, WebErrorView.ErrorViewClickListener {

    protected PtrClassicFrameLayout ptrLayout;
    protected LoadMoreContainerBase loadMoreContainer;
    protected CommonEmptyView emptyView;
    /**
     * Carries cached results to handleMessage and runs the delayed auto refresh and the focus
     * task; onDestroyView clears everything queued on it.
     */
    protected final MessageHandler handler = new MessageHandler(this);
    /**
     * Tag from the last loaded result, handed to loadPage when the next page is requested.
     */
    protected String pageTag;
    V listView;
    PagedAdapter adapter;
    /**
     * True while the list rather than the empty view is shown; setContentVisible does nothing when
     * asked for the state it already holds.
     */
    boolean listAttached;
    /**
     * Forwards list clicks to the overridable onItemClick, casting the parent back to V.
     */
    private final AdapterView.OnItemClickListener itemClickListener = (parent, view, position, id) -> dispatchItemClick((V)parent, view, position, id);
    // 0: idle, 1: refreshing, 2: loading more
    protected int refreshMode;
    /**
     * Milliseconds that must pass since the last saved update before onActivityCreated refreshes
     * by itself; with 0, any elapsed time is enough.
     */
    protected long refreshInterval = 0;
    /**
     * Page size for loadData and loadPage, and the divisor when onLoadMore computes the next page
     * number.
     */
    protected int pageSize = 20;
    private String emptyText;
    /**
     * Posted on handler once the list is found, so the focus call runs later rather than inside
     * ensureListView.
     */
    private final Runnable focusTask = new Runnable(){
        @Override
        public void run() {
            listView.focusableViewAvailable(listView);
        }
    };
    private boolean autoRefreshEnabled = true;
    private boolean footerEnabled = true;
    private int emptyIconRes = -1;
    private int loadingIconRes = -1;
    /**
     * When true, onActivityCreated reads the cached result after setting up the adapter.
     */
    private boolean loadCacheOnStart = true;

    public void onItemClick(V listView, View view, int position, long id) {

    }

    private void dispatchItemClick(V listView, View view, int position, long id) {
        onItemClick(listView, view, position, id);
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A negative id, the default, builds the view tree in code; any other id is inflated and
        // searched for fixed view ids.
        final int layoutResId = getLayoutResId();
        if (layoutResId < 0) {
            FragmentActivity activity = getActivity();

            // standard fragment container
            FrameLayout rootView = new FrameLayout(activity);
            rootView.setId(R.id.root_container);

            // progressContainer: view knot
            LinearLayout progressContainer = new LinearLayout(activity);
            progressContainer.setId(R.id.progress_container);
            progressContainer.setOrientation(LinearLayout.VERTICAL);
            progressContainer.setVisibility(View.GONE);
            progressContainer.setGravity(Gravity.CENTER);
            progressContainer.addView(new ProgressBar(activity, null, android.R.attr.progressBarStyleLarge),
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            rootView.addView(progressContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                    .LayoutParams.MATCH_PARENT));

            // contentLayout: view knot
            FrameLayout contentContainer = new FrameLayout(activity);
            contentContainer.setId(R.id.list_container);

            TextView standardEmptyView = new TextView(getActivity());
            standardEmptyView.setId(R.id.empty);
            standardEmptyView.setGravity(Gravity.CENTER);
            contentContainer.addView(standardEmptyView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            ptrLayout = new PtrClassicFrameLayout(activity);
            loadMoreContainer = createLoadMoreContainer(inflater,savedInstanceState);
            V lv = createListView(inflater,savedInstanceState);
            // The nesting is ptrLayout, then loadMoreContainer, then the list view;
            // loadMoreContainer must exist before createEmptyView, which adds the empty view into
            // it.
            loadMoreContainer.addView(lv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            ptrLayout.addView(loadMoreContainer, new PtrFrameLayout.LayoutParams(PtrFrameLayout.LayoutParams.MATCH_PARENT, PtrFrameLayout.LayoutParams.MATCH_PARENT));
            loadMoreContainer.useDefaultFooter();
            // clearLoadMoreUIHandler is protected, so subclasses can change what happens after the
            // default footer is installed.
            clearLoadMoreUIHandler();

            if(useEmptyView()){
                emptyView = createEmptyView();
            }
            contentContainer.addView(ptrLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            ptrLayout.setupChildren();
            setupPtrLayout();

            rootView.addView(contentContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                    .LayoutParams.MATCH_PARENT));
            rootView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            return rootView;
        } else {
            // The inflated layout needs a LoadMoreContainerBase with id loadmoreview, which is
            // used at once, and a list with android.R.id.list for ensureListView; a missing
            // pullrefreshview is tolerated because later uses check ptrLayout for null.
            View rootView = inflater.inflate(layoutResId, container, false);
            ptrLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.pullrefreshview);
            setupPtrLayout();
            loadMoreContainer = (LoadMoreContainerBase) rootView.findViewById(R.id.loadmoreview);
            clearLoadMoreUIHandler();
            emptyView = (CommonEmptyView) rootView.findViewById(R.id.empty);
            // A layout without a view of id empty gets a created one, which starts in its loading
            // state.
            if(emptyView == null && useEmptyView()){
                emptyView = createEmptyView();
                showLoadingState();
            }
            return rootView;
        }
    }

    private void setupPtrLayout() {
        if (ptrLayout != null) {
            // Keeps the header visible while refreshing and closes it with a duration of 800.
            ptrLayout.setKeepHeaderWhenRefresh(true);
            ptrLayout.setDurationToCloseHeader(800);
        }
    }

    protected void clearLoadMoreUIHandler() {
        loadMoreContainer.setLoadMoreUIHandler(null);
    }

    /**
     * The empty view starts hidden; emptyText is only non-empty here if setEmptyText was called
     * before the view was created, because the default text is filled in later, in onViewCreated.
     */
    private CommonEmptyView createEmptyView() {
        CommonEmptyView emptyView = new CommonEmptyView(getActivity());
        emptyView.getErrorView().setErrorViewClickListener(this);
        emptyView.setId(R.id.empty);
        emptyView.setVisibility(View.GONE);
        if(!TextUtils.isEmpty(emptyText)){
            emptyView.setEmptyText(emptyText);
        }
        loadMoreContainer.addView(emptyView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return emptyView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Falls back to the string resource when no empty text was set.
        if(TextUtils.isEmpty(emptyText)){
            emptyText = getString(R.string.cube_views_load_more_loaded_empty);
        }
        // ensureListView needs getView, which is non-null only once onCreateView has returned, and
        // throws if no list is found.
        ensureListView();
        if (ptrLayout != null) {
            ptrLayout.setPtrHandler(this);
        }
        loadMoreContainer.setLoadMoreHandler(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is created after the list view exists, so setAdapter binds it immediately.
        setAdapter(createAdapter(getActivity()));
        if (ptrLayout != null) {
            String cacheKey = getCacheKey();
            long lastUpdateTime = 0;
            if (!TextUtils.isEmpty(cacheKey)) {
                ptrLayout.setLastUpdateTimeKey(cacheKey);
                lastUpdateTime = ptrLayout.getLastUpdateTime();
            }
            // With refreshInterval 60000 and an update 90 s ago, 90000 > 60000 and a refresh is
            // queued; without a cache key lastUpdateTime stays 0, and a refresh is always queued
            // if autoRefreshEnabled.
            if (autoRefreshEnabled && (lastUpdateTime == 0 || (System.currentTimeMillis() - lastUpdateTime > refreshInterval))) {
                // Posting through handler delays the refresh by 200 ms and lets onDestroyView
                // cancel it.
                handler.postDelayed(this::autoRefresh, 200);
            }
        }
        if(loadCacheOnStart){
            loadFromCache();
        }
    }

    private void autoRefresh(){
        refreshList(true);
    }

    @Override
    public void onDestroyView() {
        // Cancels queued messages and callbacks before the view references they use are cleared.
        handler.removeCallbacksAndMessages(null);
        listView = null;
        listAttached = false;
        emptyView = null;
        ptrLayout = null;
        adapter = null;
        super.onDestroyView();
    }


    /**
     * With animate and a ptrLayout, an empty list with an empty view starts loading directly, so
     * the empty view shows the loading state; otherwise the header's autoRefresh is used. Without
     * animate, onRefreshBegin runs directly, with ptrLayout possibly null. The adapter must be set
     * whenever emptyView exists, because isDataEmpty is called on it.
     */
    public void refreshList(boolean animate) {
        if(animate && ptrLayout != null){
            if(emptyView !=null && adapter.isDataEmpty()){
                onRefreshBegin(ptrLayout);
            }else{
                ptrLayout.autoRefresh();
            }
        }else {
            onRefreshBegin(ptrLayout);
        }
    }

    /**
     * Set the adapter for the list.
     * @param adapter adapter for display
     */
    public void setAdapter(PagedAdapter adapter) {
        // Moves the data observer from the old adapter to the new one, so only the current adapter
        // triggers onDataChanged.
        boolean hadAdapter = this.adapter != null;
        if(hadAdapter){
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        if(adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        // Binding waits for the list view; the first adapter set on a hidden list also makes the
        // list visible.
        if (listView != null) {
            bindAdapter(listView, adapter);
            if (!listAttached) {
                if (!hadAdapter) {
                    setContentVisible(true);
                }
            }
        }
    }

    /**
     * Get the list view.
     * @return the list view
     */
    public V getListView() {
        ensureListView();
        return listView;
    }

    /**
     * Set content visibility
     */
    private void setContentVisible(boolean show) {
        ensureListView();
        if (listAttached == show) {
            return;
        }
        listAttached = show;
        // Without an empty view only the list toggles; with one, exactly one of the two is
        // visible.
        if (emptyView == null) {
            listView.setVisibility(show ? View.VISIBLE : View.GONE);
        } else {
            if (show) {
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }
    }

    @SuppressWarnings({"unchecked","ConstantConditions"})
    private void ensureListView() {
        if (listView != null) {
            return;
        }
        View root = getView();
        if (root == null) {
            throw new IllegalStateException("Content view not yet created");
        }
        // The root itself may be the list; otherwise the list is looked up by android.R.id.list,
        // and a missing or non-AbsListView match throws.
        if (root instanceof AbsListView) {
            listView = (V) root;
        } else {
            View lv = root.findViewById(android.R.id.list);
            if (lv instanceof AbsListView) {
                listView = (V) lv;
            } else if (lv == null) {
                throw new RuntimeException("Your content must have a ListView whose id attribute is " +
                        "'android.R.id.list'");
            } else {
                throw new RuntimeException("Content has view with id attribute 'android.R.id.list' "
                        + "that is not a ListView class");
            }
        }

        // A found list counts as shown, so a later setContentVisible(true) does nothing.
        listAttached = true;

        //noinspection unchecked
        listView.setOnItemClickListener(itemClickListener);

        // An adapter set before the list existed goes through setAdapter again, so bindAdapter
        // reaches the list just found.
        if (adapter != null) {
            PagedAdapter adapter = this.adapter;
            this.adapter = null;
            setAdapter(adapter);
        }

        handler.post(focusTask);
    }

    public final PtrClassicFrameLayout getPtrFrameLayout() {
        return ptrLayout;
    }

    protected abstract V createListView(LayoutInflater inflater, Bundle savedInstanceState);

    protected abstract PagedAdapter createAdapter(Context context);

    protected abstract void bindAdapter(V lv, PagedAdapter adapter);

    protected abstract void loadPage(String tag, int page, int pageSize);

    protected abstract void loadData(int pageSize);

    protected abstract LoadMoreContainerBase createLoadMoreContainer(LayoutInflater inflater, Bundle savedInstanceState);

    /**
     * Stores the page tag for the next loadPage and, when the footer is enabled, tells it whether
     * the data is empty and whether more pages exist.
     */
    protected void onResultLoaded(LoadResult<D> result) {
        this.pageTag = result.getPageTag();
        if(footerEnabled){
            loadMoreContainer.loadMoreFinish(adapter.isDataEmpty(),result.hasMore());
        }
    }

    protected void loadFromCache(){
        final String cacheKey = getCacheKey();
        if(!TextUtils.isEmpty(cacheKey)){
            // The read is handed to TaskExecutor, and the result comes back through handler.
            TaskExecutor.getInstance().execute(()-> readCache(cacheKey),this);
        }
    }

    @SuppressWarnings("unchecked")
    private void readCache(String cacheKey){
        // Returns without effect when nothing is cached or parsing yields null; getResultType
        // gives the type to parse into and is null unless overridden.
        String jsonCache = (String) new Query<>(CacheManager.getInstance(),cacheKey).get();
        if(jsonCache != null){
            LoadResult<D> result = JsonConverter.getInstance().fromJson(jsonCache,getResultType());
            if(result != null){
                // Message 1000 carries the parsed result to handleMessage on the handler's thread.
                Message msg = Message.obtain(handler,1000,result);
                handler.sendMessage(msg);
            }
        }
    }

    protected void saveCache(final LoadResult<D> result) {
        // Only a non-empty cache key leads to a write, done as JSON through TaskExecutor.
        final String cacheKey = getCacheKey();
        if(!TextUtils.isEmpty(cacheKey)){
            TaskExecutor.getInstance().execute(()-> writeCache(result,cacheKey));
        }
    }

    private static void writeCache(LoadResult result, String cacheKey){
        String jsonString = JsonConverter.getInstance().toJson(result);
        CacheManager.getInstance().put(cacheKey,jsonString);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        // The cached page is dropped when it comes after the list view was destroyed.
        if(msg.what == 1000 && adapter != null){
            LoadResult<D> result = (LoadResult<D>)msg.obj;
            // A cached result replaces the adapter contents and goes through the same steps as a
            // fresh one, plus onResultPostProcess.
            replaceResults(result);
            onResultLoaded(result);
            onResultPostProcess(result);
        }
    }

    private void replaceResults(LoadResult<D> result) {
        adapter.setResult(result);
    }

    private void appendResults(LoadResult<D> result) {
        adapter.addResult(result);
    }

    /**
     * Hides the empty view when data exists; otherwise it shows the empty text and icon.
     */
    protected void updateEmptyView() {
        if (emptyView != null){
            if(!adapter.isDataEmpty()){
                emptyView.setVisibility(View.GONE);
            }else{
                showEmptyState();
            }
        }
    }

    protected void showEmptyState(){
        // showEmptyState and showErrorState need emptyView to be non-null.
        emptyView.setEmptyText(emptyText);
        emptyView.showEmpty(emptyIconRes);
    }

    protected void showErrorState(){
        emptyView.showError();
    }

    protected boolean isBusy() {
        return refreshMode != 0;
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // 下拉刷新时和上拉加载更多时分别屏蔽对方
        if (refreshMode == 2) {
            // Blocks pulling while a load-more is running; a running refresh does not block it
            // here.
            return false;
        }
        // Uses listView, not the content view passed in, to decide whether pulling down is
        // allowed.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // Mode 1 tells onDataReceived to replace the data and cache it, and tells finishLoading to
        // close the header.
        refreshMode = 1;
        if (emptyView != null && adapter.isDataEmpty()) {
            showLoadingState();
        }
        loadData(pageSize);
    }

    protected void showLoadingState() {
        // Clears the text so only the loading indicator shows.
        emptyView.setEmptyText(null);
        emptyView.showLoading(loadingIconRes);
    }

    @Override
    public boolean checkCanDoLoadMore(LoadMoreContainerBase frame, View content) {
        // Load-more is refused while either kind of load runs.
        return !isBusy();
    }

    @Override
    public void onLoadMore(LoadMoreEvent event) {
        refreshMode = 2;
        // This is the ceiling of count over pageSize: 20 items give (20 + 19) / 20 = 1 and request
        // page 2, while 25 items give 2 and request page 3, so a partial last page counts as a
        // full one.
        int offset = (adapter.getCount() + (pageSize-1)) / pageSize;
        loadPage(pageTag, offset + 1, pageSize);
    }

    /**
     * 数据加载完毕时需要调用的方法
     *
     * 在派生类中请注意调用
     *
     * @param result 结果
     */
    public void onDataReceived(LoadResult<D> result) {
        // A null result leaves the data as it is but still ends the load.
        if (result != null) {
            if (refreshMode == 1) {
                replaceResults(result);
                // Only refresh results are cached; appended pages are not.
                saveCache(result);
            } else if (refreshMode == 2) {
                appendResults(result);
            }
            onResultLoaded(result);
        }
        finishLoading(false);
    }

    /**
     * 加載失敗
     */
    public void onLoadFailed(Throwable exception){
        // Ends the load first, so refreshMode is back to 0 before the views are updated.
        finishLoading(true);
        if(emptyView != null && adapter.isDataEmpty()){
            // With an empty list, a TaskException shows the empty state and any other failure
            // shows the error view, which reloads on click; with data on screen, a toast is shown
            // instead.
            if(exception != null && exception instanceof TaskException){
                showEmptyState();
            }else{
                showErrorState();
            }
            Logger.e("PullToRefreshBaseListFragment", "onLoadFailed ", exception);


        }else{
            ToastUtils.showError(exception,getActivity());
        }
    }

    protected void finishLoading(boolean hasError) {
        // A refresh closes the header with code 2 on error and 1 on success; a failed load-more
        // reports to the container, while a successful one updates the footer in onResultLoaded.
        // Either way, the mode returns to idle.
        if (refreshMode == 1) {
            if (ptrLayout != null) {
                ptrLayout.refreshComplete(hasError ? 2 : 1);
            }
        } else if (hasError) {
            loadMoreContainer.loadMoreError(-1, null);
        }
        refreshMode = 0;
    }

    /**
     * Get layout resource ID. Return a negative value to use the default layout.
     */
    protected int getLayoutResId() {
        return -1;
    }

    public void setEmptyText(String emptyText) {
        this.emptyText = emptyText;
    }

    @Override
    public void onRefreshTriggered() {
        // Starts a refresh with no frame; onRefreshBegin does not use its argument.
        onRefreshBegin(null);
    }

    /**
     * A click on the error view loads the list again.
     */
    @Override
    public void onErrorViewClick() {
        refreshList(true);
    }

    protected void onDataChanged() {
        updateEmptyView();
        //没有更多内容
        if(footerEnabled && (adapter == null || adapter.isDataEmpty()))
            loadMoreContainer.loadMoreFinish(true,false);
    }

    protected boolean useEmptyView(){
        return true;
    }

    /**
     * Get cache key. Override this method to cache results
     */
    protected String getCacheKey(){
        return null;
    }

    protected void onResultPostProcess(LoadResult<D> result){

    }

    protected Type getResultType(){
        return null;
    }

    /**
     * setAdapter registers this on each new adapter, so every data change runs onDataChanged.
     */
    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            onDataChanged();
        }
    };
}
