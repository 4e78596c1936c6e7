package velroren.cryptograms;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "velroren.cryptograms";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "google";
  public static final int VERSION_CODE = 47;
  public static final String VERSION_NAME = "2.6.0";
  public static final String ENCRYPTED_GOOGLE_IAP_KEY = "ZVVOVwNAOtxduxvT9j0ONDRSNNBPND8NZVVOPtXPNDRNmS1+voO0/y3I8XAVjkh8KbPXOlcxo9fq1t0ytty/tcHccU0K+BnsJ+9joDCl4A+n+yIihxLd6ykp8McScZjNGDtZq6WeuKfY4F6LdopwQjdPqIXBEyRT9LETA5IcsAfEK+hzPVTnemtOuWGwkM3VJX3qTqD/hW7WYTgSLajSgUlam7u00UMvRrK4YpDvg5dbgTO321ufUA+hXHIHkayO5IvoImlYechIgn0DhjOHsfo4lVIwEkQbEm/L+DIyYGvtxB9PbxpkMM+tCS4o/w6m8tdyJ/QZ5026X1k5+ENgBnVF6sUrGhx4i1+qKOecpoLA0jWQC/EJarQy2dl5zWYtuDVQNDNO";
}
