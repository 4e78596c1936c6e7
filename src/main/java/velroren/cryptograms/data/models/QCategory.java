/*
 * Realm-stored category holding a title and its list of quotes; equality compares the title, then
 * the list.
 */
package velroren.cryptograms.data.models;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * One category of Quotes.
 */
public class QCategory extends RealmObject {

    private String title;
    private RealmList<Quote> quotes;

    public QCategory() {
    }

    public String getTitle() {
        return title;
    }

    public RealmList<Quote> getQuotes() {
        return quotes;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        QCategory that = (QCategory) o;

        // The title is checked first, so categories with different titles return false before the
        // quote lists are compared, and a null title on this side throws.
        if (!this.title.equals(that.title)) return false;
        return this.quotes.equals(that.quotes);
    }
}
