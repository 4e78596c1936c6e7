package app.guide;

// Layout resource ids
public final class LayoutRes {

    public static final int dialog_guide = velroren.cryptograms.R.layout.dialog_guide;
}
