/*
 * Carries the ten profile fields of a membership sign-up as public final fields. The field names
 * are the JSON keys, and the constructor sets each field once, in the order of its parameters.
 */
package unnamed;

/**
 * Body of the membership sign-up (Gson): the new member's profile.
 */
public class MembershipRequest {
    public final String title;
    public final String firstname;
    public final String lastname;
    public final String email;
    public final String telephone;
    public final String address;
    public final String country;
    public final String state;
    public final String city;
    public final String zipcode;

    /**
     * Arguments are assigned by position and all of them are Strings, so two swapped arguments
     * still compile and land in the wrong fields.
     */
    public MembershipRequest(String title, String firstname, String lastname, String email, String telephone,
                             String address, String country, String state, String city, String zipcode) {
        this.title = title;
        this.firstname = firstname;
        this.lastname = lastname;
        this.email = email;
        this.telephone = telephone;
        this.address = address;
        this.country = country;
        this.state = state;
        this.city = city;
        this.zipcode = zipcode;
    }
}
