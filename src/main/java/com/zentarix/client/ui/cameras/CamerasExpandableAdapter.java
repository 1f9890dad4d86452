/*
 * Feeds an ExpandableListView in which each group is a server card and each row a camera, in one
 * of three modes held in listMode. getGroupView draws a server card and binds the first cameras
 * (or, in search mode, the matching ones) into child views kept inline in that card. getChildView
 * serves the remaining cameras as expandable children by offsetting the child position with
 * getVisibleLimit(). setData stores the search text and a filtered map of accessible cameras, and
 * in selection mode the groups come from that filtered map. getServerAt, getGroupCount and
 * getCameraAt all read listMode, so a mode change must be followed by a refresh, which setListMode
 * does. Every camera row goes through bindChildView, which wires clicks, menu, long clicks or
 * selection checkboxes by mode and reports them to the two listeners given to the constructor.
 */
package com.zentarix.client.ui.cameras;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.extcam.cameraviewer.R;
import com.zentarix.client.model.CameraMap;
import com.zentarix.client.ui.TypefaceHelper;
import com.zentarix.client.utility.ServerListCacheUpdater;
import com.zentarix.client.utility.cameras.CameraFilters;
import com.zentarix.client.utility.kt.ViewTextUtilsKt;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v4.camera.Server;

import com.zentarix.client.model.data.AppUserRepository;
import camera.CameraId;
import kotlin.Pair;
import locator.ServiceLocator;
import logging.Logger;
import app.preview.PreviewManager;
import settings.NotificationSettingsInteractor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Adapter for Server list + Camera list in one ExpandableListView
 */
public class CamerasExpandableAdapter extends CameraListAdapter {

    /**
     * Passed with serverRosterHolder, the user repository and notificationSettings into every
     * CameraItemHolder, so all rows share the same dependencies.
     */
    private final CamerasProvider camerasProvider;
    private final ServerListCacheUpdater serverRosterHolder;
    private final Logger logger = ServiceLocator.get(Logger.class);

    private final NotificationSettingsInteractor notificationSettings;

    /**
     * Receives the camera key string from row clicks, menu clicks and long clicks in modes 0 and
     * 2.
     */
    private final CameraActionListener actionListener;
    /**
     * May be null; onSelectionChanged checks it before forwarding.
     */
    private final SelectionChangeListener selectionListener;

    public CamerasExpandableAdapter(Context context, PreviewManager imageLoader,
                                    CamerasProvider camerasProvider,
                                    ServerListCacheUpdater serverRosterHolder,
                                    AppUserRepository appUserRepository,
                                    NotificationSettingsInteractor notificationSettingsInteractor,
                                    CameraActionListener onClickListener,
                                    SelectionChangeListener onSelectionChangeListener) {
        super(LayoutInflater.from(context), imageLoader, appUserRepository);
        this.serverRosterHolder = serverRosterHolder;
        this.camerasProvider = camerasProvider;
        this.notificationSettings = notificationSettingsInteractor;
        this.actionListener = onClickListener;
        this.selectionListener = onSelectionChangeListener;
    }

    // 0 - normal, 1 - selecting cameras with checkboxes, 2 - filtering by search text
    private int listMode = 0;

    /**
     * Search text from the last setData call; non-empty text highlights server names and, in mode
     * 2, decides which cameras stay inline.
     */
    private String highlightText;

    /**
     * Binds one camera row, used both for expandable children and for inline rows inside a group
     * card; getChildView passes isLastChild as showHideIndicator, so the collapse button appears
     * only under the last child of an expanded group.
     */
    private void bindChildView(View convertView, Camera camera,
                               final int groupPosition, final ViewGroup parent,
                               boolean showHideIndicator) {
        final Server server = getServerAt(groupPosition);
        // Recycled rows keep their CameraItemHolder in the view tag, so a holder is created only
        // the first time a view is bound.
        CameraItemHolder holder = (CameraItemHolder) convertView.getTag();
        // Key built from server and camera ids by CameraId.keyOf, used below to restore this row's
        // checkbox state.
        final String cameraTag = CameraId.keyOf(server.getId(), camera.getId());
        if (holder == null) {
            holder = new CameraItemHolder(convertView);
            convertView.setTag(holder);
        }
        // The inherited overload receives the preview loader and search text; the second overload,
        // defined in CameraItemHolder, records the key, list and group that the click listeners
        // read.
        holder.bindCamera(camera, server, true, imageLoader, highlightText);
        holder.bindCamera(server, camera, (ExpandableListView) parent, groupPosition);

        if (showHideIndicator) {
            holder.collapseButton.setVisibility(View.VISIBLE);
            holder.collapseButton.setOnClickListener(holder.onCollapseClickListener);
        } else {
            holder.collapseButton.setVisibility(View.GONE);
        }

        // Listeners are set or cleared per mode because a recycled view may still carry those of
        // another mode.
        switch (listMode) {

            case 0:
            case 2:
                holder.selectorCheckBox.setVisibility(View.GONE);
                holder.menuButton.setVisibility(View.VISIBLE);
                holder.menuButton.setOnClickListener(holder.onMenuClickListener);
                convertView.setOnLongClickListener(holder.onBodyLongClickListener);
                convertView.setOnClickListener(holder.onBodyClickListener);
                break;

            case 1:
                convertView.setOnClickListener(null);
                convertView.setOnLongClickListener(null);
                holder.menuButton.setVisibility(View.GONE);
                // The listener is removed before setChecked so that restoring the saved state on a
                // recycled row does not fire onCameraCheckedChanged and alter the selection.
                holder.selectorCheckBox.setOnCheckedChangeListener(null);
                // Servers rejected by hasCamerasToShow get no checkbox, and since the body click
                // listener was cleared above, their rows do nothing when tapped.
                if (hasCamerasToShow(server)) {
                    holder.selectorCheckBox.setVisibility(View.VISIBLE);
                    holder.selectorCheckBox.setChecked(isSelected(cameraTag));
                    holder.selectorCheckBox.setOnCheckedChangeListener(holder.onCheckedChangeListener);
                    // Tapping the row body clicks the checkbox, so it goes through the same
                    // selection path as a direct tap.
                    convertView.setOnClickListener(holder.onItemClickListener);
                } else {
                    holder.selectorCheckBox.setVisibility(View.GONE);
                }
                break;

            default:
                // Any mode value other than 0, 1 or 2 set through setListMode fails here when the
                // first row is bound.
                throw new RuntimeException("Unknown CamerasListMode");
        }
    }

    /**
     * View references for one server card, stored in the group view's tag so a recycled card skips
     * the lookups and keeps its inline rows.
     */
    private class ServerGroupHolder {

        ExpandableListView expandableList;
        int groupPosition;
        ViewGroup cameraList;
        View noCamerasText;
        View expandButton;
        TextView expandText;
        TextView subtitle;
        TextView groupName;
        View topBorder;
        View settingsButton;

        /**
         * Inline camera rows created for this card so far; the list only grows, and rows beyond
         * those in use are hidden instead of removed.
         */
        List<View> childViews;

        /**
         * Uses the list and position from the last setGroupInfo call, so a recycled card expands
         * the group it currently shows.
         */
        private final View.OnClickListener onExpandClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandableList.expandGroup(groupPosition);
            }
        };

        private void bindViews(View convertView) {
            cameraList = (ViewGroup) convertView.findViewById(R.id.loutItemList);
            noCamerasText = convertView.findViewById(R.id.txtNoCameras);
            expandButton = convertView.findViewById(R.id.btnExpand);
            expandText = (TextView) expandButton.findViewById(R.id.btnExpandText);
            subtitle = (TextView) convertView.findViewById(R.id.txtGroupSubtitle);
            groupName = (TextView) convertView.findViewById(R.id.txtGroupName);
            settingsButton = convertView.findViewById(R.id.settings_group);
            topBorder = convertView.findViewById(R.id.top_border);

            childViews = new ArrayList<>();

            Context c = convertView.getContext();
            groupName.setTypeface(TypefaceHelper.getMediumTypeface(c));
            subtitle.setTypeface(TypefaceHelper.getRegularTypeface(c));
            // The subtitle holds the offline text from creation on; getGroupView only toggles its
            // visibility by the server's online state.
            subtitle.setText("(" + c.getString(R.string.vCameras_txtStatusServerOffline) + ")");
        }

        private void setGroupInfo(ExpandableListView listHost, int groupPosition) {
            this.expandableList = listHost;
            this.groupPosition = groupPosition;
        }

    }

    /**
     * Inflated without a parent, since the caller either returns the view to the list or adds it
     * to a card's cameraList.
     */
    protected View createChildView() {
        return inflater.inflate(R.layout.camera_item2, null);
    }

    /**
     * Entry values are Pair<Server, Camera>; an entry counts as owned when its server is owned,
     * has cameras and the camera passes CameraFilters.isVisibleFor for the result of
     * getUserOrNull.
     */
    private Boolean isOwnedCameraEntry(Map.Entry entry) {
        Server server = (Server) ((Pair) entry.getValue()).getFirst();
        Camera camera = (Camera) ((Pair) entry.getValue()).getSecond();
        return server.isOwner()
            && !server.getCameras().isEmpty()
            && CameraFilters.isVisibleFor(server, camera, userRepository.getUserOrNull());
    }

    /**
     * Accessible cameras from the last setData call; it starts as CameraMap.EMPTY, so mode 1 shows
     * no groups until setData runs.
     */
    private CameraMap filteredCameras = CameraMap.EMPTY;

    /**
     * Keeps an entry when its server has cameras, hasCamerasToShow accepts the server and the
     * camera passes CameraFilters.isVisibleFor for the current user.
     */
    private Boolean isAccessibleCameraEntry(Map.Entry entry) {
        Server server = (Server) ((Pair) entry.getValue()).getFirst();
        Camera camera = (Camera) ((Pair) entry.getValue()).getSecond();
        return !server.getCameras().isEmpty()
            && hasCamerasToShow(server)
            && CameraFilters.isVisibleFor(server, camera, userRepository.getUserOrNull());
    }

    /**
     * The filtered map is derived from the full map on every call, so a later switch to mode 1
     * needs no new data; the full map goes to the superclass, which backs modes 0 and 2.
     */
    public void setData(CameraMap newCameraMap, int serverListSizeType,
                        boolean isPlainMode, String stringToHighlight) {
        highlightText = stringToHighlight;
        filteredCameras = newCameraMap
            .filterEntries(this::isAccessibleCameraEntry);
        logger.log("NSEE - blinking cameras - setData called: " + newCameraMap.size());
        super.setData(newCameraMap, serverListSizeType, isPlainMode);
    }

    @Override
    protected int getVisibleLimit() {
        // In filter mode an expanded group keeps its first camera inline, so expandable children
        // start at camera index 1.
        if (listMode == 2) {
            return 1;
        } else {
            return super.getVisibleLimit();
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getCameraAt(groupPosition, childPosition);
    }

    /**
     * Expandable children skip the cameras already shown inline: with a limit of 1, child 0 maps
     * to camera index 1 and child 2 to index 3.
     */
    @Override
    public Camera getCameraAt(int groupPosition, int childPosition) {
        logger.log("NSEE - groups: " + getGroupCount() + ", cameras: " + getCameraMap().size());
        final Server server = getServerAt(groupPosition);
        return server.getCameras().get(childPosition + getVisibleLimit());
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows handle their own clicks through the listeners set in bindChildView, so the list
        // never selects them.
        return false;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
             boolean isLastChild, View convertView,  ViewGroup parent) {

        View childView = convertView;
        if (convertView == null) {
            logger.log("NSEE - blinking cameras inflating child view");
            childView = createChildView();
        }
        Camera camera = getCameraAt(groupPosition, childPosition);
        bindChildView(childView, camera, groupPosition, parent, isLastChild);
        return childView;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getServerAt(groupPosition);
    }

    /**
     * In mode 1 the count comes from the same filtered list that getServerAt reads, keeping
     * positions and count consistent.
     */
    @Override
    public int getGroupCount() {
        if (listMode == 1) {
            return filteredCameras.getList().size();
        } else {
            return super.getGroupCount();
        }
    }

    /**
     * Builds a server card with name, offline subtitle, a more button and the inline camera rows,
     * whose number and source depend on listMode and on whether the group is expanded.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded , View convertView, final ViewGroup parent) {
        final Context context = inflater.getContext();
        Server server = getServerAt(groupPosition);
        // In plain mode a server without cameras gets an empty ZeroSizeView instead of a card, and
        // a recycled ZeroSizeView is returned as is.
        if (plainMode && server.getCameras().isEmpty()) {
            if (!(convertView instanceof ZeroSizeView)) {
                return new ZeroSizeView(context);
            }
            return convertView;
        }


        ServerGroupHolder groupHolder = null;
        View groupView = convertView;
        // A ZeroSizeView carries no ServerGroupHolder tag, so it cannot be reused as a card and a
        // new card is inflated.
        if (convertView == null || convertView instanceof ZeroSizeView) {
            groupView = inflater.inflate(R.layout.server_group2, null);
            groupHolder = new ServerGroupHolder();
            groupHolder.bindViews(groupView);
            groupView.setTag(groupHolder);
        } else {
            groupHolder = (ServerGroupHolder)convertView.getTag();
            convertView.setOnClickListener(null);
        }
        // Updated on every bind because a recycled card may have shown another group.
        groupHolder.setGroupInfo((ExpandableListView) parent, groupPosition);

        groupHolder.topBorder.setVisibility(groupPosition == 0 ? View.GONE : View.VISIBLE);

        CharSequence title = server.getName();
        // Without search text the plain server name is shown.
        if (!TextUtils.isEmpty(highlightText)) {
            title = ViewTextUtilsKt.highlightMatches(server.getName(), highlightText);
        }

        groupHolder.groupName.setText(title);

        final int cameras = server.getCameras().size();
        if (cameras == 0) {
            groupHolder.cameraList.setVisibility(View.GONE);
            groupHolder.noCamerasText.setVisibility(View.VISIBLE);
            groupHolder.expandButton.setVisibility(View.GONE);
        } else {
            groupHolder.cameraList.setVisibility(View.VISIBLE);
            groupHolder.noCamerasText.setVisibility(View.GONE);

            if (plainMode) {
                groupHolder.settingsButton.setVisibility(View.GONE);
            }

            groupHolder.subtitle.setVisibility(server.isOnline() ? View.GONE : View.VISIBLE);

            // number of cameras shown inline in the group, and the cameras they are taken from
            int visible;
            List<Camera> inline = server.getCameras();
            switch (listMode) {
                case 0:
                    // Example: a limit of 3 and 5 cameras gives 3 inline rows and a more button
                    // for the other 2.
                    visible = Math.min(getVisibleLimit(), server.getCameras().size());
                    break;

                case 1:
                default:
                    // Selection mode shows every camera inline; no count exceeds
                    // Integer.MAX_VALUE, so the more button never appears.
                    visible = Integer.MAX_VALUE;
                    break;

                case 2:
                    // The cameras that match highlightText are shown inline while collapsed; the
                    // first camera stays inline when none match or there is no search text.
                    if (!TextUtils.isEmpty(highlightText)) {
                        visible = 0;
                        List<Camera> matching = new ArrayList<>();
                        for (int index = 0; index < server.getCameras().size(); index++) {
                            Camera camera = server.getCameras().get(index);
                            // Case-insensitive substring match on the camera name; five cameras
                            // with two matches give visible 2, those two inline and a more count
                            // of 3.
                            if (kotlin.text.StringsKt.contains(camera.getName(), highlightText, true)) {
                                visible++;
                                matching.add(camera);
                            }
                        }
                        if (visible == 0) {
                            visible = 1;
                        } else {
                            inline = matching;
                        }
                    } else {
                        visible = 1;
                    }
                    break;
            }

            // The more button counts the cameras not shown inline and expands the group through
            // the holder's listener.
            if (!isExpanded && cameras > visible) {
                groupHolder.expandButton.setVisibility(View.VISIBLE);
                groupHolder.expandText.setText(context.getString(R.string.vCameras_btnMore, cameras - visible));
                groupHolder.expandButton.setOnClickListener(groupHolder.onExpandClickListener);
            } else {
                groupHolder.expandButton.setVisibility(View.GONE);
            }


            if (!isExpanded) { // group collapsed - reuse inline child views
                int i = 0;
                // The loop stops at the smaller of visible and the camera count, and i keeps that
                // count for the hiding loop below.
                for (i = 0; i <= server.getCameras().size(); i++) {
                    if (i >= visible || i >= server.getCameras().size()) {
                        break;
                    }

                    groupHolder.cameraList.setVisibility(View.VISIBLE);
                    final View childView;
                    // Inline rows are reused by position; a new one is created and attached to
                    // cameraList only when the card has fewer rows than needed.
                    if (!groupHolder.childViews.isEmpty() && groupHolder.childViews.size() > i) {
                        childView = groupHolder.childViews.get(i);
                        childView.setVisibility(View.VISIBLE);
                    } else {
                        childView = createChildView();
                        groupHolder.childViews.add(childView);
                        groupHolder.cameraList.addView(childView);
                    }

                    // In mode 2 with matches, inline is the matching list and visible equals its
                    // size, so the index stays in range.
                    Camera camera = inline.get(i);

                    bindChildView(childView, camera, groupPosition, parent, false);
                }

                // Rows left over from a bind that showed more cameras are hidden, not removed.
                for (; i < groupHolder.childViews.size(); i++) {
                    groupHolder.childViews.get(i).setVisibility(View.GONE);
                }
            } else {
                // When expanded, the inline views before the visible limit are bound to this
                // server's first cameras; the rest are hidden because the cameras from the limit on
                // are shown as expandable children instead.
                int shown = Math.min(getVisibleLimit(), cameras);
                for (int i = 0; i < shown; i++) {
                    final View childView;
                    if (i < groupHolder.childViews.size()) {
                        childView = groupHolder.childViews.get(i);
                        childView.setVisibility(View.VISIBLE);
                    } else {
                        childView = createChildView();
                        groupHolder.childViews.add(childView);
                        groupHolder.cameraList.addView(childView);
                    }
                    // These rows come from the full camera list, not from the search matches, so
                    // they line up with getCameraAt, whose children start at the same limit.
                    bindChildView(childView, server.getCameras().get(i), groupPosition, parent, false);
                }
                for (int i=shown; i<groupHolder.childViews.size(); i++) {
                    groupHolder.childViews.get(i).setVisibility(View.GONE);
                }
            }

            // Each inline row got its CameraItemHolder tag when first bound, so the cast finds a
            // holder; a server with exactly one camera hides the border under its only row.
            if (groupHolder.childViews.size() > 0) {
                CameraItemHolder viewHolder = (CameraItemHolder) groupHolder.childViews.get(0).getTag();
                viewHolder.bottomBorder.setVisibility(cameras == 1 ? View.GONE : View.VISIBLE);
            }

            // visible is 0 only in mode 0 when getVisibleLimit() returns 0, and then the inline
            // area is hidden.
            if (visible == 0) {
                groupHolder.cameraList.setVisibility(View.GONE);
            }

        }
        
        return groupView;
    }

    /**
     * Per-row holder adding the collapse, menu and border views and the listeners that
     * bindChildView attaches by mode.
     */
    private class CameraItemHolder extends CameraCardHolder {

        View collapseButton;
        View menuButton;
        View bottomBorder;

        int groupPosition;

        private CameraItemHolder(View itemView) {
            super(itemView, CamerasExpandableAdapter.this.camerasProvider, serverRosterHolder, userRepository, notificationSettings);
            collapseButton = itemView.findViewById(R.id.btnCollapse);
            menuButton = itemView.findViewById(R.id.menuButton);
            bottomBorder = itemView.findViewById(R.id.bottom_border);
        }

        private final View.OnClickListener onItemClickListener = this::toggleCheckbox;

        private final View.OnClickListener onCollapseClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.collapseGroup(groupPosition);
            }
        };

        /**
         * performClick on the checkbox toggles it and fires onCheckedChangeListener; a row without
         * a checkbox ignores the tap.
         */
        private void toggleCheckbox(View v) {
            if (selectorCheckBox != null) {
                selectorCheckBox.performClick();
            }
        }

        private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = this::onCameraCheckedChanged;

        /**
         * Selection is keyed by the camera key string, and each change, checked or unchecked, is
         * reported once through onSelectionChanged.
         */
        private void onCameraCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            String cameraId = cameraKey.toString();
            if (isChecked) {
                addToSelection(cameraId);
            } else {
                deselectCamera(cameraId);
            }
            onSelectionChanged();
        }

        /**
         * Does nothing until bindCamera has set cameraKey.
         */
        private final View.OnClickListener onBodyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cameraKey != null) {
                    actionListener.onItemClick(cameraKey.toString());
                }
            }
        };

                private final View.OnClickListener onMenuClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cameraKey != null) {
                    actionListener.onMenuClick(cameraKey.toString());
                }
            }
        };

        private final View.OnLongClickListener onBodyLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (cameraKey != null) {
                    actionListener.onLongClick(cameraKey.toString());
                    // Returns true only when the long click was reported, so on an unbound row the
                    // event falls through.
                    return true;
                }
                return false;
            }
        };

        /**
         * Replaces the key, list and group on every bind, so the listeners always act on the
         * camera the row currently shows.
         */
        private void bindCamera(Server server, Camera camera, ExpandableListView listHost, int group) {
            cameraKey = new CameraId(server.getId(), camera.getId());
            listView = listHost;
            groupPosition = group;
        }

    }

    @Override
    protected void onSelectionChanged() {
        if (selectionListener != null) {
            selectionListener.onSelectionChanged();
        }
    }

    /**
     * In mode 1 positions index into the filtered map, so the same position can name a different
     * server than in modes 0 and 2.
     */
    @Override
    public Server getServerAt(int index) {
        logger.log("NSEE - groups: " + getGroupCount() + ", cameras: " + getCameraMap().size());
        if (listMode == 1) {
            return filteredCameras.getList().get(index);
        } else {
            return super.getServerAt(index);
        }
    }

    /**
     * Set current mode of list: 0 - normal, 1 - selecting, 2 - filtering
     */
    public void setListMode(int newMode) {
        // Repeating the current mode triggers no refresh; any change redraws all groups, since
        // counts, servers and child offsets all depend on the mode.
        if (newMode != listMode) {
            listMode = newMode;
            notifyDataSetChanged();
        }
    }

    /** Get cameras that can be selected */
    public CameraMap getFilteredCameras() {
        // Returns the map computed in the last setData call, not a fresh filter.
        return filteredCameras;
    }

    /**
     * Filtered again on each call, so the result is always a subset of getFilteredCameras.
     */
    public CameraMap getOwnedCameras() {
        return filteredCameras
            .filterEntries(this::isOwnedCameraEntry);
    }

    /**
     * All three callbacks receive CameraId.toString() of the row's camera.
     */
    public interface CameraActionListener {
        void onItemClick(String cameraId);
        void onMenuClick(String cameraId);
        void onLongClick(String cameraId);
    }

    public interface SelectionChangeListener {
        void onSelectionChanged();
    }

}
