/*
 * Pairs a boardRoom string with a cornet string, used as the elements of PersonInfo's roomCornet
 * list; it overrides no toString.
 */
package com.garnonia.mo.client.net.pojo;

public class RoomCornet {
    private String boardRoom;
    private String cornet;

    public String getBoardRoom() {
        return boardRoom;
    }

    public void setBoardRoom(String boardRoom) {
        this.boardRoom = boardRoom;
    }

    public String getCornet() {
        return cornet;
    }

    public void setCornet(String cornet) {
        this.cornet = cornet;
    }
}
