/* Stand-in for the proprietary mobile-keys SDK (com.assaabloy.mobilekeys.api, not served): called members only. */
package com.assaabloy.mobilekeys.api;

/** A key held by the endpoint. */
public class MobileKey {
    /** The key's identifier: the OID of its Seos ADF. */
    public static final class Identifier {
        private final String oid;

        Identifier(String oid) {
            this.oid = oid;
        }

        /** The dotted OID, e.g. 1.3.6.1.4.1.59685.8.1. */
        public String oid() {
            return oid;
        }

        @Override
        public String toString() {
            return oid;
        }
    }

    private final Identifier identifier;

    public MobileKey(String identifier) {
        this.identifier = new Identifier(identifier);
    }

    public Identifier getIdentifier() {
        return identifier;
    }

    @Override
    public String toString() {
        return "MobileKey " + identifier;
    }
}
