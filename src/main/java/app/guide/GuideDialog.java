/*
 * Shows a full-screen dialog with a toolbar and a WebView that loads a URL passed through the
 * fragment arguments. newInstance packs the URL, the title and a JavaScript flag into a Bundle.
 * onCreateDialog builds an untitled, borderless window that holds only a placeholder layout.
 * onCreateView then inflates the real layout, reads the same arguments back, loads the page and
 * sets the title, falling back to a string resource when the title is empty. The toolbar's
 * navigation button dismisses the dialog.
 */
package app.guide;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

public class GuideDialog extends DialogFragment {

    /**
     * Arguments go in a Bundle rather than in fields so that they survive the framework recreating
     * the fragment; these keys must match the ones read in onCreateView.
     */
    public static GuideDialog newInstance(String url, String title, boolean useJs) {
        final GuideDialog dialog = new GuideDialog();
        final Bundle args = new Bundle();
        args.putString("file_path", url);
        args.putString("title", title);
        args.putBoolean("use_js", useJs);
        dialog.setArguments(args);
        return dialog;
    }

    WebView webView;
    Toolbar toolbar;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout placeholder = new LinearLayout(getActivity());
        placeholder.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT)
        );
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(placeholder);
        // A null background removes the default window drawable, so the inflated layout draws edge
        // to edge.
        dialog.getWindow().setBackgroundDrawable(null);
        dialog.getWindow().setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        );
        return dialog;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.dialog_guide, container, false);
        webView = view.findViewById(IdRes.webview);
        final Bundle args = getArguments();
        if (args != null) {
            if (args.getBoolean("use_js", false)) {
                webView.getSettings().setJavaScriptEnabled(true);
            }
        }
        toolbar = view.findViewById(IdRes.guide_toolbar);
        String path = "";
        String title = "";
        if (args != null) {
            path = args.getString("file_path");
        }
        webView.loadUrl(path);
        if (args != null) {
            title = args.getString("title");
        }
        // TextUtils.isEmpty treats null the same as an empty title, so a missing title key also
        // falls back to the resource string.
        toolbar.setTitle(TextUtils.isEmpty(title) ? getString(StringRes.guide_dialog_title) : title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = getDialog();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        return view;
    }
}
