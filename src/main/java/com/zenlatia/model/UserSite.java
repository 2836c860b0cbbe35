/*
 * Holds one site's details in mostly final fields and lets Android pass the site between
 * components through a Parcel. Sites are made in two ways. The Builder starts from an id and a
 * name, fills every other value with a default, and picks a brand logo drawable in brand(). The
 * Parcel constructor rebuilds a site that writeToParcel wrote, so those two methods must keep the
 * same field order. Besides plain getters, the class answers filter queries through hasAmenities,
 * hasCategories and hasDistricts, which match exact strings against the site's own arrays.
 */
package com.zenlatia.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.touchcamp.R;

import unnamed.SiteConfig;

/**
 * Only the three string arrays are non-final, and categories can be replaced after construction
 * through setCategories.
 */
public final class UserSite implements Parcelable
{
    /**
     * Instantiates a new UserSite from a parcel.
     *
     * @param in The parcel holding UserSite's properties.
     */
    public UserSite(Parcel in)
    {
        // Reads fields in exactly the order writeToParcel writes them. Parcel values carry no
        // names, so swapping two reads of the same type, such as name and address, silently swaps
        // their values, and a read of the wrong type misaligns every later read.
        id = in.readInt();
        name = in.readString();
        address = in.readString();
        timezone = in.readString();
        image = in.readString();
        key = in.readString();
        banner = in.readString();
        brand = in.readString();
        phone = in.readString();
        bookingEngineUrl = in.readString();
        bookingEngineUrlSSO = in.readString();
        bookingStartPrice = in.readString();
        openingDate = in.readString();
        regionName = in.readString();
        urlWeb = in.readString();
        api_travelpolicy = in.readString();
        currency = in.readString();
        logo = in.readInt();
        stars = in.readInt();
        ratingCount = in.readInt();
        // The boolean travels as a byte, and any non-zero byte reads back as true, which matches
        // the 1 or 0 that writeToParcel writes.
        resaOnly = in.readByte() != 0;
        distance = in.readFloat();
        lowPrice = in.readFloat();
        rating = in.readFloat();
        latitude = in.readDouble();
        longitude = in.readDouble();

        // Arrays come last and are created fresh from the parcel. Categories is restored here,
        // although the Builder path does not set it.
        amenities = in.createStringArray();
        districts = in.createStringArray();
        categories = in.createStringArray();
    }

    /**
     * Instantiates a new UserSite.
     *
     * @param builder the builder
     */
    private UserSite(Builder builder)
    {
        // Copies each builder value through the Builder's static accessors. Categories is not
        // among them, so a built site holds null categories until setCategories is called.
        this.name = Builder.getName2(builder);
        this.id = Builder.getId2(builder);
        this.address = Builder.getAddress2(builder);
        this.image = Builder.getImage2(builder);
        this.key = Builder.getKey2(builder);
        this.timezone = Builder.getTimezone2(builder);
        this.banner = Builder.getBanner2(builder);
        this.brand = Builder.getBrand2(builder);
        this.phone = Builder.getPhone2(builder);
        this.bookingEngineUrl = Builder.getBookingEngineUrl2(builder);
        this.bookingEngineUrlSSO = Builder.getBookingEngineUrlSSO2(builder);
        this.bookingStartPrice = Builder.getBookingStartPrice2(builder);
        this.openingDate = Builder.getOpeningDate2(builder);
        this.regionName = Builder.getRegionName(builder);
        this.api_travelpolicy = Builder.getApi_travelpolicy2(builder);
        this.urlWeb = Builder.getUrlWeb2(builder);
        this.currency = Builder.getCurrency2(builder);
        // logo is the drawable resource id chosen in Builder.brand, or 0 when no mapping matched
        // there.
        this.logo = Builder.getLogo(builder);
        this.stars = Builder.getStars2(builder);
        this.ratingCount = Builder.getRatingCount2(builder);
        this.resaOnly = Builder.getResaOnly2(builder);
        this.distance = Builder.getDistance2(builder);
        this.lowPrice = Builder.getLowPrice2(builder);
        this.rating = Builder.getRating2(builder);
        this.amenities = Builder.getAmenities2(builder);
        this.districts = Builder.getDistricts2(builder);
        this.latitude = Builder.getLatitude2(builder);
        this.longitude = Builder.getLongitude2(builder);
    }

    private final int id;

    private final float distance;
    private final String name;
    private final String address;
    private final String image;
    private final String key;
    private final String banner;
    private final String timezone;
    private final String brand;
    private final String phone;
    private final String bookingEngineUrl;
    private final String bookingEngineUrlSSO;
    private final String bookingStartPrice;
    private final String openingDate;
    private final String regionName;
    private final String urlWeb;
    private final String api_travelpolicy;
    private final String currency;
    /**
     * Android drawable resource id for the brand logo, filled only from Builder.brand or from the
     * parcel.
     */
    private final int logo;
    private final int stars;
    private final int ratingCount;
    /**
     * The Builder gives this a default of -1 rather than 0.
     */
    private final float rating;
    private final float lowPrice;
    private final double latitude;
    private final double longitude;
    private final boolean resaOnly;

    /**
     * Non-final so that categories can be assigned after construction; districts and amenities are
     * assigned only in the two constructors.
     */
    private String[] districts;
    private String[] amenities;
    private String[] categories;

    /**
     * @return the site's address.
     */
    public String getAddress()
    {
        return this.address;
    }

    /**
     * @return the array of amenities associated with this site
     */
    public String[] getAmenities()
    {
        // Returns the stored array itself, so a caller that changes its elements changes this
        // site's amenities, and also the array first handed to the builder.
        return this.amenities;
    }

    /**
     * @return the travel policy.
     */
    public String getApi_travelpolicy()
    {
        return this.api_travelpolicy;
    }

    /**
     * @return Site's banner.
     */
    public String getBanner()
    {
        return this.banner;
    }

    /**
     * @return The booking engine's url
     */
    public String getBookingEngineUrl()
    {
        return this.bookingEngineUrl;
    }

    /**
     * @return The booking engine's SSO url
     */
    public String getBookingEngineUrlSSO()
    {
        return this.bookingEngineUrlSSO;
    }

    /**
     * @return the booking's start price
     */
    public String getBookingStartPrice()
    {
        return this.bookingStartPrice;
    }

    /**
     * @return The site's brand.
     */
    public String getBrand()
    {
        return this.brand;
    }

    /**
     * @return The drawable resource of the site's brand logo.
     */
    public int getBrandLogo()
    {
        // Returns an int resource id, not the brand string; it is 0 when the Builder found no logo
        // for the brand.
        return this.logo;
    }

    /**
     * @return the categories
     */
    public String[] getCategories()
    {
        return this.categories;
    }

    /**
     * @return The site's currency.
     */
    public String getCurrency()
    {
        return this.currency;
    }

    /**
     * @return The site's distance.
     */
    public float getDistance()
    {
        return this.distance;
    }

    /**
     * @return the districts
     */
    public String[] getDistricts()
    {
        return this.districts;
    }

    /**
     * @return The site's identifier.
     */
    public int getId()
    {
        return this.id;
    }

    /**
     * @return The site's key.
     */
    public String getKey()
    {
        return this.key;
    }

    /**
     * @return The site's image.
     */
    public String getImage()
    {
        return this.image;
    }

    /**
     * @return the latitude
     */
    public double getLatitude()
    {
        return this.latitude;
    }

    /**
     * @return the longitude
     */
    public double getLongitude()
    {
        return this.longitude;
    }

    /**
     * @return the lowPrice
     */
    public float getLowPrice()
    {
        return this.lowPrice;
    }

    /**
     * @return the name
     */
    public String getName()
    {
        return this.name;
    }

    /**
     * @return The opening date
     */
    public String getOpeningDate()
    {
        return this.openingDate;
    }

    /**
     * @return the phone
     */
    public String getPhone()
    {
        return this.phone;
    }

    /**
     * @return the rating
     */
    public float getRating()
    {
        return this.rating;
    }

    /**
     * @return the ratingCount
     */
    public int getRatingCount()
    {
        return this.ratingCount;
    }

    /**
     * @return the resaOnly
     */
    public boolean getResaOnly()
    {
        return this.resaOnly;
    }

    /**
     * @return Site's stars
     */
    public int getStars()
    {
        return this.stars;
    }

    /**
     * @return Site's Timezone
     */
    public String getTimezone()
    {
        return this.timezone;
    }

    /**
     * @return The web's url.
     */
    public String getUrlWeb()
    {
        return this.urlWeb;
    }

    /**
     * Check if the provided amenities are available onto the current site.
     *
     * @param queriedAmenities query strings holding all ids of queried amenities
     * @return <b>true</b> if the current site holds all the provided amenities,
     * <b>false</b> otherwise
     */
    public boolean hasAmenities(String[] queriedAmenities)
    {
        // Starts as true, so an empty query matches any site. The outer loop stops at the first
        // queried amenity the site lacks. Example: a site with {wifi, pool} and the query {pool,
        // spa} finds pool, misses spa and returns false.
        boolean match = true;
        for (int shift = 0; match && shift < queriedAmenities.length; shift++)
        {
            boolean found = false;
            // The inner scan has no early exit, so each lookup walks the whole array. equals is
            // called on the site's elements, so the array and its entries must be non-null, while
            // a null query entry never matches.
            for (int i = 0; i < this.amenities.length; i++)
                if (this.amenities[i].equals(queriedAmenities[shift]))
                    found = true;

            if (!found)
                match = false;
        }
        return match;
    }

    /**
     * @return <b>true</b> if the current site is part of the provided category,
     * <b>false</b> otherwise
     */
    public boolean hasCategories(String category)
    {
        // Exact, case-sensitive match against categories, which must be set through the parcel or
        // setCategories before this is called. A null argument returns false.
        boolean found = false;
        for (int i = 0; i < this.categories.length; i++)
            if (this.categories[i].equals(category))
                found = true;

        return found;
    }

    /**
     * Check if the provided categories are available onto the current site.
     *
     * @param queriedCategories query strings holding all ids of queried categories
     * @return <b>true</b> if the current site holds all the provided categories,
     * <b>false</b> otherwise
     */
    public boolean hasCategories(String[] queriedCategories)
    {
        // Uses the same all-must-match rule as hasAmenities, applied to categories. An empty query
        // returns true, and the loop ends at the first category that is missing.
        boolean match = true;
        for (int shift = 0; match && shift < queriedCategories.length; shift++)
        {
            boolean found = false;
            for (int i = 0; i < this.categories.length; i++)
                if (this.categories[i].equals(queriedCategories[shift]))
                    found = true;

            if (!found)
                match = false;
        }
        return match;
    }

    /**
     * @return <b>true</b> if the current site belongs to the provided district,
     * <b>false</b> otherwise
     */
    public boolean hasDistricts(String district)
    {
        // Exact, case-sensitive match against districts, which the Builder leaves null unless
        // districts() was called.
        boolean found = false;
        for (int i = 0; i < this.districts.length; i++)
            if (this.districts[i].equals(district))
                found = true;

        return found;
    }

    /**
     * Check if the provided districts are available onto the current site.
     *
     * @param queriedDistricts query strings holding all ids of queried districts
     * @return <b>true</b> if the current site holds all the provided districts,
     * <b>false</b> otherwise
     */
    public boolean hasDistricts(String[] queriedDistricts)
    {
        // Every queried district must appear in the site's districts for the result to be true.
        // Example: a site in {north, centre} queried with {centre} returns true, and queried with
        // {centre, south} returns false.
        boolean match = true;
        for (int shift = 0; match && shift < queriedDistricts.length; shift++)
        {
            boolean found = false;
            for (int i = 0; i < this.districts.length; i++)
                if (this.districts[i].equals(queriedDistricts[shift]))
                    found = true;

            if (!found)
                match = false;
        }
        return match;
    }

    /**
     * Define the site's categories
     *
     * @param categories the categories to set
     */
    public void setCategories(String[] categories)
    {
        // Stores the reference without copying it. This is how a site made by the Builder gets
        // categories, which both hasCategories methods then read.
        this.categories = categories;
    }

    /**
     * {@inheritDoc}
     *
     * @return a string in shape of :
     * <p><b>{@code id:000,name:,address:,key:,image:}</b>
     */
    @Override
    public String toString()
    {
        // Example: id 7, name Alpha, and empty address, key and image give
        // id:7,name:Alpha,address:,key:,image:. A null string field prints as null.
        return String.format("id:%d,name:%s,address:%s,key:%s,image:%s", this.id, this.name,
                this.address, this.key, this.image);
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // This write order is the contract that the Parcel constructor reads back. A new field
        // must go into both methods at the same position.
        out.writeInt(this.id);
        out.writeString(this.name);
        out.writeString(this.address);
        out.writeString(this.timezone);
        out.writeString(this.image);
        out.writeString(this.key);
        out.writeString(this.banner);
        out.writeString(this.brand);
        out.writeString(this.phone);
        out.writeString(this.bookingEngineUrl);
        out.writeString(this.bookingEngineUrlSSO);
        out.writeString(this.bookingStartPrice);
        out.writeString(this.openingDate);
        out.writeString(this.regionName);
        out.writeString(this.urlWeb);
        out.writeString(this.api_travelpolicy);
        out.writeString(this.currency);
        out.writeInt(this.logo);
        out.writeInt(this.stars);
        out.writeInt(this.ratingCount);
        // Written as the byte 1 or 0, which the constructor reads back with a test for non-zero.
        out.writeByte((byte)(this.resaOnly ? 1 : 0));
        out.writeFloat(this.distance);
        out.writeFloat(this.lowPrice);
        out.writeFloat(this.rating);
        out.writeDouble(this.latitude);
        out.writeDouble(this.longitude);
        out.writeStringArray(this.amenities);
        out.writeStringArray(this.districts);
        out.writeStringArray(this.categories);
    }

    /**
     * Android uses this static field to rebuild UserSite objects from a parcel and to allocate
     * typed arrays. It delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<UserSite> CREATOR = new Parcelable.Creator<UserSite>()
    {
        @Override
        public UserSite createFromParcel(Parcel in)
        {
            return new UserSite(in);
        }

        @Override
        public UserSite[] newArray(int size)
        {
            return new UserSite[size];
        }
    };

    /**
     * Builds a {@link UserSite}.
     */
    public static class Builder
    {
        /**
         * id and name are the only required values, and everything else keeps the defaults below
         * until a setter changes it. The id is fixed here because brand() reads it to choose the
         * amac logo.
         */
        public Builder(int idSite, String name)
        {
            this.id = idSite;
            this.name = name;
        }

        private final int id;
        private final String name;

        /**
         * Text fields default to the empty string, so a built site's getters return an empty
         * string rather than null for text that was never set.
         */
        private String address = "";
        private String image = "";
        private String key = "";
        private String timezone = "";
        private String banner = "";
        private String brand = "";
        private String phone = "";
        private String bookingEngineUrl = "";
        private String bookingEngineUrlSSO = "";
        private String bookingStartPrice = "";
        private String openingDate = "";
        private String regionName = "";
        private String urlWeb = "";
        /**
         * Unlike the fields around it, this has no empty-string default, so it stays null unless
         * api_travelpolicy() is called.
         */
        private String api_travelpolicy;
        private String currency = "";
        private boolean resaOnly = false;

        private int stars = 0;
        /**
         * Resource id that stays 0 unless brand() maps the brand to a drawable.
         */
        private int logo = 0;
        private int ratingCount = 0;
        private float distance = 0;
        private float lowPrice = 0;
        /**
         * Defaults to -1, not 0, so a rating that was never set differs from a rating of zero.
         */
        private float rating = -1;
        private double latitude = 0;
        private double longitude = 0;

        /**
         * These stay null in the built site unless amenities() or districts() is called.
         */
        private String[] amenities = null;
        private String[] districts = null;

        /**
         * Static accessors through which the private UserSite constructor reads builder state.
         * Each one returns its field unchanged.
         */
        private static String getName2(Builder b)
        {
            return b.name;
        }

        private static int getId2(Builder b)
        {
            return b.id;
        }

        private static String getAddress2(Builder b)
        {
            return b.address;
        }

        private static String[] getAmenities2(Builder b)
        {
            return b.amenities;
        }

        private static String getApi_travelpolicy2(Builder b)
        {
            return b.api_travelpolicy;
        }

        private static String getBanner2(Builder b)
        {
            return b.banner;
        }

        private static String getBookingEngineUrl2(Builder b)
        {
            return b.bookingEngineUrl;
        }

        private static String getBookingEngineUrlSSO2(Builder b)
        {
            return b.bookingEngineUrlSSO;
        }

        private static String getBookingStartPrice2(Builder b)
        {
            return b.bookingStartPrice;
        }

        private static String getBrand2(Builder b)
        {
            return b.brand;
        }

        private static String getCurrency2(Builder b)
        {
            return b.currency;
        }

        private static float getDistance2(Builder b)
        {
            return b.distance;
        }

        private static String[] getDistricts2(Builder b)
        {
            return b.districts;
        }

        private static String getImage2(Builder b)
        {
            return b.image;
        }

        private static String getKey2(Builder b)
        {
            return b.key;
        }

        private static double getLatitude2(Builder b)
        {
            return b.latitude;
        }

        private static double getLongitude2(Builder b)
        {
            return b.longitude;
        }

        private static float getLowPrice2(Builder b)
        {
            return b.lowPrice;
        }

        private static String getOpeningDate2(Builder b)
        {
            return b.openingDate;
        }

        private static String getPhone2(Builder b)
        {
            return b.phone;
        }

        private static float getRating2(Builder b)
        {
            return b.rating;
        }

        private static int getRatingCount2(Builder b)
        {
            return b.ratingCount;
        }

        private static String getRegionName(Builder b)
        {
            return b.regionName;
        }

        private static boolean getResaOnly2(Builder b)
        {
            return b.resaOnly;
        }

        private static int getStars2(Builder b)
        {
            return b.stars;
        }

        private static String getUrlWeb2(Builder b)
        {
            return b.urlWeb;
        }

        private static String getTimezone2(Builder b)
        {
            return b.timezone;
        }

        private static int getLogo(Builder b)
        {
            return b.logo;
        }

        /**
         * Setters store the value as given, including null, and return this so that calls can be
         * chained before build().
         */
        public Builder address(String value)
        {
            this.address = value;
            return this;
        }

        public Builder amenities(String[] value)
        {
            // Stores the caller's array reference, which the built site then shares.
            this.amenities = value;
            return this;
        }

        public Builder api_travelpolicy(String value)
        {
            this.api_travelpolicy = value;
            return this;
        }

        public Builder banner(String value)
        {
            this.banner = value;
            return this;
        }

        public Builder bookingEngineUrl(String value)
        {
            this.bookingEngineUrl = value;
            return this;
        }

        public Builder bookingEngineUrlSSO(String value)
        {
            this.bookingEngineUrlSSO = value;
            return this;
        }

        public Builder bookingStartPrice(String value)
        {
            this.bookingStartPrice = value;
            return this;
        }

        /**
         * Define the site's brand.
         *
         * @param value the site's brand.
         * @return this {@link Builder builder}.
         */
        public Builder brand(String value, SiteConfig config)
        {
            // Stores the brand first, then picks a logo by the config's code. For seh and mmv the
            // brand string selects the logo, and for amac the site id from the constructor selects
            // it. Example: code amac with id 4191 sets logo_amac_verdon, and any id not listed
            // falls to logo_amac.
            this.brand = value;

            // Set brand logo
            if (config.getCode().equals("seh"))
            {
                // A brand that matches no case leaves logo unchanged, either at 0 or at the value
                // an earlier brand() call set. A null value throws here, because a switch on a
                // String dereferences it.
                switch (value)
                {
                    case "ih":
                        logo = R.drawable.logo_inter;
                        break;
                    case "pdj":
                        logo = R.drawable.logo_ptitdej;
                        break;
                    case "qualys":
                        logo = R.drawable.logo_qualys;
                        break;
                    case "rds":
                        logo = R.drawable.logo_rds;
                        break;
                }
            }
            else if (config.getCode().equals("mmv"))
            {
                switch (value)
                {
                    case "hotel3":
                        logo = R.drawable.logo_hotel3;
                        break;
                    case "hotel4":
                        logo = R.drawable.logo_hotel4;
                        break;
                    case "residence3":
                        logo = R.drawable.logo_residence3;
                        break;
                    case "residence4":
                        logo = R.drawable.logo_residence4;
                        break;
                }
            }
            else if (config.getCode().equals("amac"))
            {
                // Switches on the id, not on value, so the brand string has no effect on the amac
                // logo.
                switch (this.id)
                {
                    case 4190:
                        logo = R.drawable.logo_amac_argens;
                        break;
                    case 4191:
                        logo = R.drawable.logo_amac_verdon;
                        break;
                    case 4189:
                        logo = R.drawable.logo_amac_dunes;
                        break;
                    case 4187:
                        logo = R.drawable.logo_amac_metairie;
                        break;
                    case 4188:
                        logo = R.drawable.logo_amac_pinede;
                        break;
                    case 4184:
                        logo = R.drawable.logo_amac_mayotte;
                        break;
                    case 5417:
                        logo = R.drawable.logo_amac_soleil;
                        break;
                    default:
                        logo = R.drawable.logo_amac;
                        break;
                }
            }

            // When the code matches none of the three, only the brand string is stored and logo
            // keeps its previous value.
            return this;
        }

        public UserSite build()
        {
            // Each call makes a new site from the builder's current values, so the builder can be
            // changed and built again. Arrays are shared between those sites, not copied.
            return new UserSite(this);
        }

        public Builder currency(String value)
        {
            this.currency = value;
            return this;
        }

        public Builder distance(float value)
        {
            this.distance = value;
            return this;
        }

        public Builder districts(String[] value)
        {
            this.districts = value;
            return this;
        }

        public Builder image(String value)
        {
            this.image = value;
            return this;
        }

        public Builder key(String value)
        {
            this.key = value;
            return this;
        }

        public Builder latitude(double value)
        {
            this.latitude = value;
            return this;
        }

        public Builder longitude(double value)
        {
            this.longitude = value;
            return this;
        }

        public Builder lowPrice(float value)
        {
            this.lowPrice = value;
            return this;
        }

        public Builder openingDate(String value)
        {
            this.openingDate = value;
            return this;
        }

        public Builder phone(String value)
        {
            this.phone = value;
            return this;
        }

        public Builder rating(float value)
        {
            this.rating = value;
            return this;
        }

        public Builder ratingCount(int value)
        {
            this.ratingCount = value;
            return this;
        }

        public Builder resaOnly(boolean value)
        {
            this.resaOnly = value;
            return this;
        }

        public Builder stars(int value)
        {
            this.stars = value;
            return this;
        }

        /**
         * Define the site's Timezone.
         *
         * @param value the Timezone string to set
         * @return The {@link Builder builder}.
         */
        public Builder timezone(String value)
        {
            this.timezone = value;
            return this;
        }

        public Builder urlWeb(String value)
        {
            this.urlWeb = value;
            return this;
        }
    }
}
