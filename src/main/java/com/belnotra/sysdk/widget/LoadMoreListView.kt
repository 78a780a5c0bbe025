/*
 * Listens to its own scrolling. When a scroll stops at the last row while no load is running, the
 * list has not ended and no error is shown, it shows a loading footer and calls the listener. The
 * caller must then call setLoadCompleted, loadMoreError or loadMoreEnd, because isLoading blocks
 * further loads until one of them runs. hideLoadMoreAllView clears every flag, for example before
 * a fresh first page.
 */
package com.belnotra.sysdk.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.AbsListView
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import com.belnotra.sysdk.utils.ScreenUtils

/**
 * ListView that asks for the next page when scrolled to its end, with a footer for the
 * loading / failed / no-more states.
 */
class LoadMoreListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ListView(context, attrs), AbsListView.OnScrollListener {

    fun interface OnLoadMoreListener {
        fun onLoadMore()
    }

    private var onLoadMoreListener: OnLoadMoreListener? = null
    /**
     * At most one flag holds at a time: loading, error or end. While any of them is set, scrolling
     * does not trigger a load.
     */
    private var isLoading = false
    private var isEnd = false
    private var isError = false

    private val footerText = TextView(context).apply {
        gravity = Gravity.CENTER
        val padding = ScreenUtils.dp2px(context, 10f)
        setPadding(padding, padding, padding, padding)
        visibility = View.GONE
        // Only the failure footer reacts to a tap, and the tap retries the load.
        setOnClickListener { if (isError) loadMore() }
    }

    init {
        // The footer wrapper is added as not selectable and stays in the list. Only the text
        // inside it is shown or hidden.
        addFooterView(FrameLayout(context).apply { addView(footerText) }, null, false)
        // The list is its own scroll listener, and setting another listener replaces it, which
        // stops load-more.
        setOnScrollListener(this)
    }

    fun setOnLoadMoreListener(listener: OnLoadMoreListener) {
        onLoadMoreListener = listener
    }

    fun setLoadCompleted() {
        isLoading = false
        // An error or end footer stays visible after completion.
        if (!isError && !isEnd) footerText.visibility = View.GONE
    }

    fun loadMoreError() {
        isLoading = false
        isError = true
        showFooter("加载失败，点击重新加载")
    }

    fun loadMoreEnd() {
        isLoading = false
        isEnd = true
        showFooter("没有更多数据了")
    }

    fun hideLoadMoreAllView() {
        isLoading = false
        isEnd = false
        isError = false
        footerText.visibility = View.GONE
    }

    private fun showFooter(text: String) {
        footerText.text = text
        footerText.visibility = View.VISIBLE
    }

    private fun loadMore() {
        // Without a listener, neither the flags nor the footer change.
        val listener = onLoadMoreListener ?: return
        isLoading = true
        isError = false
        showFooter("加载中...")
        listener.onLoadMore()
    }

    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
        // count includes header and footer views, so the first check requires at least one data
        // row and the second requires the footer to be in view. Example: 10 rows and 1 footer give
        // count 11, so a load fires once position 10 is visible.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && !isLoading && !isEnd && !isError &&
            count > headerViewsCount + footerViewsCount && lastVisiblePosition >= count - 1
        ) {
            loadMore()
        }
    }

    /**
     * Empty, but required by OnScrollListener.
     */
    override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
    }
}
