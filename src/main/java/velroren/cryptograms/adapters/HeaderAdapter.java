/*
 * Wraps another RecyclerView adapter and inserts header rows before chosen positions of its list,
 * translating positions, ids, view types and bind calls between the two numberings. setHeaders
 * turns each header's wrapped position into an adapter position and keys the header by it in a
 * SparseArray. toWrappedPosition and toAdapterPosition convert in each direction from those
 * entries. View type 0 is reserved for headers, and wrapped types are shifted up by one.
 */
package velroren.cryptograms.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static class HeaderItem {
        /**
         * Wrapped index the header sits before; adapterPosition is filled in by setHeaders.
         */
        int position;
        CharSequence text;
        int adapterPosition;

        public HeaderItem(int position, CharSequence text) {
            this.position = position;
            this.text = text;
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView title;

        public HeaderViewHolder(View itemView, int headerTextId) {
            super(itemView);
            title = itemView.findViewById(headerTextId);
        }
    }

    /**
     * False while the wrapped adapter is empty, which makes getItemCount report 0 so headers never
     * show on their own.
     */
    boolean visible;
    final RecyclerView.Adapter wrapped;
    private final int headerLayoutRes;
    private final int headerTextId;
    private final SparseArray<HeaderItem> headers = new SparseArray<>();
    private final Context context;

    public HeaderAdapter(Context context, int headerLayoutRes, int headerTextId, RecyclerView.Adapter wrapped) {
        this.headerLayoutRes = headerLayoutRes;
        this.headerTextId = headerTextId;
        this.wrapped = wrapped;
        this.context = context;
        visible = wrapped.getItemCount() > 0;

        wrapped.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                visible = wrapped.getItemCount() > 0;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                visible = wrapped.getItemCount() > 0;
                // The range is mapped past the headers before it; headers inside it are rebound too.
                int start = toAdapterPosition(positionStart);
                notifyItemRangeChanged(start, toAdapterPosition(positionStart + itemCount - 1) + 1 - start);
            }

            // Headers stay at their wrapped indices, so an insert or removal shifts rows across
            // them and may show or hide them all: the whole list is refreshed.
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                onChanged();
            }
        });
    }

    public void setHeaders(List<HeaderItem> list) {
        headers.clear();

        // Sorts the caller's list in place; ordering by position makes each appended key larger
        // than the last, and equal positions keep their list order.
        Collections.sort(list, new Comparator<HeaderItem>() {
            @Override
            public int compare(HeaderItem lhs, HeaderItem rhs) {
                return lhs.position == rhs.position ? 0 : lhs.position < rhs.position ? -1 : 1;
            }
        });

        int i = 0;
        for (HeaderItem header : list) {
            // Each earlier header pushes this one down a row: positions 0 and 3 become adapter
            // positions 0 and 4, and two headers at 2 become 2 and 3.
            header.adapterPosition = header.position + i;
            headers.append(header.adapterPosition, header);
            ++i;
        }

        this.notifyDataSetChanged();
    }

    /**
     * Adds the headers at or before the wrapped position: with headers at wrapped 0 and 3, wrapped
     * 3 maps to 5.
     */
    private int toAdapterPosition(int wrappedPosition) {
        int position = wrappedPosition;
        // Relies on valueAt following key order, which matches wrapped-position order after
        // setHeaders.
        for (int i = 0; i < headers.size() && headers.valueAt(i).position <= wrappedPosition; ++i) {
            ++position;
        }
        return position;
    }

    public boolean isHeader(int position) {
        return headers.get(position) != null;
    }

    public int toWrappedPosition(int position) {
        if (isHeader(position)) return RecyclerView.NO_POSITION;

        // Subtracts one for each header at or above this row: with headers at adapter 0 and 4,
        // position 5 gives 3 and position 2 gives 1.
        int offset = 0;
        for (int i = 0; i < headers.size(); ++i) {
            if (headers.valueAt(i).adapterPosition > position) break;
            --offset;
        }

        return position + offset;
    }

    @Override
    public int getItemCount() {
        // Example: 10 wrapped items and 2 headers give 12 rows.
        return visible ? wrapped.getItemCount() + headers.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Header ids count down from Integer.MAX_VALUE by header index; other rows take the
        // wrapped adapter's id for their wrapped position.
        return isHeader(position) ? Integer.MAX_VALUE - headers.indexOfKey(position) : wrapped.getItemId(toWrappedPosition(position));
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) return 0;
        return 1 + wrapped.getItemViewType(toWrappedPosition(position));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeader(position)) {
            // The cast holds because header positions get view type 0, which onCreateViewHolder
            // turns into a HeaderViewHolder.
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.title.setText(headers.get(position).text);
        } else {
            wrapped.onBindViewHolder(holder, toWrappedPosition(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View v = LayoutInflater.from(context).inflate(headerLayoutRes, parent, false);
            return new HeaderViewHolder(v, headerTextId);
        }
        // Adjust viewType for wrapped adapter
        return wrapped.onCreateViewHolder(parent, viewType - 1);
    }
}
