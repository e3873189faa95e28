/*
 * Keeps a chat connection alive in a sticky service and passes chat events on to the rest of the
 * app. On create it registers a listener with the injected ChatClient and starts two single-thread
 * schedulers: one emits pending messages every 10 s, the other requests message status every 20 s,
 * and each reconnects instead when the client is disconnected. A third scheduler only reconnects,
 * and it runs only when the device is not registered for push and a sync interval is set. Received
 * and updated messages are broadcast as serialized extras, and bound clients reach the service
 * through NodeChatBinder.
 */
package com.aldaria.android.android_service;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.google.inject.Inject;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.driver.core.chat.ChatClient;
import com.aldaria.driver.core.domain.UserMessage;
import com.aldaria.driver.core.gcm.GCMClientManager;
import com.aldaria.driver.core.provider.NotificationProvider;
import com.aldaria.driver.core.service.DriverService;
import com.aldaria.driver.core.service.UserMessageService;
import com.solberen.webclient.exception.MonetException;
import com.solberen.webclient.serializer.SerializerUtil;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ChatService extends BaseService {

	@Inject
	DriverService driverService;
	@Inject
	GCMClientManager gcmClientManager;
	@Inject
	ChatClient chatClient;
	@Inject
	NotificationProvider notificationProvider;
	@Inject
	UserMessageService userMessageService;


	private ScheduledExecutorService messageStatusExecutor;
	private ScheduledExecutorService pendingMessagesExecutor;
	private ScheduledExecutorService syncChatMessagesExecutor;

	private IBinder iBinder = new NodeChatBinder();
	/**
	 * The polling task only calls connectToChatClient and sends no request of its own.
	 */
	private Runnable syncChatMessagesRunnable = () -> connectToChatClient();

	public static void start(Context context) {
		context.startService(new Intent(context, ChatService.class));
	}

	public static void stop(Context context) {
		context.stopService(new Intent(context, ChatService.class));
	}

	@Override
	public IBinder onBind(Intent intent) {
		logger.i("GM_CHAT","onBind Chat Service");
		connectToChatClient();
		return iBinder;
	}
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		// super.onCreate injects the fields, so it must run before any injected service below is
		// used.
		super.onCreate();
		logger.i("GM_CHAT","onCreate Chat Service");
		verifyShouldStartPollingMessages();
		chatClient.addChatEventListener(chatEventListener);
		createPendingMessagesExecutor();
		createStatusMessageExecutor();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int openId) {
		logger.i("GM_CHAT","onStartCommand Chat Service");
		// START_STICKY has the system recreate the service after it is killed, which reruns
		// onCreate and restarts the schedulers.
		return START_STICKY;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		disableProcesses();
	}

	/**
	 * Each executor is null-checked because the sync executor exists only when polling was
	 * enabled. shutdown lets a running task finish but stops any further runs.
	 */
	public void disableProcesses(){
		if(pendingMessagesExecutor != null)
			pendingMessagesExecutor.shutdown();

		if(messageStatusExecutor != null)
			messageStatusExecutor.shutdown();

		if(syncChatMessagesExecutor != null)
			syncChatMessagesExecutor.shutdown();

		if(chatClient != null)
			chatClient.disconnect();
	}

	public void connectToChatClient() {
		chatClient.connect();
	}
	public void sendSupportRequest(){
		chatClient.requestDispatcher();
	}

	private void verifyShouldStartPollingMessages(){
		// Polling runs only when the device has no push registration and the interval is nonzero.
		// For example, an interval of 30 gives a first reconnect after 1 s, then one every 30 s.
		if(!gcmClientManager.isRegisteredOnGCM() && userMessageService.getSecondToSyncChatMessage() != 0){
			logger.w("GM_CHAT","Scheduling chat messages with \""  + userMessageService.getSecondToSyncChatMessage()+ "\" seconds");
			syncChatMessagesExecutor = Executors.newScheduledThreadPool(1);
			syncChatMessagesExecutor.scheduleAtFixedRate(syncChatMessagesRunnable, 1, userMessageService.getSecondToSyncChatMessage(), TimeUnit.SECONDS);
		}
	}

	private void broadcastMessageReceived(UserMessage userMessage) throws MonetException {

		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("textMessageReceived");
		// The message is serialized to a string so it fits in an intent extra under the
		// TEXT_MESSAGE key; a serialization failure is thrown to the caller as MonetException.
		broadcastIntent.putExtra(BundleHelper.TEXT_MESSAGE.getValue(),  SerializerUtil.objectToString(userMessage));
		getApplicationContext().sendBroadcast(broadcastIntent);

	}

	private void notifyMessageReceived(UserMessage userMessage){

		// A message that arrives while no driver is logged in stops the service instead of raising
		// a notification.
		if (driverService.isCurrentDriverLogged() ){
			notificationProvider.notifyUserMessage(userMessage);
		}else{
			ChatService.stop(this);
		}
	}

	private void broadcastMessageRead() {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("textMessageRead");
		getBaseContext().sendBroadcast(broadcastIntent);
	}

	public void emitPendingMessages(){
		this.chatClient.emitPendingChatMessages();
	}

	public void markUnreadMessages(int fromUserId){
		this.chatClient.markMessagesAsRead(fromUserId);
	}

	public boolean isConnected(){
		return this.chatClient.isConnected();
	}

	private void createPendingMessagesExecutor(){
		logger.i("GM_CHAT","Starting pending messages executor");
		pendingMessagesExecutor = Executors.newScheduledThreadPool(1);
		// First run after 1 s, then every 10 s; scheduleAtFixedRate stops repeating if a run
		// throws.
		pendingMessagesExecutor.scheduleAtFixedRate(pendingMessagesRunnable, 1000, 10000, TimeUnit.MILLISECONDS);

	}

	private void createStatusMessageExecutor(){
		logger.i("GM_CHAT","Starting message status executor");
		messageStatusExecutor = Executors.newScheduledThreadPool(1);
		// First run after 1 s, then every 20 s, with the same stop-on-exception rule as the
		// pending-messages scheduler.
		messageStatusExecutor.scheduleAtFixedRate(messageStatusRunnable, 1000, 20000, TimeUnit.MILLISECONDS);

	}

	/**
	 * onError only logs at debug level; the schedulers' reconnect attempts are what restore a
	 * dropped connection.
	 */
	private final ChatClient.ChatEventListener chatEventListener = new ChatClient.ChatEventListener() {
		@Override
		public void onConnected() {
			logger.i("GM_CHAT", "Connected to the Chat");
		}

		@Override
		public void onError(Exception e) {
			logger.d("GM_CHAT", "An error has occurred on the chat client", e);
		}

		@Override
		public void onMessageReceived(UserMessage userMessage) {
			try {
				broadcastMessageReceived(userMessage);
				notifyMessageReceived(userMessage);
			} catch (MonetException e) {
				logger.e("GM_CHAT", "Error handling received message", e);
			}
		}
		@Override
		public void onMessageUpdated(UserMessage userMessage) {
			try {
				// An update reuses the received-message broadcast but raises no notification.
				broadcastMessageReceived(userMessage);
			} catch (MonetException e) {
				logger.e("GM_CHAT", "Error handling updated message", e);
			}

		}
		@Override
		public void onMessageRead() {
			broadcastMessageRead();

		}
	};
	/**
	 * A disconnected tick reconnects instead of checking status, so status is next requested 20 s
	 * later.
	 */
	private final Runnable messageStatusRunnable = () -> {
		if(chatClient!= null) {
			if(chatClient.isConnected()) {
					logger.i("GM_CHAT", "Requesting message status update");
					chatClient.checkMessageStatus();
			}
			else{
				chatClient.connect();
			}
		}
	};
	/**
	 * Pending messages go out only while connected; a disconnected tick just reconnects and leaves
	 * them for the next tick 10 s later.
	 */
	private final Runnable pendingMessagesRunnable = () -> {
		if(chatClient!= null){
			if(chatClient.isConnected()) {
				chatClient.emitPendingChatMessages();
			}
			else{
				chatClient.connect();
			}
		}
	};
	/**
	 * Returned from onBind; gives clients in the same process the service instance, so they can
	 * call its public methods directly.
	 */
	public class NodeChatBinder extends Binder {
		public ChatService getService() {
			return ChatService.this;

		}
	}

}
