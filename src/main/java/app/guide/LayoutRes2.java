package app.guide;

// Layout resource ids
public final class LayoutRes2 {

    public static final int dialog_guide = velroren.cryptograms.R.layout.dialog_guide;
}
