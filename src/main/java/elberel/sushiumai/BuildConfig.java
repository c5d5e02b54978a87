package elberel.sushiumai;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
