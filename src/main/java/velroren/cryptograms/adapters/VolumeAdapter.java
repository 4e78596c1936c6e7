/*
 * Lists volumes in three row kinds chosen by volume id: 100 is a subscription row, 0 the unlimited
 * row, and every other id a regular volume row. Regular and unlimited rows share a base holder. It
 * binds the title, icon and selection style, shows progress badges or hides them depending on
 * availability, and sends taps to the VolumeListView. The subscription row gets only the
 * subscription listener and a price. setVolumes stores the list without notifying, so the caller
 * triggers the redraw.
 */
package velroren.cryptograms.adapters;

import velroren.cryptograms.R;
import velroren.cryptograms.subscription.SubscriptionListener;
import velroren.cryptograms.viewholder.SubscriptionViewHolder;
import velroren.cryptograms.volume.VolumeItem;
import velroren.cryptograms.contracts.VolumeListView;
import velroren.cryptograms.data.models.Volume;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class VolumeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Icon resources indexed by volume id minus one, read through getIconRes.
     */
    private final TypedArray iconArray;
    private final SubscriptionListener subscribeListener;
    /**
     * Must be set through setListener before count or info taps, which call it directly; row taps
     * are ignored while it is null.
     */
    VolumeListView listener;
    List<VolumeItem> volumes = new ArrayList<>();
    final int primaryColor;

    public VolumeAdapter(Context context, SubscriptionListener subscribeListener) {
        iconArray = context.getResources().obtainTypedArray(R.array.colored_volumes_icons);
        primaryColor = ContextCompat.getColor(context, R.color.primary_color);
        this.subscribeListener = subscribeListener;
    }

    public int getIconRes(int position) {
        // Returns 0 when the array has no resource at that index.
        return iconArray.getResourceId(position, 0);
    }

    public void setListener(VolumeListView listener) {
        this.listener = listener;
    }

    public void setVolumes(List<VolumeItem> volumes) {
        // Keeps the caller's list itself and sends no notification, so the caller must notify
        // afterwards, and later edits to that list show on the next bind.
        this.volumes = volumes;
    }

    boolean isUnlimitedVolume(int position) {
        // Id 0 marks the unlimited row, the same id that getItemViewType maps to type 1.
        return volumes.get(position).getVolume().getId() == 0;
    }

    @Override
    public int getItemCount() {
        return volumes.size();
    }

    @Override
    public int getItemViewType(int position) {
        VolumeItem volumeItem = volumes.get(position);
        int volumeId = volumeItem.getVolume().getId();
        // Example: id 100 gives 2, id 0 gives 1 and id 5 gives 0; onCreateViewHolder inflates the
        // matching layout for each.
        switch (volumeId) {
            case 100: return 2;
            case 0: return 1;
        }

        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        BaseVolumeViewHolder volumeViewHolder;

        switch (viewType) {
            case 1:
                volumeViewHolder = (UnlimitedVolumeViewHolder) holder;
                break;
            case 2:
                SubscriptionViewHolder subscriptionViewHolder = (SubscriptionViewHolder) holder;
                // The subscription row needs only the listener and the price, so it returns before
                // the shared bind below.
                subscriptionViewHolder.setListener(subscribeListener);
                subscriptionViewHolder.bindPricing(volumes.get(position).getVolumeInfo().getPrice());
                return;
            default:
                volumeViewHolder = (BaseVolumeViewHolder) holder;
                break;
        }

        // bind must come first because bindViews reads the volume and item it stores.
        volumeViewHolder.bind(volumes.get(position));
        volumeViewHolder.bindViews();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater;

        if (viewType == 0) {
            inflater = LayoutInflater.from(parent.getContext());
            View puzzleVolumeView = inflater.inflate(R.layout.item_volume, parent, false);
            return new PuzzleVolumeViewHolder(puzzleVolumeView);
        }

        if (viewType == 2){
            inflater = LayoutInflater.from(parent.getContext());
            View subscriptionView = inflater.inflate(R.layout.subscribe_view, parent, false);
            return new SubscriptionViewHolder(subscriptionView);
        }

        // Any type other than 0 and 2, which means type 1, gets the unlimited layout.
        inflater = LayoutInflater.from(parent.getContext());
        View unlimitedVolumeView = inflater.inflate(R.layout.item_unlimited_volume, parent, false);
        return new UnlimitedVolumeViewHolder(unlimitedVolumeView);
    }

    abstract class BaseVolumeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected Volume volume;
        protected VolumeItem item;
        TextView titleView;
        ImageView iconView;
        TextView countView;
        View checkmarkView;
        View trophyView;
        TextView checkmarkCount;
        private final ImageView checkmarkIcon;
        TextView trophyCount;
        private final ImageView trophyIcon;

        public BaseVolumeViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.name);
            iconView = itemView.findViewById(R.id.volumeIcon);
            countView = itemView.findViewById(R.id.puzzles_count);
            checkmarkView = itemView.findViewById(R.id.checkmark);
            trophyView = itemView.findViewById(R.id.trophy);
            // Both badges contain views with the same ids, so each lookup is scoped to its own
            // badge; their icons are set once here.
            checkmarkCount = checkmarkView.findViewById(R.id.tv_count_tag_value);
            checkmarkIcon = checkmarkView.findViewById(R.id.iv_result);
            checkmarkIcon.setImageResource(R.drawable.ic_checkmark);
            trophyCount = trophyView.findViewById(R.id.tv_count_tag_value);
            trophyIcon = trophyView.findViewById(R.id.iv_result);
            trophyIcon.setImageResource(R.drawable.ic_trophy);
            itemView.setOnClickListener(this);

            countView.setOnClickListener(v -> {
                final int adapterPos = getAdapterPosition();
                // Skips taps while the holder has no adapter position, which RecyclerView reports
                // as -1.
                if (adapterPos >= 0) {
                    listener.onCountClicked(volumes.get(adapterPos));
                }
            });
        }

        protected abstract int getIconRes();

        public void bind(VolumeItem item) {
            volume = item.getVolume();
            this.item = item;
        }

        protected void hideBadges() {
            trophyView.setVisibility(View.GONE);
            checkmarkView.setVisibility(View.GONE);
            countView.setVisibility(View.GONE);
        }

        void bindViews() {
            titleView.setText(volume.getTitle());
            iconView.setImageResource(getIconRes());

            // Both branches set the typeface and color, so a recycled row never keeps the previous
            // item's selection style.
            if (item.isSelected()) {
                titleView.setTypeface(null, Typeface.BOLD);
                titleView.setTextColor(primaryColor);
            } else {
                titleView.setTypeface(null, Typeface.NORMAL);
                titleView.setTextColor(Color.BLACK);
            }

            // Available volumes show progress counts; unavailable ones hide the badges, and for
            // regular rows that also shows the buy button.
            if (item.isAvailable()) {
                showProgress();
            } else {
                hideBadges();
            }
        }

        protected void showProgress() {
            // Writes both counts; this base version leaves the visibility of the trophy and
            // checkmark views unchanged.
            trophyCount.setText(String.valueOf(item.getVolumeInfo().getTrophyCount()));
            checkmarkCount.setText(String.valueOf(item.getVolumeInfo().getCheckmarkCount()));
            // Example: getQuoteCount 30 and getCount 25 show 5. A result of zero or less hides the
            // view.
            int leftPuzzles = item.getQuoteCount() - item.getVolumeInfo().getCount();
            countView.setVisibility((leftPuzzles > 0) ? View.VISIBLE : View.GONE);
            countView.setText(String.valueOf(leftPuzzles));
        }

        @Override
        public void onClick(View v) {
            if (listener != null){
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    // The unlimited row selects unlimited mode rather than a volume.
                    if (isUnlimitedVolume(position)) {
                        listener.onUnlimitedSelected();
                    } else {
                        listener.onVolumeSelected(volumes.get(position));
                    }
                }
            }
        }
    }

    class PuzzleVolumeViewHolder extends BaseVolumeViewHolder {

        TextView buyButton;

        public PuzzleVolumeViewHolder(View itemView) {
            super(itemView);
            buyButton = itemView.findViewById(R.id.buyButton);
        }

        @Override
        protected int getIconRes() {
            // Volume id 1 maps to index 0 of the icon array, id 2 to index 1, and so on.
            return VolumeAdapter.this.getIconRes(volume.getId() - 1);
        }

        @Override
        protected void hideBadges() {
            super.hideBadges();
            buyButton.setVisibility(View.VISIBLE);

            // Without a price, the button keeps whatever text it already shows, either from the
            // layout or from an earlier bind.
            if (!TextUtils.isEmpty(item.getVolumeInfo().getPrice())){
                buyButton.setText(item.getVolumeInfo().getPrice());
            }
        }

        @Override
        protected void showProgress() {
            buyButton.setVisibility(View.GONE);
            // Each badge appears only for a count above zero, and super then fills in the counts
            // and the remaining-puzzle count.
            trophyView.setVisibility((item.getVolumeInfo().getTrophyCount() > 0) ? View.VISIBLE : View.GONE);
            checkmarkView.setVisibility((item.getVolumeInfo().getCheckmarkCount() > 0) ? View.VISIBLE : View.GONE);
            super.showProgress();
        }
    }

    class UnlimitedVolumeViewHolder extends BaseVolumeViewHolder {
        AppCompatImageView infoButton;

        public UnlimitedVolumeViewHolder(View itemView) {
            super(itemView);
            infoButton = itemView.findViewById(R.id.iv_unlimited_puzzles_info);
            // Info taps go straight to the listener and don't depend on the row's position.
            infoButton.setOnClickListener(v -> listener.onUnlimitedInfoClicked());
        }

        @Override
        protected int getIconRes() {
            return R.drawable.ic_volume_unlimited;
        }
    }
}
