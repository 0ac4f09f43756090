/*
 * Holds the data of one conference booking: its identity, type, state, times, rooms, terminals and
 * a list of candidate meeting places kept free of duplicates. Most members are plain accessors.
 * isLocal, addCandPlace and removeCandPlace carry the logic, and the two place methods report the
 * resulting list to an optional listener. The nested MeetingPlace, Ipphone, ReservIpPhoneDetail
 * and listener types only carry data or the callback.
 */
package com.daldelin.confer;

import com.daldelin.place.CityInfo;
import com.daldelin.place.ProvinceInfo;
import com.daldelin.place.RoomInfo;

import java.util.ArrayList;
import java.util.List;

public class Conference {

    private int mediaType;
    /**
     * Starts at -1, which matches neither CONFER_TYPE_MEDIA nor CONFER_TYPE_LOCAL, so isLocal
     * depends only on mediaType until a type is set.
     */
    private int conferType = -1;
    private String conferId;
    private String conferName;
    private boolean isImmediately;
    /**
     * getState/setState and getStatus/setStatus are two pairs of aliases for this one field, and
     * its values are compared against the STATUS_ constants.
     */
    private int status;
    /**
     * addCandPlace keeps this list unique by province name plus city name. getCandPlaces hands out
     * this same list, so edits made directly on it skip that check.
     */
    private List<MeetingPlace> candPlaces = new ArrayList<>();
    private List<RoomInfo> roomList = new ArrayList<>();
    private List<RoomInfo> mobileTermList = new ArrayList<>(); //移动终端列表
    private List<Ipphone> ipphoneList = new ArrayList<>(); // IP电话列表
    private List<RoomInfo> approveRoomList = new ArrayList<>();
    private List<RoomInfo> roomDetailList = new ArrayList<>();

    private String startTime;
    private String endTime;
    /**
     * Starts as an empty string rather than null, so getAccountName returns a non-null value until
     * setAccountName is passed null.
     */
    private String accountName = "";

    private int participatorNumber;
    private String servicegk;
    private int videoSession;
    private String confBoardroomId;
    private String roomId;
    private String roomName;

    private int durations;
    private String confPassword;
    private String confMemo;
    private String telephone;
    private String seriesName;
    private String meetingRoom;
    private int ipTelephoneNumber;
    private ReservIpPhoneDetail reservIpPhoneDetail;
    private int isManualConf;
    private int videoSet;
    private String ipdesc;
    private String leader;
    private String leaderName;
    private String leaderRoom;
    private String department;

    public static final int CONFER_TYPE_MEDIA = 1;
    public static final int CONFER_TYPE_LOCAL = 2;

    public static final int STATUS_BOOK_SUCCESS = 1; //预约成功
    public static final int STATUS_DOING = 3;//会议中
    public static final int STATUS_DONE = 4;//已结束
    public static final int STATUS_NEED_APPROVE = 6;//待审批

    public void setConferId(String conferId) {
        this.conferId = conferId;
    }

    public String getConferId() {
        return conferId;
    }

    /**
     * True when mediaType is 4 or conferType equals CONFER_TYPE_LOCAL. For example, mediaType 1
     * with conferType 2 is local, while mediaType 1 with the default conferType -1 is not.
     */
    public boolean isLocal() {
        return mediaType == 4 || conferType == CONFER_TYPE_LOCAL;
    }

    public void setRoomDetailList(List<RoomInfo> roomDetailList) {
        this.roomDetailList = roomDetailList;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getMediaType() {
        return mediaType;
    }

    public int getConferType() {
        return conferType;
    }

    public void setConferType(int conferType) {
        this.conferType = conferType;
    }

    public void setConferName(String conferName) {
        this.conferName = conferName;
    }

    public String getConferName() {
        return conferName;
    }

    public boolean isImmediately() {
        return isImmediately;
    }

    public void setImmediately(boolean immediately) {
        isImmediately = immediately;
    }

    public void setState(int status) {
        this.status = status;
    }

    public int getState() {
        return status;
    }

    /**
     * Returns the stored list, not a copy, so changes the caller makes show up in this conference.
     */
    public List<RoomInfo> getRoomList() {
        return roomList;
    }

    public void setRoomList(List<RoomInfo> roomList) {
        this.roomList = roomList;
    }

    /**
     * A null place does nothing, and the listener is not called. Otherwise the place is appended
     * unless a stored place has equal province and city names, and in both cases the whole list is
     * passed to the listener. Province and city info and their names must be non-null on both
     * places, since equals is called on them directly.
     */
    public void addCandPlace(MeetingPlace place, OnModifyCandPlaceListener listener) {
        if (place != null) {
            boolean isAlreadyHas = false;
            for (MeetingPlace p : candPlaces) {
                // Both names must match. For example, a stored place in province A, city X and a
                // new place in province A, city Y differ by city, so the new place is added.
                if (p.getProvinceInfo().getProvinceName().equals(place.getProvinceInfo().getProvinceName()) &&
                        p.getCityInfo().getCityName().equals(place.getCityInfo().getCityName())) {
                    isAlreadyHas = true;
                    break;
                }
            }
            if (!isAlreadyHas) {
                candPlaces.add(place);
            }
            // Runs even when the place was a duplicate, so the listener gets a callback with an
            // unchanged list.
            if (listener != null) {
                listener.onModifyCandPlace(candPlaces);
            }
        }
    }

    /**
     * List.remove uses equals, which MeetingPlace does not override, so only the very same
     * instance is removed and not another object with the same province and city. A null place
     * removes nothing. The listener is called whether or not anything was removed.
     */
    public void removeCandPlace(MeetingPlace place, OnModifyCandPlaceListener listener) {
        candPlaces.remove(place);
        if (listener != null) {
            listener.onModifyCandPlace(candPlaces);
        }
    }

    /**
     * Returns the stored list itself, the same list that the listener callbacks receive.
     */
    public List<MeetingPlace> getCandPlaces() {
        return candPlaces;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEndTime() {
        return endTime;
    }


    public List<Ipphone> getIpphoneList() {
        return ipphoneList;
    }

    public List<RoomInfo> getMobileTermList() {
        return mobileTermList;
    }

    public void setMobileTermList(List<RoomInfo> mobileTermList) {
        this.mobileTermList = mobileTermList;
    }

    public List<RoomInfo> getRoomDetailList() {
        return roomDetailList;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getConfBoardroomId() {
        return confBoardroomId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getAccountName() {
        return accountName;
    }

    /**
     * Has the same effect as setState.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getConfPassword() {
        return confPassword;
    }

    public String getConfMemo() {
        return confMemo;
    }

    public String getMeetingRoom() {
        return meetingRoom;
    }

    public int getVideoSet() {
        return videoSet;
    }

    public int getParticipatorNumber() {
        return participatorNumber;
    }

    public String getIpdesc() {
        return ipdesc;
    }

    public String getLeader() {
        return leader;
    }

    public String getLeaderRoom() {
        return leaderRoom;
    }

    public String getTelephone() {
        return telephone;
    }

    public int getStatus() {
        return status;
    }

    /**
     * One candidate location made of a province, a city and rooms in it. addCandPlace compares
     * places only by province and city names and ignores roomInfos.
     */
    public static class MeetingPlace {
        private ProvinceInfo provinceInfo;
        private CityInfo cityInfo;
        private List<RoomInfo> roomInfos = new ArrayList<>();

        public ProvinceInfo getProvinceInfo() {
            return provinceInfo;
        }

        public CityInfo getCityInfo() {
            return cityInfo;
        }

        public void setProvinceInfo(ProvinceInfo provinceInfo) {
            this.provinceInfo = provinceInfo;
        }

        public void setCityInfo(CityInfo cityInfo) {
            this.cityInfo = cityInfo;
        }

        public List<RoomInfo> getRoomInfos() {
            return roomInfos;
        }

        public void setRoomInfos(List<RoomInfo> roomInfos) {
            this.roomInfos = roomInfos;
        }
    }

    public static class Ipphone {
        private String number;
        private String servicegk;

        public void setNumber(String number) {
            this.number = number;
        }

        public String getNumber() {
            return number;
        }

        public void setServicegk(String servicegk) {
            this.servicegk = servicegk;
        }

        public String getServicegk() {
            return servicegk;
        }
    }

    /**
     * Receives the full candidate place list after each addCandPlace call with a non-null place
     * and after every removeCandPlace call.
     */
    public interface OnModifyCandPlaceListener {
        void onModifyCandPlace(List<MeetingPlace> places);
    }

    public static class ReservIpPhoneDetail {
        private String ipphone;

    }

}
