package com.aldaria.android.activity.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;

import com.google.inject.Inject;
import com.aldaria.android.activity.WelcomeRouteActivity;
import com.aldaria.android.activity.list.ListRouteActivity;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.driver.core.constant.RequestCode;
import com.aldaria.driver.core.domain.Configuration;
import com.aldaria.driver.core.domain.Route;
import com.aldaria.driver.core.service.ConfigurationService;
import com.aldaria.driver.core.service.RouteService;
import com.aldaria.driver.core.util.CollectionUtil;
import com.solberen.webclient.exception.MonetException;

import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.android.observables.AndroidObservable;

/**
 * Controla as regras da tela referentes ao controle de ponto dos motoristas
 */
public abstract class BaseWorkTimeControlActivity extends BaseActivity
{

    @Inject
    RouteService routeService;

    @Inject
    ConfigurationService configurationService;

    /**
     * Only one dialog is tracked; building a new one cancels the one before.
     */
    private ProgressDialog progressDialog;

    /**
     * Rotina executada ao clicar para selecionar uma rota apenas para pre-visualizacao
     */
    protected View.OnClickListener onClickRoutePreviewListener = view -> startRoutePreview();

    /**
     * Rotina responsável por realizar a chamada para conexão de rede para recuperação da listagem das rotas
     */
    protected void startRoutePreview()
    {
        // Offline: show an alert and send no request.
        if (!networkUtil.hasConnection())
        {
            showAlertDialogWithMessage(i18N.get("route.preview.network.disconnected"));
        }
        else
        {
            buildProgressDialog("loading.retrieving.routes");

            // Bound to this activity, so the results are delivered to it.
            final Observable<List<Route>> observableWithScheduler = AndroidObservable.bindActivity(this, routeService.retrieveRoutesFromNetwork());

            // Routes are sorted in place with compareRoutesByDate. The dialog is closed before
            // onSuccessRetrieveRoutes, which may open a new one.
            observableWithScheduler.map(routes -> {
                                Collections.sort(routes, (o1, o2) -> routeService.compareRoutesByDate(o1, o2));
                                return routes;
                            }).doOnNext(routes -> cancelProgressDialog()).subscribe(
                            routes -> onSuccessRetrieveRoutes(routes),
                            throwable -> treatException(MonetException.wrap(throwable)));
        }
    }

    /**
     * Ação realizada ao obter o resultado de <code>retrieveRoutesFromNetwork</code> do servidor.
     * 
     */
    final void onSuccessRetrieveRoutes(List<Route> routes)
    {
        // No routes: alert. One route: download it at once. Several: let the user pick from a
        // list.
        if (CollectionUtil.isEmpty(routes))
        {
            showAlertDialogWithMessage(i18N.get("retrieving.routes.empty"));
        }
        else if (routes.size() == 1)
        {
            buildProgressDialog("loading.downloading.route");
            retrieveAndHandleRoutePreview(routes.get(0).getId());
        }
        else
        {
            routeService.setTempRoutes(routes);
            // Request code 1000 must match the check in onActivityResult.
            startActivityForResult(new Intent(this, ListRouteActivity.class), RequestCode.ROUTE_LIST);
        }
    }

    /**
     * Exibe uma barra de progresso personalizada (utilizando as localizações) com a resource especificada, removendo o dialog anterior se necessário.
     * 
     * @param progressResource nome da i18N
     */
    private void buildProgressDialog(String progressResource)
    {
        if (progressDialog != null)
        {
            progressDialog.cancel();
        }
        progressDialog = dialogUtil.getProgressDialogBuilder().show(this, i18N.get("aldaRia.label"), i18N.get(progressResource), true);
    }

    /**
     * Cancela o progress dialog caso não seja nulo
     */
    final void cancelProgressDialog()
    {
        if (progressDialog != null)
        {
            progressDialog.cancel();
            // Cleared so a later cancel call does nothing.
            progressDialog = null;
        }
    }

    /**
     * Trata o erro presente da exceção
     * 
     * @param monetEx
     */
    private void treatException(MonetException monetEx)
    {
        cancelProgressDialog();
        showAlertDialogWithMessage(i18N.get("retrieving.routes.error"));
        logger.e(monetEx.getMessage(), monetEx);
    }

    /**
     * Realiza a recuperação da rota para pre visualização e trata o resultado
     * 
     * @param routeId
     */
    private void retrieveAndHandleRoutePreview(int routeId)
    {
        final Observable<Route> observable = AndroidObservable.bindActivity(this, routeService.retrieveRoutePreviewFromNetwork(routeId));
        // Errors and completion both close the progress dialog. Errors also show an alert.
        observable.subscribe(route -> persistRoutePreviewAndStartWelcomeRoute(route), throwable -> treatException(MonetException.wrap(throwable)), () -> cancelProgressDialog());
    }

    /**
     * Rotina responsável por persistir a rota para pre visualização e como de costume, define a mesma atividade no configuration
     */
    final void persistRoutePreviewAndStartWelcomeRoute(Route route)
    {
        try
        {
            // The preview flag is saved before the route. If the update throws, the route is not
            // saved and the welcome screen is not opened.
            enableRoutePreview();
            routeService.saveRoute(route);
            startActivity(new Intent(this, WelcomeRouteActivity.class));
        }
        catch (MonetException monetEx)
        {
            treatException(monetEx);
        }
    }

    /**
     * Define a configuração de pre visualização de uma rota
     */
    private void enableRoutePreview() throws MonetException
    {
        Configuration config = configurationService.getConfiguration();
        config.setRoutePreview(true);
        configurationService.updateConfiguration(config);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.aldaria.android.activity.base.BaseActivity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Resultado do ListRouteActivity
        if (requestCode == RequestCode.ROUTE_LIST)
        {
            // A picker left without RESULT_OK does nothing and shows no message.
            if (resultCode == RESULT_OK)
            {
                treatRouteListResult(data);
            }
        }
        else
        {
            // Other request codes go to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Recupera o id da rota selecionada
     * 
     * @param data
     */
    private void treatRouteListResult(Intent data)
    {
        // 0 is the default when the extra is missing, so 0 is treated as "no route chosen" and
        // reported as an error.
        int routeId = data.getIntExtra(BundleHelper.ROUTE_ID.getValue(), 0);
        if (routeId == 0)
        {
            showAlertDialogWithMessage(i18N.get("retrieving.routes.error"));
        }
        else
        {
            buildProgressDialog("loading.downloading.route");
            retrieveAndHandleRoutePreview(routeId);
        }
    }
}
