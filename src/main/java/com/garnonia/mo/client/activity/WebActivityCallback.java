/*
 * Defines how a page shown in WebActivity reaches its host: change the title, finish, and show or
 * hide the menus. An implementer receives its listener through setCallback.
 */
package com.garnonia.mo.client.activity;

public interface WebActivityCallback {

    /**
     * 作为Listener用来接收WebActivity中网页的请求.
     */
    public static interface Callback {
        /**
         * 网页请求修改标题时回调.
         * 
         * @param title
         *            当前网页的新标题.
         */
        public void onChangeTitle(String title);

        /**
         * 网页请求返回时回调.
         */
        public void onFinish();
        
        /**
         * 展示菜单
         */
        public void showMenu(String title,String callbackName);
        
        /**
         * 隐藏菜单
         */
        public void hideMenu();
        
        public void showcontactmenu();

		public void hidecontactmenu();
		
    }

    /**
     * 设置Callback.
     */
    public void setCallback(Callback callback);
    
    /**
     * Implements every Callback method with an empty body. Installing it in place of a real
     * listener makes each call do nothing.
     */
    public static final Callback EMPTY_INSTANCE = new Callback() {
        @Override
        public void onChangeTitle(String title) {
        }

        @Override
        public void onFinish() {
        }

		@Override
		public void showMenu(String title, String callbackName) {
			
		}

		@Override
		public void hideMenu() {
			
		}

		@Override
		public void showcontactmenu() {
		}

		@Override
		public void hidecontactmenu() {
		}
    };
    
}
