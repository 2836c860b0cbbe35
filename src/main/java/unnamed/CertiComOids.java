package unnamed;

public interface CertiComOids {
    /**
     * Root arc. Every certicomOidN below is derived from it, so it must stay above them in
     * declaration order.
     */
    ObjectIdentifier certicomArc = new ObjectIdentifier("1.3.132.0");
    ObjectIdentifier certicomOid1 = certicomArc.branch("1");
    ObjectIdentifier certicomOid2 = certicomArc.branch("2");
    ObjectIdentifier certicomOid3 = certicomArc.branch("3");
    ObjectIdentifier certicomOid4 = certicomArc.branch("4");
    ObjectIdentifier certicomOid5 = certicomArc.branch("5");
    ObjectIdentifier certicomOid6 = certicomArc.branch("6");
    ObjectIdentifier certicomOid7 = certicomArc.branch("7");
    ObjectIdentifier certicomOid8 = certicomArc.branch("8");
    ObjectIdentifier certicomOid9 = certicomArc.branch("9");
    ObjectIdentifier certicomOid10 = certicomArc.branch("10");
    /**
     * Numbering skips 11 to 14 and 18 to 21; only the listed branches exist as constants.
     */
    ObjectIdentifier certicomOid15 = certicomArc.branch("15");
    ObjectIdentifier certicomOid16 = certicomArc.branch("16");
    ObjectIdentifier certicomOid17 = certicomArc.branch("17");
    ObjectIdentifier certicomOid22 = certicomArc.branch("22");
    ObjectIdentifier certicomOid23 = certicomArc.branch("23");
    ObjectIdentifier certicomOid24 = certicomArc.branch("24");
    ObjectIdentifier certicomOid25 = certicomArc.branch("25");
    ObjectIdentifier certicomOid26 = certicomArc.branch("26");
    ObjectIdentifier certicomOid27 = certicomArc.branch("27");
    ObjectIdentifier certicomOid28 = certicomArc.branch("28");
    ObjectIdentifier certicomOid29 = certicomArc.branch("29");
    ObjectIdentifier certicomOid30 = certicomArc.branch("30");
    ObjectIdentifier certicomOid31 = certicomArc.branch("31");
    ObjectIdentifier certicomOid32 = certicomArc.branch("32");
    ObjectIdentifier certicomOid33 = certicomArc.branch("33");
    ObjectIdentifier certicomOid34 = certicomArc.branch("34");
    ObjectIdentifier certicomOid35 = certicomArc.branch("35");
    ObjectIdentifier certicomOid36 = certicomArc.branch("36");
    ObjectIdentifier certicomOid37 = certicomArc.branch("37");
    ObjectIdentifier certicomOid38 = certicomArc.branch("38");
    ObjectIdentifier certicomOid39 = certicomArc.branch("39");
    /**
     * These values come from CurveOidAliases, so reading them depends on that class's own
     * initialization.
     */
    ObjectIdentifier certicomAliasG = CurveOidAliases.firstAlias;
    ObjectIdentifier certicomAliasH = CurveOidAliases.secondAlias;
    /**
     * Must stay declared above initialized: initializers run in text order, and initialize would
     * see this field as null if it came later.
     */
    ObjectIdentifier certicomArcOne = new ObjectIdentifier("1.3.132.1");
    /**
     * Exists so that initialize runs exactly once, during the interface's initialization.
     */
    static public boolean initialized = initialize();

    /**
     * Calls branch on the second arc for sub-arcs 11, 14, 15 and 16, each with suffixes 0 to 3. It
     * discards all sixteen results, so any lasting effect lies inside branch. It returns true
     * unconditionally.
     */
    static boolean initialize() {
        certicomArcOne.branch("11.0");
        certicomArcOne.branch("11.1");
        certicomArcOne.branch("11.2");
        certicomArcOne.branch("11.3");
        certicomArcOne.branch("14.0");
        certicomArcOne.branch("14.1");
        certicomArcOne.branch("14.2");
        certicomArcOne.branch("14.3");
        certicomArcOne.branch("15.0");
        certicomArcOne.branch("15.1");
        certicomArcOne.branch("15.2");
        certicomArcOne.branch("15.3");
        certicomArcOne.branch("16.0");
        certicomArcOne.branch("16.1");
        certicomArcOne.branch("16.2");
        certicomArcOne.branch("16.3");

        return true;
    }
}
