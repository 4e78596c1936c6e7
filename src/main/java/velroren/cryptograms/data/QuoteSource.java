/*
 * Empty marker interface implemented by QuoteRepository; it declares no methods.
 */
package velroren.cryptograms.data;

public interface QuoteSource {
}
