/*
 * Confirmation dialog showing a message and a list of rows, with OK and cancel buttons. Callers
 * set the message, add rows and set the end callback before the view is built. OK runs the
 * callback, if one is set, and then closes the dialog; cancel only closes it.
 */
package com.aldaria.android.checkpoint;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.aldaria.android.R;
import com.aldaria.driver.core.i18n.I18N;

import java.util.ArrayList;
import java.util.List;

public class CheckpointPendingQuantityDialog extends CheckpointGenericDialog {

    @Inject
    LayoutInflater inflater;
    @Inject
    I18N i18N;

    private String message;
    private Button buttonOk;
    private Button buttonCancel;
    private ListView list;
    private CheckpointAdapter adapter;
    /**
     * Rows gathered by addContent across calls; nothing here clears it, so each call appends to
     * what earlier calls added.
     */
    private final List<? super ViewDefinition> listContent = new ArrayList<ViewDefinition>();

    private final View.OnClickListener onClickCancel = new View.OnClickListener() {
        public void onClick(View view) {
            CheckpointPendingQuantityDialog.this.dismiss();
        }
    };

    private final View.OnClickListener onClickOk = new View.OnClickListener() {
        public void onClick(View view) {
            // With no callback set, OK behaves like cancel.
            if (onEndCheckpoint != null) {
                onEndCheckpoint.onEndCheckpoint();
            }
            CheckpointPendingQuantityDialog.this.dismiss();
        }
    };

    @Override
    public String setTitle() {
        return i18N.get("aldaRia.label");
    }

    @Override
    public View createView() {
        View view = inflater.inflate(R.layout.fragment_dialog_generic, null);
        TextView messageLabel = (TextView) view.findViewById(R.id.message);
        // Uses the message set before the view is built; a later setMessage does not update the
        // label shown.
        messageLabel.setText(message);

        buttonOk = (Button) view.findViewById(R.id.ok);
        buttonCancel = (Button) view.findViewById(R.id.cancel);

        buttonOk.setOnClickListener(onClickOk);
        buttonCancel.setOnClickListener(onClickCancel);

        buttonOk.setText(i18N.get("general.button.ok"));
        buttonCancel.setText(i18N.get("general.button.cancel"));

        list = (ListView) view.findViewById(R.id.list);
        // Without an attached activity the adapter field keeps its earlier value, which is null on
        // a first build.
        if (getActivity() != null) {
             adapter = new CheckpointAdapter<ViewDefinition>(getActivity(), listContent);
        }
        list.setAdapter(adapter);

        return view;
    }

    public void setMessage(String message) {
        this.message = message;
    }


    private OnEndCheckpoint onEndCheckpoint;

    public interface OnEndCheckpoint {
        public void onEndCheckpoint();
    }

    public void setOnEndCheckpoint(OnEndCheckpoint onEndCheckpoint) {
        this.onEndCheckpoint = onEndCheckpoint;
    }

    public void addContent(List<? extends ViewDefinition> content) {
        listContent.addAll(content);
    }
}
