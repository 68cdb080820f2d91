/*
 * Profile editing screen: it shows the logged-in user's avatar, nickname, age, gender and phone,
 * and lets the user change everything except the phone. Three sources collect the edits: the text
 * watcher fills nickNameInput, the birthday picker sets age and the gender list dialog sets
 * gender. The done button sends all three together. On success, the same values are written into
 * the cached DBUser and the local database, and then the activity closes. The avatar takes a
 * separate path: the image chooser returns a picture through onActivityResult, the thumbnail is
 * uploaded at once, and the returned URL is stored on the local user. Failures from both network
 * calls go to onUpdateError.
 */
package com.selronor.passenger.user.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selronor.baselib.log.Logger;
import com.selronor.baselib.network.NetworkClient;
import com.selronor.baselib.network.upload.MediaItem;
import com.selronor.baselib.util.DateUtils;
import com.selronor.baselib.util.FileUtil;
import com.selronor.commonlibrary.database.entity.DBUser;
import com.selronor.commonlibrary.database.manager.DatabaseManager;
import com.selronor.component.base.BaseFragment;
import com.selronor.component.base.CommonFragmentActivity;
import com.selronor.component.dialog.ListDialog;
import com.selronor.component.imagechooser.api.ChosenImage;
import com.selronor.component.imagechooser.api.ImageChooserConfig;
import com.selronor.component.imagechooser.api.ImageChooserListener;
import com.selronor.component.imagechooser.api.ImageChooserManager;
import com.selronor.component.photoselector.loader.ImageLoader;
import com.selronor.component.pickerview.PickerDialog;
import com.selronor.component.pickerview.data.Type;
import com.selronor.component.util.ToastUtils;
import com.selronor.component.views.AppTitleBar;
import com.selronor.component.views.ClearableEditText;
import com.selronor.passenger.R;
import com.selronor.passenger.api.ApiService;
import com.selronor.passenger.login.LoginManager;
import com.selronor.passenger.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 个人资料修改界面
 */

public class UserInfoFragment extends BaseFragment implements DialogInterface.OnClickListener, TextWatcher, View.OnClickListener, ImageChooserListener {

    private AppTitleBar titleBar;

    /**
     * Custom views placed into the title bar. The right one is the done control, whose visibility
     * tracks whether a nickname has been entered.
     */
    private View rightTipView;
    private View leftTipView;

    private TextView doneText, modifyPicButton, ageText, genderText, phoneText;
    private ClearableEditText nickNameEdit;
    private ImageButton backButton;
    private ImageView avatarImage, backgroundImage;

    /**
     * Pending values sent by saveUserInfo. age is a whole number of years held as a string. gender
     * uses "1" for male and "2" for female, the same codes that showUserInfo reads and the gender
     * dialog writes.
     */
    private String nickNameInput, age, gender;
    /**
     * Created in pickImage. It is null after the screen has been recreated, and onActivityResult
     * handles that case by rebuilding it.
     */
    private ImageChooserManager imageChooser;
    /**
     * The path of the chooser's temp file. onActivityResult reuses it to rebuild the chooser when
     * imageChooser is null; it is kept in the saved state for a recreated screen.
     */
    private String tempImagePath;

    /**
     * Logged-in user loaded in onViewCreated. onAvatarUploaded and updateLocalUser change this
     * same instance and write it to the database.
     */
    private DBUser user;

    private ListDialog genderDialog;

    public static void start(Context context) {
        Intent intent = CommonFragmentActivity.createIntent(context, null, UserInfoFragment.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_userinfo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden when the screen opens, and pans the window instead of resizing
        // it when the keyboard does appear.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        if (savedInstanceState != null) {
            // Restores the chooser's temp path so onActivityResult can still find the chosen file
            // after the fragment is recreated.
            tempImagePath = savedInstanceState.getString("tempImagePath");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("tempImagePath", tempImagePath);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 初始化拍照的临时目录
        ImageChooserConfig.setStoragePath(FileUtil.getDirectory(getActivity(), "user_tmp_images").getAbsolutePath());

        // 加载用户
        user = LoginManager.getUser(getActivity());

        // 标题栏左右两边的图标
        titleBar = (AppTitleBar) view.findViewById(R.id.titlebar);
        titleBar.setBackgroundColor(getResources().getColor(R.color.no_color));
        titleBar.setTitle("个人资料");
        titleBar.setTitleColor(Color.WHITE);

        // 右边「完成」
        rightTipView = View.inflate(getActivity(), R.layout.title_bar_txt_right_tip, null);
        doneText = (TextView) rightTipView.findViewById(R.id.title_bar_tv);
        doneText.setText("完成");
        doneText.setTextColor(getResources().getColor(R.color.white));
        // The done view's clicks are delivered to this fragment's onClick, which sends the pending
        // profile values.
        titleBar.setRightView(rightTipView, this);
        // The done button starts hidden. afterTextChanged shows it once the nickname field holds
        // text.
        rightTipView.setVisibility(View.GONE);

        // 左边「返回」
        leftTipView = View.inflate(getActivity(), R.layout.title_bar_image_tip, null);
        backButton = (ImageButton) leftTipView.findViewById(R.id.left_title_bar);
        backButton.setImageResource(R.drawable.sesame_house_back);
        // The back view's clicks also reach onClick, which finishes the activity without saving.
        titleBar.setLeftView(leftTipView, this);

        // 初始化view
        initViews(view);
    }

    private void initViews(View view) {
        avatarImage = (ImageView) view.findViewById(R.id.iv_user_pic);
        modifyPicButton = (TextView) view.findViewById(R.id.btn_modify_pic);
        nickNameEdit = (ClearableEditText) view.findViewById(R.id.tv_user_nickName);
        ageText = (TextView) view.findViewById(R.id.tv_user_age);
        genderText = (TextView) view.findViewById(R.id.tv_user_gender);
        phoneText = (TextView) view.findViewById(R.id.tv_user_phone);
        backgroundImage = (ImageView) view.findViewById(R.id.bg_img);

        // loadUser produces the user and showUserInfo receives it; no error handler is given.
        subscribeWithHandler(
                this::loadUser,
                this::showUserInfo,
                null
        );

        // When showUserInfo calls setText on the nickname while this watcher is registered,
        // afterTextChanged runs as well. That fills nickNameInput with the stored nickname and
        // reveals the done view if the nickname is non-empty.
        nickNameEdit.addTextChangedListener(this);
        ageText.setOnClickListener(this);
        modifyPicButton.setOnClickListener(this);
        genderText.setOnClickListener(this);
    }

    private DBUser loadUser() {
        return LoginManager.getUser(getContext());
    }

    private void showUserInfo(DBUser user) {
        // 显示头像
        ImageLoader.loadAvatar(getContext(), "https://cdn.example/passenger/imgs/" + user.getPic(), avatarImage);
        // 显示背景图
        ImageLoader.loadBackground(getContext(), "https://cdn.example/passenger/imgs/" + user.getPic(), backgroundImage);
        // 显示昵称
        nickNameEdit.setText(user.getNickName());
        // 显示年龄
        ageText.setText("年      龄： " + user.getAge() + " 岁");
        // Seeds age with the stored value, so saving without using the picker sends the age back
        // unchanged.
        age = user.getAge();
        // 显示性别
        switch (user.getGender()) {
            case "1":
                genderText.setText("性      别： 男");
                break;
            case "2":
                genderText.setText("性      别： 女");
                break;
        }
        gender = user.getGender();
        // 显示手机号
        phoneText.setText("手 机 号： " + user.getPhone());
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // For the list dialog, which is the index of the tapped row. Row 0 is the first entry
        // added (the male string) and maps to code "1"; row 1 maps to "2". BUTTON_POSITIVE and any
        // other value change nothing.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                break;
            case 0:
                gender = "1";
                genderText.setText("性      别： 男");
                break;
            case 1:
                gender = "2";
                genderText.setText("性      别： 女");
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_title_bar:
                getActivity().finish();
                break;
            case R.id.btn_modify_pic:
                // 293 is also the request code checked in onActivityResult, so the two must stay
                // equal.
                pickImage(293);
                break;
            case R.id.right_title_bar:
                // All three pending values are sent together, including ones the user did not
                // touch.
                saveUserInfo(nickNameInput, age, gender);
                break;
            case R.id.tv_user_age:
                Calendar cal = Calendar.getInstance();
                // The picker's earliest selectable date is the current moment moved back 116
                // years; the latest and the initial date are now.
                cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 116);

                new PickerDialog.Builder(getActivity())
                        .setCallback(this::onBirthdaySelected) // 日期选择回调
                        .setCyclic(false)
                        .setMinMillis(cal.getTime().getTime())
                        .setMaxMillis(System.currentTimeMillis())
                        .setCurrentMillis(System.currentTimeMillis())
                        .setType(Type.YEAR_MONTH_DAY)// 显示类型
                        .build() // 创建日期选择器
                        .show(); // 显示日期选择
                break;
            case R.id.tv_user_gender:
                // 通过对话框选择性别，弹出相应的对话框
                List<String> sexDataSource = new ArrayList<>();
                sexDataSource.add(getString(R.string.user_menu_sex_man));
                sexDataSource.add(getString(R.string.user_menu_sex_woman));
                genderDialog = new ListDialog(getActivity(), null, sexDataSource, this);
                genderDialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Read from the field itself, so nickNameInput always holds the full current text.
        nickNameInput = nickNameEdit.getEditableText().toString();
        // The done view is made visible once the nickname holds text. Empty text leaves it
        // unchanged.
        if (nickNameInput.length() != 0) {
            rightTipView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 生日选择回调
     */
    private void onBirthdaySelected(PickerDialog dialog, long time) {
        // Age is the difference of calendar years only, ignoring month and day. A birthday chosen
        // in the previous calendar year gives 1 even if it was yesterday.
        int nowYear = Integer.parseInt(DateUtils.getYear(System.currentTimeMillis()));
        int chosenYear = Integer.parseInt(DateUtils.getYear(time));
        int age = nowYear - chosenYear;
        ageText.setText("年      龄： " + age + " 岁");
        // Stored as a string because saveUserInfo and DBUser take the age in that form.
        this.age = "" + age;
    }

    private void pickImage(int requestCode) {
        // 创建ImageChooser对象
        imageChooser = new ImageChooserManager(this, requestCode);
        // 设置ImageChooser的监听器
        imageChooser.setImageChooserListener(this);
        // 开始选择
        try {
            // The path returned by choose is kept so a recreated fragment can reinitialize the
            // chooser. If choose throws, the exception is printed and tempImagePath keeps its
            // previous value.
            tempImagePath = imageChooser.choose(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onImageChosen(final ChosenImage chosenImage, boolean isOriginal) {
        // 选择结果回调。
        getActivity().runOnUiThread(() -> onImageChosen(chosenImage));
    }

    private void onImageChosen(ChosenImage image) {
        // Nothing happens when the chooser reports no original file path.
        if (TextUtils.isEmpty(image.getFilePathOriginal())) {
            return;
        }
        String thumbnailPath = image.getFileThumbnail();
        // The thumbnail, not the original file, is uploaded and displayed.
        uploadAvatar(thumbnailPath);
        // The avatar view is refreshed from the local thumbnail right away, without waiting for
        // the upload to finish.
        refreshAvatar(thumbnailPath);
    }

    @Override
    public void onImageChooseError(String reason) {
        // 选择图片失败
        Logger.d("UserInfoFragment", "reason:" + reason);

    }

    /**
     * 选择图片回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 293) {// 修改头像
            // imageChooser is null when the fragment was recreated while the chooser was open. The
            // rebuilt chooser is reinitialized with the saved temp path before it receives the
            // result.
            if (imageChooser == null) {
                imageChooser = new ImageChooserManager(this, requestCode, false);
                imageChooser.setImageChooserListener(this);
                imageChooser.reinitialize(tempImagePath);
            }
            // The chooser processes the returned data and reports back through this fragment's
            // listener methods.
            imageChooser.submit(requestCode, data);
        }
    }

    /**
     * 上传头像
     */
    private void uploadAvatar(String imagePath) {
        showLoading();
        MediaItem image = new MediaItem();
        image.mLocalPath = imagePath;
        File file = image.getFile();
        // The media type comes from the file's type. The form field is named "file" and carries
        // the file's own name.
        RequestBody body = RequestBody.create(MediaType.parse(image.getFileType()), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), body);

        subscribeResultWithHandler(
                NetworkClient.getInstance().create(ApiService.class).uploadImage(part),
                this::onAvatarUploaded,
                this::onUpdateError
        );
    }

    /**
     * The URL returned by the server becomes the user's pic and is saved to the local database, so
     * later loads of the user read it through getPic.
     */
    private void onAvatarUploaded(String avatarUrl) {
        AppUtils.hideSoftInput(this);
        dismissProgress();
        user.setPic(avatarUrl);
        DatabaseManager.getInstance(getContext()).getUserDao().update(user);
    }

    private void refreshAvatar(String imagePath) {
        // The user is reloaded, but showAvatar displays only the local thumbnail path it was
        // given.
        subscribeWithHandler(
                this::reloadUser,
                (user) -> showAvatar(imagePath, user),
                null
        );
    }

    private DBUser reloadUser() {
        return LoginManager.getUser(getContext());
    }

    private void showAvatar(String imagePath, DBUser user) {
        ImageLoader.loadAvatar(getContext(), imagePath, avatarImage);
        avatarImage.setDrawingCacheEnabled(true);
    }

    /**
     * 持久化修改后的信息
     */
    private void saveUserInfo(String nickname, String age, String gender) {
        // The progress indicator is dismissed by onUpdateError on failure; on success the activity
        // is finished instead.
        showLoading();
        subscribeResultWithHandler(
                NetworkClient.getInstance().create(ApiService.class).updateUserInfo(nickname, age, gender),
                (result) -> onUserInfoSaved(nickname, age, gender, result),
                this::onUpdateError
        );
    }

    /**
     * Runs only after the server accepts the update. The server's result is not used, and the
     * local copy receives the same three values that were sent.
     */
    private void onUserInfoSaved(String nickname, String age, String gender, Object result) {
        AppUtils.hideSoftInput(this);
        subscribeWithHandler(
                () -> updateLocalUser(nickname, age, gender),
                this::onUpdateSuccess,
                null
        );
    }

    private DBUser updateLocalUser(String nickname, String age, String gender) {
        // A failure in the local write is printed and the user is still returned, so
        // onUpdateSuccess runs and the screen closes either way.
        try {
            user.setNickName(nickname);
            user.setAge(age);
            user.setGender(gender);
            DatabaseManager.getInstance(getContext()).getUserDao().update(user);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    private void onUpdateSuccess(DBUser user) {
        AppUtils.hideSoftInput(this);
        ToastUtils.show("修改成功", getContext());
        getActivity().finish();
    }

    /**
     * Shared failure path for both the avatar upload and the profile save. It hides the keyboard
     * and the progress indicator before the base error handling.
     */
    public void onUpdateError(Throwable throwable) {
        AppUtils.hideSoftInput(this);
        dismissProgress();
        onError(throwable);
    }

}
