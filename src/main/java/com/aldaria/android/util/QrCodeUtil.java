/*
 * Starts a camera scan and turns its result into QR data for the caller. openQRCodeScan launches
 * the scanner for a result under RequestCode.QR_CODE_SCAN when a back camera exists, and otherwise
 * shows a toast. The activity's result must then be passed to handleQrCodeResponse. That method
 * parses the scanned text, notifies the listener, and keeps the parsed data for hasQrCodeData and
 * getQrCodeData until it is cleared or the next response arrives.
 */
package com.aldaria.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.constant.RequestCode;
import com.aldaria.driver.core.domain.QrCodeData;
import com.aldaria.driver.core.i18n.I18N;
import com.aldaria.driver.core.logger.Logger;
import com.aldaria.driver.core.util.StringUtil;
import com.solberen.webclient.exception.MonetException;
import com.solberen.webclient.serializer.SerializerUtil;

@Singleton
public class QrCodeUtil {
    @Inject
    CameraUtil cameraUtil;
    @Inject
    I18N i18N;
    @Inject
    Logger logger;
    @Inject
    ToastManager toastManager;
    
    private QrCodeData qrCodeData;

  
    public void openQRCodeScan(Activity activity) {
    	if(cameraUtil.hasBackCamera()) {        
	        Intent i = new Intent(activity, ZBarScannerActivity.class);
	        i.putExtra("SCAN_MODES", new int[]{64, 128});
	        activity.startActivityForResult(i, RequestCode.QR_CODE_SCAN);
    	} else{
    		toastManager.showLong(i18N.get("qrcode.unavailable", "QRCode is not available for this device"));	
    	}
    }

    public void handleQrCodeResponse(Context context, int resultCode, Intent data, QrCodeResponseListener listener) {
        // Reset first so a cancelled, empty or unparseable scan leaves no stale data from an
        // earlier scan.
        qrCodeData = null;
        // On any result other than OK, the listener is not called at all.
        if (Activity.RESULT_OK == resultCode) {
            String qrCodeContent = data.getStringExtra("SCAN_RESULT");
            if(StringUtil.isEmpty(qrCodeContent)){
            	toastManager.showLong(i18N.get("server.invalid.qrcode", "Invalid QrCode"));
            }else{
	            try {
	                // When the text deserializes, the QrCodeData overload is called. When it
	                // fails, the error is logged and the raw text goes to the String overload,
	                // while stored data stays null.
	                qrCodeData = SerializerUtil.fromToObject(qrCodeContent, QrCodeData.class);
	                listener.onResult(qrCodeData);
	            } catch (MonetException e) {
	            	logger.e("Error on deserializing the QrCode data", e);
	                listener.onResult(qrCodeContent);
	            }
            }
        }
    }

    public boolean hasQrCodeData() {
        return qrCodeData != null;
    }

    public QrCodeData getQrCodeData() {
        return qrCodeData;
    }

    public void clearQrCodeData() {
        qrCodeData = null;
    }

    /**
     * Two overloads separate structured QR content from plain text that could not be parsed.
     */
    public interface QrCodeResponseListener {
        void onResult(QrCodeData qrCodeData);

        void onResult(String content);
    }
}
