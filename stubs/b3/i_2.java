// Stand-in for the Play Billing Library's shaded BillingHelper (com.google.android.gms.internal.play_billing, shrunk
// to b3.i_2): reads the response code and debug message out of a billing service Bundle.
package b3;

import android.os.Bundle;

public final class i_2 {
    /** The log level; read before logging, it has no effect here. */
    public static int a = 2;

    private i_2() {
    }

    /** The "RESPONSE_CODE" of the bundle: OK when it is missing, ERROR (6) for a null bundle or a value of the wrong type. */
    public static int a(Bundle bundle) {
        if (bundle == null) {
            return 6;
        }
        final Object code = bundle.get("RESPONSE_CODE");
        if (code == null) {
            return 0;
        }
        return code instanceof Integer ? (Integer) code : 6;
    }

    /** The "DEBUG_MESSAGE" of the bundle, or "" when there is none. */
    public static String d(Bundle bundle) {
        final Object message = bundle == null ? null : bundle.get("DEBUG_MESSAGE");
        return message instanceof String ? (String) message : "";
    }
}
