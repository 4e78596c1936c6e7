/*
 * Backs the billing base with the in-app PurchasingService, keyed by SKU strings. start must run
 * first: it creates and registers the observer, then requests product data and purchase updates;
 * setTestingMode does nothing before that.
 */
package app.billing.amazon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.billing.BillingBase;

import com.amazon.device.iap.PurchasingService;

import java.util.HashSet;
import java.util.List;

public class AmazonBillingService extends BillingBase {
    private List<String> skus;
    private PurchasingObserver purchasingObserver;

    public AmazonBillingService(Context context, List<String> skus) {
        super(context);

        this.skus = skus;
    }

    @Override
    public void start(String ssaid) {
        purchasingObserver = new PurchasingObserver(this);

        PurchasingService.registerListener(context, purchasingObserver);
        // Copying into a set drops duplicate SKUs; a null list throws here.
        PurchasingService.getProductData(new HashSet<>(skus));
        // Passing true asks for all purchases again, not only those since the previous request.
        PurchasingService.getPurchaseUpdates(true);
    }

    @Override
    public void setTestingMode(boolean mode) {
        if (purchasingObserver != null) {
            purchasingObserver.setTestingMode(mode);
        }
    }

    /**
     * The activity and request code go unused; this and purchase make the same call.
     */
    @Override
    public void buy(Activity activity, String id, int requestCode) {
        PurchasingService.purchase(id);
    }

    @Override
    public void purchase(Activity activity, String id, int requestCode) {
        PurchasingService.purchase(id);
    }

    @Override
    public void manageSubscriptions(Activity activity, String id, int requestCode) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://www.amazon.com/gp/mas/your-account/myapps/yoursubscriptions/ref=mas_ya_subs"));

            activity.startActivity(intent);
            // The calling activity is closed once the browser view is launched; any failure is
            // only printed.
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
