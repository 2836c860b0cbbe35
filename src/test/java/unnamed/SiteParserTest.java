/*
 * Checks that SiteParser's single, list and Gson-map entry points turn a site's JSON into a
 * UserSite according to the flavor and language in a SiteConfig. Each test sets the static
 * MainApp.config before parsing, and clearConfig resets it afterwards, so no flavor leaks into the
 * next test. Sites are built from the BASE fields plus flavor-specific extras.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.google.gson.Gson;
import com.touchcamp.R;
import com.zenlatia.MainApp;
import com.zenlatia.model.UserSite;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** SiteParser builds a UserSite from a site's JSON with the fields of the app's flavor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SiteParserTest {

    /**
     * Left without its closing brace: site() appends extra fields, each starting with a comma, and
     * then the brace. For example, site("") gives just these five fields.
     */
    private static final String BASE = "{\"id\":4190,\"name\":\"Camp\",\"address\":\"1 rue\",\"image\":\"img\",\"key\":\"K1\"";

    @After
    public void clearConfig() {
        // The config is static and shared by the whole process, hence the reset after each test.
        MainApp.config = null;
    }

    private static JSONObject site(String extra) throws Exception {
        return new JSONObject(BASE + extra + "}");
    }

    @Test
    public void sehTakesTheBookingUrlOfTheAppLanguageAndTheBrandLogo() throws Exception {
        MainApp.config = new SiteConfig("seh", "de");
        // With language "de" the test expects the api_url_booking_de value ahead of the generic
        // and English URLs. It also expects the second word of the theme to become the brand.
        UserSite s = SiteParser.parseUserSite(site(",\"api_url_booking\":\"a%2Fb\",\"api_url_booking_en\":\"en\","
                + "\"api_url_booking_de\":\"de\",\"theme\":\"seh-light pdj\",\"bwstars\":0"), MainApp.config);
        assertEquals("de", s.getBookingEngineUrl());
        assertEquals("pdj", s.getBrand());
        assertEquals(R.drawable.logo_ptitdej, s.getBrandLogo());
        assertEquals(0, s.getStars());
    }

    @Test
    public void requiredFlavorFieldsDropTheSite() throws Exception {
        MainApp.config = new SiteConfig("bestwestern", "fr");
        // For bestwestern the base fields alone give null, and adding bwbrand gives a site branded
        // with its value. ovh also drops a site that has only the base fields.
        assertNull(SiteParser.parseUserSite(site(""), MainApp.config));
        assertEquals("Holiday", SiteParser.parseUserSite(site(",\"bwbrand\":\"Holiday\""), MainApp.config).getBrand());
        MainApp.config = new SiteConfig("ovh", "fr");
        assertNull(SiteParser.parseUserSite(site(""), MainApp.config));
    }

    @Test
    public void amacLogoFollowsTheSiteIdAndStationReplacesAddress() throws Exception {
        MainApp.config = new SiteConfig("amac", "fr");
        UserSite s = SiteParser.parseUserSite(site(",\"api_station\":\"Argens\""), MainApp.config);
        // The logo is expected to follow the site id 4190, and api_station is expected to replace
        // the address "1 rue".
        assertEquals(R.drawable.logo_amac_argens, s.getBrandLogo());
        assertEquals("Argens", s.getAddress());
    }

    @Test
    public void listKeepsANullForASiteThatDoesNotParse() throws Exception {
        MainApp.config = new SiteConfig("zenlatia", "fr");
        JSONArray sites = new JSONArray().put(site("")).put(new JSONObject("{\"id\":1}"));
        // The size stays 2 with a null entry, so parsed indexes line up with the JSON array's.
        List<UserSite> parsed = SiteParser.parseUserSiteList(sites, MainApp.config);
        assertEquals(2, parsed.size());
        assertEquals("K1", parsed.get(0).getKey());
        assertNull(parsed.get(1));
    }

    @Test
    public void gsonMapVariantReadsNumbersAsDoublesAndMmvFields() {
        // An untyped Gson map holds JSON numbers as Double, so id 4190 arrives as 4190.0 and
        // bwstars as 4.0. The map also carries a JSON null for api_travelpolicy.
        Map<?, ?> map = new Gson().fromJson(BASE + ",\"bwstars\":4,\"api_fiche_hotel\":\"fiche\",\"theme\":\"mmv-light hotel4\","
                + "\"api_station\":\"Tignes\",\"api_travelpolicy\":null}", Map.class);
        UserSite s = new SiteParser().parseUserSiteMap(map, new SiteConfig("mmv", "fr"));
        assertEquals(4190, s.getId());
        assertEquals(4, s.getStars());
        // For the mmv flavor the booking URL is expected from api_fiche_hotel, and the logo from
        // the theme word hotel4.
        assertEquals("fiche", s.getBookingEngineUrl());
        assertEquals(R.drawable.logo_hotel4, s.getBrandLogo());
        assertEquals("Tignes", s.getAddress());
    }
}
