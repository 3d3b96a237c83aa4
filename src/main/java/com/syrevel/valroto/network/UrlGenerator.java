/*
 * Builds each REST endpoint URL, plus the token service URL, as strings. getBaseUrl picks the API
 * root on every call. It uses the valroto.apiUrl system property if that is set, and otherwise the
 * compile-time networkType. Every method except getTokenService appends a relative path to that
 * root, and nested paths build on their parent method (an attachment download is the attachment
 * URL plus "/download"). Each base constant ends in "/", so the paths are appended without a
 * leading slash. No state is kept between calls.
 */
package com.syrevel.valroto.network;

import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

public class UrlGenerator {
	
	public enum UrlType {
		STAGING,
		DEVELOPMENT,
		PRODUCTION
	}

    private static final boolean USE_ALT_DEV_URL = true; 
	
	public static final UrlType networkType = UrlType.PRODUCTION;

	/**
	 * The property override has its trailing slashes collapsed to exactly one. So "…/api" and
	 * "…/api//" both become "…/api/", and appended paths such as "workorders" join correctly.
	 * STAGING and any unlisted type fall through to STAGING_URL.
	 */
	private static String getBaseUrl() {
		if (System.getProperty("valroto.apiUrl") != null) return System.getProperty("valroto.apiUrl").replaceFirst("/*$", "/");
		switch (UrlGenerator.networkType) {
		case DEVELOPMENT:
            if(USE_ALT_DEV_URL){
                return DEVELOPMENT_ALT_URL;
            }else{
                return DEVELOPMENT_URL;
            }
		case PRODUCTION:
			return PRODUCTION_URL;
		case STAGING:
		default:
			return STAGING_URL;
		}
	}

	private static final String STAGING_URL = "http://staging.api.example/";
	private static final String DEVELOPMENT_URL = "http://dev.api.example/";
    private static final String DEVELOPMENT_ALT_URL = "https://alt-dev.api.example/";
	private static final String PRODUCTION_URL = "https://api.example/";
	private static final String NON_PRODUCTION_SECURITY_TOKEN_URL = "https://token-dev.example/SecurityService/SecurityV2.svc";
	private static final String PRODUCTION_SECURITY_TOKEN_URL = "https://token.example/SecurityService/SecurityV2.svc";
	
	public static String getNamespace() {
		return getBaseUrl();
	}
	
	public static String getTokenService() {
		// Unlike the API root, this override is returned as is, with no slash normalisation. Any
		// networkType other than PRODUCTION gets the non-production token service.
		if (System.getProperty("valroto.tokenServiceUrl") != null) return System.getProperty("valroto.tokenServiceUrl");
		if (UrlGenerator.networkType == UrlType.PRODUCTION) {
			return PRODUCTION_SECURITY_TOKEN_URL;
		} else {
			return NON_PRODUCTION_SECURITY_TOKEN_URL;
		}
	}
	
	public static String baseWorkOrders() {
		return getBaseUrl() + "workorders";
	}
	
	/**
	 * With workOrderId 42 this yields base + "workorders/42". That path is the parent of the
	 * status, labor transaction, attachment and task paths.
	 */
	public static String getWorkOrderById(long workOrderId) {
		return baseWorkOrders()+"/"+workOrderId;
	}
	
	public static String putWorkOrderStatus(long workOrderId) {
		return getWorkOrderById(workOrderId)+"/status";
	}
	
	public static String putWorkOrderLaborTransaction(long workOrderId) {
		return getWorkOrderById(workOrderId)+"/transactions/labor";
	}
	
	public static String getUserInfo() {
		return getBaseUrl() + "users/me";
	}
	
	public static String getStatuses() {
		return getBaseUrl() + "statuses";
	}
	
	public static String getAreas() {
		return getBaseUrl() + "areas";
	}
	
	public static String getAssignees() {
		return getBaseUrl() + "assignees";
	}

    /**
     * The location id goes straight into the query string, so 7 gives "assignees?locationId=7".
     * The value is a long, so it contains only digits and a possible minus sign.
     */
    public static String getAssigneesForLocation(long locationId){
        return getAssignees()+"?locationId="+locationId;
    }
	
	public static String getCrafts() {
		return getBaseUrl() + "crafts";
	}
	
	public static String getEquipment() {
		return getBaseUrl() + "equipment";
	}
	
	/**
	 * Both ids become name/value pairs, locationId first and buildingId second.
	 * NetworkRequestManager.addParamsToRequestURL then combines them with the plain equipment URL.
	 */
	public static String getEquipment(long locationId, long buildingId) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("locationId", String.valueOf(locationId)));
		params.add(new BasicNameValuePair("buildingId", String.valueOf(buildingId)));
		return NetworkRequestManager.addParamsToRequestURL(getEquipment(), params);
	}
	
	public static String getLocations() {
		return getBaseUrl() + "locations";
	}
	
	public static String getBuildingsForLocation(long locationId) {
		return getLocations() + "/" + locationId + "/buildings";
	}
	
	public static String getPriorities() {
		return getBaseUrl() + "priorities";
	}
	
	public static String getPurposes() {
		return getBaseUrl() + "purposes";
	}
	
	public static String getRequesters() {
		return getBaseUrl() + "requesters";
	}

    /**
     * This has the same shape as getWorkOrderById plus "/attachments", but is spelled out from
     * getBaseUrl. getAttachmentUrl, getAttachmentPreview and getFullAttachmentUrl all extend it.
     */
    public static String getAttachmentsList(long workOrderId){
        return getBaseUrl()+"workorders/"+workOrderId+"/attachments";
    }
    public static String getPMTaskList(long workOrderId){ return getBaseUrl() + "workorders/"+workOrderId +"/tasks"; }

    /**
     * For work order 42 and task 5 this is base + "workorders/42/tasks/5", one item under
     * getPMTaskList's path.
     */
    public static String putPMTask(long workOrderId, long id){
        return getBaseUrl()+"workorders/"+workOrderId+"/tasks/"+id;
    }

    public static String getAttachmentUrl(long workOrderId, long attachmentId){
        return getAttachmentsList(workOrderId)+"/"+attachmentId;
    }

    public static String getAttachmentPreview(long workOrderId, long attachmentId){
        return getAttachmentUrl(workOrderId, attachmentId)+"/preview";
    }

    public static String getFullAttachmentUrl(long workOrderId, long attachmentId){
        return getAttachmentUrl(workOrderId, attachmentId)+"/download";
    }
}
