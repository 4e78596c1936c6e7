/*
 * Empty marker interface implemented by VolumeStateStore; it declares no methods.
 */
package velroren.cryptograms.data;

public interface VolumeStateSource {
}
