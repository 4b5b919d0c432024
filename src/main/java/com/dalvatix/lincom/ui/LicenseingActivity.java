/*
 * Read-only screen opened after a successful certificate submission. It reuses the layout of
 * LicenseSucceedActivity, replaces the title with the in-progress text followed by "...", hides
 * the success icon, both change buttons and the upload area, and sets the waiting hint. The four
 * certificate images come from the session's doctor info, so URLs written there just before this
 * screen opens appear without a new request. Clicks do nothing here.
 */
package com.dalvatix.lincom.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvatix.lincom.R;
import com.dalvatix.lincom.app.SessionManager;
import com.dalvatix.lincom.view.MaterialRippleLayout;
import com.dalvatix.lincom.view.TitleBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;

public class LicenseingActivity extends KJActivity {
    @BindView(id = R.id.title_bar)
    TitleBar titlebar;
    @BindView(id = R.id.success_imageView)
    ImageView success_imageView;
    @BindView(id = R.id.license_title)
    TextView license_title;
    @BindView(id = R.id.hint)
    TextView hint;
    @BindView(id = R.id.pic_1)
    ImageView pic_1;
    @BindView(id = R.id.pic_2)
    ImageView pic_2;
    @BindView(id = R.id.pic_3)
    ImageView pic_3;
    @BindView(id = R.id.pic_4)
    ImageView pic_4;
    @BindView(id = R.id.mr_upload)
    MaterialRippleLayout mr_upload;
    @BindView(id = R.id.update_1)
    TextView update_1;
    @BindView(id = R.id.update_2)
    TextView update_2;

    @Override
    public void setRootView() {
        // Same layout as the editable screen; initData hides the editing controls instead of using
        // a separate layout.
        setContentView(R.layout.lincom_license_succeed);
    }

    @Override
    public void initData() {
        super.initData();
        license_title.setText(getResources().getString(R.string.licensed_ing) + "...");
        success_imageView.setVisibility(View.GONE);
        update_1.setVisibility(View.GONE);
        update_2.setVisibility(View.GONE);
        mr_upload.setVisibility(View.GONE);
        hint.setText(R.string.licensed_hint7);
        // If the session or doctor info is missing, the images keep their layout defaults and no
        // toast is shown.
        if (SessionManager.getInstance() != null && SessionManager.getInstance().getDoctorInfo() != null) {
            ImageLoader.getInstance().displayImage(SessionManager.getInstance().getDoctorInfo().getWorkPermitCert1(), pic_1);
            ImageLoader.getInstance().displayImage(SessionManager.getInstance().getDoctorInfo().getWorkPermitCert2(), pic_2);
            ImageLoader.getInstance().displayImage(SessionManager.getInstance().getDoctorInfo().getQualPermitCert1(), pic_3);
            ImageLoader.getInstance().displayImage(SessionManager.getInstance().getDoctorInfo().getQualPermitCert2(), pic_4);
        }
    }

    @Override
    public void initWidget() {
        super.initWidget();
        titlebar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
        titlebar.setTitle(getTitle().toString());
        titlebar.setOnLeftButtonClickedListener(leftOnClickListener);
    }

    View.OnClickListener leftOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // No case acts, so taps on bound views have no effect on this screen.
        switch (v.getId()) {
            case R.id.update_1:
                break;
            default:
                break;
        }
    }
}
