/*
 * Wraps an app's RecyclerView adapter and interleaves native ad rows into it, with
 * AdPositionMapper deciding which adjusted positions hold ads and translating between positions in
 * this adapter and positions in the wrapped one. Content rows, their view holders and their
 * lifecycle callbacks are passed through to the wrapped adapter after translation, while rows of
 * view type 268 are ad rows built from the DalleroNativeRenderer given to setAdRenderer. A data
 * observer on the wrapped adapter keeps the mapper's item count and shifts in step and re-sends
 * each change in adjusted positions. loadAd fills ad slots, and destroy detaches the observer and
 * calls the mapper's destroy.
 */
package com.dallero.sdk.nativead.list;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dallero.sdk.nativead.DalleroNativeAd;
import com.dallero.sdk.nativead.logging.Logger;

public class DalleroRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = DalleroRecyclerAdapter.class.getSimpleName();

    /**
     * Registered on the wrapped adapter; turns its change events into notifications on this
     * adapter in adjusted positions.
     */
    private final RecyclerView.AdapterDataObserver dataObserver;

    private DalleroNativeRenderer adRenderer;

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> wrappedAdapter;
    private final AdPositionMapper positionMapper;

    /**
     * Set only while attached; observer callbacks that post notifications skip posting when it is
     * null.
     */
    private RecyclerView recyclerView;

    public DalleroRecyclerAdapter(Activity activity, RecyclerView.Adapter adapter, AdPlacementStrategy adPlacementStrategy) {

        wrappedAdapter = adapter;
        dataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                Logger.debug("onChanged() called");
                // Resyncs the mapper's count before the posted full refresh, so getItemCount
                // already reflects the new data when it runs.
                positionMapper.setItemCount(adapter.getItemCount());
                if (recyclerView != null) {
                    // Notifications are posted to the view's message queue rather than sent inside
                    // the callback; while detached nothing is sent.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                }
            }

            @Override
            public void onItemRangeChanged(final int positionStart, final int itemCount) {
                Logger.debug("onItemRangeChanged() called with: positionStart = [" + positionStart + "], itemCount = [" + itemCount + "]");
                final int adjustedPositionStart = positionMapper.getAdjustedPosition(positionStart);
                // The span runs from the adjusted first to the adjusted last changed item, so any
                // ad rows inside it are refreshed too: if originals 2 to 4 map to 3, 4 and 6, the
                // count is 6 - 3 + 1 = 4.
                final int adjustedItemCount = positionMapper.getAdjustedPosition(positionStart + itemCount - 1) - adjustedPositionStart + 1;
                if (recyclerView != null) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyItemRangeChanged(adjustedPositionStart, adjustedItemCount);
                        }
                    });
                }
            }

            @Override
            public void onItemRangeInserted(final int positionStart, final int itemCount) {
                Logger.debug("onItemRangeInserted() called with: positionStart = [" + positionStart + "], itemCount = [" + itemCount + "]");
                int placementCount = positionMapper.getItemCount();
                // Read before the mapper is shifted, so the start refers to the layout as it was
                // before the insert.
                final int adjustedPositionStart = positionMapper.getAdjustedPosition(positionStart);
                int currentTotalItemCount = adapter.getItemCount();

                // Grows the mapper's count by the inserted amount before either branch runs.
                positionMapper.setItemCount(placementCount + itemCount);

                if (adjustedPositionStart + itemCount >= currentTotalItemCount) {
                    // Items were added at the end, so do a full dataset change
                    if (recyclerView != null) {
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                    }
                } else {
                    // Items were added in the middle of the list, so adjust mappings as needed.
                    for (int i = 0; i < itemCount; i++) {
                        // Shift the mapped positions once per inserted item.
                        positionMapper.insertItem(positionStart);
                    }
                    // Unlike the end-of-list case this is sent at once, not posted, with the start
                    // taken from the pre-insert mapping.
                    notifyItemRangeInserted(adjustedPositionStart, itemCount);
                }
            }

            @Override
            public void onItemRangeRemoved(final int positionStart, final int itemCount) {
                Logger.debug("onItemRangeRemoved() called with: positionStart = [" + positionStart + "], itemCount = [" + itemCount + "]");

                int placementCount = positionMapper.getItemCount();
                // Both bounds are mapped before any removal so they describe rows still shown;
                // with the same span rule as onItemRangeChanged, ad rows between the removed items
                // are counted as removed too.
                final int adjustedPositionStart = positionMapper.getAdjustedPosition(positionStart);
                final int adjustedItemCount = positionMapper.getAdjustedPosition(positionStart + itemCount - 1) - adjustedPositionStart + 1;
                // Removing every item, e.g. start 0 and count 5 with a mapper count of 5, empties
                // the mapper and reports the whole adjusted span gone.
                if (positionStart == 0 && itemCount == placementCount) {
                    positionMapper.clear();
                    notifyItemRangeRemoved(adjustedPositionStart, adjustedItemCount);
                } else if (positionStart + itemCount >= placementCount) {
                    if (recyclerView != null) {
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                    }
                } else {
                    // The index stays at positionStart on every pass, one call per removed item.
                    for (int i = 0; i < itemCount; i++) {
                        positionMapper.removeItem(positionStart);
                    }
                    // Sent directly, as the mapping has already changed.
                    notifyItemRangeRemoved(adjustedPositionStart, adjustedItemCount);
                }
                // Always sync the mapper with the wrapped adapter's current item count.
                int currentTotalItemCount = adapter.getItemCount();
                positionMapper.setItemCount(currentTotalItemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                Logger.debug("onItemRangeMoved() called with: fromPosition = [" + fromPosition + "], toPosition = [" + toPosition + "], itemCount = [" + itemCount + "]");
                // Moves are not mapped; the mapper is left as is and the whole list is refreshed
                // at once, not posted.
                notifyDataSetChanged();
            }
        };
        // Mirrors the wrapped adapter's stable-id setting on this adapter while nothing is yet
        // registered on this adapter.
        applyStableIds(adapter.hasStableIds());
        positionMapper = new AdPositionMapper(activity, adPlacementStrategy);
        positionMapper.setItemCount(adapter.getItemCount());
        positionMapper.setRecyclerView(recyclerView);
        // Registered last, after positionMapper is assigned, because the observer's callbacks read
        // positionMapper.
        adapter.registerAdapterDataObserver(dataObserver);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        // Kept so observer callbacks can post notifications, and passed on to the mapper.
        positionMapper.setRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Clearing it stops the observer from posting further notifications until the adapter is
        // reattached.
        this.recyclerView = null;
    }

    @Override
    public int getItemViewType(int position) {

        // 268 is the view type reserved for ad items
        if (positionMapper.getItemViewType(position) == 268) {
            return 268;
        }
        // Content rows take the view type the wrapped adapter gives for the translated position.
        int originalItemViewType = wrappedAdapter.getItemViewType(positionMapper.getOriginalPosition(position));

        // A wrapped type of 268 could not be told apart from an ad row in onCreateViewHolder and
        // onBindViewHolder, so it is rejected.
        if (originalItemViewType == 268) {
            throw new IllegalArgumentException("Illegal value for item type. The item type value at position= [" + positionMapper.getOriginalPosition(position) + "] " +
                    "is the same as the value which has been defined for the ad in the Dallero SDK. please change the item type value");
        }

        return originalItemViewType;
    }

    /**
     * Returns the length of the new adapter which includes any inserted ad items.
     *
     * @return the length of the new adapter.
     */
    @Override
    public int getItemCount() {
        // The mapper turns the wrapped adapter's content count into the count shown, ad rows
        // included.
        return positionMapper.getAdjustedCount(wrappedAdapter.getItemCount());
    }

    /**
     * Sets whether this adapter and the wrapped adapter have stable IDs.
     *
     * @param hasStableIds boolean of whether this adapter contains stable IDs.
     */
    @Override
    public void setHasStableIds(boolean hasStableIds) {
        applyStableIds(hasStableIds);

        // RecyclerView.Adapter.setHasStableIds throws while observers are registered, so this
        // adapter's observer is removed from the wrapped adapter around the call and added back
        // afterwards.
        wrappedAdapter.unregisterAdapterDataObserver(dataObserver);
        wrappedAdapter.setHasStableIds(hasStableIds);
        wrappedAdapter.registerAdapterDataObserver(dataObserver);
    }

    @Override
    public long getItemId(int position) {
        // Without stable ids on the wrapped adapter, no row, ad or content, gets an id.
        if (!wrappedAdapter.hasStableIds()) {
            return RecyclerView.NO_ID;
        }

        DalleroNativeAd dalleroNativeAd = positionMapper.peekAd(position);
        if (dalleroNativeAd != null) {
            // Ad items get a negated identity hash code as their ID
            return -System.identityHashCode(dalleroNativeAd);
        }
        // Content rows keep the id the wrapped adapter gives for the translated position.
        return wrappedAdapter.getItemId(positionMapper.getOriginalPosition(position));
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Ad holders are created by this adapter, so they get the base handling; any other holder
        // came from the wrapped adapter and goes back to it.
        if (holder instanceof DalleroRecyclerViewHolder) {
            super.onViewRecycled(holder);
        } else {
            wrappedAdapter.onViewRecycled(holder);
        }
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        if (holder instanceof DalleroRecyclerViewHolder) {
            return super.onFailedToRecycleView(holder);
        }
        return wrappedAdapter.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof DalleroRecyclerViewHolder) {
            super.onViewAttachedToWindow(holder);
        } else {
            wrappedAdapter.onViewAttachedToWindow(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof DalleroRecyclerViewHolder) {
            super.onViewDetachedFromWindow(holder);
        } else {
            wrappedAdapter.onViewDetachedFromWindow(holder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // setAdRenderer must be called before the first ad row is created, since adRenderer is
        // read here.
        if (viewType == 268) {
            // A layout id of zero or less, or a missing binding, is logged and yields no holder.
            if (adRenderer.getLayoutId() <= 0) {
                Logger.error("No Layout was registered to the adRenderer. Set the layout resource Id in the DalleroNativeRenderer object");
                return null;
            } else if (adRenderer.getViewBinding() == null) {
                Logger.error("No ViewBinding was associated to viewHolder.");
                return null;
            } else {
                // Inflated without attaching, as RecyclerView attaches item views itself; the
                // holder then looks up the ad view inside it.
                View view = LayoutInflater.from(parent.getContext()).inflate(adRenderer.getLayoutId(), parent, false);
                return new DalleroRecyclerViewHolder(view, adRenderer);
            }
        } else {
            return wrappedAdapter.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Uses this adapter's own getItemViewType, so the position is still in adjusted terms
        // here.
        if (getItemViewType(position) == 268) {
            // A null ad leaves the ad row's holder unbound.
            DalleroNativeAd nativeAd = positionMapper.getAd(position);
            if (nativeAd != null && viewHolder instanceof DalleroRecyclerViewHolder) {
                ((DalleroRecyclerViewHolder) viewHolder).adView.showAd(nativeAd);
            }
        } else {
            // Content rows are bound by the wrapped adapter at their original position.
            wrappedAdapter.onBindViewHolder(viewHolder, positionMapper.getOriginalPosition(position));
        }
    }

    /**
     * Controls the display method mode of the Ad, it controls this globally for the RecyclerView
     *
     * @param set true: shown as banner
     */
    public void showAdAsBanner(boolean set) {
        // Passed straight to the mapper; this adapter keeps no banner state of its own.
        positionMapper.setShowAsBanner(set);
    }

    /**
     * Sets the renderer which is responsible for binding the data into the Ad view.
     *
     * @param dalleroNativeRenderer instance of { DalleroNativeRenderer} which needed for rendering the view.
     */
    public void setAdRenderer(DalleroNativeRenderer dalleroNativeRenderer) {
        adRenderer = dalleroNativeRenderer;
    }

    /**
     * Loads an ad in to the recyclerView
     *
     * @param adUnitId the ad unit id
     */
    public void loadAd(String adUnitId) {
        // The mapper loads the ads and reports a start position and count; a negative start or a
        // zero count sends nothing.
        positionMapper.loadAd(adUnitId, new OnAdsLoadedListener() {
            @Override
            public void onAdsLoaded(int startPos, int adsCount) {
                if (startPos >= 0 && adsCount > 0) {
                    // The range length is computed as adsCount - startPos + 1, e.g. start 3 and
                    // count 6 refresh 4 rows from position 3.
                    notifyItemRangeChanged(startPos, adsCount - startPos + 1);
                }
            }
        });
    }

    /**
     * Stops observing the wrapped adapter and lets the underlying positionMapper
     * do its internal cleanup.
     */
    public void destroy() {
        // Unregistering first stops the wrapped adapter's events from reaching the mapper while it
        // is torn down.
        wrappedAdapter.unregisterAdapterDataObserver(dataObserver);
        positionMapper.destroy();
    }

    private void applyStableIds(boolean hasStableIds) {
        // Calls the base class directly, bypassing this class's setHasStableIds override, which
        // would also change the wrapped adapter.
        super.setHasStableIds(hasStableIds);
    }

}
