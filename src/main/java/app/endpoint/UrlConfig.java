/*
 * Builds the base URLs from a scheme, a main domain, a backup domain and an alternate domain, with
 * host prefixes picked by the channel stored in Preferences. One eagerly created instance builds
 * them in its constructor; setChannel and updateDomain change the inputs and rebuild, so getters
 * reflect the state as of the last buildUrls call.
 */
package app.endpoint;

import prefs.Preferences;

public class UrlConfig {

    /**
     * Created at class load, so the constructor reads the Preferences channel at that moment.
     */
    public static UrlConfig instance = new UrlConfig();

    public String apiUrl;
    public String gameUrl;
    public String mainUrl;
    public String userUrl;
    public String imageUrl;
    public String clickUrl;


    public String backupDomain;
    public String domain;
    public String altDomain;
    public String scheme;


    public enum Channel {
        a,
        c
    }

    public static UrlConfig getInstance() {
        return instance;
    }
    /**
     * The comparison ignores case, and a null channel gives false.
     */
    public boolean isChannelA() {
        String channel = Preferences.getInstance().getChannel();
        return Channel.a.name().equalsIgnoreCase(channel);
    }

    public String getApiUrl() {
        return apiUrl;
    }
    public String getMainUrl() {
        return mainUrl;
    }
    public String getImageUrl() {
        return imageUrl;
    }
    public String getClickUrl() {
        return clickUrl;
    }
    public String getUserUrl() {
        return userUrl;
    }

    public String getGameUrl() {
        // Only this getter turns null into an empty string.
        return gameUrl == null ? "" : gameUrl;
    }

    public UrlConfig() {
        backupDomain = "games.example";
        altDomain = "clicks.example";
        scheme = "https";
        domain = "service.example";
        buildUrls();
    }


    public boolean usesDefaultDomain() {
        return Preferences.getInstance().getDomain().equalsIgnoreCase("service.example");
    }
    public boolean isChannelC() {
        String channel = Preferences.getInstance().getChannel();
        return Channel.c.name().equalsIgnoreCase(channel);
    }


    public final void buildUrls() {
        String channel = Preferences.getInstance().getChannel();
        String apiPrefix;
        String userPrefix;
        String gamePrefix;
        String clickPrefix;

        if (Channel.a.name().equalsIgnoreCase(channel)) {
            apiPrefix = "aaapi";
            userPrefix = "aau";
            gamePrefix = "aagame";
            clickPrefix = "aaclick";
        } else if (Channel.c.name().equalsIgnoreCase(channel)) {
            apiPrefix = "ccapi";
            userPrefix = "ccu";
            gamePrefix = "ccgame";
            clickPrefix = "ccclick";
        }  else {
            apiPrefix = "yxh04";
            userPrefix = "u";
            gamePrefix = "game";
            clickPrefix = "click";
        }
        apiUrl = scheme + "://" +  apiPrefix + "." + domain + "/";
        userUrl = scheme+ "://" +  userPrefix + "." + domain + "/";
        gameUrl = scheme+ "://" +  gamePrefix + "." + backupDomain + "/";
        // The main and image hosts keep fixed prefixes whatever the channel.
        mainUrl = scheme+ "://" +  "yxh04" + "." + domain + "/";
        imageUrl = scheme+ "://" +  "image" + "." + domain + "/";
        // Always https on altDomain, ignoring the scheme field.
        clickUrl = "https://" +  clickPrefix + "." + altDomain + "/";
    }

    public void setChannel(Channel channel ){
        // null is stored as "", which matches neither channel and selects the default prefixes.
        Preferences.getInstance().setChannel(channel==null?"":channel.name());
        buildUrls();
    }

    public void updateDomain(){
        if(usesDefaultDomain()){
            scheme = "https";
            domain = "service.example";
        }else{
            scheme = "http";
            domain = Preferences.getInstance().getDomain();
        }
        buildUrls();
    }

}
