/*
 * Shows the groups of one category as cards in a RecyclerView grid, loading them through
 * loadGroups, which subclasses may override. Binding a card whose cover is still a download task
 * sends a broadcast asking for it. One receiver handles both the reply, which reloads that row,
 * and visibility messages that hide or show the card a group screen was opened from. Tapping a
 * card starts GroupActivity with the card picture's bounds relative to the content view and with
 * no system transition.
 */
package com.ixtafen.cross_stitch.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtafen.cross_stitch.AppConfig;
import com.ixtafen.cross_stitch.R;
import com.ixtafen.cross_stitch.activity.GroupActivity;
import com.ixtafen.cross_stitch.entity.PatternCategory;
import com.ixtafen.cross_stitch.service.GroupService;
import com.ixtafen.cross_stitch.util.ImageLoader;
import com.ixtafen.cross_stitch.view.CategoryImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A home tab: the groups of one category as cards. Tapping a card opens the group, which grows
 * out of the card's picture.
 */
public class CategoryFragment extends Fragment {

    private long categoryId;
    private List<PatternCategory> groups = new ArrayList<>();
    private RecyclerView.Adapter<CardHolder> adapter;
    private BroadcastReceiver receiver;
    /** The picture of the card that opened a group; hidden while the group screen covers it. */
    private View openedCard;

    /**
     * The id travels in the arguments bundle, so a fragment recreated by the system can still read
     * it in onCreateView.
     */
    public static CategoryFragment newInstance(long categoryId) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        args.putLong("category_id", categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    protected List<PatternCategory> loadGroups() {
        return new GroupService().listGroupsByCategory(categoryId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments, categoryId stays 0.
        if (getArguments() != null) {
            categoryId = getArguments().getLong("category_id");
        }
        groups = loadGroups();
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_category, container, false);
        boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // The grid shows one card per row in portrait and two in landscape.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), portrait ? 1 : 2));
        adapter = new RecyclerView.Adapter<CardHolder>() {
            @Override
            public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new CardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group, parent, false));
            }

            @Override
            public void onBindViewHolder(CardHolder holder, int position) {
                holder.bind(groups.get(position));
            }

            @Override
            public int getItemCount() {
                return groups.size();
            }
        };
        recyclerView.setAdapter(adapter);

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A message with "gid" means that group changed, and its row is reloaded. A
                // message without it carries a "visible" flag, defaulting to true, for the opened
                // card's picture, and is ignored until a card has been tapped.
                if (intent.hasExtra("gid")) {
                    onItemChanged(intent.getLongExtra("gid", -1));
                } else if (openedCard != null) {
                    openedCard.setVisibility(intent.getBooleanExtra("visible", true) ? View.VISIBLE : View.INVISIBLE);
                }
            }
        };
        // The receiver is registered on every view creation and unregistered in onDestroyView, so
        // each view has exactly one live receiver.
        getActivity().registerReceiver(receiver, new IntentFilter("com.cross.stitch.translate_animator_action"));
        return recyclerView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(receiver);
    }

    /** Reloads the cards from the database. */
    public void refresh() {
        // This replaces the list the adapter reads, then redraws all cards.
        groups = loadGroups();
        adapter.notifyDataSetChanged();
    }

    /** The groups of these types are owned now. */
    public void updateItems(Set<Integer> groupTypes) {
        refresh();
    }

    /** The group of this row changed, e.g. its cover arrived or it was unlocked. */
    public void onItemChanged(long groupId) {
        // Every row with a matching id is reloaded, not only the first, and ids that are not on
        // this page are ignored.
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getGroupId() == groupId) {
                groups.set(i, new GroupService().loadGroup(groupId));
                adapter.notifyItemChanged(i);
            }
        }
    }

    /** The group of this type changed its number of pictures. */
    public void onSizeChanged(int groupType) {
        refresh();
    }

    private class CardHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final CategoryImageView cover;
        private final TextView name, pictureNum, price;
        private final View lock;
        private PatternCategory group;

        CardHolder(View itemView) {
            super(itemView);
            cover = (CategoryImageView) itemView.findViewById(R.id.img);
            name = (TextView) itemView.findViewById(R.id.name);
            pictureNum = (TextView) itemView.findViewById(R.id.picture_num);
            price = (TextView) itemView.findViewById(R.id.price_text);
            lock = itemView.findViewById(R.id.lock);
            itemView.setOnClickListener(this);
        }

        void bind(PatternCategory group) {
            this.group = group;
            cover.setPortrait(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
            // Clearing the image first stops a recycled card from showing the previous group's
            // picture while the new one loads.
            cover.setImageDrawable(null);
            String path = group.getCoverPath();
            if (path.startsWith("gs://")) {
                // The cover is still a download task: ask for it; its arrival updates this card.
                Intent intent = new Intent("com.cross.stitch.download_task_action");
                intent.putExtra("tid", Long.parseLong(path.substring(5)));
                intent.putExtra("gid", (long) group.getGroupId());
                getActivity().sendBroadcast(intent);
            }
            ImageLoader.getInstance().displayOriginal(path, cover);
            name.setText(group.getLocalizedName(getContext()));
            pictureNum.setText(group.getSize() + getString(R.string.pictures));
            // A card shows the lock unless its group has enable equal to 1 or the user is
            // subscribed.
            boolean locked = group.getEnable() != 1 && !AppConfig.subscribed;
            lock.setVisibility(locked ? View.VISIBLE : View.GONE);
            price.setText(String.valueOf(group.getPrice()));
        }

        @Override
        public void onClick(View v) {
            int[] card = new int[2], content = new int[2];
            cover.getLocationInWindow(card);
            getActivity().findViewById(android.R.id.content).getLocationInWindow(content);
            Intent intent = new Intent(getActivity(), GroupActivity.class);
            intent.putExtra("id", (long) group.getGroupId());
            // Bounds are relative to the content view, not the window. A picture at (40, 300) in a
            // window whose content starts at (0, 80) is sent as left 40, top 220.
            intent.putExtra("left", card[0] - content[0]);
            intent.putExtra("top", card[1] - content[1]);
            intent.putExtra("width", cover.getWidth());
            intent.putExtra("height", cover.getHeight());
            // The card is remembered so later visibility broadcasts can hide and restore this
            // picture while the group screen covers it.
            openedCard = cover;
            startActivity(intent);
            // Passing zero for both animations turns off the system transition, leaving only the
            // group screen's own animation from the sent bounds.
            getActivity().overridePendingTransition(0, 0);
        }
    }
}
