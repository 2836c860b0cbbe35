/*
 * Immutable value holding a MapPath session, a token string and an active flag; the constructor
 * sets all three once and the getters expose them.
 */
package unnamed;

public class TokenInfo {
   public final MapPath session;
   public final String token;
   public final boolean active;

   public TokenInfo(MapPath session, String token, boolean active) {
      this.session = session;
      this.token = token;
      this.active = active;
   }

   public MapPath getSession() {
      return this.session;
   }

   public String getToken() {
      return this.token;
   }

   public boolean getActive() {
      return this.active;
   }
}
