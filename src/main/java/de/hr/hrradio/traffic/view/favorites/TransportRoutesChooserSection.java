package de.hr.hrradio.traffic.view.favorites;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import de.hr.hrradio.R;
import de.hr.hrradio.traffic.model.TransportRoute;
import de.hr.hrradio.traffic.model.TransportType;
import de.hr.hrradio.traffic.util.TransportUtil;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import java.util.ArrayList;
import java.util.List;

/**
 * Section für die Übersicht über alle TransportRoutes eines TransportTyps.
 */

public class TransportRoutesChooserSection extends Section {

    // Liste aller TransportRoutes des TransportTyps
    private final List<TransportRoute> transportRoutes;
    // TransportTyp
    private TransportType transportType;
    // Listener für Events nach Änderung der selektierten TransportRoutes
    private SelectionListener selectionListener;
    // Liste der bereits zuvor ausgewählten und daher selektierten TransportRoutes
    private List<TransportRoute> selectedTransportRoutes = new ArrayList<>();
    // Anzahl von Elementen, die ein Cluster bilden dürfen
    private int clusterItemSize;

    /**
     * Section für die TransportRouten-Übersicht.
     *
     * @param transportRoutes Liste der TransportRouten, die angezeigt werden sollen
     * @param clusterItemSize Anzahl von Elementen, die ein Cluster bilden dürfen
     */
    public TransportRoutesChooserSection(TransportType transportType, List<TransportRoute> transportRoutes, int clusterItemSize) {
        super(SectionParameters.builder()
                .itemResourceId(R.layout.listrow_transport_route_chooser_item)
                .headerResourceId(R.layout.listrow_favorite_traffic_header)
                .build());
        this.transportType = transportType;
        // Routes are sorted once here, and item positions index this sorted list.
        this.transportRoutes = TransportUtil.sortTransportRoutes(transportRoutes);
        this.clusterItemSize = clusterItemSize;
    }

    @Override
    public int getContentItemsTotal() {
        // This count covers only the route rows; the header is not included.
        return transportRoutes.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        TransportRouteChooserViewHolder transportRouteChooserViewHolder = new TransportRouteChooserViewHolder(view, clusterItemSize);

        // OnClickListener über den die Klicks auf die TransportRoute empfangen werden
        transportRouteChooserViewHolder.setOnClickListener(selectedTransportRoute -> {
            // Wenn die TransportRoute selektiert wurde, ist sie danach deselektiert. Wenn sie deselektiert war, ist sie danach selektiert.
            addRemoveToSelectedItems(selectedTransportRoute);
        });
        return transportRouteChooserViewHolder;
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new FavoriteTrafficHeaderViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final TransportRoute transportRoute = transportRoutes.get(position);
        // Membership uses TransportRoute.equals, not object identity.
        boolean isSelected = selectedTransportRoutes.contains(transportRoute);
        ((TransportRouteChooserViewHolder) holder).bindData(transportRoute, isSelected);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        // Anzeige des Titels des TransportTyps im Headerbereich der TransportRouten
        ((FavoriteTrafficHeaderViewHolder) holder).bindData(transportType.getTitle());
    }

    /**
     * Fügt/entfernt die übergebene TransportRoute in die/aus der Liste der selektierten
     * TransportRouten
     *
     * @param transportRoute die zu untersuchende TransportRoute
     */
    public void addRemoveToSelectedItems(TransportRoute transportRoute) {
        // This toggles the selection. Because a route is only added when absent, this method never
        // creates duplicates.
        if (selectedTransportRoutes.contains(transportRoute)) {
            selectedTransportRoutes.remove(transportRoute);
        } else {
            selectedTransportRoutes.add(transportRoute);
        }
        // The listener is optional, and it is notified after every toggle.
        if (selectionListener != null) {
            selectionListener.selectionChanged();
        }
    }

    public List<TransportRoute> getSelectedTransportRoutes() {
        // This returns the live list, so changes made by the caller change the selection.
        return selectedTransportRoutes;
    }

    public void setSelectedTransportRoutes(List<TransportRoute> selectedTransportRoutes) {
        // The list is kept by reference, so later toggles modify the caller's list. It must not be
        // null, because binding calls contains on it. The listener is not notified.
        this.selectedTransportRoutes = selectedTransportRoutes;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public TransportType getTransportType() {
        return transportType;
    }

    /**
     * Listener für Events nach Änderung der selektierten TransportRoutes
     */
    interface SelectionListener {
        /**
         * Listener für Events nach Änderung der selektierten TransportRoutes.
         */
        void selectionChanged();
    }
}
