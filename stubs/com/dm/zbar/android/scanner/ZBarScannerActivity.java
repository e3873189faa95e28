// A plain stand-in for the ZBar camera scanner activity, started by QrCodeUtil.openQRCodeScan. The
// camera is a device this host does not have: the host hands the scan result back to the caller
// as the camera would (RESULT_OK with the decoded text under SCAN_RESULT).
package com.dm.zbar.android.scanner;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Arrays;

/**
 * Shows which symbol types were asked for (the SCAN_MODES extra). Leaving it without a scan gives
 * the caller RESULT_CANCELED.
 */
public class ZBarScannerActivity extends Activity {

    /** Extra of the starting intent: the ZBar symbol types to look for, an int[]. */
    public static final String SCAN_MODES = "SCAN_MODES";
    /** Extra of the result intent: the decoded text. */
    public static final String SCAN_RESULT = "SCAN_RESULT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int[] modes = getIntent().getIntArrayExtra(SCAN_MODES);
        TextView view = new TextView(this);
        view.setText("Scanning for symbol types " + (modes == null ? "(all)" : Arrays.toString(modes)));
        // Only a line of text is shown in this stub; no camera preview or decoding runs, unlike
        // ZBar's scanner activity.
        setContentView(view);
    }
}
