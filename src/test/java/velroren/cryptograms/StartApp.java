/*
 * Launches the app the way its launch intent says, follows each activity that the current one
 * starts, up to five hops, and prints a text summary of the screen it ends on. The main looper is
 * drained after each launch so that any forward to another screen is recorded. The final window is
 * then laid out 1080 pixels wide so the list builds its rows. Each row is printed with a locked or
 * unlocked mark, followed by all visible text on the screen.
 */
package velroren.cryptograms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command, not a test (surefire leaves it out of the default run): launches the
 * app as its manifest declares it, lets it run on to the main screen and prints what that shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // If the package has no launch intent, the loop never runs and this plain Activity is the
        // one reported.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Each pass launches the intent recorded in the previous pass; a screen that forwards once
        // ends after two passes, because the second pass records no new intent.
        for (int step = 0; step < 5 && launch != null; step++) {
            try {
                activity = Robolectric.buildActivity(
                        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                        .setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // Runs posted work, such as a delayed forward to another screen, so that
            // getNextStartedActivity can see it.
            shadowOf(Looper.getMainLooper()).idle();
            launch = shadowOf(activity).getNextStartedActivity();
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        TextView title = activity.findViewById(R.id.toolbar_title);
        System.out.println("Title: " + (title == null ? "" : title.getText()));
        View root = activity.getWindow().getDecorView();
        // RecyclerView creates child rows only during layout, so without this pass the row loop
        // finds none; the tall AT_MOST height leaves room for many rows.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View buy = row.findViewById(R.id.buyButton);
            // A visible buy button reads as locked and a hidden one as unlocked; a row without a
            // buy button gets no mark.
            String state = buy == null ? "" : buy.getVisibility() == View.VISIBLE ? " (locked)" : " (unlocked)";
            System.out.println("Row " + (i + 1) + ": " + texts(row) + state);
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        System.out.println("Screen text: " + texts(content));
    }

    /** The visible texts of a view tree, joined with " | ". */
    private static String texts(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        // The list becomes one token because its rows are already printed one by one.
        if (view instanceof RecyclerView) return "[volume list]";
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = texts(group.getChildAt(i));
                // Skipping empty parts keeps separators from doubling: children giving "A", "" and
                // "B" yield "A | B".
                if (text.isEmpty()) continue;
                if (out.length() > 0) out.append(" | ");
                out.append(text);
            }
        }
        return out.toString();
    }
}
