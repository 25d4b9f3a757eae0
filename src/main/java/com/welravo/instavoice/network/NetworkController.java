/*
 * Carries the app's JSON requests to the server from a message loop and reports each outcome back
 * to Engine. A caller queues a UiEvent payload with addEvent. When the loop delivers it,
 * handleEvent serializes the request bean with beanToJson and sends it by form post (httpPost),
 * single-file upload (multiPartPost) or image upload (multiPartPostImage), chosen by requestType.
 * It then releases the queue head through manageEvent, maps the HttpResult to a NetworkResponse
 * with parseNetResponse and jsonToBean, and posts it with addEngineEvent(2, ...). init must run
 * first. sendRequest, processRequest, httpGet and fetchLatestVersion work on the caller's thread
 * without the queue.
 */
package com.welravo.instavoice.network;

import android.content.Context;
import android.text.TextUtils;

import com.welravo.helper.FileLogger;
import com.welravo.helper.AppController;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.ImageSenderBean;
import com.welravo.instavoice.beans.ImageSenderJsonBean;
import com.welravo.instavoice.constants.HttpConstants;
import com.welravo.instavoice.constants.HttpResult;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.contacts.NetworkResponse;
import com.welravo.instavoice.contacts.AppConfig;
import com.welravo.instavoice.reqbean.RequestBean;
import com.welravo.instavoice.respbeans.CelebrityListResponse;
import com.welravo.instavoice.respbeans.CreateGroupResponse;
import com.welravo.instavoice.respbeans.DeleteMsgResponse;
import com.welravo.instavoice.respbeans.DisconnectResponse;
import com.welravo.instavoice.respbeans.EnquirePhonesResponse;
import com.welravo.instavoice.respbeans.FavouriteRespBean;
import com.welravo.instavoice.respbeans.FetchBlockedUserRespBean;
import com.welravo.instavoice.respbeans.FetchContactsResponse;
import com.welravo.instavoice.respbeans.FetchFollowingResponse;
import com.welravo.instavoice.respbeans.FetchIvUserVobolosResponse;
import com.welravo.instavoice.respbeans.FetchMsgActivityResp;
import com.welravo.instavoice.respbeans.FetchMsgsResponse;
import com.welravo.instavoice.respbeans.FetchPurchaseProductsRespBean;
import com.welravo.instavoice.respbeans.FetchStatesResp;
import com.welravo.instavoice.respbeans.FetchSystemInfoResponse;
import com.welravo.instavoice.respbeans.FetchUserContactsResponse;
import com.welravo.instavoice.respbeans.FetchUserSettingResponse;
import com.welravo.instavoice.respbeans.FetchVobolosResponse;
import com.welravo.instavoice.respbeans.FollowUnfollowResponse;
import com.welravo.instavoice.respbeans.ForwardMsgResponse;
import com.welravo.instavoice.respbeans.GeneratePwdResponse;
import com.welravo.instavoice.respbeans.GenerateVeriCodeResponse;
import com.welravo.instavoice.respbeans.GetProfileInfoResponse;
import com.welravo.instavoice.respbeans.ImportContactResponse;
import com.welravo.instavoice.respbeans.ListCarrierResp;
import com.welravo.instavoice.respbeans.ListCountriesResponse;
import com.welravo.instavoice.respbeans.ManageUserContactsResponse;
import com.welravo.instavoice.respbeans.MinEnquireRes;
import com.welravo.instavoice.respbeans.NewSignInResponse;
import com.welravo.instavoice.respbeans.PostOnWallResponse;
import com.welravo.instavoice.respbeans.PurchaseCreditsRespBean;
import com.welravo.instavoice.respbeans.PurchaseHistoryRespBean;
import com.welravo.instavoice.respbeans.RateTransRespBean;
import com.welravo.instavoice.respbeans.ReadMsgsResponse;
import com.welravo.instavoice.respbeans.RegisterUserResponse;
import com.welravo.instavoice.respbeans.ResponseBean;
import com.welravo.instavoice.respbeans.SendMessageResponse;
import com.welravo.instavoice.respbeans.SetDeviceInfoResponse;
import com.welravo.instavoice.respbeans.SignInResponse;
import com.welravo.instavoice.respbeans.SignOutResponse;
import com.welravo.instavoice.respbeans.TranscribeMsgRespBean;
import com.welravo.instavoice.respbeans.UpdateContactRespBean;
import com.welravo.instavoice.respbeans.UpdateGroupResponse;
import com.welravo.instavoice.respbeans.UpdateProfileResponse;
import com.welravo.instavoice.respbeans.UpdateUserSettingsResp;
import com.welravo.instavoice.respbeans.UploadPicResponse;
import com.welravo.instavoice.respbeans.VerifyPwdResponse;
import com.welravo.instavoice.respbeans.VerifyUserResponse;
import com.welravo.instavoice.respbeans.VoiceMailSettingResp;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.AudioFileUtils;
import com.welravo.instavoice.utility.MemoryUtils;
import com.welravo.instavoice.utility.PushHandler;
import com.welravo.opus.codec.OpusConverter;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends requests for numbered event types through the message loop one at a time. Every accepted
 * event goes into eventQueue, but only the head is posted to the loop and tracked as currentEvent.
 * manageEvent posts the next one when the head finishes. In this class eventQueue is the lock for
 * both eventQueue and currentEvent.
 */
public abstract class NetworkController extends AppController {

    /**
     * Upper bound on the read chunk used when copying upload files into the request body.
     * writeMultipartFile and multiPartPost size their buffer as min(available bytes, bufferSize):
     * a 500-byte file gets a 500-byte buffer, and a 1 MB file gets a 32768-byte buffer, read in 32
     * passes. It is public, static and not final, so a change affects every later upload in every
     * instance.
     */
    public static int bufferSize = 32 * 1024;

    /**
     * Passed to logger.setTag in init and again on each handleEvent, so log lines from this
     * controller carry this tag.
     */
    protected String logTag = "NetworkController";

    // pending network events
    protected ArrayList<NetEvent> eventQueue = new ArrayList<NetEvent>();

    // the current network event
    protected NetEvent currentEvent = null;

    /**
     * Used only for reading responses; init sets it to ignore unknown JSON properties. Requests
     * are written with a separate mapper in beanToJson.
     */
    ObjectMapper mapper = new ObjectMapper();


    /**
     * Turns the transport outcome into the result code the engine sees. Index 1 means the body
     * arrived: it is parsed with jsonToBean and gives 100 with a bean, or -10005 when no bean
     * results. Other indexes map one to one: -1001 to -10001, -1003 to -10007, -1002 to -10008 and
     * -1004 to -10009. Anything else, including -1005 from an upload out of memory, gives -10000.
     * A null httpResult gives a null NetworkResponse, which callers must handle.
     */
    private NetworkResponse parseNetResponse(HttpResult httpResult, int eventType){
        NetworkResponse  nr = null;
        FileLogger logger = WelravoApp.getAppHelper();
        if (null == httpResult) {
            if (Engine.debugLog) {
                logger.logError("parseNetResponse() " + ":network response is null");
            }
        } else {
            nr = new NetworkResponse();
            // Only index 1 carries a body in label; every other branch leaves responseBean null.
            if (httpResult.index == 1) {
                if (Engine.debugLog) {
                    logger.logDebug("parseNetResponse() " + ":network response is success");
                }
                ResponseBean bean = null;

                // jsonToBean returns null for event types it has no bean class for, such as 147
                // and 154, and for parse failures. A successful post of such a type therefore
                // still reports -10005 here.
                bean = jsonToBean(httpResult.label,eventType);
                if (null != bean) {
                    if (Engine.debugLog) {
                        logger.logDebug("parseNetResponse() " + ":network response is success and response bean is not null");
                    }
                    nr.resultCode = 100;
                    nr.responseBean = bean;
                } else {
                    if (Engine.debugLog) {
                        logger.logError("parseNetResponse() " + ":response bean is null");
                    }
                    // Also reached when httpGet ends with index 1 and no label, because jsonToBean
                    // returns null for a null string.
                    nr.resultCode = -10005;
                    nr.responseBean = null;
                }
            } else if (httpResult.index == -1001){
                if (Engine.debugLog) {
                    logger.logDebug("parseNetResponse() " + ":network response req time out");
                }
                nr.resultCode = -10001;
                nr.responseBean = null;
            }else if (httpResult.index == -1003){
                if (Engine.debugLog) {
                    logger.logDebug("parseNetResponse() " + ":network exception");
                }
                nr.resultCode = -10007;
                nr.responseBean = null;
            }
            else if (httpResult.index == -1002){
                if (Engine.debugLog) {
                    logger.logDebug("parseNetResponse() " + " : invalid url");
                }
                nr.resultCode = -10008;
                nr.responseBean = null;

            }
            else if (httpResult.index == -1004){
                if (Engine.debugLog) {
                    logger.logDebug("parseNetResponse() " + " : file not found");
                }
                nr.resultCode = -10009;
                nr.responseBean = null;

            }
            else {

                // Covers indexes not named above, for example -1005 set by the multipart uploads
                // on OutOfMemoryError.
                if (Engine.debugLog) {
                    logger.logError("parseNetResponse() " + ":network response exception :" + httpResult.index);
                }
                nr.resultCode = -10000;
                nr.responseBean = null;
            }
        }
        return nr;


    }
    /**
     * Queues a request for the message loop and returns a status at once; the network reply comes
     * later through addEngineEvent. It returns 101 when the event was queued, -10003 for an
     * out-of-range type or a null payload, -10006 with no network, and -10002 if anything throws.
     * With no network nothing is queued, and the same -10006 is also sent to the engine as an
     * event, so a caller may see that code twice.
     */
    public int addEvent(int eventType, Object payload) {
        int nResult = -10006;
        FileLogger logger = WelravoApp.getAppHelper();
        try {

            // The upper bound 169 is exclusive here and matches the event count passed to
            // initMsgLoop in init.
            if (eventType < 0 || eventType >= 169 || null == payload) {

                // Nothing is queued or reported to the engine for bad input; only the return value
                // says so.
                if (Engine.debugLog) {
                    logger.logError("addEvent() : invalid input parameters");
                }
                nResult = -10003;
            } else {
                // Checked before taking the lock, so a connection lost after this point is caught
                // again in handleEvent.
                if (!AppUtils.isNetworkAvailable(WelravoApp.getAppContext())) {
                    if (Engine.debugLog) {
                        logger.logInfo("addEvent() : network not available");
                    }
                    // nResult keeps its initial -10006 on this path, so the return value and the
                    // engine event carry the same code.
                    NetworkResponse nr = new NetworkResponse();
                    nr.resultCode = -10006;
                    // Type 2 is the engine event used for every network result in this class, so
                    // listeners handle this refusal like a failed reply.
                    Engine.getInstance().addEngineEvent(2, eventType, nr);

                } else {
                    // create the net event
                    synchronized (eventQueue) {
                        // A new NetEvent wraps the caller's payload; manageEvent later matches on
                        // that payload, not on the NetEvent itself.
                        NetEvent ne = new NetEvent();
                        ne.eventType = eventType;
                        ne.payload = payload;

                        // if no event is in progress, we can add the event to msg queue
                        // otherwise the event will be added to net queue only
                        if (null == currentEvent) {
                            // The event is posted only when nothing is in flight; otherwise it
                            // waits in eventQueue until manageEvent posts it.
                            if (super.postEvent(eventType, 0, payload)) {
                                // Only here and in manageEvent is an event posted, and each time
                                // currentEvent is set to it, so at most one event is in the loop
                                // at a time.
                                if (Engine.debugLog) {
                                    logger.logDebug("addEvent : event added in msg event queue");
                                }
                                ne.addedToMsgQueue = true;
                                currentEvent = ne;
                            } else {
                                // currentEvent stays null after a failed post, so the next
                                // addEvent tries to post its own event while this one remains at
                                // the head of eventQueue.
                                if (Engine.debugLog) {
                                    logger.logError("addEvent : event could not added in msg loop event queue");
                                }
                            }

                        } else {
                            // Marked as not posted; it stays in eventQueue until manageEvent finds
                            // it at the head with currentEvent cleared.
                            ne.addedToMsgQueue = false;
                            if (Engine.debugLog) {
                                logger.logDebug("addEvent : net event is not null");
                            }
                        }

                        // The event is added whether or not it was posted, so the head of
                        // eventQueue is the event being handled. manageEvent relies on that when
                        // it matches the finished payload against index 0.
                        eventQueue.add(ne);
                        // 101 means accepted into the queue, not sent; the server may never be
                        // reached if the queue is cleared first.
                        nResult = 101;

                    }

                }

            }
        } catch (Exception e) {
            if (Engine.debugLog) {
                logger.logError("NetworkController : addEvent() : " + e);
            }
            // Any exception, such as a failed network check, is reported only through the return
            // value; no engine event is sent.
            nResult = -10002;
        }
        return nResult;
    }





    /**
     * Synchronous form post on the caller's thread that bypasses eventQueue, so it can run
     * alongside a queued request. An empty requestJson makes httpPost return null,
     * parseNetResponse then returns null, and this method returns null without calling join.
     */
    public NetworkResponse sendRequest(int eventType, String requestJson) {
         HttpResult httpResult = httpPost(requestJson,eventType);
         NetworkResponse nr = parseNetResponse(httpResult,eventType);
         return nr == null ? null : nr.join();

    }

    /**
     * Chooses the response class from the event type and parses with the shared mapper, which init
     * sets to ignore unknown fields. Several types share one class; for example 3, 4, 42 and nine
     * others all parse to SendMessageResponse. Types with no case, parse errors and a null string
     * give null. Types 147 and 154 run side effects and also give null, and 161 changes a flag
     * before parsing.
     */
    public ResponseBean jsonToBean(String jsonString, int eventType) {
        ResponseBean response = null;
        FileLogger logger = WelravoApp.getAppHelper();
        if (null == jsonString) {
            if (Engine.debugLog) {
                logger.logError("jsonToBean : null json response");
            }
        } else {
            try
            {
                // Building the log line copies the whole response; the OutOfMemoryError catch lets
                // parsing go ahead even when that copy cannot be made.
                if(Engine.debugLog)
                    logger.logInfo("jsonToBean : response json  for event type : " + eventType +" : json : " + jsonString);
            }
            catch(OutOfMemoryError e)
            {

                if(Engine.debugLog)
                    logger.logInfo("jsonToBean : response json  for event type OOM Exception : " + e.toString() );
            }

            try {
                // Every case but 147 and 154 assigns response, so adding a new event type needs
                // both a case here and a type below the 169 bound in addEvent and init.
                switch (eventType) {
                    case 0:
                        response = mapper.readValue(jsonString, RegisterUserResponse.class);
                        break;
                    case 1:
                        response = mapper.readValue(jsonString, VerifyUserResponse.class);
                        break;
                    case 2:
                        response = mapper.readValue(jsonString, SignInResponse.class);
                        break;
                    case 3:
                    case 4:
                    case 42:
                    case 43:
                    case 52:
                    case 62:
                    case 85:
                    case 91:
                    case 126:
                    case 127:
                    case 152:
                    case 153:
                        response = mapper.readValue(jsonString, SendMessageResponse.class);
                        break;
                    case 5:
                    case 115:
                        response = mapper.readValue(jsonString, FetchMsgsResponse.class);
                        break;
                    case 7:
                        response = mapper.readValue(jsonString, EnquirePhonesResponse.class);
                        break;
                    case 8:
                    case 79:
                    case 80:
                        response = mapper.readValue(jsonString, UpdateProfileResponse.class);
                        break;
                    case 9:
                        response = mapper.readValue(jsonString, UploadPicResponse.class);
                        break;
                    case 11:
                        response = mapper.readValue(jsonString, ListCountriesResponse.class);
                        break;
                    case 12:
                        response = mapper.readValue(jsonString, FetchContactsResponse.class);
                        break;
                    case 13:
                    case 56:
                        response = mapper.readValue(jsonString, UpdateContactRespBean.class);
                        break;
                    case 14:
                        response = mapper.readValue(jsonString, GeneratePwdResponse.class);
                        break;

                    case 15:
                        response = mapper.readValue(jsonString, GenerateVeriCodeResponse.class);
                        break;

                    case 16:
                    case 73:
                        response = mapper.readValue(jsonString, ReadMsgsResponse.class);
                        break;
                    case 17:
                        response = mapper.readValue(jsonString, SignOutResponse.class);
                        break;
                    case 18:
                        response = mapper.readValue(jsonString, SetDeviceInfoResponse.class);
                        break;
                    case 19:
                        response = mapper.readValue(jsonString, FetchSystemInfoResponse.class);
                        break;
                    case 20:
                        response = mapper.readValue(jsonString, VerifyPwdResponse.class);
                        break;
                    case 21:
                        response = mapper.readValue(jsonString, DisconnectResponse.class);
                        break;
                    case 22:
                        response = mapper.readValue(jsonString, PostOnWallResponse.class);
                        break;
                    case 23:
                    case 76:
                        response = mapper.readValue(jsonString, GetProfileInfoResponse.class);
                        break;
                    case 24:
                        response = mapper.readValue(jsonString, DeleteMsgResponse.class);
                        break;

                    case 26:
                        response = mapper.readValue(jsonString, CelebrityListResponse.class);
                        break;
                    case 27:
                        response = mapper.readValue(jsonString, FollowUnfollowResponse.class);
                        break;
                    case 29:
                    case 81:
                        response = mapper.readValue(jsonString, FetchFollowingResponse.class);
                        break;
                    case 30:
                        response = mapper.readValue(jsonString, FetchIvUserVobolosResponse.class);
                        break;
                    case 57:
                        response = mapper.readValue(jsonString, ImportContactResponse.class);
                        break;
                    case 58:
                        response = mapper.readValue(jsonString, ForwardMsgResponse.class);
                        break;
                    case 59:
                    case 77:
                    case 122:
                    case 139:
                        response = mapper.readValue(jsonString, FetchUserSettingResponse.class);
                        break;
                    case 60:
                        response = mapper.readValue(jsonString, FavouriteRespBean.class);
                        break;
                    case 61:
                    case 71:
                        response = mapper.readValue(jsonString, UpdateUserSettingsResp.class);
                        break;
                    case 63:
                        response = mapper.readValue(jsonString, ResponseBean.class);
                        break;

                    case 68:
                        response = mapper.readValue(jsonString, FetchStatesResp.class);
                        break;
                    case 69:
                        response = mapper.readValue(jsonString, FetchMsgActivityResp.class);
                        break;

                    case 168:
                        response = mapper.readValue(jsonString, RateTransRespBean.class);
                        break;
                    case 166:
                        response = mapper.readValue(jsonString, TranscribeMsgRespBean.class);
                        break;
                    case 95:
                        response = mapper.readValue(jsonString, FetchBlockedUserRespBean.class);
                        break;
                    case 98:
                    case 116:
                    case 163:
                        response = mapper.readValue(jsonString, MinEnquireRes.class);
                        break;
                    // The response is read with org.json rather than mapped. Any "pending_events"
                    // value is handed to PushHandler.subscribeTopics, with "mid" as the fourth
                    // argument when present, and !Engine.sAppReady as the last. A JSONException
                    // only prints its stack, and the listener step below still runs.
                    case 147:
                        JSONObject jobj;
                        try {
                            jobj = new JSONObject(jsonString);
                            if(jobj.has("pending_events"))
                            {
                                // Current time in milliseconds, used as the fourth argument when
                                // the response has no "mid".
                                Long ts = System.currentTimeMillis();
                                PushHandler.subscribeTopics(jobj.getString("pending_events"), null, null, jobj.has("mid")?jobj.getLong("mid"):ts, !Engine.sAppReady);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The listener is called only while the app is not ready and wifi is
                        // enabled; in every other case it is dropped without a call.
                        if(!Engine.sAppReady && AppConfig.getInstance().isWifiEnabled())
                            AppUtils.listener.onComplete();

                        // Cleared after every type 147 response, so a listener set once receives
                        // at most one onComplete.
                        AppUtils.listener = null;
                    break;
                    // Type 154 only sets the front end's session flag; the body is not parsed, so
                    // the response code becomes -10005.
                    case 154:
                        Engine.getInstance().getFrontEnd().setSessionFlag(true);
                    break;
                    case 162:
                        response = mapper.readValue(jsonString, PurchaseHistoryRespBean.class);
                    break;
                    // The purchase flag is cleared before parsing, so it is cleared even when the
                    // body fails to map and null is returned.
                    case 161:
                        Engine.getInstance().getFrontEnd().setPurchaseFlag(false);
                        response = mapper.readValue(jsonString, PurchaseCreditsRespBean.class);
                        break;
                    case 124:
                        response = mapper.readValue(jsonString, CreateGroupResponse.class);
                        break;
                    case 125:
                        response = mapper.readValue(jsonString, UpdateGroupResponse.class);
                        break;
                    case 130:
                        response = mapper.readValue(jsonString, FetchContactsResponse.class);
                        break;
                    case 160:
                        response = mapper.readValue(jsonString, FetchPurchaseProductsRespBean.class);
                        break;
                    case 131:
                        response = mapper.readValue(jsonString, FetchContactsResponse.class);
                        break;
                    case 165:
                        response = mapper.readValue(jsonString, VoiceMailSettingResp.class);
                        break;
                    case 138:
                        response = mapper.readValue(jsonString, ListCarrierResp.class);
                        break;
                    case 141:
                        response = mapper.readValue(jsonString, FetchVobolosResponse.class);
                        break;
                    case 150:
                        response = mapper.readValue(jsonString, NewSignInResponse.class);
                        break;
                    case 146:
                        response = mapper.readValue(jsonString, GeneratePwdResponse.class);
                        break;
                    case 143:
                        response = mapper.readValue(jsonString, ManageUserContactsResponse.class);
                        break;

                    case 144:
                        response = mapper.readValue(jsonString, FetchUserContactsResponse.class);
                        break;

                    // Unlisted types return null, which parseNetResponse reports as -10005 even
                    // for a good HTTP reply.
                    default:
                        response = null;
                }
            } catch (JsonParseException e) {
                // In this Jackson version JsonParseException and JsonMappingException are
                // subclasses of IOException, so they must be caught before it. Each failure is
                // logged and null is returned.
                if (Engine.debugLog) {
                    WelravoApp.getAppHelper().logError("jsonToBean : JsonParseException For event Type " + eventType + ": " + e);
                }
            } catch (JsonMappingException e) {
                if (Engine.debugLog) {
                    WelravoApp.getAppHelper().logError("jsonToBean : JsonMappingException For event Type " + eventType + ": " + e);
                }
            } catch (IOException e) {
                if (Engine.debugLog) {
                    WelravoApp.getAppHelper().logError("jsonToBean : JsonMappingException For event Type " + eventType + ": " + e);
                }
            }
        }

        return response;
    }

    /**
     * Serializes a request bean into the string sent as the "data" form field. A null bean or a
     * serialization error returns null, which httpPost treats as empty: no request is made and
     * null comes back.
     */
    public String beanToJson(RequestBean requestBean) {
        String requestJsonString = null;
        FileLogger logger = WelravoApp.getAppHelper();
        if (null == requestBean) {
            if (Engine.debugLog) {
                logger.logError("beanToJson : incorrect param");
            }
        } else {
            // A local mapper, separate from the response mapper, so this serialization setting
            // does not affect parsing.
            ObjectMapper mapper = new ObjectMapper();
            // Properties that are null are left out of the JSON, so a bean with only some fields
            // set produces JSON holding only those fields.
            mapper.configure(SerializationConfig.Feature.WRITE_NULL_PROPERTIES, false);
            try {
                if (Engine.debugLog) {
                    logger.logInfo("Network : API Request Command : " + requestBean.getCmd());
                }
                requestJsonString = mapper.writeValueAsString(requestBean);
            } catch (JsonGenerationException e) {
                // These failures are logged with logMessage whether or not debug logging is on.
                logger.logMessage("beanToJson : JsonGenerationException " + e);
            } catch (JsonMappingException e) {
                logger.logMessage("beanToJson : JsonMappingException " + e);
            } catch (IOException e) {
                logger.logMessage("beanToJson : IOException " + e);
            }
            if(Engine.debugLog)
            logger.logInfo("beanToJSON() : Request JSON  :" + requestJsonString);

        }

        return requestJsonString;

    }

    /**
     * Posts reqJson as a form field, with at most two attempts. The result comes back as a
     * HttpResult: 1 with the body as label; -1003 for a non-200 status, a protocol error or
     * another exception; -1001 for a socket timeout. Returns null without any request when reqJson
     * is null or empty.
     */
    private HttpResult httpPost(String reqJson, int eventType){
        // Counts attempts; the loop allows two.
        int count = 0;
        HttpResult sel = null;
        FileLogger logger = WelravoApp.getAppHelper();
        if (TextUtils.isEmpty(reqJson)) {
             if(Engine.debugLog)
                 logger.logError("httpPostOld() : req json null or or null url");
        }
        else
        {
            // only a general network exception is retried once
            while(count < 2)
            {
            // A fresh HttpResult each pass, so the second attempt does not keep the first one's
            // index.
            sel = new HttpResult();
            InputStream inputStream = null;
            HttpURLConnection connection = null;
            try{
                // Runs before every attempt. For event types present in PushHandler.codeMap it
                // passes the mapped value to onResponse, which does nothing here unless a subclass
                // overrides it.
                notifyCachedEvent(eventType, true);


                // The JSON travels URL-encoded in a single form field; for example {"a":1} becomes
                // data=%7B%22a%22%3A1%7D.
                String urlParameters  = URLEncoder.encode("data", HttpConstants.charsetName) + "=" + URLEncoder.encode(reqJson, HttpConstants.charsetName);
                connection = ConnectionFactory.openConnection(AppConfig.getIVServerUrl(), "POST");
                // readStream unzips the reply only when the server answers with Content-Encoding
                // gzip.
                connection.setRequestProperty("Accept-Encoding", "gzip");

                OutputStreamWriter wr  = new OutputStreamWriter(connection.getOutputStream(), HttpConstants.charsetName);
                wr.write(urlParameters);
                // Closing the writer finishes the body; it must come before getInputStream, which
                // sends the request and waits for the reply.
                wr.close();
                // For statuses of 400 and above HttpURLConnection throws here, so those go to the
                // general catch and are retried. The non-200 branch below only sees statuses that
                // do not throw.
                inputStream = connection.getInputStream();

                if (connection.getResponseCode() != 200) {
                    if (Engine.debugLog) {
                        logger.logError("httpPost : invalid status code HTTP:" + connection.getResponseCode() + " " + connection.getResponseMessage() + "\n");
                    }
                    sel.index = -1003;
                } else {
                    // The reply is decoded according to the Content-Encoding header, for example
                    // unzipped when it is gzip.
                    sel.label=readStream(inputStream, connection.getContentEncoding());
                    sel.index = 1;
                 // After a successful reply, types in PushHandler.codeMap get onResponse(null),
                 // except type 5, which gets only the call made before the request.
                 if(5 != eventType)
                      notifyCachedEvent(eventType, false);

                }
                // Reached after a 200 or a non-200 reply; neither outcome is retried.
                break;
            }catch(ProtocolException pe){

                // No retry for a protocol error.
                sel.index = -1003;
                break;
            }
            catch(SocketTimeoutException e)
            {
                // A timeout ends the loop at once with -1001, so a slow server costs one attempt
                // only.
                sel.index = -1001;
                logger.logMessage("httpPost : ConnectTimeoutException"+e);
                break;
            }
            catch(Exception e)
            {
                // No break here, so the loop runs a second attempt; if that also fails, -1003
                // stays.
                sel.index = -1003;
                logger.logMessage("httpPost : Network Exception"+e);
            }
            finally{
                // The finally block runs on every attempt, including when break leaves the try, so
                // each connection is closed before the next opens.
                closeInputStream(inputStream);
                closeConnection(connection);
                // count is still 0 in this finally on the first pass. The block therefore runs
                // only when a second attempt for type 165 has failed, which happens only after a
                // general exception on the first try. The phone in the request's phone_num is then
                // given voicemail status 3. An activation notification is shown unless the account
                // type is 26 or 24. A request without phone_num throws JSONException, which is
                // ignored.
                if(Engine.getInstance().initFlagN && count == 1 && sel.index != 1 && eventType == 165)
                {
                    try
                    {
                        JSONObject aJsonObj = new JSONObject(reqJson);
                        Engine.getInstance().getFrontEnd().setVoicemailPhoneStatus(aJsonObj.getString("phone_num"), 3);
                        if(26 != Engine.getInstance().getUserSession().profile.accountType && 24 != Engine.getInstance().getUserSession().profile.accountType)
                            AppUtils.showActivationNotification(WelravoApp.getAppContext(), aJsonObj.getString("phone_num"), false);
                    }catch(JSONException e){}

                }
            }
            ++count;
            }
        }
        // Holds the last attempt's outcome, or null when reqJson was empty.
        return sel;
    }





    /**
     * Uploads several images and an optional audio file in one multipart POST, with no retry. The
     * request JSON goes in a URL-encoded header named "data", not in the body. path is given to
     * parseImageBean to get the list of images and the audio path. Empty path or request returns
     * null without a connection; otherwise a HttpResult is returned.
     */
    private HttpResult multiPartPostImage(String path, String request){
        HttpResult httpResult = null;
        FileLogger logger = WelravoApp.getAppHelper();
        if(Engine.debugLog)
            logger.logInfo("httpMultiPartPostImage() : ENTRY");
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(request)) {
            if(Engine.debugLog)
                logger.logError("httpMultiPartPostImage() : incorrect paramater");
        }
        else{

                httpResult = new HttpResult();

                String lineEnd = "\r\n";
                String twoHyphens = "--";
                // The boundary must match the one in the Content-Type header and the literal in
                // writeMultipartFile, which writes the part headers.
                String boundary =  "*****";
                String url = AppConfig.getIVServerUrl();
                HttpURLConnection urlConn = null;
                DataOutputStream outStream = null;
                InputStreamReader inStream = null;
                BufferedReader bufferedReader = null;
                try{

                    urlConn = ConnectionFactory.openConnection(url, "POST");
                    urlConn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
                    // URL-encoding "data" leaves it unchanged, so the header name is plain "data"
                    // and only the JSON value is encoded.
                    urlConn.setRequestProperty(URLEncoder.encode("data", HttpConstants.charsetName), URLEncoder.encode(request, HttpConstants.charsetName));
                    // Opening the output stream starts the request; every part must be written to
                    // it before getResponseCode is called.
                    outStream = new DataOutputStream(urlConn.getOutputStream());

                    // parse the image bean and send its files

                        String filename;
                        String filePath;
                        // If parseImageBean returns null, the next call throws a
                        // NullPointerException, which the general catch turns into -1003.
                        ImageSenderJsonBean aPostPhotoBean = Engine.getInstance().getAppState().parseImageBean(path);
                        ArrayList<ImageSenderBean> aImageSenderBeanList = aPostPhotoBean.getImageSenderBean();
                        aImageSenderBeanList.size();
                     // Each image is read from the photo directory and sent as "img_" plus its
                     // imageUrl. writeMultipartFile records a failure in httpResult.index instead
                     // of throwing, so the loop goes on with the rest.
                     for (ImageSenderBean imageSenderBean : aImageSenderBeanList) {
                        filePath = AppUtils.getPhotoDir()+"/"+imageSenderBean.imageUrl;
                        if(Engine.debugLog)
                        logger.logInfo("httpMultiPartPostImage() : file path : " +filePath );
                        filename = "img_"+imageSenderBean.imageUrl;

                        if(Engine.debugLog)
                        logger.logInfo("httpMultiPartPostImage() : filename : " +filename );

                        // Write the image to the request
                        httpResult = writeMultipartFile(outStream, filename, filePath, httpResult);

                    }
                    try {
                    // For a path with a slash, the part name is "aud_" plus the last segment:
                    // "/a/b/rec.opus" becomes "aud_rec.opus". A path with no slash is used
                    // unchanged as the name.
                    filePath = aPostPhotoBean.getAudioPath();
                    if (filePath != null) {
                      if (filePath.contains("/")) {
                        filename = "aud" + "_" + filePath.substring(filePath.lastIndexOf(File.separator) + 1, filePath.length());
                      } else {
                        filename = filePath;
                      }
                      httpResult = writeMultipartFile(outStream, filename, filePath, httpResult);
                    }
                        } catch (Exception e) {
                            // the audio part is optional
                        }
                    // The closing boundary is written after every part, with a trailing "--" and a
                    // line end.
                    outStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
                    // Flush data to Streams
                    outStream.flush();
                    outStream.close();
                    // Passing null makes this call do nothing.
                    closeFileStream(null);
                    // Send Request to the server

                    int response = urlConn.getResponseCode();
                    if(Engine.debugLog)
                        logger.logInfo("httpMultiPartPostImage() : response code : " + response);

                    // getResponseCode above is where the request is sent and the reply awaited;
                    // only 200 leads to reading a body.
                    if (response != 200) {
                        httpResult.index = -1003;

                    } else {
                        // The body is decoded with HttpConstants.charsetName and is not checked
                        // for gzip.
                        inStream = new InputStreamReader(urlConn.getInputStream(), HttpConstants.charsetName);
                        // Response from server after file and data
                        bufferedReader = new BufferedReader(inStream,16 * 1024);
                        try {
                            StringBuilder strBuilder = new StringBuilder(16 * 1024);
                            String line;

                            // readLine drops line breaks, so the lines are joined with nothing
                            // between them; JSON keeps its meaning because breaks inside JSON
                            // strings are escaped.
                            while((line = bufferedReader.readLine()) != null) {
                                strBuilder.append(line);
                            }
                            httpResult.index = 1;
                            httpResult.label = strBuilder.toString();
                        } catch(OutOfMemoryError e) {
                            // The memory caches are reset so the app can continue; the partial
                            // body is discarded and -1005 is reported.
                            MemoryUtils.resetCaches();
                            if(Engine.debugLog)
                                logger.logInfo("httpMultiPartPostImage : out of memory error : ");
                            httpResult.index = -1005;
                        }
                    }
                }
                catch(MalformedURLException mue)
                {
                    logger.logMessage("httpMultiPartPostImage() : MalformedURLException "+mue);
                    // parseNetResponse reports -1002 as -10008.
                    httpResult.index = -1002;
                }
                catch(IOException ex){
                    if(Engine.debugLog)
                        logger.logError("httpMultiPartPostImage() : IOException "+ex);
                    // -1001 is the same index used for timeouts, so parseNetResponse reports it as
                    // -10001 unless the exception is a FileNotFoundException.
                    httpResult.index = -1001;
                    // A FileNotFoundException gives -1004, which parseNetResponse turns into
                    // -10009; other I/O errors give -1001.
                    if(ex instanceof FileNotFoundException){
                        httpResult.index = -1004;
                    }
                }
                catch(OutOfMemoryError e)
                {
                    if(Engine.debugLog)
                        logger.logError("httpMultiPartPostImage() : OOM Exception " + e.toString());
                    httpResult.index = -1005;
                }
                catch(Exception e)
                {
                    // Also catches runtime exceptions such as a null image list, mapped to -1003
                    // and reported as -10007.
                    httpResult.index = -1003;
                    logger.logMessage("httpMultiPartPostImage() : Network Exception" + e);
                }
                finally
                {
                    // Each helper ignores null, so streams never opened are skipped safely.
                    closeReader(bufferedReader);
                    closeFileStream(null);
                    closeInputStreamReader(inStream);

                    closeConnection(urlConn);
                }

        }
        return httpResult;
    }


    /**
     * Writes one file part: boundary line, a Content-Disposition with field name "content" and the
     * given filename, a blank line, the file bytes, then a line end. Every part uses the field
     * name "content", told apart only by filename. Failures do not throw: a missing file sets
     * -1004, other I/O errors -1001, and OutOfMemoryError -1005 on the httpResult passed in. The
     * same object is returned, so callers can chain it through several parts.
     */
    private HttpResult writeMultipartFile(DataOutputStream outStream, String name, String filePath, HttpResult httpResult) {
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        String boundary =  "*****";

        FileInputStream fileInputStream = null;
        try {
            // The stream may already hold earlier parts; each part begins with its own boundary
            // line.
            outStream.writeBytes(twoHyphens + boundary + lineEnd);

            String filename = name;
            outStream.writeBytes("Content-Disposition: form-data; name=\"content\";filename=\""+filename+"\""+ lineEnd);
            outStream.writeBytes(lineEnd);

            // A missing file throws FileNotFoundException after the boundary and header are
            // already written, so the stream keeps a part header with no body.
            fileInputStream = new FileInputStream(new File(filePath));
            // available() is used only to size the buffer; the loop below reads until the file
            // ends.
            int bytesAvailable = fileInputStream.available();
            // An empty file gives a zero-length buffer: read(buffer, 0, 0) returns 0, the loop
            // does not run, and the part has an empty body.
            int bufferSize = Math.min(bytesAvailable, NetworkController.bufferSize);
            byte[] buffer = new byte[bufferSize];
            int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            // Stops when read returns 0 or -1, so every byte up to end of file is copied in chunks
            // no larger than the buffer.
            while (bytesRead > 0) {
                outStream.write(buffer, 0, bytesRead);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }
            // This line end ends the part's body before the next boundary.
            outStream.writeBytes(lineEnd);

            // Success leaves httpResult as it was given, so an earlier part's failure index is
            // kept.
            return httpResult;
        }
        catch (IOException ex2) {
            if(Engine.debugLog)
                WelravoApp.getAppHelper().logError("httpMultiPartPostImage() : IOException " + ex2);
            httpResult.index = -1001;
            if(ex2 instanceof FileNotFoundException){
                httpResult.index = -1004;
            }
        }
        catch(OutOfMemoryError e)
        {
            if(Engine.debugLog)
                WelravoApp.getAppHelper().logError("httpMultiPartPostImage() : OOM Exception " + e.toString());
            httpResult.index = -1005;
        }
        finally
        {
            closeFileStream(fileInputStream);
        }
        return httpResult;
    }

    /**
     * Uploads one file in a multipart POST, with up to two attempts. The request JSON goes raw in
     * a "data" header, not URL-encoded as in multiPartPostImage. A .wav file is first converted
     * and the converted file is sent. I/O errors other than timeouts, OutOfMemoryError and other
     * exceptions are retried; a bad URL, a protocol error, a timeout and any received status are
     * not. Empty path or request returns null.
     */
    private HttpResult multiPartPost(String path, String request){
        HttpResult httpResult = null;
        FileLogger logger = WelravoApp.getAppHelper();
        if(Engine.debugLog)
            logger.logInfo("httpMultiPartPost() : ENTRY");
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(request)) {
            if(Engine.debugLog)
                logger.logError("httpMultiPartPost() : incorrect paramater");
        }
        else{
            if(Engine.debugLog)
                logger.logInfo("httpMultiPartPost() : file path : " + path);

            // the file name is the part after the last separator
            String filename = path;
            // Only the last path segment is sent: "/sdcard/rec/a.wav" becomes "a.wav". When the
            // only separator is at index 0, as in "/a.wav", the test below fails and the whole
            // path is kept.
            int separatorIndex = path.lastIndexOf(File.separator);
            if(separatorIndex > 0)
                filename = path.substring(separatorIndex + 1, path.length());

            int count = 0;
            while(count < 2)
            {
                // A new result each pass, so a retry does not start with the first attempt's
                // index.
                httpResult = new HttpResult();

                String lineEnd = "\r\n";
                String twoHyphens = "--";
                String boundary =  "*****";

                HttpURLConnection urlConn = null;
                DataOutputStream outStream = null;
               InputStreamReader inStream = null;
               BufferedReader bufferedReader = null;
                FileInputStream fileInputStream = null;
                try{
                    urlConn = ConnectionFactory.openConnection(AppConfig.getIVServerUrl(), "POST");
                    // The JSON goes into the header without URL-encoding.
                    urlConn.setRequestProperty("data", request);
                    urlConn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
                    outStream = new DataOutputStream(urlConn.getOutputStream());
                    outStream.writeBytes(twoHyphens + boundary + lineEnd);

                    if(Engine.debugLog)
                        logger.logInfo("httpMultiPartPost() : filename : " +filename );

                    outStream.writeBytes("Content-Disposition: form-data; name=\"content\";filename=\"" + filename +"\""+ lineEnd);
                    outStream.writeBytes(lineEnd);

                    // wav recordings are converted before upload
                    if(path.endsWith(".wav")){
                        // The converted file's path comes from AudioFileUtils.wavToIvName, and
                        // conversion runs again on each attempt.
                        String opusFilePath = AudioFileUtils.wavToIvName(path);
                        OpusConverter.convert(path, opusFilePath);
                        fileInputStream = new FileInputStream(new File(opusFilePath));
                    }else{
                        fileInputStream = new FileInputStream(new File(path));
                    }

                    int bytesAvailable = fileInputStream.available();



                    // Same chunk sizing as writeMultipartFile: min of available bytes and the
                    // static bufferSize.
                    int bufferSize = Math.min(bytesAvailable, NetworkController.bufferSize);
                    byte[] buffer = new byte[bufferSize];
                    int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                    while (bytesRead > 0) {
                        outStream.write(buffer, 0, bytesRead);
                        bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                    }

                    outStream.writeBytes(lineEnd);

                    // The closing boundary follows the single part, which carries a trailing "--".
                    outStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

                    // Responses from the server (code and message)
                    outStream.flush();
                    // Closing the output stream before getResponseCode finishes the body the
                    // server is waiting for.
                    outStream.close();
                    // The file stream is closed early; the finally call closes it again, which
                    // does nothing for a stream already closed.
                    closeFileStream(fileInputStream);
                    int response = urlConn.getResponseCode();
                    if(Engine.debugLog)
                        logger.logInfo("httpMultiPartPost : response code : " + response);

                    if (response != 200) {
                        httpResult.index = -1003;

                    } else {
                        inStream = new InputStreamReader(urlConn.getInputStream(), HttpConstants.charsetName);
                        // Response from server after file and data
                        bufferedReader = new BufferedReader(inStream,16 * 1024);

                        try{
                        StringBuilder strBuilder = new StringBuilder(16 * 1024);


                        String line;



                        while((line = bufferedReader.readLine()) != null) {

                            strBuilder.append(line);
                        }
                        // Set to null so the finally block does not close it a second time.
                        bufferedReader.close();
                        bufferedReader = null;
                        httpResult.index = 1;
                        httpResult.label = strBuilder.toString();
                        }catch(OutOfMemoryError e)
                        {
                            MemoryUtils.resetCaches();
                            httpResult.index = -1005;
                            if(Engine.debugLog)
                                logger.logInfo("httpMultiPartPost : out of memory error : ");
                        }
                    }
                }
                catch(MalformedURLException mue)
                {
                    logger.logMessage("httpMultiPartPost() : MalformedURLException "+mue);
                    // Like the timeout and protocol catches, this one falls through to break
                    // below, so it is not retried.
                    httpResult.index = -1002;
                }
                catch(ProtocolException pe)
                {
                    httpResult.index = -1003;
                }
                catch(SocketTimeoutException e)
                {
                    // SocketTimeoutException is an IOException, so it must be caught before the
                    // general IOException catch to avoid a retry.
                    httpResult.index = -1001;
                    logger.logMessage("httpPost : ConnectTimeoutException"+e);

                }
                catch(IOException e)
                {
                    // Every IOException that reaches here is retried. A FileNotFoundException
                    // leaves -1004, and any other IOException ends as -1002, replacing the -1001
                    // set just before.
                    if(Engine.debugLog)
                        logger.logError("httpMultiPartPost() : IOException " + e);
                    httpResult.index = -1001;
                    if(e instanceof FileNotFoundException){
                        httpResult.index = -1004;
                    } else {
                        if(Engine.debugLog)
                            logger.logError("httpMultiPartPost() : MalformedURLException " + e);
                        httpResult.index = -1002;
                    }
                    // continue skips the break at the bottom; finally still runs first, so the
                    // connection and file are closed before the retry.
                    ++count;
                    continue;
                }
                catch(OutOfMemoryError e)
                {
                    if(Engine.debugLog)
                        logger.logError("httpMultiPartPostImage() : OOM Exception " + e.toString());
                    // The same -1005 index used inside the body read, retried once here.
                    httpResult.index = -1005;
                    ++count;
                    continue;


                }
                catch(Exception e)
                {
                    if(Engine.debugLog)
                        logger.logError("httpMultiPartPostImage() : OOM Exception " + e.getMessage());
                    httpResult.index = -1003;
                    ++count;
                    continue;


                }
                finally
                {
                    closeReader(bufferedReader);
                    closeFileStream(fileInputStream);
                    closeInputStreamReader(inStream);
                    closeConnection(urlConn);
                }
                // Reached after a received status or a catch that does not retry, ending the loop
                // after one attempt.
                break;
            }
        }
        // Null only when the inputs were empty; otherwise the last attempt's result.
        return httpResult;
    }



    /**
     * This and the other close helpers below accept null and swallow close errors, so finally
     * blocks can call them for resources that were never opened.
     */
    private void closeReader(BufferedReader dataInput)
    {
         if(null != dataInput){
             try {
                dataInput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            }
    }
    private void closeFileStream(FileInputStream fileInputStream)
    {
        if(fileInputStream != null){
            try {
                fileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    private void closeInputStream(InputStream is)
    {
        if(is!=null)
        {
            try {
                is.close();
            } catch (IOException e) {
                if(Engine.debugLog)
                    WelravoApp.getAppHelper().logError("closeInputStream() : exception while closing input stream : " + e);
                e.printStackTrace();
            }

        }
    }
    private void closeInputStreamReader(InputStreamReader is)
    {
        if(is!=null)
        {
            try {
                is.close();
            } catch (IOException e) {
                if(Engine.debugLog)
                    WelravoApp.getAppHelper().logError("closeInputStream() : exception while closing input stream : " + e);
                e.printStackTrace();
            }

        }
    }
    /**
     * disconnect releases the connection and any socket it holds; it is called once per attempt in
     * the request methods above.
     */
    private void closeConnection(HttpURLConnection connection)
    {
        if(connection!=null)
        {
            connection.disconnect();
        }
    }
    /**
     * Reads a whole reply as one string, decoded with HttpConstants.charsetName and unzipped only
     * when contEncode is exactly "gzip". Lines are joined without separators. On OutOfMemoryError
     * it resets the memory caches and returns what was read so far, so the caller may get a
     * cut-off body that fails to parse. I/O errors from reading or closing are thrown to the
     * caller.
     */
    public String readStream(InputStream inStream,String contEncode) throws IOException {

        BufferedReader bufferedReader = null;
        StringBuilder strBuilder = new StringBuilder(16 * 1024);
        try {
           // The comparison is case-sensitive and done by value, so a null contEncode goes to the
           // plain reader.
           if("gzip".equals(contEncode))
           {
               bufferedReader = new BufferedReader(new InputStreamReader(new GZIPInputStream(inStream), HttpConstants.charsetName), 16 * 1024);
           }
           else
           {
               bufferedReader = new BufferedReader(new InputStreamReader(inStream, HttpConstants.charsetName), 16 * 1024);
           }
           if(null != bufferedReader){
                String line = bufferedReader.readLine();
                while(line != null){
                    strBuilder.append(line);
                    line = bufferedReader.readLine();

                }
            }

        } catch(OutOfMemoryError e){
            MemoryUtils.resetCaches();
            FileLogger logger = WelravoApp.getAppHelper();
            if(Engine.debugLog)
                logger.logError("readIt() : out of memory  : " + e);
            // Releases the builder's unused capacity before the partial text is returned.
            strBuilder.trimToSize();
        }
        finally{
            if(null != bufferedReader)
            {
                bufferedReader.close();
            }

        }

        return strBuilder.toString();
    }

    /**
     * Serializes and posts one UiEvent's request on the caller's thread, outside eventQueue. The
     * parsed response is dropped, so resp only decides whether jsonToBean runs, which matters for
     * types whose parsing has side effects, such as 147, 154 and 161. A null uiEvent throws a
     * NullPointerException.
     */
    public void processRequest(int eventType, UiEvent uiEvent, boolean resp) {

        String requestJsonString = beanToJson(uiEvent.request);
        // A failed serialization gives a null string, so httpPost returns null and nothing is
        // sent.
        HttpResult httpResult  = httpPost(requestJsonString,eventType);
        if(resp){
            if(httpResult != null)
                parseNetResponse(httpResult,eventType);
        }

    }

    /**
     * Called by httpPost around each request for event types found in PushHandler.codeMap: true
     * passes the mapped value as text to onResponse, and false passes null. Other event types
     * cause no call.
     */
    public void notifyCachedEvent(int eventType, boolean val)
    {
        if(PushHandler.codeMap.containsKey(eventType))
        {
            if(val)
                onResponse(""+PushHandler.codeMap.get(eventType).toString());
            else
                onResponse(null);
        }
    }
    /**
     * Empty hook; a subclass that overrides it receives the notices from notifyCachedEvent.
     */
    public void onResponse(String val) {  }
    /**
     * Called when the loop has finished an event. It removes the queue head only when the head's
     * payload equals the finished one and the head had been posted; otherwise the queue and
     * currentEvent are left as they are. It then posts the new head if AppUtils.enabled and
     * currentEvent is null. httpResult is only logged.
     */
    protected void manageEvent(HttpResult httpResult, int eventType, Object payload) {
        // Called from handleEvent for each processed event, including those that never reach the
        // network.
        FileLogger logger = WelravoApp.getAppHelper();

        // A null payload leaves the queue untouched and posts nothing.
        if (null == payload) {
            if (Engine.debugLog) {
                logger.logError("manageEvent() : object is null");
            }
        } else {
            if (Engine.debugLog) {
                logger.logInfo("manageEvent() : Response : for event type : " + eventType + "response : " + httpResult);
            }

           synchronized (eventQueue) {
                // remove this event from the queue
                if (eventQueue.size() > 0) {
                   NetEvent evt = eventQueue.get(0);
                  if (null != evt) {
                      // Only the head is compared; a matching payload further back in the queue is
                      // not removed here.
                      if (payload.equals(evt.payload)){
                        if (evt.addedToMsgQueue) {
                          if (Engine.debugLog) {
                              logger.logDebug("manageEvent() : event is handled successfully , removing it from network queue");
                            }
                          // Removed by reference, so a duplicate NetEvent with an equal payload
                          // further back stays queued.
                          eventQueue.remove(evt);
                            // Clearing currentEvent is what allows the post of the next head
                            // below.
                            currentEvent = null;
                          } else {
                              if (Engine.debugLog) {
                                logger.logError("manageEvent() : addedInMsgQueue flag is false of processed event");
                              }
                          }
                      } else
                      {
                        if (Engine.debugLog) {
                            logger.logError("manageEvent() : processed event is not same as first network event queue");
                          }
                    }
                  } else {
                      if (Engine.debugLog) {
                        logger.logError("manageEvent() : netEvent is null");
                    }
                  }
                } else {
                    if (Engine.debugLog) {
                        logger.logError("manageEvent() : netEventQueue is null");
                      }
                }

                // post the next event in queue
                if (AppUtils.enabled) {
                    // AppUtils.enabled is a separate flag from the isNetworkAvailable check used
                    // elsewhere; while it is false the queue is kept and nothing is posted.
                    if (Engine.debugLog) {
                        logger.logDebug("manageEvent() :network is available");
                      }
                    if (eventQueue.size() > 0) {

                      NetEvent netEvent = eventQueue.get(0);
                     if (null != netEvent) {
                        if (Engine.debugLog) {
                            logger.logDebug("manageEvent() : adding next event from network queue to msg queue");
                          }
                        // currentEvent is still set here only when the finished event did not
                        // match the head, and then nothing new is posted.
                        if (null == currentEvent) {

                            // The head is posted to the loop but stays in eventQueue until its own
                            // manageEvent removes it.
                            if (super.postEvent(netEvent.eventType, 0, netEvent.payload)) {
                                if (Engine.debugLog) {
                                    logger.logDebug("manageEvent() : event added successfully in msg event queue");
                                   }
                                netEvent.addedToMsgQueue = true;
                                currentEvent = netEvent;
                            } else {
                                // After a failed post the head stays queued with addedToMsgQueue
                                // false, so a later match on it does not remove it.
                                netEvent.addedToMsgQueue = false;
                                currentEvent = null;
                                if (Engine.debugLog) {
                                    logger.logError("manageEvent() : event could not added in msg event queue");
                                   }
                            }

                        } else {
                            // This marks the head as not posted even though it may be the event in
                            // flight, whose later manageEvent then finds the flag false and keeps
                            // it.
                            netEvent.addedToMsgQueue = false;
                            if (Engine.debugLog) {
                                logger.logDebug("manageEvent() : net event is not null");
                              }
                        }

                      }

                    } else {
                        if (Engine.debugLog) {
                            logger.logInfo("manageEvent() :network event queue is of size 0");
                          }
                      }

                } else {
                    if (Engine.debugLog) {
                        logger.logError("manageEvent() :network is not available");
                      }
                }
            }

        }

    }

    /**
     * Clears eventQueue and currentEvent before the base class shuts the loop down, and returns
     * false whatever the base returns.
     */
    @Override
    public boolean destroy() {
        clearEvents();
        super.destroy();
        return false;
    }


    /**
     * Idempotent: returns true at once if already initialized. The loop is set up for 169 event
     * types, the same bound addEvent checks.
     */
    protected boolean init(Context context) {

        FileLogger logger = WelravoApp.getAppHelper();
        if (initialized) {
            if (Engine.debugLog) {
                logger.logError("init() : network already initialized");
            }
            return initialized;
        } else {
            // Set before the checks below, so it is in place even if loop setup fails and init is
            // called again.
            mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            logger.setTag(logTag);
            // Returns false with initialized still false, so a later init can try again.
            if (null == Engine.getInstance()) {
                if (Engine.debugLog) {
                    logger.logError("init() : Engine Object is null");
                }
                return initialized;
            }
             else if (!super.initMsgLoop(logger, 169)) {
                // The loop is created for 169 event types; a failure leaves initialized false.
                if (Engine.debugLog) {
                    logger.logError("init() : msgloop initialization fail");
                }
                return initialized;
            } else {
                initialized = true;
                if (Engine.debugLog) {
                    logger.logDebug("init() :network initialized successfully");
                }
                return initialized;
            }

        }
    }



    /**
     * GET of url, returned as a HttpResult: 1 with the body for 200, -1004 for 404, and -1003 for
     * other statuses, protocol errors and unexpected exceptions. A socket timeout gives -1001. Out
     * of memory and other I/O errors are retried once. Returns null for an empty url.
     */
    public HttpResult httpGet(String url) {

        FileLogger logger = WelravoApp.getAppHelper();
        HttpResult sel = null;

        if (TextUtils.isEmpty(url)) {
            if (Engine.debugLog) {
                logger.logError("httpGet() : req url null");
            }
        } else {
            // out of memory and I/O errors are retried once
            int count = 0;
            // Two attempts; only out-of-memory and general I/O errors reach the continue that
            // retries.
            while(count < 2)
            {

                HttpURLConnection conn = null;


                // A fresh result per attempt, so the retry does not keep the first index.
                sel = new HttpResult();

                try {

                    // The connection comes from ConnectionFactory, the same source as the POST
                    // methods, not from direct URL handling as in fetchLatestVersion.
                    conn = ConnectionFactory.openConnection(url, "GET");

                    // get response code. At this stage, it will connect to the server
                    int code = conn.getResponseCode();
                    if (Engine.debugLog) {
                        logger.logInfo("httpGet : response code : " + code + " url: "+ url);
                    }
                    if(code == 200){
                        // The body is decoded with the platform default charset rather than
                        // HttpConstants.charsetName and is not unzipped.
                        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        StringBuilder strBuilder = new StringBuilder(16 * 1024);

                        String line;

                        while((line = br.readLine()) != null) {
                          strBuilder.append(line);
                        }

                        sel.index = 1;
                        sel.label = strBuilder.toString();

                    } else if(code == 404){
                        if(Engine.debugLog)
                        {
                        logger.logError("downloadFile : status code  is not ok" + code +" url "+ url );
                        }
                        sel.index = -1004;

                    }else if(code != 200){
                        // Here code is always other than 200 and 404, so this test always passes.
                        sel.index = -1003;
                    }

                }
                catch(OutOfMemoryError e)
                {
                    // Memory caches are set up again before the retry, and the index is -1003 if
                    // the retry also fails.
                    MemoryUtils.initCaches();
                    sel.index = -1003;
                    logger.logMessage("httpGet : OutOfMemoryError"+e);
                    ++count;
                    continue;

                }
                catch(FileNotFoundException e){

                    if(Engine.debugLog)
                    {
                    logger.logError("httpGet : FileNotFoundException "+e.getMessage());
                    e.printStackTrace();
                    }
                    // A FileNotFoundException or MalformedURLException ends with index 1 and no
                    // label; parseNetResponse would turn that into -10005.
                    sel.index = 1;


                }
                catch(MalformedURLException e ){

                    if(Engine.debugLog)
                    {
                    logger.logError("httpGet : FileNotFoundException "+e.getMessage());
                    e.printStackTrace();
                    }
                    sel.index = 1;

                }
                catch(ProtocolException e){
                    // FileNotFoundException, MalformedURLException, ProtocolException and
                    // SocketTimeoutException are all IOExceptions and are caught before the
                    // general IOException catch, so none of them is retried.
                    sel.index = -1003;
                }
                catch(SocketTimeoutException e){
                    sel.index = -1001;
                    logger.logMessage("httpPost : ConnectTimeoutException"+e);
                }
                catch(IOException e){
                    if(Engine.debugLog)
                    {
                    logger.logError("httpGet : IOException "+e.getMessage());
                    e.printStackTrace();
                    }
                    sel.index = -1003;
                    // The retry opens a new connection to the same url.
                    ++count;
                    continue;

                }
                catch(Exception e)
                {
                    if(Engine.debugLog)
                    {
                    logger.logError("httpGet : Exception "+e.getMessage());
                    e.printStackTrace();
                    }
                    sel.index = -1003;
                }
                finally{

                    // Passing null makes these two calls do nothing; only the connection is closed
                    // here.
                    closeReader(null);
                    closeInputStreamReader(null);
                    closeConnection(conn);

                }
                // Ends the loop after a status or any catch that does not continue.
                break;
            }
        }
        return sel;
    }

    /**
     * Runs on the message loop for each posted event and casts the payload to UiEvent, so every
     * queued payload must be one. It serializes and sends the request, releases the queue head,
     * and reports a NetworkResponse with type 2 to the engine. It returns false for an invalid
     * type or payload, no network or a null request bean, and true otherwise, including when a
     * Throwable was caught and reported as -10007.
     */
    @Override
    public  boolean handleEvent( int eventType,  int arg1, Object payload) {
        FileLogger logger = WelravoApp.getAppHelper();
        logger.setTag(logTag);
        Engine engine = Engine.getInstance();
        if (Engine.debugLog) {
            logger.logInfo("NetworkController handleEvent() : Entry");
        }
        // A payload that is not a UiEvent throws ClassCastException here, before the try, so it is
        // not caught below.
        UiEvent uiEvent = ((null != payload)? (UiEvent)payload:null);
        HttpResult httpResult  = null;
        try {
            // A null payload or an out-of-range type goes to the else branch and is reported as
            // -10003 without touching the queue.
            if (eventType >= 0 && eventType <= 169 && null != payload) {

                if (!AppUtils.isNetworkAvailable(WelravoApp.getAppContext())) {
                    if (Engine.debugLog) {
                        logger.logError("handleEvent() : network not available");
                    }
                    // Losing the network drops every queued request, not just this one; only this
                    // event gets a -10006 reply, and the rest are discarded without one.
                    synchronized (eventQueue) {

                        eventQueue.clear();
                        currentEvent = null;
                    }
                    NetworkResponse nr = new NetworkResponse();
                    nr.resultCode = -10006;
                    // The request is attached so the engine can tell which call failed.
                    nr.request = uiEvent.request;
                    engine.addEngineEvent(2, eventType, nr);
                    return false;
                } else {

                    // manageEvent runs first so the next queued request is not held back by this
                    // bad one.
                    if (null == uiEvent.request) {

                        if (Engine.debugLog) {
                            logger.logError("handleEvent() : req bean object is null for event type : " + eventType);
                        }
                        manageEvent(null, eventType, payload);

                        NetworkResponse nr = new NetworkResponse();
                        nr.resultCode = -10003;
                        engine.addEngineEvent(2, eventType, nr);
                        return false;
                    } else {

                        if (Engine.debugLog) {
                            logger.logInfo("NetworkController handleEvent() : bean to json");
                        }
                        // prepare the request json
                        String requestJsonString = beanToJson(uiEvent.request);

                             // requestType 1 is a form post. Type 2 uploads the file at
                             // uiEvent.filePath, or with no path does a form post only when useCache or
                             // useSecure is TRUE_VALUE. Type 3 uploads the images described at
                             // uiEvent.localPath. Any other case leaves httpResult null.
                             switch(uiEvent.requestType)
                             {
                                  case 1 :
                                      // Used only to log how long the post took.
                                      long aStartTime = System.currentTimeMillis();
                                      if(Engine.debugLog)
                                          logger.logDebug("handleEvent() : httpPost request for event type" + eventType + "at time" + aStartTime);
                                      httpResult  = httpPost(requestJsonString,eventType);
                                      if(Engine.debugLog)
                                          logger.logDebug("handleEvent() : httpPost response get for event type : " + eventType + " after time : " + (System.currentTimeMillis() - aStartTime));
                                      break;

                                   case 2 :
                                       // With no file path, a type 2 request is posted as a form
                                       // only when useCache or useSecure equals
                                       // AppUtils.TRUE_VALUE; otherwise nothing is sent.
                                       if (TextUtils.isEmpty(uiEvent.filePath) )
                                       {
                                           if(uiEvent.useCache == AppUtils.TRUE_VALUE || uiEvent.useSecure == AppUtils.TRUE_VALUE)
                                           {
                                               httpResult  = httpPost(requestJsonString,eventType);
                                           }

                                       }
                                       else
                                           httpResult   = multiPartPost(uiEvent.filePath, requestJsonString);
                                       break;
                                   case 3 :
                                       // An empty localPath sends nothing and leads to the -10007
                                       // reply below.
                                       if (TextUtils.isEmpty(uiEvent.localPath))
                                       {
                                          httpResult  = null;
                                       }
                                       else
                                           httpResult  = multiPartPostImage(uiEvent.localPath, requestJsonString);
                                       break;
                                   // An unknown requestType sends nothing and leads to -10007.
                                   default:
                                       break;
                             }

                                NetworkResponse nr = null;
                                // manageEvent runs even when no request was made, so the
                                // queue head is always released here.
                                // Done before parsing and reporting, so the next queued
                                // request is posted before the engine sees this response.
                                manageEvent(httpResult, eventType, payload);
                                if(httpResult != null)
                                {
                                // parseNetResponse returns non-null for a non-null result, so nr
                                // is only null when no request was made.
                                nr = parseNetResponse(httpResult,eventType);
                                }
                                // Covers a skipped request and a failed serialization, since
                                // httpPost returns null for an empty string; both are reported as
                                // -10007.
                                if(nr == null)
                                {
                                    nr = new NetworkResponse();
                                    nr.resultCode = -10007;
                                }
                                // The UiEvent's routing fields are copied onto the response so the
                                // engine can return it to whoever issued the request.
                                nr.request = uiEvent.request;
                                nr.callbackTag = uiEvent.callbackTag;
                                nr.eventTag = uiEvent.eventTag;
                                nr.retryCount = uiEvent.retryCount;
                                nr.ackRequired = uiEvent.ackRequired;
                                nr.requestTag = uiEvent.requestTag;
                                nr.extraData = uiEvent.extraData;
                                // Reported after manageEvent, so the next request may already be
                                // running when the engine handles this one.
                                engine.addEngineEvent(2, eventType, nr);

                            if (Engine.debugLog) {
                                logger.logInfo("NetworkController handleEvent() : EXIT");
                            }

                        }
                    }

            } else {
                if (Engine.debugLog) {
                    logger.logError("handleEvent() : incorrect parameter");
                }
                NetworkResponse nr = new NetworkResponse();
                nr.resultCode = -10003;
                Engine.getInstance().addEngineEvent(2, eventType, nr);
                return false;
            }
        } catch(Throwable e){
            // If the Throwable came before manageEvent was called, the queue head and currentEvent
            // stay as they were.
            if (Engine.debugLog) {
                logger.logError("NetworkController : handleEvent() : " + e);
            }
            // Only request and callbackTag are copied here, unlike the normal path, which also
            // copies the other routing fields.
            NetworkResponse nr = new NetworkResponse();
            nr.resultCode = -10007;
            nr.request = uiEvent.request;
            nr.callbackTag = uiEvent.callbackTag;
            engine.addEngineEvent(2, eventType, nr);
        }
        return true;

    }
    /**
     * Fetches an app store page with a plain GET using 30 second timeouts and reads the version
     * text after the marker itemprop="softwareVersion"> followed by a space. Returned index: 0
     * with label set when the front end's isUpdateAvailable accepts that text, 1 when it does not,
     * 3 when the page says the URL was not found, 4 when the marker is missing, and -1003 or -1001
     * on errors. An empty url returns null.
     */
    public HttpResult fetchLatestVersion(String url) {
        FileLogger logger = WelravoApp.getAppHelper();
        HttpResult sel = null;
        if (TextUtils.isEmpty(url)) {
            if (Engine.debugLog) {
                logger.logError("httpGet() : req url null");
            }
        } else {
            sel = new HttpResult();
            HttpURLConnection conn = null;
            InputStream inStream = null;
            try {

                URL pageUrl = new URL(url);
                // Opened directly from the URL rather than through ConnectionFactory, so it does
                // not use that factory's connection setup.
                conn = (HttpURLConnection) pageUrl.openConnection();
                conn.setDoOutput(false);
                conn.setDoInput(true);
                conn.setRequestMethod("GET");

                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                conn.connect();

                // Any status but 200 gives -1003 without reading the page.
                if (conn.getResponseCode() != 200) {
                    if (Engine.debugLog)
                        logger.logError("httpgetNew : invalid status code HTTP:"
                                + conn.getResponseCode() + " "
                                + conn.getResponseMessage());
                    sel.index = -1003;
                } else {
                    // Set before parsing; the branches below replace it, except when
                    // isUpdateAvailable rejects the text, where it is set to 1 again.
                    sel.index = 1;
                    inStream = conn.getInputStream();

                    String line = null;
                    // The charset name is passed as contEncode, so the body is never unzipped
                    // here; this request does not ask for gzip.
                    String pageBody = readStream(inStream,
                            HttpConstants.charsetName);
                    // 28 is the length of the marker including its trailing space, so the
                    // substring starts right after it. lastIndexOf takes the last marker on the
                    // page, and split keeps the text before the first "  </div> </div>". For a
                    // page ending in the marker, then "abc  </div> </div>", line is "abc". Without
                    // the closing text the whole rest of the page is kept.
                    if(pageBody.contains("itemprop=\"softwareVersion\"> ")){
                        line = pageBody
                                .substring(
                                        pageBody
                                                .lastIndexOf("itemprop=\"softwareVersion\"> ") + 28)
                                .split("  </div> </div>")[0];

                    }else if(pageBody.contains("We're sorry, the requested URL was not found on this server.")){
                        // the store page was not found
                        sel.index = 3;

                        // The finally block still runs and closes the stream and connection.
                        return sel;


                    }
                    // The marker was missing and the not-found text was absent too.
                    if (line == null) {
                        sel.index = 4;
                        return sel;
                    }
                    else if (Engine.getInstance().getFrontEnd().isUpdateAvailable(line)) {
                        // Only this case sets label; the caller reads the new version from it.
                        sel.label = line;
                        sel.index = 0;
                    } else {
                        sel.index = 1;
                    }
                }
            } catch (ProtocolException pe) {

                logger.logMessage("httpGEtNew : ClientProtocolException" + pe);
                // ProtocolException is caught before the general Exception catch, though both give
                // -1003.
                sel.index = -1003;

            } catch (SocketTimeoutException e) {
                sel.index = -1001;
                logger.logMessage("httpGETNew : SocketTimeoutException : " + e);

            } catch (Exception e) {

                sel.index = -1003;
                logger.logMessage("httpGETNew : Network Exception" + e);
            } catch (Throwable e) {
                // errors are not reported, the current result is returned
            } finally {

                // Closed here as well as inside readStream; closing an already closed stream is
                // harmless.
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        logger.logMessage("httpGETNew : SocketTimeoutException : "
                                + e);
                    }
                }
                if (conn != null)
                    conn.disconnect();

            }
        }
        // null only for an empty url.
        return sel;

    }
    /**
     * Empties eventQueue and clears currentEvent under the same lock addEvent and manageEvent use,
     * and always returns false. An event already posted to the loop is not recalled: it still
     * reaches handleEvent, and its manageEvent finds an empty queue and only logs.
     */
    public boolean clearEvents() {
        // clear the network queue
        synchronized (eventQueue) {
            if (null != eventQueue) {
                eventQueue.clear();
            }
            currentEvent = null;
        }
        return false;
    }


    /**
     * Drops the queued requests while the app is paused.
     */
    public void onPause() {
        // No paused state is kept, so addEvent keeps accepting requests after this call.
        clearEvents();
    }

}
