/*
 * Shows the result screen for a solved cryptogram. onCreate reads the solve time in seconds, the
 * hint count, the puzzle id and a flag from the intent extras. It loads the quote and its author
 * through puzzleInteractor and fills the text views, the author image and the rating. The
 * solvedOnOpen flag decides whether the rating animates after half a second or is set at once, and
 * finish turns the flag into a "solved_puzzle" result for the caller. The menu offers a restart,
 * which deletes saved progress, and a next puzzle found from the current puzzle stored in
 * PuzzlePreferences.
 */
package velroren.cryptograms.activities;

import velroren.cryptograms.R;
import velroren.cryptograms.activities.base.BaseActivity;
import velroren.cryptograms.data.models.Author;
import velroren.cryptograms.data.models.Quote;
import velroren.cryptograms.presentation.models.UnresolvedQuote;
import velroren.cryptograms.utils.AuthorNameResolver;
import velroren.cryptograms.utils.CustomTabsHelper;
import velroren.cryptograms.utils.DialogUtils;
import velroren.cryptograms.utils.UiThread;
import velroren.cryptograms.utils.preferences.PuzzlePreferences;
import velroren.cryptograms.views.RatingView;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.squareup.picasso.Picasso;

import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import static java.util.concurrent.TimeUnit.HOURS;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.MINUTES;

public class CongratulationActivity extends BaseActivity {

    ImageView authorImage;
    TextView timeTakenView, hintsTakenView, expertTimeView;
    TextView puzzleOwnerView;
    TextView puzzleDescriptionView;
    TextView authorNameView;
    TextView authorBioView;
    View authorInfoCard;

    RatingView ratingView;
    long timeTaken;
    Quote quote;
    private Author author;
    private int hintsTaken;
    boolean solvedOnOpen;
    private Timer timer;
    private CustomTabsHelper linkOpener;
    private AuthorNameResolver authorNameResolver;
    private UnresolvedQuote nextQuote;

    /**
     * Gives minutes and seconds within the hour, so whole hours drop out: 3,725,000 ms is 62
     * minutes, 62 − 60 = 2, and 3725 s − 3720 s = 5, giving "02:05".
     */
    private String formatTime(long millis) {
        return String.format(Locale.US, "%02d:%02d",
                MILLISECONDS.toMinutes(millis) -
                        HOURS.toMinutes(MILLISECONDS.toHours(millis)),
                MILLISECONDS.toSeconds(millis) -
                        MINUTES.toSeconds(MILLISECONDS.toMinutes(millis)));
    }

    @NonNull
    private String buildShareText(int hintsTaken) {
        // 69 is the builder's starting capacity, and it grows as the text is appended.
        final StringBuilder builder = new StringBuilder(69);
        builder.append(authorNameResolver.getAuthorDisplayName(quote))
                .append(" said:\n\n")
                .append(quote.getQuotation())
                .append("\n\nI decrypted this ")
                .append(this.getResources().getQuantityString(R.plurals.usedHints, hintsTaken, hintsTaken))
                .append(" in this Cryptograms app: https://cryptograms.puzzlestudio.example");
        return builder.toString();
    }

    @Override
    public void finish() {
        // Only a screen that is marked as just solved reports back. PuzzleActivity starts this
        // screen for result with request 303 and, on RESULT_OK, forwards the intent and finishes
        // too.
        if (solvedOnOpen) {
            Intent intent = new Intent();
            intent.putExtra("solved_puzzle", true);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    public void bindViews() {
        ratingView = findViewById(R.id.rating_view);
        authorImage = findViewById(R.id.author_image);
        timeTakenView = findViewById(R.id.time_taken);
        expertTimeView = findViewById(R.id.expert_time);
        hintsTakenView = findViewById(R.id.hints_taken);
        puzzleDescriptionView = findViewById(R.id.puzzle_description);
        puzzleOwnerView = findViewById(R.id.puzzle_owner);
        authorNameView = findViewById(R.id.tv_author_name);
        authorBioView = findViewById(R.id.tv_author_bio);
        authorInfoCard = findViewById(R.id.card_view_author_info);

        findViewById(R.id.share).setOnClickListener(view -> shareQuote());
        findViewById(R.id.btn_learn_more).setOnClickListener(view -> openAuthorPage());
    }

    void openAuthorPage() {
        // Nothing opens when there is no author or the author has no wiki value.
        if (author != null && author.getWikiUrl() != null) {
            String url;
            final String wikiUrl = author.getWikiUrl();
            // A value starting with "/" is treated as a Wikipedia article path, e.g. "/Example"
            // becomes the wiki base plus "/Example".
            if (wikiUrl.startsWith("/")) {
                url = "https://en.wikipedia.org/wiki" + wikiUrl;
            } else {
                // Otherwise a DuckDuckGo query is built. With an empty wiki value and a non-empty
                // description it searches the author's display name, and in every other case it
                // searches the quotation. Either term gets a leading backslash and is URL-encoded
                // with Uri.encode.
                url = "https://duckduckgo.com/?ia=about&q=" + Uri.encode(wikiUrl.isEmpty() && !TextUtils.isEmpty(author.getDesc()) ? "\\" + authorNameResolver.getAuthorDisplayName(quote) : "\\" + quote.getQuotation());
            }

            linkOpener.openUrl(url);
        }
    }

    void shareQuote() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

        // Add data to the intent, the receiving app will decide what to do with it.
        share.putExtra(Intent.EXTRA_SUBJECT, "A great quote");
        // The share text combines the author's display name, the quotation and the pluralised hint
        // count.
        share.putExtra(Intent.EXTRA_TEXT, buildShareText(hintsTaken));
        startActivity(Intent.createChooser(share, getResources().getString(R.string.share_title)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_congratulation);
        bindViews();
        String[] words = getResources().getStringArray(R.array.congrats_words);
        Random rand = new Random();
        // nextInt(length) returns an index from 0 to length − 1, and it throws if congrats_words
        // is empty.
        int n = rand.nextInt(words.length);
        setToolbarTitle(words[n]);
        linkOpener = new CustomTabsHelper(this);
        // The custom tabs service bound here is unbound in onDestroy.
        linkOpener.bindService();
        authorNameResolver = new AuthorNameResolver(this);
        Bundle extras = getIntent().getExtras();

        // Reads the extras that PuzzleActivity.openCongratulation puts. The restart path reads
        // "puzzle" again later.
        solvedOnOpen = extras.getBoolean("opening_on_currently_solved_puzzle");
        // time_taken is in seconds and is multiplied by 1000 before formatTime.
        timeTaken = extras.getInt("time_taken");
        hintsTaken = extras.getInt("hints_taken");
        quote = puzzleInteractor.getQuote(extras.getInt("puzzle"));
        // If no quote is found, the views keep their layout defaults and no rating is set.
        if (quote != null) {
            author = quote.getAuthor();
            if (author == null) {
                // With no author the card is hidden, and the bio below is set to empty text.
                authorInfoCard.setVisibility(View.GONE);
            }

            if (authorImage != null && this.author != null) {
                // Appends the author's image path to a fixed base address, and Picasso loads the
                // image into the view.
                Picasso.with(this)
                        .load("https://cryptograms.puzzlebaron.com/authors/100w/" + this.author.getImageUrl())
                        .into(authorImage);
            }

            puzzleDescriptionView.setText(quote.getQuotation());
            puzzleOwnerView.setText(authorNameResolver.getAuthorDisplayName(quote));
            authorNameView.setText(authorNameResolver.getAuthorDisplayName(quote));
            authorBioView.setText(author == null ? "" : author.getDesc());
            timeTakenView.setText(formatTime(timeTaken * 1000));
            // The quote's average time is shown as the expert time, in seconds like timeTaken.
            expertTimeView.setText(formatTime(quote.getAverageTime() * 1000));
            hintsTakenView.setText(String.valueOf(hintsTaken));

            if (solvedOnOpen) {
                // The task runs on the Timer's own thread after 500 ms, so the animation is posted
                // to the UI thread. The animation is skipped when puzzleInteractor reports its
                // Realm as invalid.
                timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        UiThread.post(() -> {
                            try {
                                if (puzzleInteractor.isRealmInvalid()) return;
                                ratingView.animateRating(quote.getAverageTime(), timeTaken);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    }
                };
                timer.schedule(task, 500);
            } else {
                // When the screen is reopened rather than just solved, the rating is set with no
                // animation.
                ratingView.setRating(quote.getAverageTime(), timeTaken);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.congratulation_screen_menu, menu);
        // The restart item shows only when the quote is recorded as solved.
        if (!puzzleInteractor.isSolved(quote.getId())) {
            menu.findItem(R.id.restart_puzzle_action).setVisible(false);
        }

        // If a current puzzle is stored, the next unsolved quote is looked up by its volume id.
        // That quote becomes both the next-puzzle target and the new current puzzle. When none is
        // found, the stored current puzzle is set to null and the next item stays as the menu
        // defines it.
        UnresolvedQuote unresolvedQuote = PuzzlePreferences.getCurrentPuzzle(this);
        if (unresolvedQuote != null) {
            nextQuote = puzzleInteractor.findUnresolvedQuote(unresolvedQuote.getVolumeId());
            if (nextQuote != null) {
                menu.findItem(R.id.next_puzzle_action).setVisible(true);
            }
            PuzzlePreferences.setCurrentPuzzle(this, nextQuote);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        linkOpener.unbindService();
        // Cancelling the timer stops a pending rating animation from running after the screen is
        // destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.restart_puzzle_action) {
            DialogUtils.showConfirmDialog(this, getString(R.string.clear_puzzle_state_warning), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Setting the flag makes finish return the "solved_puzzle" result. The current
                    // puzzle is cleared and the quote's saved progress is deleted before the
                    // screen closes.
                    solvedOnOpen = true;
                    PuzzlePreferences.setCurrentPuzzle(CongratulationActivity.this, null);
                    final Bundle extras = getIntent().getExtras();
                    Quote currentQuote = puzzleInteractor.getQuote(extras.getInt("puzzle"));
                    if (currentQuote != null) {
                        progressRepository.deleteById(currentQuote.getId());
                    }
                    finish();
                }
            });
            return true;
        } else if (item.getItemId() == R.id.next_puzzle_action) {
            Intent intent = new Intent(this, PuzzleActivity.class);
            // These extras use the keys that PuzzleActivity.onCreate reads. This screen then
            // finishes, so back from the next puzzle does not return here.
            intent.putExtra("categoryItem", nextQuote.getCategoryIndex());
            intent.putExtra("manifestItem", nextQuote.getVolumeId());
            intent.putExtra("puzzleItem", nextQuote.getQuoteId());
            startActivity(intent);
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
