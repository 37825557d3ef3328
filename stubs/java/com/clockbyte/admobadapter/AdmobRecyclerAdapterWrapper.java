// Stand-in for the com.clockbyte.admobadapter library (not served by any reachable registry; no ad
// service is rebuilt and no ad row is ever shown):
// a RecyclerView adapter that shows exactly the wrapped adapter's rows and forwards every change
// notification of it. The ad settings are kept but place no ad.
package com.clockbyte.admobadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.EnumSet;

@SuppressWarnings({"rawtypes", "unchecked"})
public class AdmobRecyclerAdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private RecyclerView.Adapter adapter;
    private final String adUnitId;
    private final EnumSet<EAdType> adTypes;
    private int limitOfAds;
    private int noOfDataBetweenAds;
    private int firstAdIndex;
    private InstallAppAdLayoutContext installAdsLayoutContext;
    private ContentAdLayoutContext contentAdsLayoutContext;

    private final RecyclerView.AdapterDataObserver forwarder = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // The support library only reports single moves (itemCount 1).
            notifyItemMoved(fromPosition, toPosition);
        }
    };

    public AdmobRecyclerAdapterWrapper(Context context, String adUnitId, EnumSet<EAdType> adTypes) {
        this.adUnitId = adUnitId;
        this.adTypes = adTypes;
    }

    /** Wraps the adapter and forwards its change notifications. */
    public void setAdapter(RecyclerView.Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(forwarder);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(forwarder);
        }
        notifyDataSetChanged();
    }

    public void setLimitOfAds(int limitOfAds) {
        this.limitOfAds = limitOfAds;
    }

    public void setNoOfDataBetweenAds(int noOfDataBetweenAds) {
        this.noOfDataBetweenAds = noOfDataBetweenAds;
    }

    public void setFirstAdIndex(int firstAdIndex) {
        this.firstAdIndex = firstAdIndex;
    }

    public void setInstallAdsLayoutContext(InstallAppAdLayoutContext context) {
        installAdsLayoutContext = context;
    }

    public void setContentAdsLayoutContext(ContentAdLayoutContext context) {
        contentAdsLayoutContext = context;
    }

    /** Would fetch new ads; there are none, so nothing changes. */
    public void requestUpdateAd() {
    }

    @Override
    public int getItemCount() {
        return adapter == null ? 0 : adapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        adapter.onBindViewHolder(holder, position);
    }
}
