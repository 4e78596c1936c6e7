package app.support.core;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Process-wide settings for the about screen, sharing and the support mail; App.configureAbout
 * fills them once at start-up.
 */
public final class AppConfig {

    /** The store whose links the app uses. */
    public enum Store { GOOGLE, AMAZON }

    /** Opens the html page at path under the given title. */
    public interface PageDialog {
        void open(AppCompatActivity activity, String path, String title);
    }

    private static final AppConfig INSTANCE = new AppConfig();

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public String appName;
    public int appIcon;
    public String version;
    public String author;
    public String aboutLabelTitle;
    public String facebookUserName;
    public String twitterUserName;
    public String instagramUserName;
    public String webHomePage;
    public String appPublisher;
    public String guideHtmlPath;
    public String companyHtmlPath;
    public String privacyHtmlPath;
    public String acknowledgmentHtmlPath;
    public Store store;
    public String packageName;
    public PageDialog dialog;
    public String emailAddress;
    public String emailSubject;
    public String message;
    public String chooserTitle;
}
