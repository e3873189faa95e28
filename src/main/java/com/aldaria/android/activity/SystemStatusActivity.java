/*
 * Shows the state of the GPS, network, server and chat connections, the build number and the
 * pending request queue. On each resume it binds ChatService and runs TestConnectionsTask; the
 * task's success listener fills the three connection rows and the queue button. Once the service
 * connects, a one-thread scheduler checks the chat state every 10 seconds on the UI thread and
 * tries to reconnect while disconnected. Menu actions go through a password dialog and either open
 * the database inspector or erase the queue, then test again. onDestroy unbinds the service and
 * stops the scheduler.
 */
package com.aldaria.android.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.google.inject.Inject;
import com.aldaria.android.R;
import com.aldaria.android.activity.base.BaseActivity;
import com.aldaria.android.activity.list.ListRequestsActivity;
import com.aldaria.android.android_service.ChatService;
import com.aldaria.android.domain.UIAction;
import com.aldaria.android.task.TestConnectionsTask;
import com.aldaria.android.task.listener.TaskResultListener;
import com.aldaria.android.task.result.TestConnectionsResult;
import com.aldaria.driver.core.dao.RequestDao;
import com.aldaria.driver.core.domain.UIKey;
import com.solberen.webclient.exception.MonetException;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

@ContentView(R.layout.activity_system_status)
public class SystemStatusActivity extends BaseActivity {

  @Inject
  RequestDao requestDao;
  @Inject
  TestConnectionsTask testConnectionsTask;

  @InjectView(R.id.systemStatusLabel)
  private TextView statusLabel;

  @InjectView(R.id.systemStatusNetworkIcon)
  private ImageView networkIcon;

  @InjectView(R.id.systemStatusNetworkStatus)
  private TextView networkStatus;

  @InjectView(R.id.systemStatusServerIcon)
  private ImageView serverIcon;

  @InjectView(R.id.systemStatusServerStatus)
  private TextView serverStatus;

  @InjectView(R.id.systemStatusGpsIcon)
  private ImageView gpsIcon;

  @InjectView(R.id.systemStatusGpsStatus)
  private TextView gpsStatus;

  @InjectView(R.id.systemStatusRefreshButton)
  private ImageView refreshButton;

  @InjectView(R.id.system_chat_icon)
  private ImageView chatIcon;

  @InjectView(R.id.system_chat_status)
  private TextView chatStatus;

  @InjectView(R.id.system_version_number)
  private TextView buildNumber;

  @InjectView(R.id.systemStatusButton)
  private Button queueButton;

  /**
   * Only success changes the screen; errors and interrupts are ignored, so the rows keep their
   * last state. A MonetException from the queue lookup in updateViews is only logged.
   */
  private final TaskResultListener<TestConnectionsResult> testConnectionResultListener = new TaskResultListener<TestConnectionsResult>() {

    @Override
    public void onSuccess(TestConnectionsResult result) {

      try {
        updateViews(result);
      } catch (MonetException e) {
        Ln.e(e);
      }
    }

    @Override
    public void onError(MonetException e) {

    }

    @Override
    public void onInterrupt() {

    }
  };

  /**
   * Stays null until the service connection delivers a binder, and the chat check returns early
   * until then.
   */
  private ChatService chatService;

  private final ServiceConnection chatServiceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {

      Ln.e("Bound to NodeChatService");
      // The cast assumes the binder comes from ChatService's own NodeChatBinder, which holds when
      // the service runs in this process.
      ChatService.NodeChatBinder binder = (ChatService.NodeChatBinder) service;
      chatService = binder.getService();

      chatService.connectToChatClient();
      // Polling starts only after the service reference is set and the first connect is requested.
      startChatVerificationExecutorThread();
    }
    @Override
    public void onServiceDisconnected(ComponentName componentName) {

      Ln.e("Disconnect from NodeChatService");
    }
  };

  private ScheduledExecutorService executorService;

  /**
   * Runs on the UI thread because it touches views. Each tick that finds the chat disconnected
   * also starts another connect attempt.
   */
  private final Runnable verifyChatStatusRunnable = () -> {
    if (null == chatService) {
      return;
    }
    if (chatService.isConnected()) {
      chatStatus.setText(i18N.get("status.chat.connected"));
      chatIcon.setImageResource(R.drawable.ok_icon);
    } else {
      chatStatus.setText(i18N.get("status.chat.disconnected"));
      chatIcon.setImageResource(R.drawable.not_ok_icon);
      chatService.connectToChatClient();
    }
  };

  /**
   * The scheduler's thread runs this wrapper, which posts the view-touching check to the UI
   * thread.
   */
  private Runnable getVerifyChatStatusRunnableOnUiThread = () -> runOnUiThread(verifyChatStatusRunnable);

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setResources();
  }

  private void setResources() {
    statusLabel.setText(i18N.get("status.label"));
    networkStatus.setText(i18N.get("status.network"));
    serverStatus.setText(i18N.get("status.server"));
    gpsStatus.setText(i18N.get("status.gps"));
    chatStatus.setText(i18N.get("status.chat"));
    configureBuildNumber();
  }

  /**
   * The version label is formatted with the build number resource. If the result contains "null"
   * anywhere, the row is hidden instead of being filled.
   */
  private void configureBuildNumber() {
    String buildNumberValue = String.format(
      getResources().getString(R.string.system_status_version_label),
      getResources().getString(R.string.build_number)
    );
    if (buildNumberValue.contains("null")) {
      buildNumber.setVisibility(View.GONE);
    } else {
      buildNumber.setText(buildNumberValue);
    }
  }

  @Override
  protected void onResume() {
    // The chat service is bound and the connections are tested again each time the screen comes
    // back to the front.
    super.onResume();

    bindService();
    testConnections();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    unbindService();
    // The executor is null if the chat service never connected. shutdown stops future runs without
    // interrupting one already running.
    if(executorService != null) {
      executorService.shutdown();
    }
  }

  @Override
  protected void fillResources() {
    super.fillResources();
    statusLabel.setText(i18N.get("status.label"));
    networkStatus.setText(i18N.get("status.network"));
    serverStatus.setText(i18N.get("status.server"));
    gpsStatus.setText(i18N.get("status.gps"));
  }

  @Override
  protected void setListeners() {
    super.setListeners();

    refreshButton.setOnClickListener(v -> testConnections());

    queueButton.setOnClickListener(v -> goToQueueList());
  }

  @Override
  protected boolean onPrepareToBuildMenu(Menu menu) {
    return buildMenu(menu, UIKey.SYSTEM_STATUS, null);
  }

  /**
   * The listener is set again before each run. Any exception from starting the task is logged, and
   * the rows stay unchanged.
   */
  private void testConnections() {
    try {

      testConnectionsTask.setResultListener(testConnectionResultListener);
      testConnectionsTask.execute();
    } catch (Exception e) {
      Ln.e(e, "Error checking the connection");
    }
  }

  /**
   * The rows are updated first, then fillButton, which also queries the request queue and can
   * throw.
   */
  private void updateViews(final TestConnectionsResult result) throws MonetException {
    setGpsStatus(result.hasGpsConnection());
    setNetworkStatus(result.hasNetworkConnection());
    setServerStatus(result.hasServerConnection());
    fillButton(result);
  }

  public void setGpsStatus(boolean gpsConnection) {
    if (gpsConnection) {
      gpsIcon.setImageResource(R.drawable.ok_icon);
      gpsStatus.setText(i18N.get("status.gps.connected"));
    } else {
      gpsIcon.setImageResource(R.drawable.not_ok_icon);
      gpsStatus.setText(i18N.get("status.gps.disconnected"));
    }
  }

  public void setNetworkStatus(boolean networkConnection) {
    if (networkConnection) {
      networkIcon.setImageResource(R.drawable.ok_icon);
      networkStatus.setText(i18N.get("status.network.connected"));
    } else {
      networkIcon.setImageResource(R.drawable.not_ok_icon);
      networkStatus.setText(i18N.get("status.network.disconnected"));
    }
  }

  public void setServerStatus(boolean serverConnection) {
    if (serverConnection) {
      serverIcon.setImageResource(R.drawable.ok_icon);
      serverStatus.setText(i18N.get("status.server.connected"));
    } else {
      serverIcon.setImageResource(R.drawable.not_ok_icon);
      serverStatus.setText(i18N.get("status.server.disconnected"));
    }
  }

  /**
   * The button is hidden only when all three connections are up and the queue is empty; any
   * failure or pending request shows it.
   */
  public void fillButton(TestConnectionsResult result) throws MonetException {
    if (result.hasGpsConnection() && result.hasNetworkConnection() && result.hasServerConnection()
        && requestDao.isQueueEmpty()) {
      queueButton.setVisibility(View.GONE);
    } else {
      queueButton.setVisibility(View.VISIBLE);
      queueButton.setText(buildStatusButtonMessage(result));
    }
  }

  /**
   * Each missing connection adds one line, followed by a count of pending requests. For example,
   * with GPS and server down, network up and 3 queued requests, the text is the GPS and server
   * "disconnected" texts on separate lines, then "3 " and the pending label.
   */
  private String buildStatusButtonMessage(final TestConnectionsResult result) throws MonetException {
    StringBuilder message = new StringBuilder();
    if (!result.hasGpsConnection()) {
      message.append(i18N.get("status.gps.disconnected"));
      message.append("\n");
    }
    if (!result.hasNetworkConnection()) {
      message.append(i18N.get("status.network.disconnected"));
      message.append("\n");
    }

    if (!result.hasServerConnection()) {
      message.append(i18N.get("status.server.disconnected"));
      message.append("\n");
    }

    if (!requestDao.isQueueEmpty()) {
      message.append(requestDao.countOf())
          .append(" ")
          .append(i18N.get("status.number.pending.requests"));
    }
    return message.toString();
  }

  /**
   * The button does nothing when the queue is empty.
   */
  private void goToQueueList() {
    try {
      if (!this.requestDao.isQueueEmpty()) {
        Intent intent = new Intent(SystemStatusActivity.this, ListRequestsActivity.class);
        startActivity(intent);
      }
    } catch (final MonetException e) {
      Ln.e(e);
    }
  }

  /**
   * After deleting, the connections are tested again so the queue button is refreshed. This method
   * is used as a callback from the password dialog.
   */
  final void onEraseQueue() {
    try {
      requestDao.deleteAll();
      testConnections();
    } catch (final MonetException e) {
      Ln.e(e);
    }
  }

  private void bindService() {
    Intent intent = new Intent(this, ChatService.class);
    bindService(intent, chatServiceConnection, Context.BIND_AUTO_CREATE);
  }

  private void unbindService() {
    unbindService(chatServiceConnection);
  }

  private void startChatVerificationExecutorThread() {
    // The first check runs at once, then every 10000 ms on a single worker thread.
    executorService = Executors.newScheduledThreadPool(1);
    executorService.scheduleAtFixedRate(getVerifyChatStatusRunnableOnUiThread, 0, 10000, TimeUnit.MILLISECONDS);
  }

  @Override
  protected void onMenuOptionSelected(UIAction action) {
    // Both actions go through the password dialog, with the action passed to it as the callback.
    switch (action) {
      case INSPECT_DATABASE:
        dialogUtil.showPasswordDialog(SystemStatusActivity.this,this::showInspectDatabase);
        break;
      case DELETE_QUEUE:
        dialogUtil.showPasswordDialog(SystemStatusActivity.this, this::onEraseQueue);
        break;
      default: break;
    }
  }

  final void showInspectDatabase() {
    Intent intent = new Intent(SystemStatusActivity.this, DatabaseInspectorActivity.class);
    startActivity(intent);
  }
}
