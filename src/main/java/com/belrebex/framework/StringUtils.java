/*
 * Collects small static helpers that map numeric ids to fixed names, plus a shared dialog listener
 * whose only action is to end the process.
 */
package com.belrebex.framework;

import com.belrebex.framework.fragments.FeralCommonDialog;

public final class StringUtils implements FeralCommonDialog.DialogResultListener {

    /**
     * One shared instance serves every caller, as the class keeps no state.
     */
    public static final StringUtils INSTANCE = new StringUtils();

    /**
     * Returns the builder's whole content, so earlier text stays: a builder holding "a" with "b"
     * and "c" gives "abc".
     */
    public static String appendAll(StringBuilder builder, String s1, String s2) {
        builder.append(s1);
        builder.append(s2);
        return builder.toString();
    }

    /**
     * Maps the id to a property name first, so an id outside 1 to 28 throws before any lookup; an
     * unset property yields null.
     */
    public static final String getSystemProperty(int key) {
        return System.getProperty(systemPropertyKey(key));
    }

    /**
     * Ids 1 to 28 map to standard Java system property names; any other id reaches throw null,
     * which raises a NullPointerException.
     */
    public static String systemPropertyKey(int id) {
        if (id == 1) return "java.version";
        if (id == 2) return "java.vendor";
        if (id == 3) return "java.vendor.url";
        if (id == 4) return "java.home";
        if (id == 5) return "java.vm.specification.version";
        if (id == 6) return "java.vm.specification.vendor";
        if (id == 7) return "java.vm.specification.name";
        if (id == 8) return "java.vm.version";
        if (id == 9) return "java.vm.vendor";
        if (id == 10) return "java.vm.name";
        if (id == 11) return "java.specification.version";
        if (id == 12) return "java.specification.vendor";
        if (id == 13) return "java.specification.name";
        if (id == 14) return "java.class.version";
        if (id == 15) return "java.class.path";
        if (id == 16) return "java.library.path";
        if (id == 17) return "java.io.tmpdir";
        if (id == 18) return "java.compiler";
        if (id == 19) return "java.ext.dirs";
        if (id == 20) return "os.name";
        if (id == 21) return "os.arch";
        if (id == 22) return "os.version";
        if (id == 23) return "file.separator";
        if (id == 24) return "path.separator";
        if (id == 25) return "line.separator";
        if (id == 26) return "user.name";
        if (id == 27) return "user.home";
        if (id == 28) return "user.dir";
        throw null;
    }

    /**
     * Unknown ids give the four-letter text "null", not a null reference.
     */
    public static String describeDirection(int id) {
        if (id == 1) return "SENT";
        if (id == 2) return "RECEIVED";
        return "null";
    }

    /**
     * Ids 1 to 5 are named; any other id gives the text "null".
     */
    public static String describeRegistrationState(int id) {
        if (id == 1) return "ATTEMPT_MIGRATION";
        if (id == 2) return "NOT_GENERATED";
        if (id == 3) return "UNREGISTERED";
        if (id == 4) return "REGISTERED";
        if (id == 5) return "REGISTER_ERROR";
        return "null";
    }

    /**
     * Ids 1 to 3 are named; others give the text "null".
     */
    public static String describeResultCode(int id) {
        if (id == 1) return "OK";
        if (id == 2) return "BAD_CONFIG";
        if (id == 3) return "AUTH_ERROR";
        return "null";
    }

    @Override
    public boolean onDialogResult(FeralCommonDialog dialog, int dismissedButton, int requestCode, Object[] contextObj) {
        byte[] encodedBytes = FeralGameActivity.encodedBytes;
        // Whatever button closed the dialog, the process exits.
        System.exit(0);
        return false;
    }
}
