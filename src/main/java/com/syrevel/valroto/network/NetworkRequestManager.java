package com.syrevel.valroto.network;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.valroto.dudesdk.models.BaseModel;
import com.valroto.dudesdk.models.BaseModelList;
import com.valroto.dudesdk.models.FFAttachmentModelList;
import com.valroto.dudesdk.models.Filter;
import com.syrevel.valroto.models.Assignee;
import com.syrevel.valroto.models.FilterModel;
import com.syrevel.valroto.models.LoginModel;
import com.syrevel.valroto.models.StatusChange;
import com.syrevel.valroto.models.StatusModel;
import com.syrevel.valroto.models.TransactionModel;
import com.syrevel.valroto.models.UserModel;
import com.syrevel.valroto.models.WorkOrderFilter;
import com.syrevel.valroto.models.WorkOrderFull;
import com.syrevel.valroto.network.parsing.AttachmentListParser;
import com.syrevel.valroto.network.parsing.BaseModelListParser;
import com.syrevel.valroto.network.parsing.BaseModelParseStrategy;
import com.syrevel.valroto.network.parsing.ClassParseStrategy;
import com.syrevel.valroto.network.parsing.LoginXmlParser;
import com.syrevel.valroto.network.parsing.PMTask;
import com.syrevel.valroto.network.parsing.PMTaskList;
import com.syrevel.valroto.network.parsing.PMTaskListParser;
import com.syrevel.valroto.network.parsing.PMTaskParser;
import com.syrevel.valroto.network.requests.BaseRequest;
import com.syrevel.valroto.network.requests.EntityRequest;
import com.syrevel.valroto.network.requests.MultipartRequest;
import com.syrevel.valroto.network.soap.SoapActions;
import com.syrevel.valroto.network.soap.SoapBodyGenerator;
import com.syrevel.valroto.utils.LoginCache;
import com.syrevel.valroto.workorders.WorkOrderStatus;

import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * - This is the main access point for all requests to the Dude Solutions API.  The rest of the application can be
 * unaware of how the methods sent in here are completed.
 * <p>
 * - There are four broad types of response callbacks:
 * 1. Expected use case errors or failures.  Standard volley use case.
 * These are typically surfaced at the main application level to the UI.
 * 2. Exceptions thrown during network requests.  Special case that we don't expect to happen.
 * 3. Parsing/Network issues in preparation to make a request- "NetworkExecutionException".  Expected.  These exceptions
 * are thrown as we prepare for a network request but things go wrong.  The error of these should be thrown to the UI.
 * 4. Something else really bad happened.  This should destroy the entire application.
 */
public class NetworkRequestManager implements Response.Listener<LoginModel>, Response.ErrorListener {

    /**
     * Volley timeout of 30 seconds with one retry and a backoff multiplier of 1, so the retry gets
     * 30 + 30 * 1 = 60 seconds. A request can take about 90 seconds before its error listener
     * fires.
     */
    private static final DefaultRetryPolicy RETRY_POLICY = new DefaultRetryPolicy(30 * 1000, 1, 1);
    /**
     * Created eagerly when the class loads. The queue, cache and handler it uses are static and
     * stay null until initQueue runs.
     */
    private final static NetworkRequestManager mManager = new NetworkRequestManager();
    private static final String TAG = NetworkRequestManager.class.getName();

    public static final int DEFAULT_PAGE_SIZE = 250;

    private static RequestQueue requestQueue;
    private static RequestHandler requestHandler;
    private static LoginCache loginCache;
    /**
     * Holds the last refresh request sent through sendTokenRefreshRequest. Each call overwrites
     * it, and both callbacks of this class reset it to null.
     */
    private EntityRequest<LoginModel> tokenRequest;

    private NetworkRequestManager() {
    }

    public static NetworkRequestManager getInstance() {
        return mManager;
    }

    /**
     * - You must call this method before using the NetworkRequestManager to make any requests.
     * - The queue, login cache and request handler are only created on the first call, so this can be called
     * from the application's onCreate method instead of in every activity.
     */
    public static void initQueue(Context context) {
        // Only requestQueue is checked, so all three fields are set together on the first call.
        // Later calls, even with another context, change nothing. The application context keeps
        // the queue from holding on to an Activity.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
            loginCache = LoginCache.getInstance(context);
            requestHandler = new RequestHandler(context);
        }
    }

    /**
     * Verify that initQueue has been called before accessing the request queue.
     *
     * @return The shared 'RequestQueue' instance.
     */
    private RequestQueue getRequestQueue() {
        // Fails fast with a readable message instead of a bare NullPointerException later inside
        // Volley.
        if (requestQueue == null) {
            throw new NullPointerException("The request queue is null.  You must call " +
                    "NetworkRequestManager.initQueue before accessing the queue.");
        }
        return requestQueue;
    }

    /**
     * loginCache is null until initQueue has run, so calling this or getUserModel earlier throws
     * NullPointerException.
     */
    public static LoginModel getLoginModel() {
        return loginCache.getLoginModel();
    }

    public static UserModel getUserModel() throws LoginCache.LogoutException {
        return loginCache.getUserModel();
    }


    /**
     * Cancels all requests from the RequestQueue that were initiated with the tag.
     *
     * @param tag typically 'this' or an Activity Context
     */
    public void cancelAllForTag(Object tag) {
        // Volley matches the tag by identity, so pass the same object that was given to
        // addRequest.
        getRequestQueue().cancelAll(tag);
    }

    /**
     * All methods that make a request to our server need to add the request to the queue using this method.  Having this
     * all piped through the same point gives us one place to set the tag and retry policy for all API requests.
     *
     * @param request Any type of request to our server
     */
    public void addRequest(Request<?> request, Object tag) {
        // Tag and retry policy are set before the request is queued, since a dispatcher thread may
        // start it as soon as add returns.
        request.setTag(tag);
        request.setRetryPolicy(RETRY_POLICY);
        getRequestQueue().add(request);
    }


    /**
     * Used to attach url parameters to the end of a url.
     *
     * @param url    The url of a GET request
     * @param params Parameters to end up at the end of a request
     * @return a full url with parameters attached
     */
    public static String addParamsToRequestURL(String url, List<BasicNameValuePair> params) {
        // Encodes each pair as name=value and joins the pairs with '&'. For example, "/workorders"
        // with status=3 and pageSize=250 becomes "/workorders?status=3&pageSize=250". A url that
        // already has '?' gets "&status=3&pageSize=250" instead. An empty list leaves a trailing
        // '?' or '&'.
        String paramString = URLEncodedUtils.format(params, "utf-8");
        if (url.contains("?")) {
            url += "&" + paramString;
        } else {
            url += "?" + paramString;
        }
        return url;
    }


    /**
     * Send the request to get an access token for the user
     */
    public void sendLoginRequest(Object tag, String username,
                                 String password, Response.Listener<LoginModel> listener,
                                 Response.ErrorListener errorListener) {
        // The SOAP login calls go straight to the queue; sending them through RequestHandler would
        // throw while no login model is cached. Any exception while building the request is only
        // printed, and neither listener is called.
        try {
            Map<String, String> mHeaders;
            EntityRequest<LoginModel> loginRequest;
            StringEntity entity;

            mHeaders = new HashMap<>();
            mHeaders.put("SoapAction", SoapActions.GENERATE_ACCESS_TOKEN);

            entity = new StringEntity(SoapBodyGenerator.getSoapLoginBodyString(username, password), "UTF-8");
            entity.setContentType("text/xml");

            loginRequest = new EntityRequest<>(Request.Method.POST, UrlGenerator.getTokenService(), listener,
                    errorListener, new LoginXmlParser<LoginModel>(LoginXmlParser.loginModelParseAction));
            loginRequest.setEntity(entity);
            loginRequest.setHeaders(mHeaders);
            addRequest(loginRequest, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets user's login name from user's email
     *
     * @param email - user email to get loginName with
     */
    public void sendLoginNameRequest(Object tag, String email,
                                     Response.Listener<String> listener,
                                     Response.ErrorListener errorListener,
                                     boolean forgotLoginName) {
        try {
            Map<String, String> mHeaders;
            EntityRequest<String> loginNameRequest;
            StringEntity entity;

            mHeaders = new HashMap<>();
            mHeaders.put("SoapAction", SoapActions.GET_LOGIN_NAME_BY_EMAIL);

            entity = new StringEntity(SoapBodyGenerator.getConnectAuthenticateLoginName(email, !forgotLoginName), "UTF-8");
            entity.setContentType("text/xml");

            loginNameRequest = new EntityRequest<>(Request.Method.POST, UrlGenerator.getTokenService(), listener,
                    errorListener, new LoginXmlParser<String>(LoginXmlParser.loginNameParseAction));
            loginNameRequest.setEntity(entity);
            loginNameRequest.setHeaders(mHeaders);
            addRequest(loginNameRequest, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks user's email for connect auth endpoint redirection url
     */
    public void sendConnectAuthEndpointRequest(Object tag, String email,
                                               Response.Listener<String> listener, Response.ErrorListener errorListener) {
        try {
            Map<String, String> mHeaders;
            EntityRequest<String> cAuthEndpointRequest;
            StringEntity entity;

            mHeaders = new HashMap<>();
            mHeaders.put("SoapAction", SoapActions.GET_C_AUTH_ENDPOINT);

            entity = new StringEntity(SoapBodyGenerator.getConnectAuthenticateEndpoint(email), "UTF-8");
            entity.setContentType("text/xml");

            cAuthEndpointRequest = new EntityRequest<>(Request.Method.POST, UrlGenerator.getTokenService(), listener,
                    errorListener, new LoginXmlParser<String>(LoginXmlParser.cAuthEndpointRedirectUrlParseAction));
            cAuthEndpointRequest.setEntity(entity);
            cAuthEndpointRequest.setHeaders(mHeaders);
            addRequest(cAuthEndpointRequest, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends a request to our server to generate a new access token to replace an expired one using the refresh token
     */
    public void sendTokenRefreshRequest(Object tag, String refreshToken,
                                        Response.Listener<LoginModel> listener, Response.ErrorListener errorListener) {
        try {
            Map<String, String> mHeaders;
            StringEntity entity;

            mHeaders = new HashMap<>();
            mHeaders.put("SoapAction", SoapActions.REFRESH_ACCESS_TOKEN);

            entity = new StringEntity(SoapBodyGenerator.getSoapTokenRefreshBodyString(refreshToken), "UTF-8");
            entity.setContentType("text/xml");

            // Kept in the field so this class's onResponse and onErrorResponse can clear it. Only
            // the listeners passed in here are attached to the request.
            tokenRequest = new EntityRequest<>(Request.Method.POST, UrlGenerator.getTokenService(),
                    listener, errorListener, new LoginXmlParser<LoginModel>(LoginXmlParser.loginModelParseAction));
            tokenRequest.setEntity(entity);
            tokenRequest.setHeaders(mHeaders);
            addRequest(tokenRequest, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A failed token request clears the pending token request.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Clears the stored refresh request; nothing is retried here.
        tokenRequest = null;
    }

    /**
     * A valid login model returned from a token request is saved to the login cache.
     */
    @Override
    public void onResponse(LoginModel loginModel) {
        // The new token is cached so later calls through RequestHandler send it.
        loginCache.saveLoginModel(loginModel);
        tokenRequest = null;
    }

    /**
     * This uses a special request handler object to send requests for user data.  The requesthandler can check token
     * validity, refresh the token, and the request will send properly accounting for possible refresh/logout states.
     * <p>
     * We manually post the request to the queue via a call to handleRequest.  Handle request will throw
     * if there is no valid login.
     */
    public void sendUserInfoRequest(Object tag, Response.Listener<UserModel> listener,
                                    Response.ErrorListener errorListener) {

        try {
            BaseRequest<UserModel> mRequest;
            mRequest = new BaseRequest<>(Request.Method.GET, UrlGenerator.getUserInfo(),
                    listener, errorListener, new ClassParseStrategy<>(UserModel.class));
            // handleRequest throws NetworkExecutionException when no login model is cached. As in
            // the methods below, that error reaches errorListener synchronously, before this
            // method returns.
            requestHandler.handleRequest(tag, mRequest);
        } catch (NetworkExecutionException e) {
            errorListener.onErrorResponse(e);
        }
    }

    public void getWorkOrdersForFilter(Object tag, FilterModel filterModel,
                                       int pageSize, int startIndex, Response.Listener<BaseModelList> listener,
                                       Response.ErrorListener errorListener) {

        BaseRequest<BaseModelList> workOrderRequest;
        List<BasicNameValuePair> params = new ArrayList<>();

        // An empty filter sends only the paging params. Each status adds its own "status" pair, so
        // statuses 1 and 4 give "status=1&status=4".
        if (!FilterModel.EMPTY_FILTER_MODEL.equals(filterModel)) {
            // Add statuses to params.
            for (StatusModel status : filterModel.getStatuses()) {
                params.add(new BasicNameValuePair(RequestKeys.STATUS, String.valueOf(status.getId())));
            }

            // Add assigned to or unassigned params.
            addParamsForAssignee(params, filterModel);
        }

        // Add startIndex, and pageSize params.
        params.add(new BasicNameValuePair(RequestKeys.START_INDEX, String.valueOf(startIndex)));
        // pageSize is sent as given; DEFAULT_PAGE_SIZE is not applied here.
        params.add(new BasicNameValuePair(RequestKeys.PAGE_SIZE, String.valueOf(pageSize)));

        workOrderRequest = new BaseRequest<>(Request.Method.GET,
                addParamsToRequestURL(UrlGenerator.baseWorkOrders(), params),
                listener, errorListener, new BaseModelListParser(WorkOrderFilter.class));
        try {
            requestHandler.handleRequest(tag, workOrderRequest);
        } catch (NetworkExecutionException e) {
            errorListener.onErrorResponse(e);
        }
    }

    /**
     * Adds exactly one assignee param: isunassigned=true, includedirectreport=true, or assignedTo
     * with the chosen assignee's user name. The two special assignees are matched with equals
     * before falling back to getUserName.
     */
    private void addParamsForAssignee(List<BasicNameValuePair> params, FilterModel filterModel) {
        Assignee assignee = filterModel.getAssignedTo();
        if (FilterModel.UNASSIGNED_ASSIGNEE.equals(assignee)) {
            params.add(new BasicNameValuePair(RequestKeys.IS_UNASSIGNED, Boolean.toString(true)));
        } else if (FilterModel.DIRECT_REPORTS_ASSIGNEE.equals(assignee)) {
            params.add(new BasicNameValuePair(RequestKeys.INCLUDE_DIRECT_REPORT, Boolean.toString(true)));
        } else {
            params.add(new BasicNameValuePair(RequestKeys.ASSIGNED_TO, filterModel.getAssignedTo().getUserName()));
        }
    }


    public void getWorkOrderById(Object tag, long workOrderId, Response.Listener<BaseModel> listener,
                                 Response.ErrorListener errorListener) {
        String url;
        BaseRequest<BaseModel> mRequest;
        try {
            url = UrlGenerator.getWorkOrderById(workOrderId);
            mRequest = new BaseRequest<>(Request.Method.GET, url,
                    listener, errorListener, new BaseModelParseStrategy());
            requestHandler.handleRequest(tag, mRequest);
        } catch (NetworkExecutionException e) {
            errorListener.onErrorResponse(e);
        }
    }

    /**
     * - Allows entity requests to be created with one method.
     *
     * @param bodyString    JSON body string.
     * @param method        HTTP method of the request.
     * @param url           URL to get body sent to.
     * @param listener      Response successful listener.
     * @param errorListener Response error listener.
     * @param parseStrategy Type of object for response to be parsed into.
     */
    private <T> void createEntityRequest(String bodyString, int method, String url,
                                         Response.Listener<T> listener, Response.ErrorListener errorListener,
                                         ClassParseStrategy<T> parseStrategy,
                                         Object tag) throws NetworkExecutionException {
        // If the body can't be wrapped in a StringEntity, this logs and returns without throwing
        // or calling either listener, so the caller gets no callback.
        StringEntity entity;

        try {
            entity = new StringEntity(bodyString, "UTF-8");
            entity.setContentType("text/json");
        } catch (Exception e) {
            Log.w(TAG, "Unable to create string entity, request not created");
            return;
        }

        EntityRequest<T> request = new EntityRequest<>(method, url,
                listener, errorListener, parseStrategy);
        request.setEntity(entity);
        // handleRequest may hold the request until a token refresh completes, or throw
        // NetworkExecutionException, which the public callers pass to errorListener.
        requestHandler.handleRequest(tag, request);
    }

    public void postNewWorkOrder(WorkOrderFull workOrderFull, Response.Listener<BaseModel> listener,
                                 Response.ErrorListener errorListener, Object tag) {
        try {
            createEntityRequest(BodyGenerator.getWorkOrderBodyString(workOrderFull), Request.Method.POST,
                    UrlGenerator.baseWorkOrders(), listener, errorListener, new BaseModelParseStrategy(), tag);
        } catch (NetworkExecutionException e) {
            errorListener.onErrorResponse(e);
        }
    }

    public void putWorkOrderUpdate(WorkOrderFull workOrderFull, Response.Listener<BaseModel> listener,
                                   Response.ErrorListener errorListener, Object tag) {
        try {
            createEntityRequest(BodyGenerator.getWorkOrderBodyString(workOrderFull), Request.Method.PUT,
                    UrlGenerator.getWorkOrderById(workOrderFull.getId()), listener, errorListener,
                    new BaseModelParseStrategy(), tag);
        } catch (NetworkExecutionException e) {
            errorListener.onErrorResponse(e);
        }

    }

    /**
     * The response is always parsed as a list of Filter, whatever url is given.
     */
    public void getBaseModelList(Object tag, String url, int pageSize, int startIndex,
                                 Response.Listener<BaseModelList> listener,
                                 Response.ErrorListener errorListener) {
        BaseRequest<BaseModelList> request;
        List<BasicNameValuePair> params;

        try {
            params = new ArrayList<>();

            // Add startIndex, and pageSize params.
            params.add(new BasicNameValuePair(RequestKeys.START_INDEX, String.valueOf(startIndex)));
            params.add(new BasicNameValuePair(RequestKeys.PAGE_SIZE, String.valueOf(pageSize)));

            // FIXME: Set this up to be capable of handling multiple types!
            request = new BaseRequest<>(Request.Method.GET, addParamsToRequestURL(url, params),
                    listener, errorListener, new BaseModelListParser(Filter.class));
            requestHandler.handleRequest(tag, request);
        } catch (NetworkExecutionException e) {
            errorListener.onErrorResponse(e);
        }
    }

    public void putWorkOrderTransaction(WorkOrderFull workOrderFull, TransactionModel transactionModel,
                                        Response.Listener<TransactionModel> listener,
                                        Response.ErrorListener errorListener, Object tag) {
        try {
            createEntityRequest(BodyGenerator.getTransactionBodyString(transactionModel),
                    Request.Method.PUT, UrlGenerator.putWorkOrderLaborTransaction(workOrderFull.getId()),
                    listener, errorListener, new ClassParseStrategy<>(TransactionModel.class), tag);
        } catch (NetworkExecutionException e) {
            errorListener.onErrorResponse(e);
        }
    }

    public void putWorkOrderStatusChange(Object tag, WorkOrderFull workOrder, WorkOrderStatus status,
                                         Response.Listener<StatusChange> listener,
                                         Response.ErrorListener errorListener) {
        try {
            createEntityRequest(BodyGenerator.getStatusChangeBodyString(status),
                    Request.Method.PUT, UrlGenerator.putWorkOrderStatus(workOrder.getId()),
                    listener, errorListener, new ClassParseStrategy<>(StatusChange.class), tag);
        } catch (NetworkExecutionException e) {
            errorListener.onErrorResponse(e);
        }
    }

    public void getAttachmentsList(Object tag, long workOrderId, Response.Listener<FFAttachmentModelList> listener,
                                   Response.ErrorListener errorListener) {
        BaseRequest<FFAttachmentModelList> request;
        String attachmentsUrl;

        try {
            attachmentsUrl = UrlGenerator.getAttachmentsList(workOrderId);
            request = new BaseRequest<>(Request.Method.GET, attachmentsUrl, listener,
                    errorListener, new AttachmentListParser(Filter.class));

            requestHandler.handleRequest(tag, request);
        } catch (NetworkExecutionException e) {
            errorListener.onErrorResponse(e);
        }
    }

    public void getPMTaskList(Object tag, long workOrderId, Response.Listener<PMTaskList> listener,
                              Response.ErrorListener errorListener) {
        BaseRequest<PMTaskList> request;
        String url;

        try {
            url = UrlGenerator.getPMTaskList(workOrderId);
            request = new BaseRequest<>(Request.Method.GET, url, listener,
                    errorListener, new PMTaskListParser());
            requestHandler.handleRequest(tag, request);
        } catch (NetworkExecutionException e) {
            errorListener.onErrorResponse(e);
        }
    }

    public void updatePMTask(Object tag, long workOrderId, PMTask pmTask, boolean completeStatus, String note,
                             Response.Listener<PMTask> listener, Response.ErrorListener errorListener) {
        try {
            createEntityRequest(BodyGenerator.getPMTaskBodyString(completeStatus, note),
                    Request.Method.PUT, UrlGenerator.putPMTask(workOrderId, pmTask.getId()),
                    listener, errorListener, new PMTaskParser(PMTask.class), tag);
        }  catch (NetworkExecutionException e) {
            errorListener.onErrorResponse(e);
        }
    }

    public void deleteAttachment(Object tag, long workOrderId, long attachmentId,
                                 Response.Listener<String> listener, Response.ErrorListener errorListener) {
        try {
            BaseRequest<String> request = new BaseRequest<String>(Request.Method.DELETE,
                    UrlGenerator.getAttachmentUrl(workOrderId, attachmentId), listener, errorListener,
                    BaseRequest.NO_PARSE_STRAT);
            requestHandler.handleRequest(tag, request);
        } catch (NetworkExecutionException e) {
            errorListener.onErrorResponse(e);
        }
    }

    public void addAttachment(Object tag, long workOrderId, Uri attachmentUri, Response.Listener<String> listener,
                              Response.ErrorListener errorListener) {
        try {
            // The file is posted to the same URL the attachment list is read from, with the work
            // order id passed as a string.
            MultipartRequest<String> request = new MultipartRequest<>(
                    UrlGenerator.getAttachmentsList(workOrderId), String.valueOf(workOrderId), attachmentUri,
                    listener, errorListener, BaseRequest.NO_PARSE_STRAT);
            requestHandler.handleRequest(tag, request);
        } catch (NetworkExecutionException e) {
            errorListener.onErrorResponse(e);
        } catch (MultipartRequest.UnsupportedAttachmentException e) {
            // The exception message becomes the response body, so the error listener reads it from
            // networkResponse.data. getBytes uses the platform default charset.
            errorListener.onErrorResponse(new VolleyError(
                    new NetworkResponse(e.getMessage().getBytes())));
        }
    }

    /**
     * Extends VolleyError so failures while preparing a request can go straight to an
     * ErrorListener, just like network errors.
     */
    public static class NetworkExecutionException extends VolleyError {
        public NetworkExecutionException(String message) {
            super(message);
        }
    }
}
