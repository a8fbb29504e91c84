/*
 * Click handler whose owner depends on type. Type 0 casts the owner to FeralGameActivity and
 * finishes it. Any other type expects a StartupStepListener and reports startup state 3 to its
 * activity with no extra data. A wrong owner throws ClassCastException.
 */
package com.belrebex.framework;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {
	public final int type;
	public final Object owner;

	public DialogClickListener(Object owner, int type) {
		this.type = type;
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (type) {
			case 0:
				((FeralGameActivity) owner).finish();
				break;
			default:
				((FeralGameActivity.StartupStepListener) owner).activity.notifyStartupState(3L, null);
				break;
		}
	}
}
