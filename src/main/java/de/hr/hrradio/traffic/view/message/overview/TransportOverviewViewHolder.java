/*
 * Draws a card holding a grid of transport route tiles, one section per transport source, sized
 * from the parent width passed in. The constructor finds the views, computes the column count from
 * that width and only then builds the grid, because the layout manager and its span lookup both
 * read spanCount. Each bindData call rebuilds every section: messages are grouped by source, the
 * sources are sorted, and each source's messages are reduced to a sorted list of distinct routes.
 * The tile size is derived from the same width and spanCount, so both must be set before binding.
 */
package de.hr.hrradio.traffic.view.message.overview;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import de.hr.appcommonslibrary.view.util.DpPixelUtil;
import de.hr.appcommonslibrary.view.util.WindowUtil;
import de.hr.hrradio.R;
import de.hr.hrradio.traffic.model.TransportMessage;
import de.hr.hrradio.traffic.model.TransportRoute;
import de.hr.hrradio.traffic.model.TransportSource;
import de.hr.hrradio.traffic.model.TransportType;
import de.hr.hrradio.traffic.util.TransportUtil;
import de.hr.hrradio.traffic.view.message.overview.routes.TransportRouteViewHolder;
import de.hr.hrradio.traffic.view.message.overview.routes.TransportSourceSection;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class TransportOverviewViewHolder extends RecyclerView.ViewHolder {

    private final Context context;
    private final WindowUtil windowUtil;
    private final DpPixelUtil dpPixelUtil;
    private final TransportRouteViewHolder.OnClickListener onClickListener;
    private final int parentViewWidthPx;
    /**
     * Lower bound on the number of grid columns, however narrow the parent is.
     */
    private final int MIN_SPAN_COUNT = 5;
    /**
     * Smallest tile width in dp used to decide how many columns fit.
     */
    private final int MIN_CLUSTER_ITEM_SIZE_DP = 70;

    private MaterialCardView cardView;
    private RecyclerView recyclerView;
    private SectionedRecyclerViewAdapter recyclerViewAdapter;

    private int spanCount;

    public TransportOverviewViewHolder(View view, TransportRouteViewHolder.OnClickListener onClickListener, int parentViewWidthPx) {
        super(view);
        this.context = view.getContext();
        this.onClickListener = onClickListener;
        this.parentViewWidthPx = parentViewWidthPx;

        dpPixelUtil = new DpPixelUtil(context);
        // The view's context must be an Activity, or this cast throws a ClassCastException.
        windowUtil = new WindowUtil((Activity) context);

        init(view);
    }

    private void init(View view) {
        initLayout(view);
        spanCount = calculateSpanCount();
        initRecyclerView();
    }

    private void initLayout(View view) {
        cardView = view.findViewById(R.id.cardView);

        recyclerView = view.findViewById(R.id.recyclerView);
        // Nested scrolling is turned off so the grid does not scroll on its own inside the outer
        // list.
        recyclerView.setNestedScrollingEnabled(false);
    }

    private void initRecyclerView() {
        recyclerViewAdapter = new SectionedRecyclerViewAdapter();

        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, spanCount);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Section headers take a whole row; every route tile takes one column.
                if (recyclerViewAdapter.getSectionItemViewType(position) == SectionedRecyclerViewAdapter.VIEW_TYPE_HEADER) {
                    return spanCount;
                } else {
                    return 1;
                }
            }
        });

        // Declares the grid's size as not depending on its adapter contents.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(recyclerViewAdapter);
    }

    /**
     * Example at density 3 with a 1080px parent and 32px card margins each side: 1016 / 210 =
     * 4.83, truncated to 4, then raised to 5.
     */
    private int calculateSpanCount() {
        int leftCardMarginPx = ((LinearLayout.LayoutParams) cardView.getLayoutParams()).leftMargin;
        int rightCardMarginPx = ((LinearLayout.LayoutParams) cardView.getLayoutParams()).rightMargin;
        int marginPx = leftCardMarginPx + rightCardMarginPx;
        int availableWidth = parentViewWidthPx - marginPx;

        int spanCount = (int) ((float) availableWidth / dpPixelUtil.dpToPx(MIN_CLUSTER_ITEM_SIZE_DP));

        if (spanCount <= MIN_SPAN_COUNT) {
            spanCount = MIN_SPAN_COUNT;
        }

        return spanCount;
    }

    /**
     * Each column also keeps a 20dp gap; with the same example, 1080 - (64 + 60 * 5) = 716, and
     * 716 / 5 = 143px per tile after integer division.
     */
    private int calculateClusterItemSize() {
        int rightMarginDp = 20;
        int rightMarginPx = dpPixelUtil.dpToPx(rightMarginDp);
        int leftCardMarginPx = ((LinearLayout.LayoutParams) cardView.getLayoutParams()).leftMargin;
        int rightCardMarginPx = ((LinearLayout.LayoutParams) cardView.getLayoutParams()).rightMargin;
        int marginPx = leftCardMarginPx + rightCardMarginPx;
        int availableWidth = parentViewWidthPx - (marginPx + (rightMarginPx * spanCount));

        return availableWidth / spanCount;
    }

    public void bindData(List<TransportMessage> transportMessages) {
        int clusterItemSizePx = calculateClusterItemSize();

        // Old sections are dropped first so repeated binds replace rather than append.
        recyclerViewAdapter.removeAllSections();

        Map<TransportSource, List<TransportMessage>> transportSourceListMap = TransportUtil.groupMessagesBySource(transportMessages);
        // The sorted order of sources sets the order of the sections on screen.
        Collection<TransportSource> transportSources = TransportUtil.sortTransportSources(transportSourceListMap.keySet());

        for (TransportSource transportSource : transportSources) {
            if (transportSource == TransportSource.UNKNOWN) {
                // don't show anything if source is unknown
                continue;
            }

            TransportSourceSection transportSourceSection = new TransportSourceSection(transportSource, clusterItemSizePx, onClickListener);
            // Not null, since the key came from this map's own key set.
            List<TransportMessage> messages = transportSourceListMap.get(transportSource);
            List<TransportRoute> routes = convertToTransportRoutes(messages);

            transportSourceSection.setData(routes);

            recyclerViewAdapter.addSection(transportSourceSection);
        }

        recyclerViewAdapter.notifyDataSetChanged();
    }

    private List<TransportRoute> convertToTransportRoutes(List<TransportMessage> messages) {
        List<TransportRoute> transportRoutes = new ArrayList<>();

        for (TransportMessage message : messages) {
            TransportRoute route = message.getRoute();

            // Messages without a route or a route type produce no tile.
            if (route == null || route.getType() == null) {
                continue;
            }

            TransportType type = route.getType();

            // Duplicate detection relies on TransportRoute's equals; the first occurrence is kept.
            if (transportRoutes.contains(route)) {
                // route is part of list, ignore it
                continue;
            }

            // For n/a types only one route per type is kept, the first one met in message order.
            if (isNaType(type) && containsTransportType(transportRoutes, type)) {
                // there is already an n/a for this type contained in list, ignore it
                continue;
            }

            transportRoutes.add(route);
        }

        // A fresh copy of the list is handed to the sorter, whose result is returned.
        return TransportUtil.sortTransportRoutes(new ArrayList<>(transportRoutes));
    }

    private boolean isNaType(TransportType type) {
        return TransportType.NA_TYPES.contains(type);
    }

    /**
     * Compares types by identity with ==, returning true on the first match and false for an empty
     * collection.
     */
    private boolean containsTransportType(Collection<TransportRoute> routes, TransportType transportType) {
        for (TransportRoute transportRoute : routes) {
            if (transportRoute.getType() == transportType) {
                return true;
            }
        }

        return false;
    }

}
