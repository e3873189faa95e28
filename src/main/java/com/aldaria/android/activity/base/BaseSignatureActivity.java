package com.aldaria.android.activity.base;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.inject.Inject;
import com.aldaria.android.R;
import com.aldaria.android.component.SignatureCatcher;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.driver.core.helper.FileHelper;
import com.aldaria.driver.core.util.StringUtil;

import java.io.File;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Activity base for signature screens
 */
@ContentView(R.layout.activity_signature)
public abstract class BaseSignatureActivity extends BaseActivity
{
    @InjectView(R.id.signature)
    protected SignatureCatcher signature;

    @InjectView(R.id.buttonOk)
    protected Button confirmButton;

    @InjectView(R.id.buttonCancel)
    protected Button cancelButton;

    @InjectView(R.id.buttonClean)
    protected Button cleanButton;

    /**
     * Stays null when the intent has no PATH extra; saveSignature then writes no file.
     */
    private String signaturePath;

    @Inject
    FileHelper fileHelper;

    /*
     * (non-Javadoc)
     * 
     * @see com.aldaria.android.activity.base.BaseActivity#setListeners()
     */
    @Override
    protected void setListeners()
    {
        super.setListeners();

        this.confirmButton.setOnClickListener(this.onConfirmListener);
        this.cancelButton.setOnClickListener(this.onCancelListener);
        this.cleanButton.setOnClickListener(this.onCleanListener);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onStart()
     */
    @Override
    public void onStart()
    {
        super.onStart();

        // The drawing cache is on while the screen is visible. Back, cancel and confirm all turn
        // it off and release the catcher.
        this.setCacheEnabled(true);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed()
    {
        // Leaves without calling setResult, so the caller sees RESULT_CANCELED, just as with
        // onCancel.
        super.onBackPressed();
        this.setCacheEnabled(false);
        this.signature.releaseResources();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.aldaria.android.activity.base.BaseActivity#fillResources()
     */
    @Override
    protected void fillResources()
    {
        this.confirmButton.setText(i18N.get("general.button.ok"));
        this.cancelButton.setText(i18N.get("general.button.cancel"));
        this.cleanButton.setText(i18N.get("options.button.clean"));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.aldaria.android.activity.base.BaseActivity#extractParamsFromIntent()
     */
    @Override
    protected void extractParamsFromIntent()
    {
        Bundle b = this.getIntent().getExtras();

        // getExtras() returns null when the intent has no extras.
        if (b != null)
        {
            if (b.containsKey(BundleHelper.PATH.getValue()))
            {
                this.signaturePath = b.getString(BundleHelper.PATH.getValue());
            }
        }
    }

    /**
     * Action executed when the current signature is cancelled.
     */
    protected void onCancel()
    {
        this.setCacheEnabled(false);
        this.signature.releaseResources();
        this.setResult(RESULT_CANCELED);
        this.finish();
    }

    /**
     * Action performed when the current signature is cleared..
     */
    protected void onClean()
    {
        this.signature.clearSignature();
    }

    /**
     * Action performed when the current signature is confirmed.
     */
    protected void onConfirm()
    {
        // The bitmap is read before done(), because done() releases the catcher's resources.
        Bitmap imageBit = this.getSignature();
        this.saveSignature(imageBit);

        this.done();
    }

    private final View.OnClickListener onConfirmListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // A blank pad cannot be confirmed: the user gets a toast and the screen stays open.
            if (signature.isSigned())
            {
                onConfirm();
            }
            else
            {
                toastManager.showLong(i18N.get("stop.signature.blank"));
            }
        }
    };

    private final View.OnClickListener onCleanListener = view -> onClean();

    private final View.OnClickListener onCancelListener = view -> onCancel();

    /**
     * Action to done current signature and activity.
     */
    private void done()
    {
        // Cache off and resources released before the result is set and the activity finishes.
        // This path is used only after a confirmed signature.
        this.setCacheEnabled(false);
        this.signature.releaseResources();
        this.setResult(RESULT_OK);
        this.finish();
    }

    /**
     * Set cache enabled in the current signature canvas.
     *
     * @param active - boolean to enable or disable cache.
     */
    private void setCacheEnabled(boolean active)
    {
        this.signature.setDrawingCacheEnabled(active);
    }

    /**
     * Save the bitmap of the current signature.
     *
     * @param imageBit - the bitmap to be saved.
     */
    protected void saveSignature(Bitmap imageBit)
    {
        // Saves nothing when there is no bitmap or no path, yet done() still returns RESULT_OK.
        if (imageBit != null && !StringUtil.isEmpty(this.signaturePath))
        {
            fileHelper.saveImage(imageBit, new File(this.signaturePath));
        }
    }

    /**
     * Get the current signature bitmap.
     *
     * @return the bitmap of the signature.
     */
    protected Bitmap getSignature()
    {
        return this.signature.getSignature();
    }
}
