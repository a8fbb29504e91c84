/*
 * An options value with no fields. Every NoOptions equals every other and all hash to the same
 * fixed value, so any instance is interchangeable with INSTANCE.
 */
package auth;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.Objects;

import java.util.Arrays;

public final class NoOptions implements Api.ApiOptions {
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof NoOptions)) {
            return false;
        } else {
            // Each comparison is null against null, so any two NoOptions compare equal.
            return Objects.equal(null, null) && Objects.equal(null, null) && Objects.equal(null, null) && Objects.equal(null, null) && Objects.equal(null, null);
        }
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{Boolean.FALSE, Boolean.FALSE, null, Boolean.FALSE, Boolean.FALSE, null, null, null, null});
    }
    public static final NoOptions INSTANCE = new NoOptions();


}
