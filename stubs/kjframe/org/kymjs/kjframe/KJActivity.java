// Stands in for KJFrame's org.kymjs.kjframe.KJActivity (the library is not served).
package org.kymjs.kjframe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.kymjs.kjframe.ui.AnnotateUtil;
import org.kymjs.kjframe.ui.KJActivityStack;

public abstract class KJActivity extends FragmentActivity implements View.OnClickListener {

    public Activity aty = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KJActivityStack.create().addActivity(this);
        setRootView();
        AnnotateUtil.initBindView(this);
        initData();
        initWidget();
    }

    @Override
    protected void onDestroy() {
        KJActivityStack.create().removeActivity(this);
        super.onDestroy();
    }

    public abstract void setRootView();

    public void initData() {
    }

    public void initWidget() {
    }

    public void widgetClick(View v) {
    }

    @Override
    public void onClick(View v) {
        widgetClick(v);
    }

    public void showActivity(Activity aty, Class<?> cls) {
        aty.startActivity(new Intent(aty, cls));
    }

    public void showActivity(Activity aty, Class<?> cls, Bundle extras) {
        aty.startActivity(new Intent(aty, cls).putExtras(extras));
    }

    public void showActivity(Activity aty, Intent intent) {
        aty.startActivity(intent);
    }

    public void showActivityForResult(Activity aty, Class<?> cls, int requestCode, Bundle extras) {
        aty.startActivityForResult(new Intent(aty, cls).putExtras(extras), requestCode);
    }

    public View.OnClickListener getDefaultBackOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
    }
}
