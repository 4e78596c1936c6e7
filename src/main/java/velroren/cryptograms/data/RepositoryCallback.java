/*
 * Outcome of an asynchronous store write: success, or the failure cause.
 */
package velroren.cryptograms.data;

public interface RepositoryCallback {
    void onSuccess();
    void onError(Throwable error);
}
