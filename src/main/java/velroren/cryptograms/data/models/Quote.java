/*
 * Realm-stored quotation with an id, average time, difficulty, text and an optional author, given
 * as a name, a linked Author or both. Nothing is settable from this code, and equals compares
 * every field.
 */
package velroren.cryptograms.data.models;

import androidx.annotation.Nullable;

import io.realm.RealmObject;

public class Quote extends RealmObject {

    //Key
    private int quoteId;
    private int averageTime;
    private int difficulty;
    @Nullable
    private String authorName;
    /**
     * Nullable, like authorName, so a quote may carry only the name, only this link, both or
     * neither.
     */
    @Nullable
    private Author author;
    private String quotation;

    public Quote() {
    }

    @Nullable
    public Author getAuthor() {
        return author;
    }

    @Nullable
    public String getAuthorName() {
        return authorName;
    }

    public int getAverageTime() {
        return averageTime;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public int getId() {
        return quoteId;
    }

    public String getQuotation() {
        return quotation;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Quote quote = (Quote) o;

        // The int fields are compared first, so a different id returns false without touching
        // author or text.
        if (quoteId != quote.quoteId) return false;
        if (averageTime != quote.averageTime) return false;
        if (difficulty != quote.difficulty) return false;
        // Each nullable field matches when both sides are null and differs when only one is; the
        // author comparison goes through Author.equals.
        if (author != null ? !author.equals(quote.author) : quote.author != null) return false;
        if (authorName != null ? !authorName.equals(quote.authorName) : quote.authorName != null) return false;
        return quotation != null ? quotation.equals(quote.quotation) : quote.quotation == null;
    }
}
