/*
 * Checks UrlConfig's channel and domain handling against the "spUtils" preferences file that
 * Preferences writes through SPUtils. reset clears SPUtils' cached instances and replaces the
 * UrlConfig singleton, so each test starts from empty settings. Tests read the file directly
 * through stored(), and write the domain into it directly to see how updateDomain and the URL
 * getters react.
 */
package app.endpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UrlConfigTest {
    @Before
    public void reset() throws Exception {
        Utils.init(RuntimeEnvironment.getApplication());
        // SPUtils keeps its instances in this static map; emptying it makes getInstance open
        // preferences from this test's application instead of reusing an instance from an earlier
        // one.
        Field cache = SPUtils.class.getDeclaredField("SP_UTILS_MAP");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // A new instance reads the settings as they now stand, with no channel left from an
        // earlier test.
        UrlConfig.instance = new UrlConfig();
    }

    /**
     * Same file name and mode as SPUtils.getInstance() uses, so this sees what setChannel writes
     * and getDomain reads.
     */
    private static SharedPreferences stored() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("spUtils", Context.MODE_PRIVATE);
    }

    private static void assertHosts(UrlConfig config, String api, String user, String game, String click) {
        assertEquals("https://" + api + ".service.example/", config.getApiUrl());
        assertEquals("https://" + user + ".service.example/", config.getUserUrl());
        assertEquals("https://" + game + ".games.example/", config.getGameUrl());
        assertEquals("https://" + click + ".clicks.example/", config.getClickUrl());
    }

    @Test
    public void channelPicksHostPrefixesAndIsStored() {
        UrlConfig config = UrlConfig.getInstance();
        config.setChannel(UrlConfig.Channel.a);
        // setChannel stores the channel's name, here "a".
        assertEquals("a", stored().getString("channel", null));
        assertTrue(config.isChannelA());
        assertFalse(config.isChannelC());
        assertHosts(config, "aaapi", "aau", "aagame", "aaclick");
        // The main and image URLs keep their own prefixes whatever the channel.
        assertEquals("https://yxh04.service.example/", config.getMainUrl());
        assertEquals("https://image.service.example/", config.getImageUrl());

        config.setChannel(UrlConfig.Channel.c);
        assertTrue(config.isChannelC());
        assertFalse(config.isChannelA());
        assertHosts(config, "ccapi", "ccu", "ccgame", "ccclick");
        // A new instance, as after a restart, reads the stored channel.
        assertEquals("https://ccapi.service.example/", new UrlConfig().getApiUrl());

        // A null channel is stored as an empty string, not removed, and every getter falls back to
        // its default prefix.
        config.setChannel(null);
        assertEquals("", stored().getString("channel", null));
        assertFalse(config.isChannelA() || config.isChannelC());
        assertHosts(config, "yxh04", "u", "game", "click");
    }

    @Test
    public void updateDomainFollowsTheStoredDomain() {
        UrlConfig config = UrlConfig.getInstance();
        // With no domain stored, getDomain gives AppConstants.API_DOMAIN and the main URL stays on
        // the https default host.
        config.updateDomain();
        assertEquals("https://yxh04.service.example/", config.getMainUrl());

        // commit writes at once, so the next updateDomain reads "my.host"; main and user URLs then
        // switch to http on it while the click URL keeps its https host.
        stored().edit().putString("domain", "my.host").commit();
        // A second call must give the same URLs, so updateDomain does not build on its own earlier
        // result.
        for (int call = 0; call < 2; call++) {
            config.updateDomain();
            assertEquals("http://yxh04.my.host/", config.getMainUrl());
            assertEquals("http://u.my.host/", config.getUserUrl());
            assertEquals("https://click.clicks.example/", config.getClickUrl());
        }

        // Storing the default domain again brings the https main URL back.
        stored().edit().putString("domain", "service.example").commit();
        config.updateDomain();
        assertEquals("https://yxh04.service.example/", config.getMainUrl());
    }
}
