package com.zenrolia.mediktor.lib.model.vo;

import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.data.external.WebServiceType;
import com.zenrolia.mediktor.lib.enums.EnumHeight;
import com.zenrolia.mediktor.lib.enums.EnumMetric;
import com.zenrolia.mediktor.lib.enums.EnumWeight;
import com.zenrolia.mediktor.lib.libconfig.IAppConfigManager;
import com.zenrolia.mediktor.lib.model.vl.ExternUserGroupVL;
import com.zenrolia.mediktor.lib.model.vl.LanguageVL;
import com.zenrolia.mediktor.lib.model.vl.MessageVL;
import com.zenrolia.mediktor.lib.model.vl.ProductVL;
import com.zenrolia.mediktor.lib.model.vl.SpecialtyVL;
import com.zenrolia.mediktor.lib.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class to control all local info about user & conditions accepted
 * 
 */
public class ServerInfoVO extends GenericVO {
	
	private String language;
	private String alias;
	private String authToken;
	private String username;
	private String password;
	protected String conditionsLastModified;
	protected String conditionsLastAccepted;
	protected String legalTermsDate;
	protected String bdLastModified;
	protected Date lastServerInfo;	
	protected boolean notifiable;
	private String validationId;
	protected boolean notifications = true;
	private Boolean notificationsNewValue = null;
	private Boolean activePartnerNewValue = null;

	protected boolean shownGeneralInfo = false;
	
	// List of consult names that appear on the fast access widget panel in the Consults screen.
	private ArrayList<String> recentConsults = new ArrayList<String>();
	
	protected List<ErrorVO> validationErrors;
	private transient boolean changeExternuser = false;
	
	private String externUserId;
	private boolean texttospeech = false;

	private String googleIdToken;
	private boolean loadmorehistory = true;

	public boolean isTexttospeech() {
		return texttospeech;
	}

	public void setTexttospeech(boolean texttospeech) {
		this.texttospeech = texttospeech;
	}
	/**
	 * Notifications are enabled or disabled.
	 * 
	 * @return
	 */
	public boolean isNotifications() {
		return notifications;
	}

	/**
	 * Sets notifications enabled or disabled.
	 * 
	 * @param notifications
	 *            True to enableFalse to disable.
	 */
	public void setNotifications(boolean notifications) {
		this.notifications = notifications;
	}

	/**
	 * Indicates if the user has a native application installed and if he has accepted notifications.
	 * 
	 * @return
	 */
	public boolean isNotifiable() {
		return notifiable;
	}

	/**
	 * Indicates if the user has a native application installed and if he has accepted notifications.
	 * 
	 * @param notifiable
	 */
	public void setNotifiable(boolean notifiable) {
		this.notifiable = notifiable;
	}

	/**
	 * Indicates if the user has clicked the button to see more history.
	 * 
	 * @return
	 */
	public boolean isLoadmorehistory() {
		return loadmorehistory;
	}

	/**
	 * Indicates if the user has clicked the button to see more history.
	 * 
	 * @param loadmorehistory
	 */
	public void setLoadmorehistory(boolean loadmorehistory) {
		this.loadmorehistory = loadmorehistory;
	}

	public boolean isShownGeneralInfo() {
		return shownGeneralInfo;
	}

	public void setShownGeneralInfo(boolean shownGeneralInfo) {
		this.shownGeneralInfo = shownGeneralInfo;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPasswordAndHashIt(String password) {
		this.password = Utils.MD5(password);
	}
	
	public void setNewPasswordAndHashIt(String password) {
		this.newPassword = Utils.MD5(password);
	}
	
	public String getValidationId() {
		return validationId;
	}

	public void setValidationId(String validationId) {
		this.validationId = validationId;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getAuthToken() {
		return authToken;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public String getBdLastModified() {
		return bdLastModified;
	}

	public void setBdLastModified(String bdLastModified) {
		this.bdLastModified = bdLastModified;
	}

	public Date getLastServerInfo() {
		return lastServerInfo;
	}

	public void setLastServerInfo(Date lastServerInfo) {
		this.lastServerInfo = lastServerInfo;
	}

	public String getConditionsLastAccepted() {
		return conditionsLastAccepted;
	}

	public void setConditionsLastAccepted(String conditionsLastAccepted) {
		this.conditionsLastAccepted = conditionsLastAccepted;
	}

	public String getConditionsLastModified() {
		return conditionsLastModified;
	}

	public void setConditionsLastModified(String conditionsLastModified) {
		this.conditionsLastModified = conditionsLastModified;
	}

	public String getLegalTermsDate() {
		return legalTermsDate;
	}
	
	public List<ErrorVO> getValidationErrors() {
		return validationErrors;
	}
	
	public void setValidationErrors(List<ErrorVO> validationErrors) {
		this.validationErrors = validationErrors;
	}
	
	public boolean isLegalAgreementNeeded() {
		return isFirstLegalAgreementNeeded() || isLegalAgreementUpdateNeeded();
	}
	
	public boolean isFirstLegalAgreementNeeded() {
		// Only means if a legal agreement is needed in first time
		if (getLegalTermsDate()==null) {
			return false;
		}
		if (MediktorCoreApp.getInstance().getExternUser() == null) {
			return false;
		}
		return (MediktorCoreApp.getInstance().getExternUser().getlegalTermsDate() == null);
	}
	
	public boolean isLegalAgreementUpdateNeeded() {
		// Both are necessary
		if (getLegalTermsDate()==null) {
			return false;
		}
		if(getConditionsLastAccepted()==null) {
			return false;
		}
		if (MediktorCoreApp.getInstance().getExternUser() == null) {
			return false;
		}
		if (MediktorCoreApp.getInstance().getExternUser().getlegalTermsDate() == null) {
			return false;
		}
		Long serverInfo = Long.valueOf(getLegalTermsDate());
		Long userInfo = Long.valueOf(MediktorCoreApp.getInstance().getExternUser().getlegalTermsDate());
		if ((serverInfo == null) || (userInfo == null)) {
			return false;
		}
		return (serverInfo >= userInfo);
	}
	
	@Override
	public void clearError() {
		super.clearError();
		// Remember to save into file because a new error in the future could rewrite its contents
		saveToFile();
	}
	
	@Override
	public void saveToFile() {
		super.saveToFile();
	}

	@Override
	public void loadDataFromService(String webServiceName, Object responseJsonData) throws Exception {
		super.loadDataFromService(webServiceName, responseJsonData);
		if (hasError() && (WebServiceType.WEBSERVICE_REGISTER.toString().equals(webServiceName) || WebServiceType.WEBSERVICE_LOGIN.toString().equals(webServiceName))) {
			// Register & login errors
			// Also we cannot save the password too if there is an error
			setNewUsername(null);
			setNewPassword(null);
			return;
		}
		
		// initializing properties in non-successful cases, in case some object still have values from another external user
		validationErrors = new ArrayList<ErrorVO>();
		
		JSONObject jsonObj = (JSONObject) responseJsonData;
		
		ExternUserVO externUserVO = null;
		
		// In login and register we have to save the token
		if (WebServiceType.WEBSERVICE_LOGIN.toString().equals(webServiceName) ||
			WebServiceType.WEBSERVICE_EXTERNUSER_VALIDATION.toString().equals(webServiceName) ||			
			WebServiceType.WEBSERVICE_REGISTER.toString().equals(webServiceName)) {
			// In any of this 3 cases we must have a token in responseVO & if is null we need to detect it!
			String newToken = null;
			
 			if (!jsonObj.isNull("authToken")) {
				newToken = jsonObj.getString("authToken");
 			}
			
			setAuthToken(newToken);
			
			this.setDidJustChangeExternUser(true);
		}
 		
 		// Now we need to retrieve externUserId to detect if has changed
		JSONObject externUserJsonobj = null;
		if (!jsonObj.isNull("externUser")) {
			externUserJsonobj = jsonObj.getJSONObject("externUser");
		}
		
 		if (externUserJsonobj != null) {
 			externUserVO = MediktorCoreApp.getInstance().getNewInstance(ExternUserVO.class);
			externUserVO.loadDataFromService(webServiceName, (Object)externUserJsonobj);
			setExternUserId(externUserVO.getExternUserId());
		}

 		// If is a register then we need to catch the errors
		if (WebServiceType.WEBSERVICE_REGISTER.toString().equals(webServiceName)) {
			
			JSONArray errorObjectArr = null;
			if (!jsonObj.isNull("validationErrors")) {
				errorObjectArr = jsonObj.getJSONArray("validationErrors");
			}

			if (errorObjectArr != null) {
				for (int i=0; i<errorObjectArr.length(); i++) {	
					JSONObject errorObj = errorObjectArr.getJSONObject(i);
					// Skip VO save because we don't need to save the object
					ErrorVO validationError = new ErrorVO();
					
					String code = errorObj.getString("code");
					String description = errorObj.getString("description");	
					validationError.setCode(code);
					validationError.setDescription(description);
					
					validationErrors.add(validationError);
				}
			}
			// Now is the moment to save the password and add the token to server info and external user
			if (this.getGoogleIdToken() != null) {
				// In this case we haven't password, so we need to get it from external user
				this.setGoogleIdToken(null);
				String username = externUserJsonobj.isNull("username") ? null : externUserJsonobj.getString("username");
				this.setUsername(username);
				String password = externUserJsonobj.isNull("oldPassword") ? null : externUserJsonobj.getString("oldPassword");
				this.setPassword(password);
				
			} else {						 
				this.setPasswordAndHashIt(this.getNewPassword());
				this.setUsername(this.getNewUsername());
				this.setNewUsername(null);
				this.setNewPassword(null);
			}
		} else if (WebServiceType.WEBSERVICE_EXTERNUSER_VALIDATION.toString().equals(webServiceName)) {
			// Save data from the validation validation
			this.setPasswordAndHashIt(this.getNewPassword());
			String username = externUserJsonobj.isNull("username") ? null : externUserJsonobj.getString("username");
			this.setUsername(username);
			this.setNewPassword(null);
		}

		// If login
		if (WebServiceType.WEBSERVICE_LOGIN.toString().equals(webServiceName)) {
			String login_password = this.getNewPassword();
			this.setPassword(login_password);
			this.setUsername(this.getNewUsername());
			this.setNewPassword(null);
			this.setNewUsername(null);
		}

		if (WebServiceType.WEBSERVICE_SERVER_INFO.toString().equals(webServiceName)) {
			this.conditionsLastModified = jsonObj.isNull("conditionsLastModified") ? null : jsonObj.getString("conditionsLastModified");
			this.bdLastModified = jsonObj.isNull("bdLastModified") ? null : jsonObj.getString("bdLastModified");
			this.legalTermsDate = jsonObj.isNull("legalTermsDate") ? null : jsonObj.getString("legalTermsDate");
			this.notifiable = jsonObj.isNull("notifiable") ? false : jsonObj.getBoolean("notifiable");
			this.notifications = jsonObj.isNull("notifications") ? false : jsonObj.getBoolean("notifications");
			// Save the date when we have retrieved the data
			this.lastServerInfo = new Date();
		}
 		
		// Now we have to check externUserId to reset all the previous data because we are trying to assing the same object to a different externUserId
	    String currentExternUserId = MediktorCoreApp.getInstance().getExternUserId();
	    if (currentExternUserId != null && currentExternUserId.equals(this.externUserId)) {
	    	if (externUserVO != null) {
	    		if (activePartnerNewValue != null && activePartnerNewValue == externUserVO.isActivePartner()) {
	    			activePartnerNewValue = null;
	    		}
	    	}
	    	if(notificationsNewValue != null && notificationsNewValue == isNotifications()) {
	    		notificationsNewValue = null;
	    	}
	    	// Remember to save to disk
		    saveToFile();
	    } else {
	    	// We need to reset
	    	removeUserPreferences();
	    }
	}
	
	public void removeUserPreferences() {
		// Used to cancel any User Preference specific to concrete externUser like notifications status or Active Partner status
		activePartnerNewValue = null;
		notificationsNewValue = null;
		saveToFile();
	}

	public boolean isShownChatLegalTermsUrl(String chatLegalTermsUrl) {
		if (shownChatLegalTermsUrl == null) {
			return false;
		}
		return shownChatLegalTermsUrl.get(chatLegalTermsUrl) != null;
	}
	
	public void acceptLegalTermsUrl(String chatLegalTermsUrl) {
		if (shownChatLegalTermsUrl == null) {
			shownChatLegalTermsUrl = new Hashtable<String, Boolean>();
		}
		shownChatLegalTermsUrl.put(chatLegalTermsUrl, true);
	}
	
	protected Hashtable<String, Boolean> shownChatLegalTermsUrl;
	
	public String getExternUserId() {
		return externUserId;
	}

	public void setExternUserId(String newExternUserId) {
		// We HAVE to use .equals because != does not check string content
		if ((externUserId == null && newExternUserId != null) ||
			(externUserId != null && newExternUserId == null) ||
			(externUserId != null && newExternUserId != null && !externUserId.equals(newExternUserId))) {
			externUserId = newExternUserId;
			setDidJustChangeExternUser(true);
		}
	}
	
	public Boolean getNotificationsNewValue() {
		return notificationsNewValue;
	}

	public void setNotificationsNewValue(Boolean notificationsNewValue) {
		this.notificationsNewValue = notificationsNewValue;
	}
	
	public Boolean getActivePartnerNewValue() {
		return activePartnerNewValue;
	}

	public void setActivePartnerNewValue(Boolean activePartnerNewValue) {
		this.activePartnerNewValue = activePartnerNewValue;
	}

	protected LanguageVL getMediktorLanguages() {
		return MediktorCoreApp.getInstance().getLanguages().getLanguageVL();
	}
	
	protected boolean areLanguageCodesSimilar(String languageCode1, String languageCode2, boolean checkJustLanguageAndNoCountry){
		if (checkJustLanguageAndNoCountry) {
			languageCode1 = languageCode1.substring(0, 2);
			languageCode2 = languageCode2.substring(0, 2);
		}
		return languageCode1.equals(languageCode2);
	}
	
	protected boolean isMediktorLanguageCode(String languageCode, boolean checkJustLanguageAndNoCountry) {
		LanguageVL languages = getMediktorLanguages();
		// A language code has format en_US (Language & Country codes)
		if (languageCode != null && languages != null) {
			for(LanguageVO language:languages) {
				if (areLanguageCodesSimilar(languageCode, language.getLanguageCode(), checkJustLanguageAndNoCountry)) {
					return true;
				}
			}
		}
		return false;
	}
	
	protected String getClosestMediktorLanguageCode(String languageCode) {
		LanguageVL languages = getMediktorLanguages();
		// A language code has format en_US (Language & Country codes)
		if (languageCode != null && languages != null) {
			if (isMediktorLanguageCode(languageCode, false)){
				return languageCode;
			} else {
				for(LanguageVO language:languages) {
					if (areLanguageCodesSimilar(languageCode, language.getLanguageCode(), true)) {
						return language.getLanguageCode();
					}
				}
				return getDefaultMediktorLanguageCode();
			}
		} else {
			return getDefaultMediktorLanguageCode();
		}
	}

	public String getLanguage() {
		if (language == null) {
			// Get the initial language using the device language with country
			String androidLanguage = Locale.getDefault().toString();
			IAppConfigManager appConfigManager= MediktorCoreApp.getInstance().getAppConfigManager();
			// Check if there is a predefinedLanguage
			String predefinedLanguage = appConfigManager.getPredefinedLanguage();
			if (predefinedLanguage != null){
				androidLanguage = predefinedLanguage;
			}
			String closestLanguage = getClosestMediktorLanguageCode(androidLanguage);
			if ((getMediktorLanguages() == null) || (getMediktorLanguages().size() <= 0)) {
				// Without languages loaded we neither keep nor save a default
				return androidLanguage;
			}
			language = closestLanguage;
			// Save the data in the file
			saveToFile();
		}
		return language;
	}
	
	public void setLanguage(String newLanguage) {
		setLanguage(newLanguage, true);
	}

	public void setLanguage(String newLanguage, boolean syncData) {
		language = newLanguage;
		if (syncData) {
			saveToFile();
			// The list of external user groups change depending on the language
			ExternUserGroupVL.removeSinceDate();
			ProductVL.removeSinceDate();
			SpecialtyVL.removeSinceDate();
			MessageVL.removeSinceDate();
			MediktorCoreApp.getInstance().doFullSync();
		}
	}

	public EnumMetric getMetric() {
		return MediktorCoreApp.getInstance().getExternUser().getMetricEnum();
	}
	
	public void setMetric(EnumMetric newMetric) {
		MediktorCoreApp.getInstance().getExternUser().setMetricEnum(newMetric);
	}
	
	public EnumHeight getHeight() {
		return MediktorCoreApp.getInstance().getExternUser().getHeightEnum();
	}

	public void setHeight(EnumHeight newHeight) {
		MediktorCoreApp.getInstance().getExternUser().setHeightEnum(newHeight);
	}
	
	public EnumWeight getWeight() {
		return MediktorCoreApp.getInstance().getExternUser().getWeightEnum();
	}

	public void setWeight(EnumWeight newWeight) {
		MediktorCoreApp.getInstance().getExternUser().setWeightEnum(newWeight);
	}

	protected String getDefaultMediktorLanguageCode() {
		return "en_EN";
	}

	public void setGoogleIdToken(String googleIdToken) {
		this.googleIdToken = googleIdToken;
	}
	
	public String getGoogleIdToken() {
		return googleIdToken;
	}

	private String newUsername;
	private String newPassword;
	
	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}
	
	public void setDidJustChangeExternUser(boolean didJustChange) {
		this.changeExternuser = didJustChange;
	}
	
	public boolean getDidJustChangeExternUser() {
		return this.changeExternuser;
	}
	
	public ArrayList<String> getRecentConsults() {
		return this.recentConsults;
	}

	public void setRecentConsults(ArrayList<String> newconsult) {
		this.recentConsults = newconsult;
		saveToFile();
	}
	
	public void addRecentConsult(String newconsult) {
		// First reverse recent consults
		Collections.reverse(this.recentConsults);
		if (!newconsult.equals("")) {
			if (this.recentConsults.contains(newconsult)) {
				//if the recent consults contains the new consult to add, 
				// I remove it and I add it in first position
				this.recentConsults.remove(this.recentConsults.indexOf(newconsult));
				this.recentConsults.add(newconsult);
			} else {
				//if the list is < 5, just add it 
				if (this.recentConsults.size() < 5) {
					this.recentConsults.add(newconsult);
					//if the list is >= 5, need to remove the old ones.
				} else if (this.recentConsults.size() >= 5) {
					this.recentConsults.remove(0);
					this.recentConsults.add(newconsult);
				}			
			}
		}
		// Reverse again
		Collections.reverse(this.recentConsults);
		saveToFile();
	}

	public String getNewUsername() {
		return newUsername;
	}

	public void setNewUsername(String newUsername) {
		this.newUsername = newUsername;
	}
	
}
