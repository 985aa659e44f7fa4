/*
 * Base for value objects filled from web service JSON. It reads the HTML title, message and page,
 * turns a JSON "error" object or a given Exception into the stored error, and maps that error to a
 * code and message. Subclasses call loadDataFromService first and check hasError before reading
 * their own fields. It also offers JSON conversion and shared-preferences storage through Utils.
 */
package com.zenrolia.mediktor.lib.model.vo;

import com.zenrolia.mediktor.lib.utils.IMediktorBean;
import com.zenrolia.mediktor.lib.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import quatavel.model.RFValueObject;

@SuppressWarnings("serial")
public class GenericVO extends RFValueObject implements IMediktorBean {

	/**
	 * volatile so that a write from one thread is seen by reads in other threads.
	 */
	private volatile String htmlTitle;
	private volatile String htmlPage;
	private volatile String htmlMessage;
	protected volatile boolean triggersLoading = false;
	
	public boolean isTriggersLoading() {
		return triggersLoading;
	}
	public void setTriggersLoading(boolean triggersLoading) {
		this.triggersLoading = triggersLoading;
	}
	/**
	 * Returns the error code
	 */
	@Override
	public String getErrorCode ()
	{
		// An ErrorVO yields its own code as text, any other Exception gives the fixed code "1000",
		// and anything else falls back to the parent.
		if (getError()!=null) {
			if (getError() instanceof ErrorVO) {
				return String.valueOf(((ErrorVO)getError()).getCode());
			} else if (getError() instanceof Exception) {
				return "1000";
			}
		}
		return super.getErrorCode ();
	}

	/**
	 * Returns the error message
	 */
	@Override
	public String getErrorMessage ()
	{
		if (getError()!=null) {
			if (getError() instanceof ErrorVO) {
				return ((ErrorVO)getError()).getDescription();
			} else if (getError() instanceof Exception) {
				// Other exceptions give their localized message, which may be null.
				return ((Exception)getError()).getLocalizedMessage();
			}
		}
		return super.getErrorMessage ();
	}
	
	@Override
	public void loadDataFromService(String webServiceType, Object root) throws Exception {

		// With a null type, a JSON root is ignored here; ConclusionVO relies on this when it
		// reloads an unwrapped inner object.
		if (webServiceType!=null && root instanceof JSONObject) { 
			JSONObject modelRoot = (JSONObject) root;
			setHtmlTitle(modelRoot.isNull("htmlTitle")?null:modelRoot.getString("htmlTitle"));
			setHtmlMessage(modelRoot.isNull("htmlMessage")?null:modelRoot.getString("htmlMessage"));
			setHtmlPage(modelRoot.isNull("htmlPage")?null:modelRoot.getString("htmlPage"));
			Object error = modelRoot.isNull("error")?null:modelRoot.get("error");
			
			if (error!=null  &&  error instanceof JSONObject) {
				JSONObject errorObj = (JSONObject) error;
				ErrorVO err = new ErrorVO();
				err.setCode(errorObj.isNull("code")?null:errorObj.getString("code"));
				err.setDescription(errorObj.isNull("description")?null:errorObj.getString("description"));
				// retry stays null when absent, because the ternary boxes the result of
				// getBoolean.
				err.setRetry(errorObj.isNull("retry")?null:errorObj.getBoolean("retry"));
				setError(err);
			}

		} else if (root instanceof Exception) {
			setError(root);
		}

	}



	public String getHtmlTitle() {
		return htmlTitle;
	}

	public void setHtmlTitle(String htmlTitle) {
		this.htmlTitle = htmlTitle;
	}

	public String getHtmlPage() {
		return htmlPage;
	}

	public void setHtmlPage(String htmlPage) {
		this.htmlPage = htmlPage;
	}

	public String getHtmlMessage() {
		return htmlMessage;
	}

	public void setHtmlMessage(String htmlMessage) {
		this.htmlMessage = htmlMessage;
	}


	public JSONObject toMdkApiJson() throws JSONException {
		return new JSONObject();
	}

	public String toJsonString() {
		return Utils.toJson(this);
	}

	public static <T> T fromJsonString(Class<T> cls, String jsonString) {
		return Utils.fromJson(jsonString, cls);
	}

	public void saveToFile() {
		Utils.saveToSharedPreferencesAsJSON(this);
	}

	public static <T> T readFromFile(Class<T> cls) {
		return Utils.readFromSharedPreferencesAsJSON(cls);
	}
}
