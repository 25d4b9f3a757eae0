/*
 * Keeps two MQTT connections for the app on the IntentService worker thread: a TLS subscriber that
 * receives pushes on a per-device topic, and a publisher that sends data, which is the same client
 * object when both configs name the same host. Each intent carries a "mode" extra (1 connect, 2
 * disconnect, 3 publish). The handler first loads broker settings from AppConfig, then runs the
 * operation while holding the class lock, which the timed stop task also takes. Clients, broker
 * settings and the socket factory are static, so they outlive each service instance and are shared
 * with the static connection checks. Whenever the "fg"/"bg" app status cannot go over MQTT, it is
 * sent through AppStatusAsyncTask instead, and each connect attempt with a network schedules a
 * disconnect ten minutes later.
 */
package com.welravo.instavoice.mqtt;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welravo.helper.FileLogger;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.contacts.AppConfig;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.fcm.FCMMessageParser;
import com.welravo.instavoice.mqtt.impl.MqttConnectOptionsImpl;
import com.welravo.instavoice.mqtt.impl.MqttMessageImpl;
import com.welravo.instavoice.mqtt.impl.MqttSecurityException;
import com.welravo.instavoice.mqtt.impl.MqttTopicImpl;
import com.welravo.instavoice.mqtt.impl.MqttWrapperException;
import com.welravo.instavoice.mqtt.impl.paho.MqttClientFactory;
import com.welravo.instavoice.mqtt.core.MqttClient;
import com.welravo.instavoice.mqtt.core.MqttConnectOptions;
import com.welravo.instavoice.mqtt.core.MqttTopic;
import com.welravo.instavoice.network.AppStatusAsyncTask;
import com.welravo.instavoice.network.UiEvent;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.reqbean.AppStatusReq;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.MessageIdStore;
import com.welravo.reachme.core.PushCallHandler;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.json.JSONArray;
import org.json.JSONObject;

public class MqttIntentService extends IntentService {


    /**
     * Subscriber broker settings, filled by initialiseUrls; being static, a later service instance
     * reuses them even though urlsInitialised starts false again.
     */
    private static String brokerHostName;
    private static int brokerPortNumber;
    private static String userName;
    private static char[] password;
    /**
     * Built once by initSocketFactory; if loading fails it stays null and connectToBroker passes
     * null as the socket factory.
     */
    private static SSLSocketFactory sslSocketFactory;
    /**
     * Subscriber keep-alive passed to setKeepAliveInterval; the publisher passes 15*60 = 900
     * instead.
     */
    private short keepAliveInterval = 20;
    private List<MqttTopic> subscriptions = new ArrayList<MqttTopic>();
    /**
     * disconnectFromBroker sets both clients to null, so the next connect creates fresh ones;
     * publisherClient may refer to the very same object as subscriberClient.
     */
    private static MqttClient subscriberClient = null;
    private static MqttClient publisherClient = null;
    FileLogger logger = null;
    private boolean urlsInitialised = false;
    /**
     * Raw resource and password used to open the BKS trust store in initSocketFactory.
     */
    private static int keyStoreResource = R.raw.instavoice_key_file;
    private static char[] keyStorePassword = "123456".toCharArray();
    /**
     * One shared timer, so every scheduled stop task runs on its single background thread.
     */
    static Timer stopTimer = new Timer();
    /**
     * Cleared at the start of each subscribe attempt and set only after subscribe returns
     * normally; isFullyConnected requires it.
     */
    private static boolean subscriptionComplete = false;

    /**
     * Publisher settings from the chat config; publishTopic is the topic for every publish,
     * including app status messages.
     */
    private static String publishBrokerHostName;
    private static String publishUserName;
    private static int publishBrokerPort;
    private static char[] publishPassword;
    private static String publishTopic;
    /**
     * Consecutive failed publishes; reset to 0 by a successful publish or subscriber connect, and
     * from 2 upwards isConnected reports false.
     */
    public static int publishFailureCount=0;

    public MqttIntentService() {
        super("MqttIntentService");
        logger = WelravoApp.getAppHelper();
        logger.setTag("MqttIntentService");
    }

    /**
     * Values of the "mode" extra; the switch in onHandleIntent tests the literals 1, 2 and 3,
     * which equal these.
     */
    public static int MODE_CONNECT = 1;
    public static int MODE_DISCONNECT = 2;
    public static int MODE_PUBLISH = 3;

    @Override
    protected void onHandleIntent(final Intent intent) {
        // Intents without a "mode" extra are ignored entirely.
        if (null!=intent && intent.hasExtra("mode")) {
            int reqType = intent.getExtras().getInt("mode");
            if (Engine.debugLog) Engine.getInstance().getLogger().logDebug("status of : intent not null and has mode "+reqType );
            initialiseUrls();
            // Without broker hosts, nothing is attempted; a UiEvent flagged mqttConfigMissing is
            // posted as engine event (1, 59) instead.
            if (!urlsInitialised) {
                UiEvent event = new UiEvent();
                event.mqttConfigMissing = true;
                Engine.getInstance().addEngineEvent(1, 59, event);
            } else {
                // The lock serialises these operations with ScheduledStopTask's disconnect,
                // because both read and replace the static clients.
                synchronized (MqttIntentService.class) {
                switch (reqType) {
                    case 1:

                        connectToServer();
                        break;

                    case 2:

                        disconnectFromBroker();
                        break;

                    case 3:
                        // A missing evType defaults to -1, which matches none of the special cases
                        // in publishData.
                        publishData(intent.getStringExtra("data"), intent.getIntExtra("evType",-1));
                        break;

                    default:
                        break;
                }
                }
            }
        }
    }

    /**
     * Called after a successful publish of event type 16 or 73: reads the "msg_ids" array and
     * removes those ids from MessageIdStore. Entries not readable as long are skipped one by one,
     * so [5, "x", 7] removes 5 and 7; bad JSON or a missing array removes nothing.
     */
    private void acknowledgeMessages(String message) {
        try {
            JSONObject object = new JSONObject(message);
            JSONArray arr = object.getJSONArray("msg_ids");
            ArrayList<Long> ids = new ArrayList<Long>();
            for (int i = 0, len = arr.length(); i < len; i++) {
                try {
                    long id = arr.getLong(i);
                    ids.add(id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            MessageIdStore.getInstance().removeIds(ids);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends commandStr at QoS 1 to publishTopic. A null commandStr makes getBytes throw, which
     * returns before anything is sent or counted. Type 43 is announced before the publish, so that
     * happens even if the publish fails; types 16 and 73 are acknowledged only after it succeeds;
     * any failure raises publishFailureCount.
     */
    private void publishData(String commandStr, int evType) {
        if (Engine.debugLog)
            logger.logDebug("publishData  commandStr "+commandStr);
        MqttMessageImpl message = null;
        try {
            message = new MqttMessageImpl(commandStr.getBytes());
            message.setQos(1);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (Engine.debugLog)
            logger.logDebug("publishData  commandStr "+commandStr);
        MqttTopicImpl topic = new MqttTopicImpl(publishTopic);
        topic.setQos(1);
        try {
            if (evType == 43) {
                notifyStatusUpdate(commandStr);
            }
            // If no connect has assigned publisherClient, this throws and the generic handler
            // below still counts a failure.
            publisherClient.publish(topic,message);
            // A success clears the count so isConnected trusts the clients' own state again.
            publishFailureCount=0;
            if (evType == 16 || evType == 73) {
                acknowledgeMessages(commandStr);
            }
            if (Engine.debugLog)
                logger.logDebug("publishData  completed ");
        } catch (MqttWrapperException e) {
            publishFailureCount++;
            if (Engine.debugLog)
                logger.logError("publishData  failed :: "+e.toString());
            e.printStackTrace();
        } catch (Exception e) {
            publishFailureCount++;
            if (Engine.debugLog)
                logger.logError("publishData  exception :: "+e.toString());
        }
    }

    /**
     * Returns false after two consecutive publish failures whatever the clients report; otherwise
     * true only when both clients exist and are connected. subscriptionComplete is only logged
     * here; isFullyConnected adds it.
     */
    public static boolean isConnected() {
        if (publishFailureCount < 2) {
            boolean subscriberStatus = false;
            boolean publisherStatus = false;
            if (subscriberClient!=null&&subscriberClient.isConnected()) {
                subscriberStatus = true;
            }
            if (publisherClient!=null&&publisherClient.isConnected()) {
                publisherStatus = true;
            }
            FileLogger logger =  WelravoApp.getAppHelper();
            if (Engine.debugLog) {
                logger.logDebug("status of publisherConnected "+publisherStatus);
                logger.logDebug("status of subscriberConnected "+subscriberStatus);
                logger.logDebug("status of isSubscriptionComplete "+subscriptionComplete);

            }
            return
                    (subscriberStatus && publisherStatus);
        } else {
            return false;
        }
    }

    /**
     * Reads "guid" from the outgoing JSON, posts it as engine event (1, 148) with statusType
     * "update_status" and enqueues it on MqttMessageQueue; a parse failure skips both.
     */
    private void notifyStatusUpdate(String message) {
        try {
            JSONObject object = new JSONObject(message);
            String guid = object.getString("guid");
            UiEvent event = new UiEvent();
            event.guid = guid;
            event.statusType = "update_status";
            Engine.getInstance().addEngineEvent(1, 148, event);
            MqttMessageQueue.getInstance().enqueue(guid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public static boolean isFullyConnected() {
        return isConnected()&&subscriptionComplete;
    }



    /**
     * 10 * 60 * 1000 = 600000 ms, ten minutes. Nothing is scheduled when AppConfig.debugFlag is
     * set, and each connect attempt adds a new task, so several can be pending at once.
     */
    private void scheduleStop() {
        if(Engine.debugLog)logger.logDebug("scheduleTaskForStopping Entry");
        if(!AppConfig.debugFlag) {
            TimerTask stopTask = new ScheduledStopTask();
            stopTimer.schedule(stopTask, 10 * 60 * 1000);
        }
    }

    /**
     * Runs on the timer thread: disconnects under the class lock when Engine is null or its
     * initFlagN is set, otherwise schedules a fresh task ten more minutes out. Throwables are
     * caught because an uncaught one would end the Timer thread and make later schedule calls
     * fail.
     */
    private class ScheduledStopTask extends TimerTask{

        @Override
        public void run(){
            try {
                if ( Engine.getInstance()==null || Engine.getInstance().initFlagN) {
                    if(Engine.debugLog)logger.logDebug("scheduleTaskForStopping invoking disconnect");
                    synchronized (MqttIntentService.class) {
                        disconnectFromBroker();
                    }
                } else {
                    if(Engine.debugLog)logger.logDebug("scheduleTaskForStopping app is in foreground reschedulin");
                    TimerTask stopTask = new ScheduledStopTask();
                    stopTimer.schedule(stopTask, 10 * 60 * 1000);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Publishes the status request as JSON without null properties, then resends the FCM token to
     * the server and to PushCallHandler if AppConfig says either was not sent. With an empty
     * secure key or user id -1 it returns without publishing or resending, and callers still treat
     * the status as sent. MqttWrapperException is not an Exception subclass, so a publish failure
     * escapes the catch below and reaches the caller, skipping the FCM steps.
     */
    private void sendAppStatus(String status) throws MqttWrapperException {
        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(SerializationConfig.Feature.WRITE_NULL_PROPERTIES, false);
            String reqJson = null;
            try {
                AppStatusReq req = createStatusRequest(status);
                if (req!=null&&!TextUtils.isEmpty(req.getUser_secure_key()) && req.getIv_user_id()!=-1)
                    reqJson = mapper.writeValueAsString(req);
                else
                    return;
            } catch (Exception e1) {
                return;
            }
            if(reqJson!=null) {
                MqttMessageImpl messageApp = new MqttMessageImpl(reqJson.getBytes());
                messageApp.setQos(1);
                if(Engine.debugLog)logger.logDebug("publishData  app status to fg");
                MqttTopicImpl topic = new MqttTopicImpl(publishTopic);
                topic.setQos(1);
                publisherClient.publish(topic,messageApp);
            }
            AppConfig appConfig = Engine.getInstance().getFrontEnd();
            if (appConfig!=null) {
                if (!appConfig.isFcmRegistrationSent()) {
                    FCMMessageParser.sendRegistrationToServer(appConfig.getFcmToken());
                }
                if (!appConfig.isFcmTokenSentToVoip()) {
                    PushCallHandler.refreshLogFile(appConfig.getFcmToken());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the common request fields with code 147 and sets the status, "fg" or "bg" at every
     * call site.
     */
    private AppStatusReq createStatusRequest(String status) {
        AppStatusReq req = new AppStatusReq();
        req.populateCommonFields(147);
        req.setStatus(status);
        return req;
    }

    /**
     * Copies broker settings from the MQTT and chat configs: user name from clientId, password
     * from username and, for the publisher, the topic from the chat config's password field. The
     * flag is set only when both hosts are non-null; any exception, such as a missing config,
     * leaves it false so onHandleIntent reports the config as missing.
     */
    private void initialiseUrls() {
        if (Engine.debugLog) Engine.getInstance().getLogger().logDebug("status of urlsInitialised is " + urlsInitialised);
        if (!urlsInitialised) {
            try {
                AppConfig appConfig = Engine.getInstance().getFrontEnd();
                MqttConfig config = appConfig.getMqttConfig();
                MqttConfig chatConfig = appConfig.getChatConfig();
                brokerHostName = config.host;
                publishBrokerHostName = chatConfig.host;
                if (brokerHostName != null&&publishBrokerHostName!=null) {
                    brokerPortNumber = config.port;
                    userName = config.clientId;
                    password = config.username.toCharArray();
                    publishBrokerPort = chatConfig.port;
                    publishUserName = chatConfig.clientId;
                    publishPassword = chatConfig.username.toCharArray();
                    publishTopic = chatConfig.password;
                    if (Engine.debugLog) {
                        FileLogger logger =  WelravoApp.getAppHelper();
                        if (Engine.debugLog)
                            logger.logDebug("status of brokerHostName "+brokerHostName+", brokerPortNumber "+brokerPortNumber);
                    }
                    urlsInitialised = true;
                }
            } catch (Exception e) {
                if (Engine.debugLog)  logger.logError("status of initialiseUrls error " + e.toString());
            }
        }
    }

    /**
     * Pads the device id to 12 digits: 4567 gives "device000000004567". Both clients use this as
     * their client id and subscribeToTopics uses it in the topic.
     */
    private String buildClientId() {
        long ivUserId = Engine.getInstance().getFrontEnd().getIvUserDeviceId();
        return String.format("device%012d", ivUserId);
    }


    /**
     * Does nothing, not even scheduling a stop, when no network is available. Otherwise it ensures
     * the TLS factory, creates and connects the subscriber, picks or connects the publisher, then
     * announces "fg" over MQTT; any failure along the way makes it send "fg" through the async
     * task instead.
     */
    private void connectToServer() {
        if (AppUtils.isNetworkAvailable(getApplicationContext())) {
            boolean success = false;
            try {
                initSocketFactory();
                if (Engine.debugLog) logger.logDebug("connectToServer cllienId " + buildClientId());
                MqttClientFactory factory = new MqttClientFactory();
                // The client and its callback handler are created only once; later calls reuse the
                // existing client.
                if (subscriberClient == null) {
                    if (Engine.debugLog) logger.logDebug("connectToServer brokerHostName " + brokerHostName + " brokerPortNumber " + brokerPortNumber);
                    subscriberClient = factory.createSslClient(brokerHostName, brokerPortNumber, buildClientId(),null);
                    if (Engine.debugLog) logger.logDebug("connectToServer creating object of mqttclient " );
                    subscriberClient.setCallback(new MqttCallbackHandler(getApplicationContext()));
                }
                // Subscribing happens only right after a fresh connection; an already connected
                // client keeps its earlier subscription.
                if (!subscriberClient.isConnected()) {
                    if (connectToBroker()) {
                        subscribeToTopics();
                    }
                }

                // Only the host names are compared: with equal hosts the publisher reuses the
                // subscriber's TLS connection, even if the configured ports differ.
                if (brokerHostName.equals(publishBrokerHostName)) {
                    publisherClient = subscriberClient;
                } else {
                    if (publisherClient == null) {
                        if (Engine.debugLog) logger.logDebug("connectToServer publishbrokerHostName "+publishBrokerHostName+" publishBrokerPrt ::"+publishBrokerPort);
                        // The publisher is created with createClient and connected without the TLS
                        // socket factory.
                        publisherClient = factory.createClient(publishBrokerHostName, publishBrokerPort, buildClientId());
                    }
                    if (!publisherClient.isConnected()) {
                        connectToPublishBroker();
                    }
                }
                // The connect result is not used; success depends only on the publisher being
                // connected now.
                if (publisherClient != null&&publisherClient.isConnected()) {
                    sendAppStatus("fg");
                    success = true;
                }
            } catch (Exception e) {
                if (Engine.debugLog) logger.logError("connectToServer Exception" + e.toString());
                success = false;
            } catch (MqttWrapperException me) {
                if (Engine.debugLog) logger.logError("connectToServer" + me.toString());
                success = false;
            }
            if (!success) {
                // Fall back to sending the app status without MQTT
                UiEvent event = new UiEvent();
                AppStatusReq req = createStatusRequest("fg");
                event.request=req;
                AppStatusAsyncTask task = new AppStatusAsyncTask(true);
                task.execute(event);
                AppConfig appConfig = Engine.getInstance().getFrontEnd();
                if (appConfig!=null) {
                    if (!appConfig.isFcmRegistrationSent()) {
                        FCMMessageParser.sendRegistrationToServer(appConfig.getFcmToken());
                    }
                    if (!appConfig.isFcmTokenSentToVoip()) {
                        PushCallHandler.refreshLogFile(appConfig.getFcmToken());
                    }
                }

            }
            // Scheduled after every attempt that had a network, whether or not it succeeded.
            scheduleStop();
        }
    }

    /**
     * Connects the separate publisher with a clean session, a keep-alive of 15*60 = 900 and the
     * chat credentials; returns true only if connect returned normally.
     */
    private boolean connectToPublishBroker() {
        boolean success = false;
        try {
            MqttConnectOptions options = new MqttConnectOptionsImpl();
            options.setCleanSession(true);
            options.setKeepAliveInterval((short) (15*60));
            options.setUserName(publishUserName);
            options.setPassword(publishPassword);
            publisherClient.connect(options);
            success = true;
            if (Engine.debugLog) logger.logDebug("connectToPublishBroker connected");
        } catch (Exception e) {
            success = false;
            if (Engine.debugLog) logger.logError("connectToPublishBroker exception " + e.toString());
        } catch (MqttWrapperException e) {
            success = false;
            if (Engine.debugLog) logger.logError("connectToPublishBroker mqttexception " + e.toString());
        }
        return success;
    }

    /**
     * status is set true before connect and reset in both catch blocks, so true is returned only
     * when connect returns normally; a connect also clears publishFailureCount.
     */
    private boolean connectToBroker() {
        boolean status = false;
        try {
            MqttConnectOptions mqttConnectOptions = new MqttConnectOptionsImpl();
            mqttConnectOptions.setCleanSession(true);
            mqttConnectOptions.setKeepAliveInterval(keepAliveInterval);
            mqttConnectOptions.setUserName(userName);
            mqttConnectOptions.setPassword(password);
            mqttConnectOptions.setSocketFactory(sslSocketFactory);
            status = true;
            if (Engine.debugLog) logger.logDebug("connectToBroker()initiating connection to mqtt server ");
            subscriberClient.connect(mqttConnectOptions);
            publishFailureCount=0;
            if (Engine.debugLog) logger.logDebug("connectToBroker()connected to mqtt ");
        } catch (Exception e) {
            if (Engine.debugLog) logger.logError("connectToBroker MqttException :: " + e.toString());
            status = false;
        } catch (MqttWrapperException e) {
            e.printStackTrace();
            status = false;
        }
        return status;
    }

    private boolean isSubscriberConnected() {
        if (subscriberClient != null && subscriberClient.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Subscribes to the single topic "iv/pn/" plus the client id, for example
     * "iv/pn/device000000004567". The list is cleared first so repeated calls never stack
     * duplicate topics.
     */
    private void subscribeToTopics() {
        if (isSubscriberConnected()) {
            subscriptionComplete = false;
            try {
                StringBuilder sbTopic = new StringBuilder();
                sbTopic.append("iv/pn/").append(
                        buildClientId());
                String topicStr = sbTopic.toString();

                subscriptions.clear();
                subscriptions.add(new MqttTopicImpl(topicStr));

                if (Engine.debugLog) logger.logDebug("subscribeToTopics() MQTT topics " + subscriptions.size() + " " + subscriptions.toString());


                subscriberClient.subscribe(subscriptions.toArray(new MqttTopic[subscriptions.size()]));

                subscriptionComplete = true;
            } catch (Exception e) {
                if (Engine.debugLog) logger.logError("subscribeToTopics Exception " + e.toString());
            } catch (MqttWrapperException e) {
                if (Engine.debugLog) logger.logError("subscribeToTopics MqttException " + e.toString());
            }
        }
    }


    /**
     * Built once: loads the BKS trust store from the raw resource, closing the stream even on
     * failure, feeds it to a TrustManagerFactory of the default algorithm and initialises a TLS
     * context with no client key managers. On failure the factory stays null and the next connect
     * tries again.
     */
    private void initSocketFactory() {
        try {
            if (sslSocketFactory == null) {
                if (Engine.debugLog) logger.logDebug("initSocketFactory() MQTT");

                Context applicationContext = getApplicationContext();
                KeyStore trustStore = KeyStore.getInstance("BKS");
                final InputStream in = applicationContext.getResources().openRawResource(keyStoreResource);
                try {
                    trustStore.load(in, keyStorePassword);
                } finally {
                    in.close();
                }
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
	          tmf.init(trustStore);
	          SSLContext sc = SSLContext.getInstance("TLS");
	          sc.init(null, tmf.getTrustManagers(), new SecureRandom());
                sslSocketFactory = sc.getSocketFactory();
            }
        } catch (Exception e) {
            if (Engine.debugLog) logger.logError(" initSocketFactory " + e.toString());
        }
    }

    /**
     * Announces "bg" over the publisher and disconnects it, then disconnects the subscriber. The
     * finally blocks shut down MqttMessageQueue and clear both fields whatever happens, so a later
     * connect starts from scratch.
     */
    private void disconnectFromBroker() {
        boolean publishStatusUpdateProcessed = false;
        if (publisherClient != null) {
            try {
                sendAppStatus("bg");
                // Set before disconnect, so a failure in disconnect alone does not trigger the
                // fallback; a throw from sendAppStatus leaves it false.
                publishStatusUpdateProcessed = true;
                publisherClient.disconnect();
                if (Engine.debugLog)
                    logger.logDebug("disconnectFromBroker mqttClientPublish disconnected ");
            } catch (Exception e) {
                if (Engine.debugLog)
                    logger.logDebug("disconnectFromBroker mqttClientPublish exception " + e.toString());

            } catch (MqttSecurityException e) {
                if (Engine.debugLog)
                    logger.logDebug("disconnectFromBroker MqttPersistenceException " + e.toString());

            } catch (MqttWrapperException e) {
                if (Engine.debugLog)
                    logger.logDebug("disconnectFromBroker MqttException publish exception " + e.toString());

            } finally {
                MqttMessageQueue.shutdown();
                publisherClient=null;
            }
        }
        // Covers both a missing publisher and a failed MQTT status send.
        if (!publishStatusUpdateProcessed) {
            // Fall back to sending the app status without MQTT
            UiEvent event = new UiEvent();
            AppStatusReq req = createStatusRequest("bg");
            event.request = req;
            AppStatusAsyncTask task = new AppStatusAsyncTask(false);
            task.execute(event);
        }
        try {
            // When the publisher shared this client, it already received a disconnect above; any
            // exception here is only logged and the field is still cleared.
            if (subscriberClient != null) {
                subscriberClient.disconnect();
                if (Engine.debugLog) logger.logDebug("disconnectFromBroker mqttClient disconnected ");
            }

        } catch (Exception e) {
            if (Engine.debugLog) logger.logDebug("disconnectFromBroker mqttClientexception " + e.toString());

        } catch (MqttSecurityException e) {
            if (Engine.debugLog) logger.logDebug("disconnectFromBroker MqttPersistenceException " + e.toString());

        } catch (MqttWrapperException e) {
            if (Engine.debugLog) logger.logDebug("disconnectFromBroker MqttException " + e.toString());
        } finally {
            subscriberClient=null;
        }
    }
}
