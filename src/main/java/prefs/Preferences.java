/*
 * The app's stored settings: the channel and the domain, kept through utilcodex's SPUtils in the
 * SharedPreferences file "spUtils" under the keys "channel" and "domain", so they outlive a restart.
 */
package prefs;

import com.blankj.utilcode.util.SPUtils;

import app.config.AppConstants;

public class Preferences {
    private static final Preferences instance = new Preferences();

    public static Preferences getInstance() {
        return instance;
    }

    public String getChannel() {
        return SPUtils.getInstance().getString("channel");
    }

    public void setChannel(String channel) {
        SPUtils.getInstance().put("channel", channel);
    }

    /**
     * Never null: with nothing stored it gives the default domain.
     */
    public String getDomain() {
        return SPUtils.getInstance().getString("domain", AppConstants.API_DOMAIN);
    }
}
