/*
 * Process-wide singleton that keeps the current user and performs login. The instance is created
 * eagerly when the class loads. login sends the name and type as a login request. On success the
 * returned User replaces currentUser before the listener is told, so the listener can read it at
 * once. On failure currentUser is left unchanged and the message is passed on.
 */
package com.daldelin.user;

import com.daldelin.net.NetControl;
import com.daldelin.net.bean.LoginIn;
import com.daldelin.net.fetch.OnFetchListener;

/**
 * 用户管理类
 */
public class UserManager {

    private static UserManager instance = new UserManager();

    private User currentUser;

    private UserManager() {

    }

    public static UserManager getInstance() {
        return instance;
    }

    public User getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(User currentUser) {
        this.currentUser = currentUser;
    }

    /**
     * 登陆
     */
    public void login(String userName, String userType, final OnFetchListener listener) {
        LoginIn in = new LoginIn();
        in.userName = userName;
        in.userType = userType;
        NetControl.getInstance().request("login", in, User.class, new NetControl.OnRequestListener<User>() {
            @Override
            public void onSuccess(User user) {
                currentUser = user;
                if(listener!=null){
                    listener.onFetchFinish(true,null);
                }
            }

            @Override
            public void onFail(String msg) {
                if(listener!=null){
                    listener.onFetchFinish(false,msg);
                }
            }
        });
    }
}
