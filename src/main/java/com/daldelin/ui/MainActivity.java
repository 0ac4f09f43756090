/*
 * Main screen with four bottom tabs. When the core context is not initialized, it opens
 * ClientActivity and finishes. Otherwise it registers itself with FragManager and maps each tab
 * view to a control index from 0 to 3. It then shows the fragment for that index in R.id.content
 * and highlights that tab's icon and label. Back asks before exiting when FragManager reports only
 * one level, and otherwise steps back one level. refresh is passed on to FragManager, and onResume
 * registers this activity in the core context.
 */
package com.daldelin.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldelin.R;
import com.daldelin.context.CoreContext;
import com.daldelin.ui.frag.FragManager;
import com.daldelin.ui.view.dlg.DialogTool;

/**
 * 主界面
 * 
 */
@SuppressLint("DefaultLocale")
public class MainActivity extends MyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class onCreate runs the same initialization check. Without an initialized
        // context no tabs are built.
        if (!CoreContext.getInstance().isInit()) {
            // 没有登陆, 或数据丢失
            // 跳转到启动画面
            startActivity(new Intent(this, ClientActivity.class));
            finish();
        } else {
            // 正常登陆
            // 页面控制
            setContentView(R.layout.main);
            // Registered before the first inControl call below, which is the first fragment
            // request.
            FragManager.getInstance().setManager(this);
            // 底部选项栏
            android.view.View.OnClickListener onClickListener = new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // reserve maps to 0, me to 1, search to 2. Any other view maps to 3, and
                    // manage is the only other view given this listener.
                    int control = 0;
                    int id = v.getId();
                    if (id == R.id.reserve) {
                        // 预定
                        control = 0;
                    } else if (id == R.id.me) {
                        // 个人中心
                        control = 1;
                    } else if (id == R.id.search) {
                        // 搜索
                        control = 2;
                    } else {
                        // 管理
                        control = 3;
                    }
                    // Tapping the tab that is already shown does nothing, so its fragment is not
                    // placed again.
                    if (control != FragManager.getInstance().getCurrentControl()) {
                        inControl(control);
                    }
                }
            };
            findViewById(R.id.reserve).setOnClickListener(onClickListener);
            findViewById(R.id.me).setOnClickListener(onClickListener);
            findViewById(R.id.search).setOnClickListener(onClickListener);
            findViewById(R.id.manage).setOnClickListener(onClickListener);
            // 进入第一个
            inControl(0);
        }
    }

    @Override
    public void onBackPressed() {
        if (FragManager.getInstance().isOnlyOneFlag()) {
            // Confirming finishes the activity, removes every view from the content container, and
            // clears FragManager.
            DialogTool.instance.show("退出?", "你确定要退出, 返回工作台吗?", null, true, new Runnable() {

                @Override
                public void run() {
                    finish();
                    ((ViewGroup) findViewById(R.id.content)).removeAllViews();
                    FragManager.getInstance().clear();
                }
            }, null);
        } else {
            // With more than one level, back steps out one level in the content container without
            // asking.
            FragManager.getInstance().out(R.id.content);
        }
    }

    @Override
    protected void refresh() {
        super.refresh();
        // The base refresh is empty, so the real work is FragManager's refresh.
        FragManager.getInstance().refresh();
    }

    // 进入界面
    private void inControl(int control) {
        // The last argument is evaluated before in() runs, so it compares the target with the old
        // tab. Going from 1 to 3 passes true, and from 3 to 0 passes false. The listener does
        // nothing.
        FragManager.getInstance().in(control, null, R.id.content, new FragManager.InListener() {
            @Override
            public void onIn() {
            }
        }, control > FragManager.getInstance().getCurrentControl());
        // 设置提示栏
        updateControlBar(control);
    }

    // 更新提示栏
    private void updateControlBar(int control) {
        // For controls 0 to 3 the index equals the control.
        int index = -1;
        switch (control) {
        case 0:
            // 预定
            index = 0;
            break;
        case 1:
            // 我
            index = 1;
            break;
        case 2:
            // 搜索
            index = 2;
            break;
        case 3:
            // 管理
            index = 3;
            break;
        default:
            break;
        }
        // The four arrays run in parallel by tab position: 0 book/reserve, 1 me, 2 search, 3
        // manage. Their order must match the control numbers.
        int[] imgViewIds = new int[] { R.id.bookImg, R.id.meImg, R.id.searchImg, R.id.manageImg };
        int[] imgFocusIds = new int[] { R.drawable.book_focus, R.drawable.me_focus, R.drawable.search_focus, R.drawable.manage_focus };
        int[] imgNormalIds = new int[] { R.drawable.book_normal, R.drawable.me_normal, R.drawable.search_normal, R.drawable.manage_normal };
        int[] textIds = new int[] { R.id.bookText, R.id.meText, R.id.search1Text, R.id.manageText };
        // Every tab is first reset to its normal icon and black text, so only the chosen tab ends
        // up highlighted.
        for (int i = 0; i < imgViewIds.length; i++) {
            ((ImageView) findViewById(imgViewIds[i])).setImageResource(imgNormalIds[i]);
            ((TextView) findViewById(textIds[i])).setTextColor(0xff000000);
        }
        System.out.println("index:!!!!!:" + index);
        ((ImageView) findViewById(imgViewIds[index])).setImageResource(imgFocusIds[index]);
        ((TextView) findViewById(textIds[index])).setTextColor(CoreContext.getInstance().getContext().getResources()
                .getColor(com.daldelin.R.color.titleBg));
    }

    @Override
    protected void onResume() {
        // Registers this screen as the core context's current activity each time it returns to the
        // foreground.
        super.onResume();
        // 设置Activity
        CoreContext.getInstance().setActivity(this);
    }
}
