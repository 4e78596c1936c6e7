/*
 * Holds the views of the subscription row. setListener routes its taps to a SubscriptionListener,
 * and bindPricing fills in the styled description and the price text.
 */
package velroren.cryptograms.viewholder;

import velroren.cryptograms.R;
import velroren.cryptograms.subscription.SubscriptionListener;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class SubscriptionViewHolder extends RecyclerView.ViewHolder {
    public TextView descriptionView;
    public View optionView;
    public TextView priceView;

    public View learnMoreView;

    public SubscriptionViewHolder(View view) {
        super(view);
        descriptionView = view.findViewById(R.id.tv_subscription_description);
        optionView = view.findViewById(R.id.subscription_option_view);
        priceView = view.findViewById(R.id.tv_subscription_price);
        learnMoreView = view.findViewById(R.id.btn_learn_more_subscription);
    }

    public void setListener(final SubscriptionListener listener) {
        // The option area and the price text share one listener, so a tap on either starts a
        // purchase; the learn-more button has its own.
        View.OnClickListener clickListener = v -> listener.onPurchase();
        optionView.setOnClickListener(clickListener);
        priceView.setOnClickListener(clickListener);
        learnMoreView.setOnClickListener(v -> listener.onLearnMore());
    }

    public void bindPricing(String price) {
        Context c = descriptionView.getContext();
        String title = c.getString(R.string.unlimited_puzzle_subscription_title_text);
        String body = c.getString(R.string.unlimited_puzzle_subscription_text);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(title);
        sb.append(body);
        // Both spans cover exactly the title, since it is appended first. With a 20-character
        // title they run over characters 0 to 19 and leave the body plain; title and body are
        // joined with no separator.
        sb.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new RelativeSizeSpan(1.1f), 0, title.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        descriptionView.setText(sb);
        priceView.setText(price);
    }
}
