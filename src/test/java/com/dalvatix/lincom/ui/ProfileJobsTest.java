/*
 * Drives the screens reached from the Mine tab and checks each change both on screen and on the
 * server. mine signs in and opens the tab, open taps a view and starts the screen it launched, and
 * me reads the doctor's profile straight from the server so tests can wait for saves. pickDate,
 * answerWithPhoto and returnResult answer pickers and editors by hand. unanswered points the HTTP
 * proxy at a silent socket so requests time out, then restores the server's port.
 */
package com.dalvatix.lincom.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalvatix.lincom.AppTestBase;
import com.dalvatix.lincom.R;
import com.dalvatix.lincom.app.SessionManager;
import com.dalvatix.lincom.chat.service.event.DoctorInfoEvent;
import com.dalvatix.lincom.utils.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

/** Jobs 38-50: the profile, job, certificates, card and QR code, reached from the Mine tab. */
public class ProfileJobsTest extends AppTestBase {

    @Test
    public void editTextFieldsGenderAndBirthday() throws Exception {
        UserInfoActivity info = profile();
        click(info, R.id.birthday_layout);
        // Months count from zero, so (1990, 4, 20) is 20 May, shown as 1990/05/20.
        pickDate(1990, 4, 20);
        assertEquals("1990/05/20", text(info, R.id.birthday));
        waitFor(() -> SessionManager.getInstance().getDoctorInfo() != null
                && SessionManager.getInstance().getDoctorInfo().getBirthday() == day(1990, 4, 20));
        click(info, R.id.sex_layout);
        // In the gender dialog, the view with the camera id is the choice that sets the female
        // gender.
        latestDialog().findViewById(R.id.camera).performClick();
        assertEquals("女", text(info, R.id.sex));
        assertEquals("张明", text(info, R.id.real_name_userinfo));
        info.findViewById(R.id.real_name_userinfo).requestFocus();
        type(info, R.id.real_name_userinfo, "张明远");
        // Moving focus saves the field just left. Leaving the name saves it, while leaving the
        // email with an invalid address shows the email toast.
        info.findViewById(R.id.email).requestFocus();
        type(info, R.id.email, "not-an-email");
        info.findViewById(R.id.real_name_userinfo).requestFocus();
        waitForToast("请输入正确的邮箱");
        waitFor(() -> "张明远".equals(me().getString("name")));
        // The invalid email is never sent, so the server keeps the old address while name, gender
        // and birthday are saved.
        JSONObject me = me();
        assertEquals("女", me.getString("gender"));
        assertEquals(day(1990, 4, 20), me.getLongValue("birthday"));
        assertEquals("zhangming@example.com", me.getString("email"));
    }

    @Test
    public void changeAvatar() throws Exception {
        UserInfoActivity info = profile();
        ClipPictureActivity clip = cropNewHeadPhoto(info);
        // The crop result is handed to the profile screen by hand. The photo then reaches the
        // server as a file URI pointing at a non-empty file.
        shadowOf(info).receiveResult(clip.getIntent(), shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        waitFor(() -> me().getString("photo").startsWith("file:"));
        assertTrue(new File(Uri.parse(me().getString("photo")).getPath()).length() > 0);
        // The cropped file named in the crop result is deleted once it has been used.
        waitFor(() -> !new File(shadowOf(clip).getResultIntent().getStringExtra("path")).exists());
    }

    @Test
    public void chooseHospital() throws Exception {
        UserInfoActivity info = profile();
        // Picks province row 1, then city row 1, then hospital row 0. Picking the hospital closes
        // all three pickers and saves its id in the job.
        ProvinceActivity province = open(info, R.id.hospital, ProvinceActivity.class);
        CityActivity city = choose(province, 1, CityActivity.class);
        HospitalActivity hospital = choose(city, 1, HospitalActivity.class);
        row(hospital, 0);
        waitFor(() -> "深圳市人民医院".equals(text(info, R.id.txt_hospital)));
        assertTrue(hospital.isFinishing() && city.isFinishing() && province.isFinishing());
        assertEquals(203, me().getJSONObject("job").getIntValue("hospitalId"));
    }

    @Test
    public void chooseDepartment() throws Exception {
        UserInfoActivity info = profile();
        DepartmentActivity department = open(info, R.id.departLayout, DepartmentActivity.class);
        // Picks department row 1, then row 1 of its detail list, and checks both the shown office
        // and the saved department id.
        row(choose(department, 1, DepartmentDetailActivity.class), 1);
        waitFor(() -> "普外科".equals(text(info, R.id.txt_office)));
        assertEquals(22, me().getJSONObject("job").getIntValue("departmentId"));
    }

    @Test
    public void chooseTitle() throws Exception {
        UserInfoActivity info = profile();
        DoctorTitleActivity title = open(info, R.id.titleLayout, DoctorTitleActivity.class);
        // The title list must hold its four titles before the last one, row 3, is picked.
        waitFor(() -> list(title).getCount() == 4);
        row(title, 3);
        waitFor(() -> "住院医师".equals(text(info, R.id.txt_title)));
        assertEquals(4, me().getJSONObject("job").getIntValue("titleId"));
    }

    @Test
    public void editIntroductionEmptyRefused() throws Exception {
        UserInfoActivity info = profile();
        IntroActivity intro = open(info, R.id.intro_layout, IntroActivity.class);
        assertEquals("擅长高血压、冠心病诊治", text(intro, R.id.data));
        // An emptied introduction is refused with a toast and the editor stays open. The new text
        // is then returned and saved as the description.
        type(intro, R.id.data, "");
        click(intro, R.id.rightText);
        assertEquals("请输入个人简介", ShadowToast.getTextOfLatestToast());
        assertFalse(intro.isFinishing());
        type(intro, R.id.data, "擅长心律失常");
        returnResult(info, intro);
        waitFor(() -> "擅长心律失常".equals(me().getString("description")));
    }

    @Test
    public void editAddress() throws Exception {
        UserInfoActivity info = profile();
        assertEquals("北京市北京市东城区帅府园1号", text(info, R.id.txt_address));
        EditAddressActivity edit = open(info, R.id.address_layout, EditAddressActivity.class);
        // The editor splits the saved address into its region part and its street part.
        assertEquals("北京市北京市", text(edit, R.id.province));
        assertEquals("东城区帅府园1号", text(edit, R.id.address));
        type(edit, R.id.address, "");
        click(edit, R.id.rightText);
        assertEquals("请选择地区并填写详细地址", ShadowToast.getTextOfLatestToast());
        // The region row is tapped again on each check until the latest dialog is the one holding
        // the city picker.
        waitFor(() -> {
            click(edit, R.id.rl_province);
            return latestDialog() != null && latestDialog().findViewById(R.id.cityPicker) != null;
        });
        // Confirming the picker without changing it keeps the region, so only the street is new.
        latestDialog().findViewById(R.id.confirm).performClick();
        type(edit, R.id.address, "东城区王府井大街1号");
        returnResult(info, edit);
        assertEquals("北京市北京市东城区王府井大街1号", text(info, R.id.txt_address));
        // The server stores the address as province, city and street joined by ";;".
        waitFor(() -> "北京市;;北京市;;东城区王府井大街1号".equals(me().getString("address")));
        // A second edit that changes only the street must be saved too.
        EditAddressActivity street = open(info, R.id.address_layout, EditAddressActivity.class);
        type(street, R.id.address, "东城区王府井大街2号");
        returnResult(info, street);
        waitFor(() -> "北京市;;北京市;;东城区王府井大街2号".equals(me().getString("address")));
    }

    @Test
    public void setWorkStartDate() throws Exception {
        JobActivity job = open(mine(DOCTOR_PHONE), R.id.mine_job, JobActivity.class);
        assertEquals("北京协和医院", text(job, R.id.hospital));
        click(job, R.id.time_layout);
        // Month 6 is July, so the saved work start is 1 July 2010 at local midnight.
        pickDate(2010, 6, 1);
        click(job, R.id.confirm);
        waitForToast("修改成功");
        assertTrue(job.isFinishing());
        assertEquals(day(2010, 6, 1), me().getJSONObject("job").getLongValue("workTime"));
    }

    @Test
    public void uploadCertificatesThenSeeUnderReview() throws Exception {
        MainActivity main = mine(DOCTOR_PHONE);
        assertEquals("待认证", text(main, R.id.mine_certify));
        LicenseActivity license = open(main, R.id.mine_license, LicenseActivity.class);
        click(license, R.id.pic_1);
        answerWithPhoto(license);
        // Each photo is saved behind a dialog, and the next tap waits until that dialog has
        // closed.
        waitFor(() -> !latestDialog().isShowing());
        click(license, R.id.pic_3);
        answerWithPhoto(license);
        waitFor(() -> !latestDialog().isShowing());
        click(license, R.id.upload);
        waitForToast("上传成功");
        JSONObject me = me();
        assertTrue(me.getString("workPermitCert1").startsWith("file:"));
        assertTrue(me.getString("qualPermitCert1").startsWith("file:"));
        // The second work permit slot was never picked, so it is sent as an empty string.
        assertEquals("", me.getString("workPermitCert2"));
        // Status 1 shows as in review on the Mine tab, and a second upload is then refused with
        // the in-review toast.
        assertEquals(1, me.getIntValue("certifyStatus"));
        assertEquals("认证中", text(main, R.id.mine_certify));
        click(open(main, R.id.mine_license, LicenseActivity.class), R.id.upload);
        assertEquals("资料审核中，请耐心等待", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void replaceQualificationAfterApproval() throws Exception {
        LicenseSucceedActivity succeed = open(mine("13800000002"), R.id.mine_license, LicenseSucceedActivity.class);
        click(succeed, R.id.update_1);
        answerWithPhoto(succeed);
        // Saved photos are written under avfiles in the app's files directory, so its single entry
        // is the replaced certificate.
        File uploads = new File(app.getFilesDir(), "avfiles");
        // the upload runs on a thread of its own and shows nothing when done
        waitFor(() -> uploads.list() != null && uploads.list().length == 1 && Thread.getAllStackTraces().values().stream()
                .noneMatch(stack -> Arrays.toString(stack).contains(LicenseSucceedActivity.class.getName())));
        // Update then opens the review screen. Qualification slot 1 now names the saved file,
        // while work permit 1 keeps its earlier server image.
        click(succeed, R.id.update);
        LicenseingActivity review = start(LicenseingActivity.class, waitForStarted(LicenseingActivity.class));
        assertEquals("认证中...", text(review, R.id.license_title));
        JSONObject me = me();
        assertTrue(me.getString("qualPermitCert1").endsWith(uploads.list()[0]));
        assertEquals("http://app.example/web/img/cert2a.png", me.getString("workPermitCert1"));
        assertEquals(1, me.getIntValue("certifyStatus"));
    }

    @Test
    public void showAndShareCard() throws Exception {
        ShowQRCodeTwoActivity card = open(mine(DOCTOR_PHONE), R.id.mine_card, ShowQRCodeTwoActivity.class);
        assertEquals("我的名片", text(card, R.id.title));
        // The card page is the card URL followed by the doctor's id, 1 here.
        assertEquals(Constant.CARDVisit_URL + "/1", shadowOf(card.<WebView>findViewById(R.id.webView)).getLastLoadedUrl());
        click(card, R.id.share);
        // Sharing is checked through the log: some message starting with sendReq must have been
        // written.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("sendReq")));
    }

    @Test
    public void saveQrCodeToGallery() throws Exception {
        AddYourselfActivity qr = open(mine(DOCTOR_PHONE), R.id.mine_qrcode, AddYourselfActivity.class);
        click(qr, R.id.save);
        waitForToast("下载成功");
        // Saving writes the image under LinCom on external storage, inserts it into the media
        // store's external images, and last broadcasts a media scan for that file.
        File saved = new File(Environment.getExternalStorageDirectory(), "LinCom/qr.png");
        assertTrue(saved.length() > 0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());
    }

    /** d7: the profile form after registering is filled once the profile arrives, so a birthday picked first is sent. */
    @Test
    public void registerDetailFormIsFilledFromTheProfile() throws Exception {
        signIn();
        RegisterDetailActivity detail = start(RegisterDetailActivity.class);
        // The form must fill from the profile before the date is picked; otherwise the picked
        // birthday would not be the one sent.
        waitFor(() -> "张明".equals(text(detail, R.id.real_name_userinfo)));
        assertEquals("北京协和医院", text(detail, R.id.txt_hospital));
        click(detail, R.id.birthday_layout);
        // Month 0 is January, so the expected birthday is 2 January 1981.
        pickDate(1981, 0, 2);
        waitFor(() -> me().getLongValue("birthday") == day(1981, 0, 2));
    }

    private MainActivity mine(String phone) throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.username, phone);
        type(login, R.id.password, PASSWORD);
        click(login, R.id.login);
        MainActivity main = start(MainActivity.class, waitForStarted(MainActivity.class));
        click(main, R.id.rl_me);
        // Waiting for the Mine tab's name text means the profile has reached the tab before any
        // screen is opened from it.
        waitFor(() -> !text(main, R.id.mine_name).isEmpty());
        return main;
    }

    private UserInfoActivity profile() throws Exception {
        return open(mine(DOCTOR_PHONE), R.id.mine_header, UserInfoActivity.class);
    }

    private <T extends Activity> T open(Activity from, int id, Class<T> type) throws Exception {
        click(from, id);
        return start(type, waitForStarted(type));
    }

    private <T extends Activity> T choose(Activity list, int position, Class<T> next) throws Exception {
        // Waits for the list's adapter before tapping, so the row exists.
        waitFor(() -> list(list).getAdapter() != null);
        row(list, position);
        return start(next, waitForStarted(next));
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.listView);
    }

    private static void row(Activity activity, int position) {
        // Fires the item click with the position used as both position and id, and with no row
        // view.
        list(activity).performItemClick(null, position, position);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    private void pickDate(int year, int month, int day) {
        // The latest dialog must be a date picker. After OK, the test idles so the screen's update
        // happens before the caller asserts.
        DatePickerDialog dialog = (DatePickerDialog) latestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
    }

    private static long day(int year, int month, int day) {
        // Local midnight of the given day with a zero-based month; the app must send and store
        // exactly this millisecond value.
        return new GregorianCalendar(year, month, day).getTimeInMillis();
    }

    /** Chooses the gallery in the photo dialog and answers it with an image. */
    /** Taps the head photo, picks a photo and crops it; the crop screen's result is not yet handed back. */
    private ClipPictureActivity cropNewHeadPhoto(UserInfoActivity info) throws Exception {
        click(info, R.id.head_photo);
        answerWithPhoto(info);
        ClipPictureActivity clip = start(ClipPictureActivity.class, waitForStarted(ClipPictureActivity.class));
        click(clip, R.id.id_action_clip);
        waitFor(clip::isFinishing);
        return clip;
    }

    private void answerWithPhoto(Activity activity) throws Exception {
        // Takes the gallery choice in the latest dialog and checks it asked for ACTION_PICK. It
        // then writes an 80 by 60 one-colour PNG to the cache and returns it with RESULT_OK.
        latestDialog().findViewById(R.id.photo).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, request.getAction());
        File file = new File(app.getCacheDir(), "picked.png");
        Bitmap image = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Hands an editor's result back to the screen that opened it. */
    private void returnResult(Activity opener, Activity editor) {
        click(editor, R.id.rightText);
        // Asserting that the editor finished makes a refused save fail here, not at a later step.
        assertTrue(editor.isFinishing());
        shadowOf(opener).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /** The signed-in doctor's profile as the server holds it. */
    private JSONObject me() throws Exception {
        // Opens a new connection on each call, with the token header. It goes through the same JVM
        // proxy settings that unanswered changes, and the reply's data object is the profile,
        // decoded as UTF-8.
        URLConnection connection = new URL(Constant.GET_ME_URL).openConnection();
        connection.setRequestProperty("X-AUTH-TOKEN", Constant.TOKEN);
        return JSON.parseObject(new String(connection.getInputStream().readAllBytes(), "UTF-8")).getJSONObject("data");
    }

    /** A certificate whose save fails closes the wait and says so; a submit that fails keeps the screen for another. */
    @Test
    public void failedCertificateSaveAndSubmitCanBeTriedAgain() throws Exception {
        LicenseActivity license = open(mine(DOCTOR_PHONE), R.id.mine_license, LicenseActivity.class);
        File uploads = new File(app.getFilesDir(), "avfiles");
        // A plain file named avfiles blocks the directory the saved photos need, so the save
        // fails.
        assertTrue(uploads.createNewFile()); // a file where the saved photos go: the save fails
        int toasts = ShadowToast.shownToastCount();
        click(license, R.id.pic_1);
        answerWithPhoto(license);
        // Waits for the dialog to close and for a new toast, so the failure must be reported, not
        // dropped silently.
        waitFor(() -> !latestDialog().isShowing() && ShadowToast.shownToastCount() > toasts);
        assertTrue(uploads.delete());
        click(license, R.id.pic_1);
        answerWithPhoto(license);
        waitFor(() -> !latestDialog().isShowing());
        // The first upload goes to the silent proxy and times out. The screen stays open, so the
        // same upload can then succeed against the real server.
        unanswered(() -> {
            click(license, R.id.upload);
            waitFor(() -> !latestDialog().isShowing());
        });
        assertFalse(license.isFinishing());
        click(license, R.id.upload);
        waitForToast("上传成功");
        assertTrue(license.isFinishing());
        assertTrue(me().getString("workPermitCert1").startsWith("file:"));
    }

    /** A replaced certificate holds the screen until it is saved, and a failed save is shown and leaves its slot. */
    @Test
    public void replacedCertificateWaitsForItsSave() throws Exception {
        LicenseSucceedActivity succeed = open(mine("13800000002"), R.id.mine_license, LicenseSucceedActivity.class);
        File uploads = new File(app.getFilesDir(), "avfiles");
        assertTrue(uploads.createNewFile());
        int toasts = ShadowToast.shownToastCount();
        click(succeed, R.id.update_1);
        answerWithPhoto(succeed);
        Dialog wait = latestDialog();
        // While the replaced photo is being saved, a progress dialog holds the screen. The failed
        // save closes it and shows a toast.
        assertTrue(wait instanceof ProgressDialog);
        waitFor(() -> !wait.isShowing() && ShadowToast.shownToastCount() > toasts);
        assertTrue(uploads.delete());
        click(succeed, R.id.update_2);
        answerWithPhoto(succeed);
        assertTrue(latestDialog() instanceof ProgressDialog);
        waitFor(() -> !latestDialog().isShowing());
        click(succeed, R.id.update);
        waitForStarted(LicenseingActivity.class);
        JSONObject me = me();
        // Slot 1 keeps its earlier server image because its save failed, while slot 2 holds the
        // newly saved file.
        assertEquals("http://app.example/web/img/cert2b.png", me.getString("qualPermitCert1"));
        assertTrue(me.getString("qualPermitCert2").startsWith("file:"));
    }

    /** A saved name refills the form without sending the birthday again; a name that can't be saved is told and undone. */
    @Test
    public void profileRefillSendsNoBirthdayAndAnUnsavedNameIsUndone() throws Exception {
        UserInfoActivity info = profile();
        ProfileSaves saves = new ProfileSaves();
        // From here on, every profile save event is counted, so the test can tell how many saves
        // the later steps cause.
        EventBus.getDefault().register(saves);
        info.findViewById(R.id.real_name_userinfo).requestFocus();
        type(info, R.id.real_name_userinfo, "张明远");
        info.findViewById(R.id.email).requestFocus();
        waitFor(() -> "张明远".equals(SessionManager.getInstance().getDoctorInfo().getName()));
        click(info, R.id.birthday_layout);
        pickDate(1990, 4, 20);
        // After the birthday save the test waits half a second more and expects exactly one event.
        // Refilling the form from the saved name must not save the birthday a second time.
        waitFor(() -> me().getLongValue("birthday") == day(1990, 4, 20) && saves.count > 0);
        long settled = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(1, saves.count);
        // With requests timing out, the new name cannot be saved. The field goes back to the last
        // saved name, and the network toast is shown.
        unanswered(() -> {
            info.findViewById(R.id.real_name_userinfo).requestFocus();
            type(info, R.id.real_name_userinfo, "张明明");
            info.findViewById(R.id.email).requestFocus();
            waitFor(() -> "张明远".equals(text(info, R.id.real_name_userinfo)));
        });
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
    }

    /** A new head photo that can't be saved is told. */
    @Test
    public void unsavedAvatarIsShown() throws Exception {
        UserInfoActivity info = profile();
        ClipPictureActivity clip = cropNewHeadPhoto(info);
        // Creating avfiles as a plain file after cropping makes the photo save fail, so a toast
        // appears and the server keeps its old photo.
        assertTrue(new File(app.getFilesDir(), "avfiles").createNewFile());
        int toasts = ShadowToast.shownToastCount();
        shadowOf(info).receiveResult(clip.getIntent(), shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("http://app.example/web/img/doctor1.png", me().getString("photo"));
    }

    /** Counts the profile screen's saves of its gender, birthday, photo, introduction and address. */
    public static class ProfileSaves {
        int count;

        /**
         * EventBus finds this handler by its onEvent name, which is why both the class and the
         * method are public.
         */
        public void onEvent(DoctorInfoEvent event) {
            count++;
        }
    }

    /**
     * Like Runnable but allowed to throw, so steps can call helpers that declare exceptions.
     */
    private interface Steps {
        void run() throws Exception;
    }

    /** Runs the steps with the proxy on a socket that never answers, so their requests time out. */
    private void unanswered(Steps steps) throws Exception {
        // Binding port 0 takes a free port. Connections to it are never read, so requests made
        // through it wait until they time out.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            steps.run();
        } finally {
            // The proxy port is put back to the test server even when a step throws, so later
            // requests reach the server again.
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
    }
}
