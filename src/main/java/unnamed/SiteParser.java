/*
 * Turns site records into UserSite objects through UserSite.Builder, reading either org.json
 * objects and arrays or a Map whose numbers arrive as Double. Both paths follow the same order:
 * required fields, then optional fields set only when present and non-empty, then a switch on the
 * configured flavor for extra or overriding keys, then build(). Several keys feed the same setter,
 * such as bookingEngineUrl, urlWeb and address, and they are applied in a fixed order. The JSON
 * path turns any JSONException into a logged and recorded null result, while the Map path lets
 * cast and null errors reach its caller.
 */
package unnamed;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.internal.LinkedTreeMap;
import com.zenlatia.MainApp;
import com.zenlatia.model.UserSite;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiteParser {

    /**
     * Parse JsonObject
     *
     * @param js The Json object
     * @param config The App config
     * @return the UserSite object, or null if the Json is invalid
     */
    public static UserSite parseUserSite(JSONObject js, SiteConfig config) {
        try {
            // id and name are required, because getInt and getString throw JSONException when a
            // key is missing, which ends the parse with null; key and banner use optString and so
            // never throw.
            UserSite.Builder builder = new UserSite.Builder(js.getInt("id"), js.getString("name"));

            builder.address(js.getString("address")).image(js.getString("image")).key(js.optString("key"))
                    .banner(js.optString("banner"));

            // A bwstars value that getInt cannot convert throws and fails the whole record; zero
            // or negative values leave stars unset.
            if (js.has("bwstars") && js.getInt("bwstars") > 0 ) {
                builder.stars(js.getInt("bwstars"));
            }
            if (js.has("telephone") && js.getString("telephone").length() > 0) {
                builder.phone(js.getString("telephone"));
            }
            if (js.has("api_url_booking") && js.getString("api_url_booking").length() > 0) {
                // The booking URL is decoded as UTF-8, so 'a%20b+c' becomes 'a b c'; an
                // UnsupportedEncodingException is only printed and leaves this key unapplied.
                try {
					builder.bookingEngineUrl(URLDecoder.decode(js.getString("api_url_booking"), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
            }
            // Applied after api_url_booking, with direct_booking_url after this, so a record with
            // all three calls bookingEngineUrl three times in that order.
            if (js.has("api_resa_web") && js.getString("api_resa_web").length() > 0) {
                builder.bookingEngineUrl(js.getString("api_resa_web"));
            }
            if (js.has("direct_booking_url") && js.getString("direct_booking_url").length() > 0) {
                builder.bookingEngineUrl(js.getString("direct_booking_url"));
            }
            if (js.has("api_low_price") && js.getString("api_low_price").length() > 0) {
                builder.bookingStartPrice(js.getString("api_low_price"));
            }
            if (js.has("api_url_web") && js.getString("api_url_web").length() > 0) {
                builder.urlWeb(js.getString("api_url_web"));
            }

            // api_url_fiche is passed to urlWeb after api_url_web, through the same setter.
            if (js.has("api_url_fiche") && js.getString("api_url_fiche").length() > 0) {
                builder.urlWeb(js.getString("api_url_fiche"));
            }

            if (js.has("resaonly") && js.getBoolean("resaonly")) {
                builder.resaOnly(true);
            }
                // The language comes from the application-wide MainApp.config, while the flavor
                // below comes from the config argument.
                String app_lang = MainApp.config.getLanguage();

                // Fields that only some app flavors use
                switch (config.getFlavor()){
                    case "seh" :
                        if (js.has("api_url_booking_en") && js.getString("api_url_booking_en").length() > 0) {
                            builder.bookingEngineUrl(js.getString("api_url_booking_en"));
                        }
                        // Only the five listed languages look up a localized key; with language
                        // 'de', api_url_booking_de is applied after api_url_booking_en.
                        if ( Arrays.asList("fr","es","de","it","nl").contains(app_lang) &&  js.has("api_url_booking_"+app_lang) && js.getString("api_url_booking_"+app_lang).length() > 0) {
                            builder.bookingEngineUrl(js.getString("api_url_booking_" + app_lang));
                        }
                        if (js.has("theme") && js.getString("theme").length() > 0) {
                            // Strips the flavor prefix and then 'light ', so a theme made of the
                            // prefix followed by 'light ocean' yields 'ocean'.
                            builder.brand(js.getString("theme").replace("seh-","").replace("light ",""), MainApp.config);
                        }

                        break;
                    case "bestwestern" :
                        // bwbrand is required for this flavor; getString throws when it is absent
                        // and the record parses to null.
                        builder.brand(js.getString("bwbrand"), config);
                        break;
                    case "chaletdesneiges" :
                        if (js.has("api_station") && js.getString("api_station").length() > 0) {
                            builder.address(js.getString("api_station"));
                        }
                        break;
                    case "lodgeandspa" :
                    case "mysecondhome" :
                        if (js.has("api_station") && js.getString("api_station").length() > 0) {
                            builder.address(js.getString("api_station"));
                        }
                        if (js.has("api_booking_url") && js.getString("api_booking_url").length() > 0) {
                            builder.bookingEngineUrl(js.getString("api_booking_url"));
                        }
                        break;
                    case "airellescollection" :
                        // The French opening date is used only when the language is 'fr' and the
                        // value is non-empty; otherwise the English one is used if present, so
                        // language 'en' reads api_opening_en.
                        if (js.has("api_opening_fr") && js.getString("api_opening_fr").length() > 0 && (app_lang.equals("fr"))) {
                            builder.openingDate(js.getString("api_opening_fr"));
                        } else if (js.has("api_opening_en") && js.getString("api_opening_en").length() > 0) {
                            builder.openingDate(js.getString("api_opening_en"));
                        }
                        break;
                    case "mmv" :
                        if (js.has("api_fiche_hotel") && js.getString("api_fiche_hotel").length() > 0) {
                            builder.bookingEngineUrl(js.getString("api_fiche_hotel"));
                        }
                        if (js.has("theme") && js.getString("theme").length() > 0) {
                            builder.brand(js.getString("theme").replace("mmv-","").replace("light ",""), config);
                        }
                        if (js.has("api_station") && js.getString("api_station").length() > 0) {
                            builder.address(js.getString("api_station"));
                        }
                        break;
                    case "amac" :
                        builder.brand("", config);
                        if (js.has("api_station") && js.getString("api_station").length() > 0) {
                            builder.address(js.getString("api_station"));
                        }
                        break;
                    case "gatecollection" :
                        // logo is required here; without it the record parses to null.
                        String brand = js.getString("logo");

                        builder.brand(brand, config);
                        break;

                    case "ovh" :
                        // api_travelpolicy must be present for this flavor, or getString throws
                        // and the record becomes null.
                        String travelpolicy = js.getString("api_travelpolicy");
                        builder.api_travelpolicy(js.getString("api_travelpolicy"));
                        break;
                }

            return builder.build();

        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }

    /**
     * Parse JsonArray
     *
     * @param json The Json array
     * @param config The App config
     * @return the list of UserSite
     */
    public static List<UserSite> parseUserSiteList(JSONArray json, SiteConfig config) {
        // Records that fail inside parseUserSite are still added as null entries, so the list has
        // one entry per element read.
        List<UserSite> userSites = new ArrayList<>();

        try {
            for (int i = 0; i < json.length(); i++) {
                userSites.add(parseUserSite(json.getJSONObject(i), config));
            }

            return userSites;

        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return userSites;
    }

    /**
     * Unlike the two parsers above, this is an instance method with no exception handling. An id
     * that is missing or not a Double, a resaonly that is not a Boolean, or a null value under a
     * key read without a null check throws to the caller.
     */
    public UserSite parseUserSiteMap(Map site,SiteConfig sc){
        // Numbers are read as Double and truncated by intValue, so an id of 12.0 gives 12 and a
        // bwstars of 3.7 gives 3.
        com.zenlatia.model.UserSite.Builder builder = new UserSite.Builder(((Double)site.get("id")).intValue(), (String)site.get("name"));
        builder.address((String)site.get("address")).image((String)site.get("image")).key((String)site.get("key")).banner((String)site.get("banner"));
        // bwstars must be a Double when present; values of 0 or below leave stars unset.
        if ( site.containsKey("bwstars") && ((Double)site.get("bwstars")).intValue() > 0 ) {
            builder.stars(((Double)site.get("bwstars")).intValue());
        }
        // Only telephone, api_url_booking, and the api_station and api_booking_url reads in some
        // flavors check for a null value. The other optional keys call toString directly and must
        // not map to null.
        if (site.containsKey("telephone") && site.get("telephone") != null && site.get("telephone").toString().length() > 0) {
            builder.phone(site.get("telephone").toString());
        }
        if (site.containsKey("api_url_booking") && site.get("api_url_booking") != null && site.get("api_url_booking").toString().length() > 0) {
            try {
                builder.bookingEngineUrl(URLDecoder.decode(site.get("api_url_booking").toString(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (site.containsKey("api_resa_web") && site.get("api_resa_web").toString().length() > 0) {
            builder.bookingEngineUrl(site.get("api_resa_web").toString());
        }
        if (site.containsKey("direct_booking_url") && site.get("direct_booking_url").toString().length() > 0) {
            builder.bookingEngineUrl(site.get("direct_booking_url").toString());
        }
        if (site.containsKey("api_low_price") && site.get("api_low_price").toString().length() > 0) {
            builder.bookingStartPrice(site.get("api_low_price").toString());
        }
        if (site.containsKey("api_url_web") && site.get("api_url_web").toString().length() > 0) {
            builder.urlWeb(site.get("api_url_web").toString());
        }

        if (site.containsKey("api_url_fiche") && site.get("api_url_fiche").toString().length() > 0) {
            builder.urlWeb(site.get("api_url_fiche").toString());
        }

        // resaonly is unboxed from Boolean, so a present but null or non-Boolean value throws.
        if (site.containsKey("resaonly") && (Boolean) site.get("resaonly")) {
            builder.resaOnly(true);
        }
        // Unlike parseUserSite, the language and the flavor both come from the sc argument.
        String app_lang = sc.getLanguage();

        // Fields that only some app flavors use
        switch (sc.getFlavor()){
            case "seh" :
                if (site.containsKey("api_url_booking_en") && site.get("api_url_booking_en").toString().length() > 0) {
                    builder.bookingEngineUrl(site.get("api_url_booking_en").toString());
                }
                if ( Arrays.asList("fr","es","de","it","nl").contains(app_lang) &&  site.containsKey("api_url_booking_"+app_lang) && site.get("api_url_booking_" + app_lang).toString().length() > 0) {
                    builder.bookingEngineUrl(site.get("api_url_booking_" + app_lang).toString());
                }
                if (site.containsKey("theme") && site.get("theme").toString().length() > 0) {
                    // In this case the brand is built against MainApp.config rather than sc, and
                    // the prefix and 'light ' are stripped as in parseUserSite.
                    builder.brand(site.get("theme").toString().replace("seh-","").replace("light ",""), MainApp.config);
                }

                break;
            case "chaletdesneiges" :
                if (site.containsKey("api_station") && site.get("api_station") != null && site.get("api_station").toString().length() > 0) {
                    builder.address(site.get("api_station").toString());
                }
                break;
            case "lodgeandspa" :
            case "mysecondhome" :
                if (site.containsKey("api_station") && site.get("api_station") != null && site.get("api_station").toString().length() > 0) {
                    builder.address(site.get("api_station").toString());
                }
                if (site.containsKey("api_booking_url") && site.get("api_booking_url") != null && site.get("api_booking_url").toString().length() > 0) {
                    builder.bookingEngineUrl(site.get("api_booking_url").toString());
                }
                break;
            case "airellescollection" :
                if (site.containsKey("api_opening_fr") && site.get("api_opening_fr").toString().length() > 0 && (app_lang.equals("fr"))) {
                    builder.openingDate(site.get("api_opening_fr").toString());
                } else if (site.containsKey("api_opening_en") && site.get("api_opening_en").toString().length() > 0) {
                    builder.openingDate(site.get("api_opening_en").toString());
                }
                break;
            case "mmv" :
                if (site.containsKey("api_fiche_hotel") && site.get("api_fiche_hotel").toString().length() > 0) {
                    builder.bookingEngineUrl(site.get("api_fiche_hotel").toString());
                }
                if (site.containsKey("theme") && site.get("theme").toString().length() > 0) {
                    builder.brand(site.get("theme").toString().replace("mmv-","").replace("light ",""), sc);
                }
                if (site.containsKey("api_station") && site.get("api_station").toString().length() > 0) {
                    builder.address(site.get("api_station").toString());
                }
                break;
            case "amac" :
                builder.brand("", sc);
                if (site.containsKey("api_station") && site.get("api_station").toString().length() > 0) {
                    builder.address(site.get("api_station").toString());
                }
                break;
            case "gatecollection" :
                // logo must be present and non-null, since toString is called on it directly.
                String brand = site.get("logo").toString();
                builder.brand(brand, sc);
                break;

            case "ovh" :
                // Unlike the JSON path, a missing api_travelpolicy is skipped instead of failing
                // the record.
                if (site.get("api_travelpolicy") != null) {
                    builder.api_travelpolicy(site.get("api_travelpolicy").toString());
                }
                break;
        }

        return builder.build();
    }
}
