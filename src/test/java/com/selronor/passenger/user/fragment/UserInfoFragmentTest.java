/*
 * Drives the profile screen end to end through Robolectric, using the login, open, text, type,
 * find and click helpers inherited from ScreenTestBase. The first test reads the stored user's
 * fields and feeds a chosen picture back to the avatar chooser. It then edits age, gender and
 * nickname through their dialogs, saves, and compares what the server returns with what
 * LoginManager stored locally. The second test recreates the activity between starting the chooser
 * and the camera's answer, to show that the photo's path outlives the recreation.
 */
package com.selronor.passenger.user.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.selronor.baselib.network.NetworkClient;
import com.selronor.commonlibrary.database.entity.DBUser;
import com.selronor.commonlibrary.database.entity.UserInfoBean;
import com.selronor.component.base.CommonFragmentActivity;
import com.selronor.passenger.R;
import com.selronor.passenger.TestSupport;
import com.selronor.passenger.api.ApiService;
import com.selronor.passenger.login.LoginManager;
import com.selronor.passenger.user.ScreenTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile: the stored user, a new avatar, and edits saved on the server and locally.
 */
public class UserInfoFragmentTest extends ScreenTestBase {

    @Test
    public void profileShowsTheUserUploadsAnAvatarAndSavesEdits() throws Exception {
        login("13800000001");
        UserInfoFragment.start(home);
        Activity profile = open(home);
        // The nickname arrives asynchronously, so the test waits for it before asserting the other
        // labels.
        TestSupport.waitFor(() -> "张三".equals(text(profile, R.id.tv_user_nickName)));
        assertEquals("年      龄： 30 岁", text(profile, R.id.tv_user_age));
        assertEquals("性      别： 男", text(profile, R.id.tv_user_gender));
        assertEquals("手 机 号： 13800000001", text(profile, R.id.tv_user_phone));

        profile.findViewById(R.id.btn_modify_pic).performClick();
        Intent chooser = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The chooser's result comes back with RESULT_OK and the picture's URI as data, as the
        // system delivers a picked image; the wait below covers the upload.
        shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture("face.png")));
        TestSupport.waitFor(() -> LoginManager.getUser(profile).getPic().matches("1-[^/]+")
                && ((ImageView) profile.findViewById(R.id.iv_user_pic)).isDrawingCacheEnabled());

        profile.findViewById(R.id.tv_user_age).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The picker holds a birth year, so the current year minus 25 makes the age label read 25.
        find(picker.getWindow().getDecorView(), NumberPicker.class).setValue(Calendar.getInstance().get(Calendar.YEAR) - 25);
        click(picker, profile.getString(R.string.ok));
        assertEquals("年      龄： 25 岁", text(profile, R.id.tv_user_age));

        profile.findViewById(R.id.tv_user_gender).performClick();
        // List position 1 is the second gender entry; the save below shows it stored as gender 2.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, 1, 1);
        assertEquals("性      别： 女", text(profile, R.id.tv_user_gender));

        type(profile.findViewById(R.id.tv_user_nickName), "张小三");
        View done = profile.findViewById(R.id.right_title_bar);
        // The done button only appears once an edit is made, so its visibility is checked before
        // the click that saves.
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        TestSupport.waitFor(profile::isFinishing);
        // Reads the user back from the server synchronously on the test thread, so the check sees
        // what the save sent rather than the screen's own state.
        UserInfoBean saved = NetworkClient.getInstance().create(ApiService.class).getUserInfo("13800000001").blockingFirst().data;
        assertEquals("张小三 25 2", saved.nickName + " " + saved.age + " " + saved.gender);
        DBUser stored = LoginManager.getUser(profile);
        assertEquals("张小三 25 2", stored.getNickName() + " " + stored.getAge() + " " + stored.getGender());
        // The picture name the server holds must match the local copy that the upload set.
        assertEquals(saved.pic, stored.getPic());
    }

    @Test
    public void cameraPhotoIsFoundWhenTheScreenWasRecreatedMeanwhile() {
        login("13800000001");
        UserInfoFragment.start(home);
        // Built by hand from the intent that start() launched, rather than with open(), so the
        // controller can recreate the activity later.
        ActivityController<CommonFragmentActivity> screen = Robolectric.buildActivity(CommonFragmentActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        screen.get().findViewById(R.id.btn_modify_pic).performClick();
        // recreate destroys and rebuilds the activity and its fragment, so only state the fragment
        // saved survives.
        screen.recreate();
        // the camera answers with the picture itself, to be written to the chooser's path
        UserInfoFragment profile = fragment(screen.get());
        profile.onActivityResult(293, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        // The stored picture name carries the IMG_ name of the file written at the chooser's path,
        // which shows the path was found after recreation.
        TestSupport.waitFor(() -> LoginManager.getUser(home).getPic().matches("1-IMG_[^/]+"));
    }
}
