package box.dynamics.memorysocial;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
