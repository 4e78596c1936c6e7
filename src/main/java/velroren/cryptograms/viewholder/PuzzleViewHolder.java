/*
 * Holds a puzzle row's author text view and difficulty image, found once by id when the holder is
 * created so that binding code can reuse them.
 */
package velroren.cryptograms.viewholder;

import velroren.cryptograms.R;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class PuzzleViewHolder extends RecyclerView.ViewHolder {
    public TextView authorView;
    public ImageView difficultyView;

    public PuzzleViewHolder(View view) {
        super(view);
        authorView = view.findViewById(R.id.puzzle_author);
        difficultyView = view.findViewById(R.id.difficulty_key);
    }
}
