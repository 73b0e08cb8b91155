/*
 * Base adapter that adds one footer row after the subclass's data rows and asks a listener for the
 * next page once the list is scrolled to its bottom. Subclasses supply the data count, holder
 * creation and binding; this class maps positions and creates the footer. The constructor
 * registers the scroll listener on the given RecyclerView. When a load is triggered, the footer
 * switches to loading, and further triggers are suppressed until the caller sets
 * FOOTER_STATE_HIDE.
 */
package app.recycler2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zaltarix.R;

public abstract class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The footer's view type. Data rows get the default type 0 from super, so createDataViewHolder
     * receives 0 unless a subclass overrides getItemViewType.
     */
    private static final int LOAD_MORE_VIEW = 10000;
    public static final int FOOTER_STATE_HIDE = 0;
    public static final int FOOTER_STATE_LOADING = 1;
    /**
     * Also serves as the in-progress flag: while it is LOADING, the scroll listener will not
     * request another page.
     */
    private int footerState = FOOTER_STATE_HIDE;
    protected Context context;
    private RecyclerView recyclerView;
    private OnLoadMoreListener loadMoreListener;
    protected OnItemClickListener itemClickListener;

    LoadMoreAdapter(Context context, RecyclerView recyclerView){
        this.context = context;
        this.recyclerView = recyclerView;
        attachScrollListener(recyclerView);
    }

    /**
     * 注册滚动监听，用于分页加载
     */
    private  void attachScrollListener(RecyclerView recyclerView){
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     *
     * 滚动监听
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // The listener fires only when scrolling stops and the list cannot scroll further
            // down. It is skipped when there is no listener, no data, or a load already running.
            if (loadMoreListener == null || getDataCount() == 0 || footerState == FOOTER_STATE_LOADING) {
                return;
            }
            if (newState == RecyclerView.SCROLL_STATE_IDLE && !ViewCompat.canScrollVertically(recyclerView, 1)) {
                // The footer is switched to loading before the callback, so another idle event
                // during the load returns early.
                setFooterState(FOOTER_STATE_LOADING);
                loadMoreListener.onScrolledToEnd();
            }
        }
    };

    protected abstract RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int type);
    protected abstract void bindDataViewHolder(RecyclerView.ViewHolder viewHolder, int position);
    protected abstract int getDataCount();

    /**
     *
     * 设置item监听
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // Adds one row for the footer, but none when there is no data: 0 data rows gives 0 items,
        // and 5 gives 6.
        return getDataCount() == 0 ? 0 : getDataCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer whenever any data exists.
        if (getItemCount() - 1 == position) {
            return LOAD_MORE_VIEW;
        } else {
            return super.getItemViewType(position);
        }
    }

    /**
     * 加载下一页的监听
     */
    public void setLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // For grid layouts, the footer spans the full width and other rows keep the previous
        // lookup, or 1 if there was none. With spanCount 3 and 5 data rows, position 5 gets span
        // 3.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            final GridLayoutManager.SpanSizeLookup originalLookup = gridManager.getSpanSizeLookup();
            final int spanCount = gridManager.getSpanCount();
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return (getItemCount() - 1 == position) ? spanCount :
                            ((originalLookup != null) ? originalLookup.getSpanSize(position) : 1);
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Data rows go to the subclass. The footer stays inflated but is GONE while hidden and
        // VISIBLE while loading.
        if (LOAD_MORE_VIEW != getItemViewType(position) && position != getItemCount() - 1) {
            bindDataViewHolder(holder, position);
        } else {
            switch (footerState) {
                case FOOTER_STATE_HIDE:
                    holder.itemView.setVisibility(View.GONE);
                    break;
                case FOOTER_STATE_LOADING:
                    holder.itemView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (LOAD_MORE_VIEW == viewType) {
            View loadMoreView = LayoutInflater.from(context).inflate(R.layout.layout_footer_view, parent, false);

            // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(loadMoreView) {};
        }
        return createDataViewHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        int layoutPosition = holder.getLayoutPosition();
        int itemCount = getItemCount();

        // In a staggered grid, the footer is made full-span when it is attached, because span
        // there is set per view rather than through a lookup.
        if (layoutPosition == itemCount - 1) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();

            if (layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
            }
        }
    }

    public void setFooterState(int state) {
        // Repeated states are ignored, and so are calls with no data, since then there is no
        // footer row. Otherwise only the footer row is redrawn.
        if (footerState != state && getDataCount() != 0) {
            footerState = state;
            notifyItemChanged(getItemCount() - 1);
        }
    }

    /**
     * Only onScrolledToEnd is called by this class.
     */
    public interface OnLoadMoreListener {
        void onScrolledToEnd();
        void onLoadMore();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }
}
