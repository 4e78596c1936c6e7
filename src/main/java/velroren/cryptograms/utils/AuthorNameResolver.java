package velroren.cryptograms.utils;

import velroren.cryptograms.R;
import velroren.cryptograms.data.models.Author;
import velroren.cryptograms.data.models.Quote;

import android.content.Context;
import android.text.TextUtils;

/**
 * Names the author of a quote: the linked author's name, else the quote's own author name, else
 * "unknown author".
 */
public class AuthorNameResolver {
    private final Context context;

    public AuthorNameResolver(Context context) {
        this.context = context;
    }

    public String getAuthorDisplayName(Quote quote) {
        Author author = quote.getAuthor();
        if (author != null && !TextUtils.isEmpty(author.getName())) {
            return author.getName();
        }
        if (!TextUtils.isEmpty(quote.getAuthorName())) {
            return quote.getAuthorName();
        }
        return context.getString(R.string.unknown_author);
    }
}
