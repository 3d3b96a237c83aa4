/*
 * Parses SOAP 1.1 login-service replies and passes the response object to a pluggable ParseAction
 * that extracts one value. parseResponse reads the body through the namespace-aware pull parser
 * from getPullParser. It takes the envelope's response as a SoapObject and delegates to the action
 * given at construction. A failure becomes a LoginError when the service sent both a code and a
 * description, and a plain ParseError otherwise. The three shared actions read the login name, a
 * redirect URL or a full LoginModel.
 */
package com.syrevel.valroto.network.parsing;

import com.android.volley.ParseError;
import com.syrevel.valroto.models.LoginModel;
import com.syrevel.valroto.network.requests.BaseRequest;

import java.io.StringReader;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class LoginXmlParser<T> implements BaseRequest.ResponseParseStrategy<T> {

	public static final String SUCCESS = "Success";
	public static final String LOGIN_NAME = "LoginName";
	public static final String MESSAGE_CODE = "MessageCode";
	public static final String MESSAGE_DESCRIPTION = "MessageDescription";
	public static final String REDIRECT_URL = "RedirectUrl";
	public static final String EXPIRES = "ExpiresIn";
	public static final String ACCESS_TOKEN = "AccessToken";
	public static final String REFRESH_TOKEN = "RefreshToken";

	public static interface ParseAction<T> {
		public abstract T getValueFromResponse(SoapObject response) throws Exception;
	}

	public static ParseAction<String> loginNameParseAction = new ParseAction<String>() {
		@Override
		public String getValueFromResponse(SoapObject response) throws Exception {
			return response.getPropertyAsString(LOGIN_NAME);
		}
	};

	/**
	 * Only a MessageCode of exactly "Success" returns RedirectUrl. Any other code throws, and
	 * parseResponse turns that into a LoginError when MessageDescription is also present.
	 */
	public static ParseAction<String> cAuthEndpointRedirectUrlParseAction = new ParseAction<String>() {
		@Override
		public String getValueFromResponse(SoapObject response) throws Exception {
			if (SUCCESS.equals(response.getPropertyAsString(MESSAGE_CODE))) {
				return response.getPropertyAsString(REDIRECT_URL);
			} else {
				throw new Exception("Endpoint call was unsuccessful");
			}
		}
	};
	
	/**
	 * ExpiresIn must be a decimal number, or Long.valueOf throws. The current clock time is passed
	 * as the last argument, so the model records the moment the reply was parsed.
	 */
	public static ParseAction<LoginModel> loginModelParseAction = new ParseAction<LoginModel>() {
		@Override
		public LoginModel getValueFromResponse(SoapObject response) throws Exception {
			return new LoginModel(
					response.getProperty(MESSAGE_CODE).toString(),
					response.getProperty(MESSAGE_DESCRIPTION).toString(),
					response.getProperty(ACCESS_TOKEN).toString(),
					response.getProperty(REFRESH_TOKEN).toString(),
					Long.valueOf(response.getProperty(EXPIRES).toString()),
					System.currentTimeMillis());
		}
	};

	private ParseAction<T> parseAction;

	public LoginXmlParser(ParseAction<T> parseAction) {
		this.parseAction = parseAction;
	}

	/**
	 * response is declared outside the try so the catch can tell how far parsing got. A failure
	 * inside the action still sees the parsed response. A failure while parsing or casting leaves
	 * response null and always gives a ParseError.
	 */
	@Override
	public T parseResponse(String responseString) throws ParseError {
		SoapObject response = null;
		try {
			SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			soapEnvelope.parse(getPullParser(responseString));
			response = (SoapObject) soapEnvelope.getResponse();
			return parseAction.getValueFromResponse(response);
		} catch (Exception e) {
			// LoginError is thrown from the catch block, so it reaches the caller directly.
			// Because it is a ParseError subclass, it travels the same Volley error path.
			if (response != null) {
				if (response.hasProperty(MESSAGE_DESCRIPTION) && response.hasProperty(MESSAGE_CODE)) {
					throw new LoginError(response.getProperty(MESSAGE_CODE).toString(), response.getProperty(MESSAGE_DESCRIPTION).toString());
				}
			}
			throw new ParseError(e);
		}
	}

	public static XmlPullParser getPullParser(String inputString) throws XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(new StringReader(inputString));
		return xpp;
	}

	/**
	 * The error code becomes the cause's text. Exception(Throwable) sets getMessage to
	 * cause.toString(), for example "java.lang.Throwable: UserNotFound", which is why the checks
	 * below use contains rather than equals.
	 */
	public static class LoginError extends ParseError {

		public static final String ERROR_CREDENTIALS = "ClientCredentialInvalid";
		public static final String ERROR_SUBSCRIPTION = "AppNoSubscription";
		public static final String ERROR_USER_NOT_FOUND = "UserNotFound";
		public static final String ERROR_SSO_NOT_ACTIVATED = "SSONotActivated";
		/**
		 * Holds the service's MessageDescription text, kept separate from the code.
		 */
		private String displayMessage;

		public LoginError(String errorCode, String displayMessage) {
			super(new Throwable(errorCode));
			this.displayMessage = displayMessage;
		}

		public String getDisplayMessage() {
			return this.displayMessage;
		}

		public boolean isCredentialError() {
			return this.getMessage().contains(ERROR_CREDENTIALS);
		}

		public boolean isErrorSubscription() {
			return this.getMessage().contains(ERROR_SUBSCRIPTION);
		}

		public boolean isUserNotFoundError() {
			return this.getMessage().contains(ERROR_USER_NOT_FOUND);
		}
		
		public boolean isSSONotActivatedError() {
			return this.getMessage().contains(ERROR_SSO_NOT_ACTIVATED);
		}

	}
}
