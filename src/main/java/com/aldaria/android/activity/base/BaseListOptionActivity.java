package com.aldaria.android.activity.base;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldaria.android.R;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_list)
public abstract class BaseListOptionActivity extends BaseActivity
{

    /**
     * -1 means no row has been picked yet; isSelectedItem() checks for this value.
     */
    protected Integer selectedItem = -1;

    @InjectView(R.id.buttonOk)
    protected Button buttonOk;

    @InjectView(R.id.buttonCancel)
    protected Button buttonCancel;

    @InjectView(R.id.list)
    protected ListView listView;

    @InjectView(R.id.title)
    protected TextView title;

    /**
     * Keeps the position of the last tapped row. Nothing here resets it to -1, so a pick stays
     * until another row is tapped.
     */
    private final AdapterView.OnItemClickListener onItemClickListener = (adapterView, view, position, id) -> selectedItem = position;

    private final View.OnClickListener onClickConfirm = view -> onConfirm();

    private final View.OnClickListener onClickCancel = view -> onCancel();

    /**
     * Define a descrição que será exibida como titulo da tela
     * 
     * @param titulo
     */
    protected void setTitle(String titulo) { this.title.setText(titulo); }

    /*
     * (non-Javadoc)
     * 
     * @see com.aldaria.android.activity.base.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the injected list view is in place before the listener is
        // attached.
        this.listView.setOnItemClickListener(this.onItemClickListener);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.aldaria.android.activity.base.BaseActivity#setListeners()
     */
    @Override
    protected void setListeners()
    {
        super.setListeners();
        buttonOk.setOnClickListener(this.onClickConfirm);
        buttonCancel.setOnClickListener(this.onClickCancel);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.aldaria.android.activity.base.BaseActivity#fillResources()
     */
    @Override
    protected void fillResources()
    {
        buttonOk.setText(i18N.get("general.button.ok"));
        buttonCancel.setText(i18N.get("general.button.cancel"));
    }

    /**
     * Verifica se algum item foi selecionado
     * 
     * @return boolean
     */
    protected boolean isSelectedItem()
    {
        boolean result = true;
        // With nothing picked, the user gets a toast and the caller gets false, so onConfirm can
        // stop early.
        if (this.selectedItem == -1)
        {
            toastManager.showLong(i18N.get("general.list.selectAnOption", "Select a record."));
            result = false;
        }
        return result;
    }

    /**
     * Função a ser realizada quando o usuário confirma a seleção de uma opção da lista
     */
    abstract protected void onConfirm();

    /**
     * Função a ser realizada quando o usuário cancela a seleção de uma opção da lista
     */
    protected void onCancel()
    {
        // No result is set here, so a caller waiting for one gets RESULT_CANCELED.
        finish();
    }
}
