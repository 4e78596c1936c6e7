/*
 * Callback receiving a chosen quote together with its list position.
 */
package velroren.cryptograms.contracts;

import velroren.cryptograms.data.models.Quote;

public interface QuoteClickListener {
    void onQuoteSelected(Quote quote, int position);
}
