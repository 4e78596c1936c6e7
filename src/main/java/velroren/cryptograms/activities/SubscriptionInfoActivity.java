package velroren.cryptograms.activities;

import velroren.cryptograms.R;

import android.app.Activity;
import android.os.Bundle;

public class SubscriptionInfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_info);
    }
}
