package fennenix.date;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
