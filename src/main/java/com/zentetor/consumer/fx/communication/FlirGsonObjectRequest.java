/*
 * A Volley request that posts a JSON body as a signed form. The request object is serialized to
 * JSON and signed together with a fixed domain, a fresh timestamp and the stored user credentials.
 * Each value is then URL-encoded into the data, domain, timestamp, user and signature fields.
 */
package com.zentetor.consumer.fx.communication;

import com.android.volley.Response;
import com.zentetor.consumer.fx.common.Params;
import com.zentetor.consumer.fx.utils.ISO8601;
import com.zentetor.consumer.fx.utils.SecurePreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FlirGsonObjectRequest<R, T> extends GsonObjectRequest<R, T>
{
	public static final String CHARSET_NAME = "UTF-8";

	public FlirGsonObjectRequest(String url, ServerConstants.Actions action, R request,
			Class<R> requestClass, Class<T> responseClass,
			Response.Listener<T> listener, Response.ErrorListener errorListener)
	{
		super(Method.POST, url + action.toString(),
				request, requestClass, responseClass, listener, errorListener);

		setShouldIgnoreHttpResponseCode();
	}

	@Override
	public byte[] getBody()
	{
		try
		{
			String requestJson = gson.toJson(object, inputType);
			String request = getRequest(requestJson);

			return request.getBytes("utf-8");
		}
		catch (UnsupportedEncodingException uee)
		{
			uee.printStackTrace();

			return null;
		}
	}

	private String getRequest(String requestJson)
	{
		try
		{
			String domain = "default";
			// The password only feeds the signature and is never placed in the body; the user name
			// is sent as the user field.
			String username = SecurePreferences.getInstance().getString(Params.USERNAME_KEY, "YOUR_DEFAULT_USER");
			String password = SecurePreferences.getInstance().getString(Params.PASSWORD_KEY, "YOUR_DEFAULT_PASSWORD");
			// Taken on every getBody call, so each body built carries a new timestamp and
			// therefore a new signature.
			String timestamp = ISO8601.now();
			// Signing happens before URL encoding, so the signature covers the unencoded values.
			String signature = SignatureFactory.getSignature(requestJson, domain, timestamp, username, password);

			// For example {"a":1} becomes %7B%22a%22%3A1%7D.
			requestJson = URLEncoder.encode(requestJson, CHARSET_NAME);
			String domainEncode = URLEncoder.encode(domain, CHARSET_NAME);
			timestamp = URLEncoder.encode(timestamp, CHARSET_NAME);
			signature = URLEncoder.encode(signature, CHARSET_NAME);
			String usernameEncode = URLEncoder.encode(username, CHARSET_NAME);

			String request =
					String.format("%s=%s", "data", requestJson) + "&" +
							String.format("%s=%s", "domain", domainEncode) + "&" +
							String.format("%s=%s", "timestamp", timestamp) + "&" +
							String.format("%s=%s", "user", usernameEncode) + "&" +
							String.format("%s=%s", "signature", signature);

			return request;
		}
		catch (UnsupportedEncodingException uee)
		{
			uee.printStackTrace();

			return "";
		}
	}
}
