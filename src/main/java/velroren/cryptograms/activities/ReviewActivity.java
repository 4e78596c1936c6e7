package velroren.cryptograms.activities;

import velroren.cryptograms.R;
import velroren.cryptograms.utils.preferences.PuzzlePreferences;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import app.share.ShareHelper;

public class ReviewActivity extends AppCompatActivity {
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    TextView reviewInfoText;

    static void start(Activity activity) {
        activity.startActivity(new Intent(activity, ReviewActivity.class));
    }

    private void setupViews() {
        reviewInfoText = findViewById(R.id.tv_review_screen_info);
        findViewById(R.id.btn_add_review).setOnClickListener(view -> openMarketPage());
        findViewById(R.id.btn_add_contact_us).setOnClickListener(view -> onContactUs());
    }

    public void onContactUs() {
        ShareHelper.contactUs(this);
        finish();
    }

    public void openMarketPage() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + getPackageName())));
        }
        catch (ActivityNotFoundException anfe) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, R.string.no_marketplace_app, Toast.LENGTH_SHORT).show();
            }
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);
        setupViews();
        PuzzlePreferences.setReviewScreen(this, true);
        reviewInfoText.setText(getString(R.string.review_screen_text_main, 75));
    }

}
