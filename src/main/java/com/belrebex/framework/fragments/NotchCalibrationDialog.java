/*
 * Lets the user drag a marker across a FeralNotchCalibrationView to pick a notch size, then
 * reports that size to the host activity. Each touch on the dialog clamps its x position into the
 * view width and pushes it to the view for a redraw. The marker starts centred once the view has a
 * width. OK turns the marker position into a signed size based on display rotation and clamps it.
 * Cancel resets the override to 0, and both buttons dismiss the dialog.
 */
package com.belrebex.framework.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.medieval2_android.R;

public final class NotchCalibrationDialog extends BaseDialogFragment implements View.OnClickListener {
    public FeralNotchCalibrationView calibrationView;
    public NotchCalibrationHost host;
    public Button okButton;
    public Button cancelButton;
    /**
     * Marker x position in view pixels, held within 0 to the view width by the touch handler.
     */
    public int offset;

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        NotchCalibrationHost currentHost;
        if (view == this.okButton) {
            currentHost = this.host;
            if (currentHost != null) {
                // The half of the view holding the marker decides the sign. At rotation 270 the
                // left half gives -offset and the right half gives the distance to the right edge.
                // At other rotations the left half gives +offset and the right half gives offset
                // minus width. Example: with width 1000 at rotation 0, offset 100 gives 100 and
                // offset 950 gives -50; at rotation 270 they give -100 and 50.
                int position;
                // Display rotated by 270 degrees
                if (getActivity().getWindowManager().getDefaultDisplay().getRotation() == 3) {
                    if (this.offset < this.calibrationView.getWidth() - this.offset) {
                        position = -this.offset;
                    } else {
                        position = this.calibrationView.getWidth() - this.offset;
                    }
                } else if (this.offset >= this.calibrationView.getWidth() - this.offset) {
                    position = this.offset - this.calibrationView.getWidth();
                } else {
                    position = this.offset;
                }
                // Clamp to a quarter of the view width either way
                int width = this.calibrationView.getWidth() / 4;
                ((FeralGameActivity) currentHost).setNotchSizeOverride(Math.min(Math.max(-width, position), width));
            }
        } else if (view == this.cancelButton && this.host != null) {
            ((FeralGameActivity) this.host).setNotchSizeOverride(0);
        }
        // Runs after either button, whether or not a host is set.
        dismiss();
    }

    @Override // android.app.DialogFragment
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Touches are handled on the dialog itself. Each event's x is clamped to the view width,
        // stored, copied into the view and redrawn. The handler returns true, so every touch is
        // consumed.
        Dialog dialog = new Dialog(getActivity(), R.style.feralSplashTheme) {
            @Override // android.app.Dialog
            public boolean onTouchEvent(MotionEvent motionEvent) {
                NotchCalibrationDialog owner = NotchCalibrationDialog.this;
                owner.offset = Math.min(NotchCalibrationDialog.this.calibrationView.getWidth(), Math.max(0, (int) motionEvent.getX()));
                NotchCalibrationDialog.this.calibrationView.offset = NotchCalibrationDialog.this.offset;
                NotchCalibrationDialog.this.calibrationView.postInvalidate();
                return true;
            }
        };
        Window window = dialog.getWindow();
        if (window != null) {
            ((FeralGameActivity) getActivity()).setupWindowInsets(window);
            // The mask and the value are the same flags, so only full-screen and keep-screen-on
            // are turned on and no other window flag changes.
            window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.feral_notch_calibration, null);
        ((RelativeLayout) inflate.findViewById(R.id.ButtonBar)).setBackgroundColor(-16777216);
        this.calibrationView = (FeralNotchCalibrationView) inflate.findViewById(R.id.CalibrationView);
        this.okButton = (Button) inflate.findViewById(R.id.OKButton);
        this.cancelButton = (Button) inflate.findViewById(R.id.CancelButton);
        this.okButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        // Posting to the view puts off reading its width until after this method returns. The
        // marker starts at the centre, so width 1000 gives offset 500.
        this.calibrationView.post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                NotchCalibrationDialog owner = NotchCalibrationDialog.this;
                owner.offset = NotchCalibrationDialog.this.calibrationView.getWidth() / 2;
                NotchCalibrationDialog.this.calibrationView.offset = NotchCalibrationDialog.this.offset;
                NotchCalibrationDialog.this.calibrationView.postInvalidate();
            }
        });
        return inflate;
    }

    /**
     * Has no methods; the code casts the host to FeralGameActivity to call setNotchSizeOverride.
     */
    public interface NotchCalibrationHost {
    }
}
