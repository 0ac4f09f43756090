/*
 * Gathers node name strings as shared constants so request builders and response parsers use one
 * spelling for each. Most values follow their constant names. A few differ and must be matched by
 * value, such as RESULT_DESC for "property", TERM_CONN for "callTerm" and END_CONFER for
 * "deleteConfer".
 */
package com.zennevio.nst.movc.svcm;

public class XmlNodeNames {

    public static final String USER_NAME = "userName";
    /**
     * The constant name and value differ: code using RESULT_DESC reads or writes the "property"
     * node, not one named after the description.
     */
    public static final String RESULT_DESC = "property";
    public static final String RESULT = "result";
    public static final String MSG_ID = "messageId";
    public static final String PHONE = "phone";
    public static final String ACC_NAME = "accountName";
    public static final String TOKEN = "token";
    public static final String VIDEO_SESSION = "videoSession";
    public static final String CONF_LIST = "conferenceList";
    public static final String STATUS = "status";
    public static final String CONFER_ID = "conferId";
    public static final String CONFER_NAME = "conferName";
    public static final String CONFER_MEMO = "conferMemo";
    public static final String CONFER_MODE = "conferMode";
    public static final String CONFER_TYPE = "conferType";
    public static final String IN_MCU = "inMCU";
    public static final String MEETING_ROOM = "meetingRoom";
    public static final String TERM_CONN = "callTerm";
    public static final String TERM_ALIAS = "termAlias";
    /**
     * The value spells out "participatorNumber", so matching on the shorter constant name would
     * miss it.
     */
    public static final String PERSON_NUM = "participatorNumber";
    public static final String TERM_CONF_LIST = "termConferList";
    public static final String DEL_TERM = "delTerm";
    public static final String ADD_TERM = "addTerm";
    public static final String START_TIME = "startTime";
    public static final String END_TIME = "endTime";
    public static final String DURATION = "duration";
    /**
     * The root node name is "videoConference"; CONFER below holds the separate "conference" name.
     */
    public static final String CONFER_ROOT = "videoConference";
    public static final String CONFER = "conference";
    public static final String END_CONFER = "deleteConfer";

}
