/*
 * Receives the finger spacing before and after each reported pinch step.
 */
package velroren.cryptograms.views.gesture;

public interface PinchListener {
    void onScale(float oldDist, float newDist);
}
