package knitting.chart.maker;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
