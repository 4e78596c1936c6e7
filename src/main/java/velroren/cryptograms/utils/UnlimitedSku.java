package velroren.cryptograms.utils;

import velroren.cryptograms.R;

import android.content.Context;

/**
 * The product id of the unlimited subscription and the request code used when subscribing.
 */
public class UnlimitedSku {
    // Any code but 303, which VolumesActivity uses for its own activity results
    private static final int REQUEST_CODE = 1001;

    private String sku;

    public void init(Context context) {
        sku = context.getString(R.string.unlimited_sku);
    }

    public String getSku() {
        return sku;
    }

    public static int defaultCode() {
        return REQUEST_CODE;
    }
}
