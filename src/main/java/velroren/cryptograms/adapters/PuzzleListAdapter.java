/*
 * Shows one row per puzzle list item with the quote author's display name and a status icon. Taps
 * go to the QuoteClickListener with the quote and the row's position at tap time. setItems copies
 * the given entries into the adapter's own list and redraws every row.
 */
package velroren.cryptograms.adapters;

import velroren.cryptograms.R;
import velroren.cryptograms.viewholder.PuzzleViewHolder;
import velroren.cryptograms.contracts.QuoteClickListener;
import velroren.cryptograms.data.models.PuzzleState;
import velroren.cryptograms.data.models.Quote;
import velroren.cryptograms.presentation.models.PuzzleListItem;
import velroren.cryptograms.utils.AuthorNameResolver;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class PuzzleListAdapter extends RecyclerView.Adapter<PuzzleViewHolder> {

    private final Context context;
    private final List<PuzzleListItem> items;
    final QuoteClickListener listener;
    private final AuthorNameResolver formatter;

    public PuzzleListAdapter(Context context, QuoteClickListener listener) {
        this.context = context;
        this.listener = listener;
        items = new ArrayList<>();
        formatter = new AuthorNameResolver(context);
    }

    @Override
    public void onBindViewHolder(final PuzzleViewHolder holder, int position) {

        Quote quote = items.get(position).getQuote();
        holder.authorView.setText(formatter.getAuthorDisplayName(quote));

        PuzzleState puzzleState = items.get(position).getPuzzleState();

        // With no puzzle state, the icon follows difficulty 1 to 3, and any other difficulty falls
        // back to the easy icon.
        if (puzzleState == null) {
            switch (quote.getDifficulty()) {
                case 1:
                    holder.difficultyView.setImageResource(R.drawable.ic_non_starting_easy);
                    break;
                case 2:
                    holder.difficultyView.setImageResource(R.drawable.ic_non_starting_medium);
                    break;
                case 3:
                    holder.difficultyView.setImageResource(R.drawable.ic_non_starting_hard);
                    break;
                default:
                    holder.difficultyView.setImageResource(R.drawable.ic_non_starting_easy);
                    break;
            }
        } else {
            // With a state, a fast time earns the trophy and anything else the checkmark.
            int icon = puzzleState.isFastTime() ? R.drawable.ic_trophy : R.drawable.ic_checkmark;
            holder.difficultyView.setImageResource(icon);
        }

        // Reads the position at tap time rather than the bound one, so a row that moved since
        // binding reports where it is now; the value may be RecyclerView.NO_POSITION.
        holder.itemView.setOnClickListener(v -> listener.onQuoteSelected(quote, holder.getAdapterPosition()));
    }

    public void setItems(List<PuzzleListItem> list) {
        // Clearing and then copying means later changes to the caller's list don't reach the
        // adapter until setItems is called again.
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public PuzzleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_puzzle, parent, false);
        return new PuzzleViewHolder(view);
    }
}
