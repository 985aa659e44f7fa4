/*
 * Wraps one chat group, also called a conversation, for the app layer. Most fields live in a
 * stored GroupDO, and the getters fall back to local fields when none is attached.
 * loadDataFromService merges server JSON into the group: it picks the stored record, skips older
 * updates, parses members, detects a status change and saves. Members, the product and the last
 * activity date are loaded lazily through business objects from MediktorCoreApp and cached on the
 * instance. The other methods filter the cached members by id and role to build display names,
 * images, presence text and last-activity text.
 */
package com.zenrolia.mediktor.lib.model.vo;

import android.text.format.DateUtils;
import android.util.Pair;

import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.R;
import com.zenrolia.mediktor.lib.business.ExternUserBO;
import com.zenrolia.mediktor.lib.business.ExternUserGroupBO;
import com.zenrolia.mediktor.lib.business.ExternUserGroupMemberBO;
import com.zenrolia.mediktor.lib.business.MessageBO;
import com.zenrolia.mediktor.lib.business.ProductBO;
import com.zenrolia.mediktor.lib.data.external.WebServiceType;
import com.zenrolia.mediktor.lib.model.data.GroupDO;
import com.zenrolia.mediktor.lib.model.support.GroupMemberRole;
import com.zenrolia.mediktor.lib.model.support.GroupStatus;
import com.zenrolia.mediktor.lib.model.vl.ExternUserGroupMemberVL;
import com.zenrolia.mediktor.lib.model.vl.ExternUserVL;
import com.zenrolia.mediktor.lib.model.vl.MessageVL;
import com.zenrolia.mediktor.lib.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Groups with no GroupDO can still hold an id, a description and a product id in local fields.
 * Accessors without a null check assume dbData was set first, by the constructor, setDbData or a
 * service load.
 */
@SuppressWarnings("unused")
public class ExternUserGroupVO extends GenericVO {

    //Base object
    private static final long serialVersionUID = 1L;
    /**
     * Holds the product id only while no GroupDO is attached; it is package-private rather than
     * private.
     */
    String productId = null;
    /**
     * Caches the result of getMaxActivityDate. It is computed once and never cleared in this
     * class.
     */
    private Date maxActivityDate = null;

    //Members code
    private ExternUserGroupMemberVL members;

    //DB data
    private GroupDO dbData;

    public ExternUserGroupVO(){ super(); }

    public ExternUserGroupVO(GroupDO dbData){
        super();
        this.dbData = dbData;
    }

    public GroupDO getDbData() { return dbData; }

    public void setDbData(GroupDO dbData) { this.dbData = dbData; }

    /**
     * The id comes from the GroupDO when one is attached; otherwise the local field set by
     * setExternUserGroupId is used.
     */
    public String getExternUserGroupId() { return getDbData() != null?getDbData().getExternUserGroupId():externUserGroupId; }

    public String getMyDescription() { return getDbData() != null?getDbData().getMyDescription():myDescription; }

    public void setCloseDate(Date closeDate) { getDbData().setCloseDate(closeDate); }

    public GroupStatus getStatus() { return getDbData() != null?getDbData().getStatus():null; }

    /**
     * Unlike setExternUserGroupId, the local field is written only when no GroupDO exists, so
     * getProductId reads from exactly one place.
     */
    public void setProductId(String productId) {
        if (getDbData() != null) getDbData().setProductId(productId);
        else this.productId = productId;
    }

    public void setDate(Date date) { getDbData().setDate(date); }

    public Integer getPriceTier() { return getDbData().getPriceTier(); }

    /**
     * Writes both the GroupDO and the local field, so the id survives if dbData is later replaced
     * or removed.
     */
    public void setExternUserGroupId(String externUserGroupId) {
        if (getDbData() != null) getDbData().setExternUserGroupId(externUserGroupId);
        this.externUserGroupId = externUserGroupId;
    }

    public void setMyDescription(String myDescription) {
        if (getDbData() != null) getDbData().setMyDescription(myDescription);
        this.myDescription = myDescription;
    }

    public Date getCloseDate() { return getDbData().getCloseDate(); }

    public long getLastEdited() { return getDbData().getLastEdited(); }

    public void setPriceTier(Integer priceTier) { getDbData().setPriceTier(priceTier); }

    public String getProductId() { return getDbData() != null?getDbData().getProductId():productId; }

    public Date getDate() { return getDbData().getDate(); }

    public void setStatus(GroupStatus status) { getDbData().setStatus(status); }

    public void setHasMyReview(boolean hasMyReview) { getDbData().setHasMyReview(hasMyReview); }

    /**
     * Returns false when no GroupDO is attached, instead of reading through a null.
     */
    public boolean getHasMyReview(){return getDbData() != null && getDbData().isHasMyReview();}

    public void setLastEdited(long lastEdited) { getDbData().setLastEdited(lastEdited); }

    public String getTintColor() { return getDbData().getTintColor(); }

    public void setTintColor(String tintColor) { getDbData().setTintColor(tintColor); }

    public boolean isChatbot() { return dbData.isChatbot(); }

    public void setIsChatbot(boolean isChatbot) { dbData.setIsChatbot(isChatbot); }

    /**
     * Members are fetched by group id on first use and then cached. A group with a null id still
     * performs the lookup.
     */
    public ExternUserGroupMemberVL getMembers(){
        if(members == null) {
            ExternUserGroupMemberBO externUserGroupMemberBO = MediktorCoreApp.getBO(ExternUserGroupMemberBO.class);
            members = externUserGroupMemberBO.getGroupUsersByGroupId(getExternUserGroupId());
        }
        return members;
    }

    //Extern users of the given members
    protected ExternUserVL getExternUsersFromExternUserGroupMembers(ExternUserGroupMemberVL members) {

        //Result
        ExternUserVL externUserVL = new ExternUserVL();

        //Get external users
        ExternUserGroupMemberVO externUserGroupMemberVO;
        // Each member's user is looked up by id one at a time. Members whose user is not found are
        // skipped, so the result can be shorter than the member list.
        for(Iterator<ExternUserGroupMemberVO> externUserGroupMemberVOIterator = members.iterator(); externUserGroupMemberVOIterator.hasNext(); ){
            //Get extern user
            externUserGroupMemberVO = externUserGroupMemberVOIterator.next();
            ExternUserBO externUserBO = MediktorCoreApp.getBO(ExternUserBO.class);
            ExternUserVO externUserVO = externUserBO.getUserById(externUserGroupMemberVO.getExternUserId());

            //Add
            if(externUserVO != null) externUserVL.add(externUserVO);
        }

        //Done
        return externUserVL;
    }

    public ExternUserVL getUsersOtherThanMe() {
        return getExternUsersFromExternUserGroupMembers(getMembersOtherThanMe());
    }

    public ExternUserVL getUsersOtherThanExternUserId(String externUserId) {
        return getExternUsersFromExternUserGroupMembers(getMembersOtherThanExternUserId(externUserId));
    }

    /**
     * The latest message order date of the group is used first. A null result, or one at or before
     * 1000 ms after the epoch, is treated as missing and replaced by getDate(). For example, a
     * lookup returning 0 yields the group's creation date.
     */
    public Date getMaxActivityDate(){
        if(maxActivityDate == null){
            maxActivityDate = MediktorCoreApp.getBO(MessageBO.class).getMaxMessageOrderDateOfGroup(getExternUserGroupId());
            if(maxActivityDate == null || maxActivityDate.getTime() <= 1000) maxActivityDate = getDate();
        }
        return maxActivityDate;
    }

    /**
     * "Me" is the extern user id currently held by MediktorCoreApp.
     */
    public ExternUserGroupMemberVL getMembersOtherThanMe() {
        String sourceId = MediktorCoreApp.getInstance().getExternUserId();
        return getMembersOtherThanExternUserId(sourceId);
    }

    public ExternUserGroupMemberVL getMembersOtherThanExternUserId(String externUserId){
        ExternUserGroupMemberVL ret = new ExternUserGroupMemberVL();

        for(ExternUserGroupMemberVO vo:getMembers()){
            // A null id excludes nobody, so every member is returned. Members are matched by their
            // own extern user id, not through a loaded user.
            if(externUserId != null && externUserId.equals(vo.getExternUserId())) continue;

            ret.add(vo);
        }

        return ret;
    }

    public void setMembers(ExternUserGroupMemberVL members) {
        this.members = members;
    }

    @Override
    public String getId() {
        return getExternUserGroupId();
    }

    /**
     * With no other members the unknown image is used. Otherwise the first non-observer member
     * whose user is loaded supplies its own placeholder. If no such member is found, the multi
     * image is used.
     */
    public int getPlaceholderImageForMe(){

        ExternUserGroupMemberVL membersOtherThanMe = getMembersOtherThanMe();
        if(membersOtherThanMe.size() == 0) return R.drawable.unknown;
        else if(membersOtherThanMe.size() > 0) {
            for (int i = 0; i < membersOtherThanMe.size(); i++) {
                if(membersOtherThanMe.get(i).getRole() != GroupMemberRole.OBSERVER) {
                    ExternUserVO user = membersOtherThanMe.get(i).getExternUser();
                    if (user != null) return user.getPlaceholderImage();
                }
            }
            return R.drawable.multi;
        }else return R.drawable.multi;
    }

    /**
     * Same selection as getPlaceholderImageForMe, but it returns the face image of the first
     * non-observer member with a loaded user, or null.
     */
    public String getImageForMe(){

        ExternUserGroupMemberVL membersOtherThanMe = getMembersOtherThanMe();
        if(membersOtherThanMe.size() == 0) return null;
        else if(membersOtherThanMe.size() > 0) {
            for (int i = 0; i < membersOtherThanMe.size(); i++) {
                if(membersOtherThanMe.get(i).getRole() != GroupMemberRole.OBSERVER) {
                    ExternUserVO user = membersOtherThanMe.get(i).getExternUser();
                    if (user != null) return user.getImageFace();
                }
            }
            return null;
        }else return null;
    }

    @SuppressWarnings("unused")
	public boolean isFlagChatJustClosed() {
        return flagChatJustClosed;
    }

    @SuppressWarnings("unused")
	public void setFlagChatJustClosed(boolean flagChatJustClosed) {
        this.flagChatJustClosed = flagChatJustClosed;
    }

    /**
     * Local copies used when no GroupDO is attached.
     */
    protected String externUserGroupId;
    protected String myDescription;
    protected boolean isChatbot;

    /**
     * Raised during a service load when a stored OPEN group receives status code 1. It is volatile
     * so reads from other threads see the latest value.
     */
    protected volatile boolean flagChatJustClosed;

    @Override
    public void loadDataFromService(String webServiceName, Object json) throws Exception {
        super.loadDataFromService(webServiceName, json);

        if(hasError()) return;	//Cortar si tenemos errores

        if(json instanceof JSONObject){
            JSONObject jsonObject = (JSONObject)json;
            //Casos particulares
            if(WebServiceType.WEBSERVICE_CHAT_LINE.equals(webServiceName)){
                //Cargar los datos del objeto
                JSONObject externUserGroupJson = null;
                if(!jsonObject.isNull("externUserGroup")) externUserGroupJson = jsonObject.getJSONObject("externUserGroup");
                //Parsear el grupo
                if(externUserGroupJson != null) loadDataFromService(null, externUserGroupJson);
                else setExternUserGroupId(null);

                //El EXTERN USER
                JSONObject externUserJson = null;
                if(!jsonObject.isNull("externUser")) externUserJson = jsonObject.getJSONObject("externUser");
                if(externUserJson != null){
                    // An existing chat line user is updated in place; otherwise a new instance
                    // comes from the app factory before parsing.
                    if(chatLineExternUser != null){
                        //Actualizar el usuario local
                        chatLineExternUser.loadDataFromService(null, externUserJson);
                    }else{
                        //Crear el usuario local
                        setChatLineExternUser(MediktorCoreApp.getInstance().getNewInstance(ExternUserVO.class));
                        chatLineExternUser.loadDataFromService(null, externUserJson);
                    }
                }

                //El mensaje automatico
                if(!jsonObject.isNull("alert")) {
                    // Each chat line field is reset to null when absent, so values from an earlier
                    // response do not linger.
                    setChatLineAlert(jsonObject.getString("alert"));
                }else setChatLineAlert(null);
                //La price tier
                if(!jsonObject.isNull("priceTier")) setChatLinePriceTier(jsonObject.getInt("priceTier"));
                else setChatLinePriceTier(null);
                //La price tier a mostrar
                if(!jsonObject.isNull("priceTierShown")) setChatLinePriceTierShown(jsonObject.getInt("priceTierShown"));
                else setChatLinePriceTierShown(null);

            }else if(WebServiceType.WEBSERVICE_RELATION.equals(webServiceName)){
                Object relationsJObject = null;
                if(!jsonObject.isNull("relation")) relationsJObject = jsonObject.get("relation");
                // Re-enters this method with the nested relation value under the relations service
                // name. A null or non-object value skips every branch here that needs a
                // JSONObject.
                loadDataFromService(WebServiceType.WEBSERVICE_RELATIONS.toString(), relationsJObject);
            }else {
                try {
                    //Cargar datos
                    String externUserGroupId = jsonObject.isNull("externUserGroupId") ? null : jsonObject.getString("externUserGroupId");
                    ExternUserGroupVO exgVO;
                    // The id decides whether an existing stored group is reused. A null id always
                    // starts fresh data.
                    if(externUserGroupId == null) exgVO = null;
                    else {
                        ExternUserGroupBO externUserGroupBO = MediktorCoreApp.getBO(ExternUserGroupBO.class);
                        exgVO = externUserGroupBO.getGroupById(externUserGroupId);
                    }
                    // Sharing the stored GroupDO makes the update write into the existing record
                    // instead of a copy.
                    if(exgVO != null) dbData = exgVO.dbData;
                    else {
                        ExternUserGroupBO externUserGroupBO = MediktorCoreApp.getBO(ExternUserGroupBO.class);
                        // A new GroupDO comes from the business object, and the id is set
                        // afterwards because the fresh record does not carry it.
                        dbData = externUserGroupBO.getNewGroupData();
                        setExternUserGroupId(externUserGroupId);
                    }

                    long lastEdited = jsonObject.isNull("lastEdited") ? 0 : jsonObject.getLong("lastEdited");
                    //Solo actualizar los datos cuando la nueva informacion entrante es igual o mas reciente
                    if(getLastEdited() != 0 && getLastEdited() > lastEdited && lastEdited != 0) return;
                    setLastEdited(lastEdited);

                    //Cargar los miembros del grupo
                    members = new ExternUserGroupMemberVL();
                    Object externUserGroupMembersJObject = null;
                    if(!jsonObject.isNull("externUserGroupMembers")) externUserGroupMembersJObject = jsonObject.get("externUserGroupMembers");
                    members.loadDataFromService(webServiceName, externUserGroupMembersJObject);

                    //Comprobar si el grupo ha cambiado a otro estado (para informar)
                    int groupStatusInt = GroupStatus.valueOf(jsonObject.isNull("groupStatus") ? 0 : jsonObject.getInt("groupStatus")).getValue();
                    if (getStatus() == GroupStatus.OPEN && groupStatusInt == 1) setFlagChatJustClosed(true);

                    //Cargar los demas datos de la conversacion
                    setStatus(jsonObject.isNull("groupStatus") ? null : GroupStatus.valueOf(jsonObject.getInt("groupStatus")));

                    // Dates arrive as epoch milliseconds and are wrapped in Date.
                    setDate(jsonObject.isNull("date") ? null : new Date(jsonObject.getLong("date")));
                    setProductId(jsonObject.isNull("productId") ? null : jsonObject.getString("productId"));
                    setCloseDate(jsonObject.isNull("closeDate") ? null : new Date(jsonObject.getLong("closeDate")));
                    setPriceTier(jsonObject.isNull("priceTier") ? null : jsonObject.getInt("priceTier"));
                    setTintColor(jsonObject.isNull("tintColor") ? null : jsonObject.getString("tintColor"));
                    // Missing booleans default to false; the other missing fields become null.
                    setHasMyReview(jsonObject.isNull("hasMyReview") ? false : jsonObject.getBoolean("hasMyReview"));
                    setMyDescription(jsonObject.isNull("myDescription") ? null : jsonObject.getString("myDescription"));
                    setIsChatbot(jsonObject.isNull("isChatbot") ? false : jsonObject.getBoolean("isChatbot"));

                    //Save group data locally
                    if (getExternUserGroupId() != null) save();
                }catch(Exception e){
                    e.printStackTrace();
                    // On any parse or lookup failure the group is removed through the business
                    // object after the stack trace is printed.
                    MediktorCoreApp.getBO(ExternUserGroupBO.class).removeGroup(this);
                }
            }

        }
    }

    public GroupMemberRole getMyRole(){
        String sourceId = MediktorCoreApp.getInstance().getExternUserId();
        return getRoleOfExternUserId(sourceId);
    }

    /**
     * Defaults to OBSERVER when no member matches. A match is made through the member's loaded
     * user, so members without a loaded user never match.
     */
    public GroupMemberRole getRoleOfExternUserId(String externUserId){
        GroupMemberRole ret = GroupMemberRole.OBSERVER;
        ExternUserGroupMemberVL members = getMembers();
        if(members != null){
            for(ExternUserGroupMemberVO vo:members){
                ExternUserVO userVO = vo.getExternUser();
                if(userVO != null && userVO.getExternUserId().equals(externUserId)){
                    ret = vo.getRole();
                    break;
                }
            }
        }

        return ret;
    }

    protected String getExternUserDescription(ExternUserVO externUserVO){
        String desc = "";
        if(externUserVO != null) desc = externUserVO.getFullName();

        return desc;
    }

    /**
     * Joins names with ", " and then strips the last two characters. For example, "Ann, Bob, "
     * becomes "Ann, Bob", and an empty list gives "".
     */
    protected String concatenateExternUsersForDescription(ExternUserVL externUserVLForDescription){
        String description = "";
        for(ExternUserVO externUser : externUserVLForDescription) {
            if(externUser != null) description = description + getExternUserDescription(externUser) + ", ";
        }
        if(description.length()> 1) description = description.substring(0, description.length() - 2);
        return description;
    }

    public String getDescriptionForMe(){
        ExternUserVL externUserVLForDescription = this.getUsersOtherThanMe();
        return concatenateExternUsersForDescription(externUserVLForDescription);
    }

    /**
     * Descriptions for a given user leave out that user and every OBSERVER member, unlike
     * getDescriptionForMe, which keeps observers.
     */
    protected ExternUserVL getExternUserVLForDescriptionForExternUserId(String externUserId){
        return this.getUsersOtherThanExternUserIdWithoutRole(externUserId, GroupMemberRole.OBSERVER);
    }

    public String getDescriptionForExternUserId(String externUserId){
        ExternUserVL externUserVLForDescription = getExternUserVLForDescriptionForExternUserId(externUserId);
        return concatenateExternUsersForDescription(externUserVLForDescription);
    }

    public List<Pair<String, ExternUserVO>> getSplitDescriptionForMe(){
        String sourceId = MediktorCoreApp.getInstance().getExternUserId();
        return getSplitDescriptionForExternUserId(sourceId);
    }

    /**
     * Each entry pairs a display name with its user, in member order. A null user gets an empty
     * name.
     */
    public List<Pair<String, ExternUserVO>> getSplitDescriptionForExternUserId(String externUserId){
        List<Pair<String, ExternUserVO>> ret = new ArrayList<Pair<String, ExternUserVO>>();

        ExternUserVL externUserVLForDescription = this.getExternUserVLForDescriptionForExternUserId(externUserId);
        for(Iterator<ExternUserVO> externUserVOIterator = externUserVLForDescription.iterator(); externUserVOIterator.hasNext(); ){
            ExternUserVO externUserVO = externUserVOIterator.next();
            ret.add(new Pair<String, ExternUserVO>(getExternUserDescription(externUserVO), externUserVO));
        }

        return ret;
    }

    /**
     * True when any other user reports writing in this group's id. The loop does not stop at the
     * first match.
     */
    public boolean isOtherUserWriting(){
        boolean ret = false;

        for(ExternUserVO externUserVO:getUsersOtherThanMe()){
            if(externUserVO.getWritingInExternUserGroupId() != null && externUserVO.getWritingInExternUserGroupId().equals(getExternUserGroupId())){
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Members are reloaded first so presence reflects current data. Writing takes priority over
     * being online for each user. With a single other user only the plain text is used; with
     * several, each entry is prefixed with that user's full name. Returns null when nothing
     * applies; otherwise, with several users, the last two characters are dropped.
     */
    public String getCurrentStatusInfo(){
        setMembers(null);
        String result = "";
        ExternUserVL externUserVLOtherThanMe = getUsersOtherThanMe();
        int otherusersSize = externUserVLOtherThanMe.size();
        for (ExternUserVO externUser : externUserVLOtherThanMe){
            if(externUser.getWritingInExternUserGroupId() != null && externUser.getWritingInExternUserGroupId().equals(getExternUserGroupId())) {
                if(otherusersSize == 1)	result = result + Utils.getText("extern_user_writing");
                else result = result + externUser.getFullName() + Utils.getText("extern_user_writing_multi");
            }else {
            	if(externUser.isOnline()) {
	            	if(otherusersSize == 1) result = result + Utils.getText("extern_user_connected");
	            	else result = result + externUser.getFullName() + Utils.getText("extern_user_connected_multi");
            	}
            }
        }
        if(result.equals("")) return null;
        if(otherusersSize > 1) result = result.substring(0,result.length()-2);
        return result;
    }

    /**
     * Same reload and writing check as getCurrentStatusInfo, without online text. For several
     * users each entry is "name text " and the final two characters are removed.
     */
    public String getCurrentActivityInfo(){
        setMembers(null);
        String result = "";
        ExternUserVL externUserVLOtherThanMe = getUsersOtherThanMe();
        int otherusersSize = externUserVLOtherThanMe.size();
        for (ExternUserVO externUser : externUserVLOtherThanMe){
            if(externUser.getWritingInExternUserGroupId() != null && externUser.getWritingInExternUserGroupId().equals(getExternUserGroupId())) {
                if(otherusersSize == 1)	result = result + Utils.getText("extern_user_writing");
                else result = result + externUser.getFullName() + " " + Utils.getText("extern_user_writing_multi") + " ";
            }
        }
        if(result.equals("")) return null;
        if(otherusersSize > 1) result = result.substring(0,result.length()-2);
        return result;
    }

    /**
     * Live writing text is preferred. Otherwise the newest message's short body is used, prefixed
     * with the sender's name only when more than one other member exists and the sender is found.
     * Returns null when there is neither.
     */
    public String getLastActivityInfo(){
    	String result = getCurrentActivityInfo();
        int otherusers = this.getMembersOtherThanMe().size();

        if(result == null) {
            //Buscar el ultimo mensaje del grupo y retornarlo
            MessageBO messageBO = MediktorCoreApp.getBO(MessageBO.class);
            // Only the first element of the result is read.
            MessageVL messageVL = messageBO.getLastMessagesOfGroupTillDate(getExternUserGroupId(), null, 0L, 1L);

            if(messageVL != null && messageVL.size() > 0) {
                MessageVO lastMessage = messageVL.get(0);
                ExternUserBO externUserBO = MediktorCoreApp.getBO(ExternUserBO.class);
                ExternUserVO externUserVO = externUserBO.getUserById(lastMessage.getSourceId());

                if (externUserVO != null && otherusers > 1) result = externUserVO.getFullName() + ": " + lastMessage.getShortBody();
                else result = lastMessage.getShortBody();
            }
        }
        return result;
    }

    public String getLastActivityDateStr(){
        // Formats the last activity as a relative time span without a preposition.
        // getLastActivityDate must not return null here.
        return String.valueOf(DateUtils.getRelativeTimeSpanString(MediktorCoreApp.getInstance().getAppContext(), getLastActivityDate().getTime(), false));
    }

    /**
     * Closed groups use the group date. Open groups use the newest message date when its sender is
     * found and at least one other member exists; otherwise the group date is used.
     */
    public Date getLastActivityDate(){
    	Date result = getDate();

    	int otherusers = this.getMembersOtherThanMe().size();

    	if(getStatus() == GroupStatus.CLOSED){
    		result = getDate();
    	}else {
	        //Buscar el ultimo mensaje del grupo y retornarlo
	        MessageBO messageBO = MediktorCoreApp.getBO(MessageBO.class);
	        MessageVL messageVL = messageBO.getLastMessagesOfGroupTillDate(getExternUserGroupId(), null, 0L, 1L);
	
	        if(messageVL != null && messageVL.size() > 0) {
	            MessageVO lastMessage = messageVL.get(0);
	            ExternUserBO externUserBO = MediktorCoreApp.getBO(ExternUserBO.class);
	            ExternUserVO externUserVO = externUserBO.getUserById(lastMessage.getSourceId());
	
	            if (externUserVO != null && otherusers >= 1) result = lastMessage.getDate();
	    		else result = getDate();
	        }
    	}
        return result;
    }

    /**
     * Returns the loaded user of the first matching member. A member is matched through its loaded
     * user, so members without one are skipped.
     */
    public ExternUserVO getMemberWithExternUserId(String externUserId){
        ExternUserVO ret = null;
        ExternUserGroupMemberVL members = getMembers();
        if(members != null) {
            for(ExternUserGroupMemberVO externUserGroupMemberVO : members){
                ExternUserVO externUserVO = externUserGroupMemberVO.getExternUser();
                if(externUserVO != null && externUserVO.getExternUserId().equals(externUserId)){
                    ret = externUserVO;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Collects the loaded user of each member whose role is exactly the given one, in member
     * order.
     */
    public ExternUserVL getUsersWithRole(GroupMemberRole groupMemberRole){
        ExternUserVL ret = MediktorCoreApp.getInstance().getNewInstance(ExternUserVL.class);
        ExternUserGroupMemberVL members = getMembers();
        if(members != null) {
            for(ExternUserGroupMemberVO externUserGroupMemberVO : members){
                if(externUserGroupMemberVO.getRole() == groupMemberRole) ret.add(externUserGroupMemberVO.getExternUser());
            }
        }
        return ret;
    }

    public ExternUserGroupMemberVL getMembersWithRole(GroupMemberRole groupMemberRole){
        ExternUserGroupMemberVL ret = MediktorCoreApp.getInstance().getNewInstance(ExternUserGroupMemberVL.class);
        ExternUserGroupMemberVL members = getMembers();
        if(members != null) {
            for(ExternUserGroupMemberVO externUserGroupMemberVO : members){
                if(externUserGroupMemberVO.getRole() == groupMemberRole) ret.add(externUserGroupMemberVO);
            }
        }
        return ret;
    }

    public ExternUserVL getUsersOtherThanMeWithRole(GroupMemberRole groupMemberRole){
        return getUsersOtherThanExternUserIdWithRole(MediktorCoreApp.getInstance().getExternUserId(), groupMemberRole);
    }

    /**
     * A null id is replaced by "" so equals can be called on it. The member matching that id is
     * skipped, and only the given role is kept.
     */
    public ExternUserVL getUsersOtherThanExternUserIdWithRole(String externUserId, GroupMemberRole groupMemberRole){
        ExternUserVL ret = MediktorCoreApp.getInstance().getNewInstance(ExternUserVL.class);
        if(externUserId == null) externUserId = "";
        ExternUserGroupMemberVL members = getMembers();
        if(members != null) {
            for(ExternUserGroupMemberVO externUserGroupMemberVO : members){
                if(!externUserId.equals(externUserGroupMemberVO.getExternUserId()) && externUserGroupMemberVO.getRole() == groupMemberRole) ret.add(externUserGroupMemberVO.getExternUser());
            }
        }
        return ret;
    }

    /**
     * The inverse role filter: the member matching the id is skipped, and members of the given
     * role are dropped.
     */
    public ExternUserVL getUsersOtherThanExternUserIdWithoutRole(String externUserId, GroupMemberRole groupMemberRole){
        if(externUserId == null) externUserId = "";

        ExternUserVL ret = MediktorCoreApp.getInstance().getNewInstance(ExternUserVL.class);
        ExternUserGroupMemberVL members = getMembers();
        if(members != null) {
            for(ExternUserGroupMemberVO externUserGroupMemberVO : members){
                if(!externUserId.equals(externUserGroupMemberVO.getExternUserId()) && externUserGroupMemberVO.getRole() != groupMemberRole) ret.add(externUserGroupMemberVO.getExternUser());
            }
        }
        return ret;
    }

    public ExternUserGroupMemberVL getMembersOtherThanMeWithRole(GroupMemberRole groupMemberRole){
        return getMembersOtherThanExternUserIdWithRole(MediktorCoreApp.getInstance().getExternUserId(), groupMemberRole);
    }

    /**
     * Same filter as getUsersOtherThanExternUserIdWithRole, but it returns member objects rather
     * than users.
     */
    public ExternUserGroupMemberVL getMembersOtherThanExternUserIdWithRole(String externUserId, GroupMemberRole groupMemberRole){
        if(externUserId == null) externUserId = "";
        ExternUserGroupMemberVL ret = MediktorCoreApp.getInstance().getNewInstance(ExternUserGroupMemberVL.class);
        ExternUserGroupMemberVL members = getMembers();
        if(members != null) {
            for(ExternUserGroupMemberVO externUserGroupMemberVO : members){
                if(!externUserId.equals(externUserGroupMemberVO.getExternUserId()) && externUserGroupMemberVO.getRole() == groupMemberRole) ret.add(externUserGroupMemberVO);
            }
        }
        return ret;
    }

    /**
     * Persists this group through the business object; loadDataFromService calls it after a
     * successful merge.
     */
    public void save() {
        MediktorCoreApp.getBO(ExternUserGroupBO.class).saveGroup(this);
    }

    ProductVO product;

    public ProductVO getProduct() {
        // The product is looked up once and cached. Changing the product id later does not refresh
        // the cached product.
        if (product == null && getProductId() != null) {
            product = MediktorCoreApp.getBO(ProductBO.class).getProductById(getProductId());
        }
        return product;
    }


    //CHAT LINE CODE
    protected String chatLineAlert;
    /**
     * Chat line values are filled only by the chat line branch of loadDataFromService and are not
     * stored in the GroupDO.
     */
    protected Integer chatLinePriceTier;
    protected Integer chatLinePriceTierShown;
    protected Boolean chatLineCreate;

    /**
     * Created or updated from the externUser key of a chat line response.
     */
    protected ExternUserVO chatLineExternUser;

    protected ExternUserProductVO chatLineProduct;

    public ExternUserVO getChatLineExternUser() {
        return chatLineExternUser;
    }

    public void setChatLineExternUser(ExternUserVO chatLineExternUser) {
        this.chatLineExternUser = chatLineExternUser;
    }

    public ExternUserProductVO getChatLineProduct() {
        return chatLineProduct;
    }

    public void setChatLineProduct(ExternUserProductVO chatLineProduct) {
        this.chatLineProduct = chatLineProduct;
    }

    public String getChatLineAlert() {
        return chatLineAlert;
    }

    public void setChatLineAlert(String chatLineAlert) {
        this.chatLineAlert = chatLineAlert;
    }

    public Boolean getChatLineCreate() {
        return chatLineCreate;
    }

    public void setChatLineCreate(Boolean chatLineCreate) {
        this.chatLineCreate = chatLineCreate;
    }

    public Integer getChatLinePriceTier() {
        return chatLinePriceTier;
    }

    public void setChatLinePriceTier(Integer chatLinePriceTier) {
        this.chatLinePriceTier = chatLinePriceTier;
    }

    public Integer getChatLinePriceTierShown() {
        return chatLinePriceTierShown;
    }

    public void setChatLinePriceTierShown(Integer chatLinePriceTierShown) {
        this.chatLinePriceTierShown = chatLinePriceTierShown;
    }
    
    /**
     * Matches on each member's own extern user id, not on a loaded user, so it can be true where
     * getMemberWithExternUserId finds nobody.
     */
    public boolean containsMember(String externUserId) {
    	boolean contains = false;
    	for (ExternUserGroupMemberVO extUserMember : getMembers()) {
    		if (extUserMember.getExternUserId().equals(externUserId)) {
    			contains = true;
    			break;
    		}
    	}
    	return contains;
    }


    //Grupos RTC (productos 5 y 6)
    public boolean isRTCGroup(){
        // A null product id means the group is never treated as one of these groups.
        if(getProductId() == null) return false;
        boolean ret = getProductId().equals("5") || getProductId().equals("6");
       return ret;
    }

    /**
     * Builds the payload from the product id, this group's description and the users other than
     * me. The members key is added only when the users produce an array. On JSONException the
     * object built so far is returned.
     */
    public JSONObject toChatbotChatlineMdkApiJson() {
        JSONObject result = null;
        try {
            result = new JSONObject();
            result.put("productId", this.getProductId());
            result.put("myDescription", this.getMyDescription());
            ExternUserVL usersVL = getExternUsersFromExternUserGroupMembers(getMembersOtherThanMe());
            JSONArray usersJArray = usersVL.toMdkChatbotApiJson();
            if (usersJArray != null) result.put("externUserGroupMembers", usersJArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
