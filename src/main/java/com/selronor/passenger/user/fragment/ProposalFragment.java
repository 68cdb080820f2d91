/*
 * Collects a feedback entry and submits it. The entry holds a type chosen by three radio buttons,
 * free text, an optional driver for complaints and up to five pictures. Pictures come from
 * ImageChooserManager, are kept in both imageItems and mediaItems, and are shown as thumbnails in
 * the flow layout. On submit, each picture becomes its own upload Observable; zipIterable waits
 * for all of them, and submitFeedback posts the type, text, driver id and the joined addresses as
 * JSON. The driver is picked in DriverListFragment and comes back in onActivityResult under
 * request code 18.
 */
package com.selronor.passenger.user.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.selronor.baselib.log.Logger;
import com.selronor.baselib.network.BaseResponse;
import com.selronor.baselib.network.NetworkClient;
import com.selronor.baselib.network.json.JsonConverter;
import com.selronor.baselib.network.upload.ImageItem;
import com.selronor.baselib.network.upload.MediaItem;
import com.selronor.baselib.util.FileUtil;
import com.selronor.component.base.BaseFragment;
import com.selronor.component.base.TitleBarFragmentActivity;
import com.selronor.component.bean.TaskException;
import com.selronor.component.imagechooser.api.ChosenImage;
import com.selronor.component.imagechooser.api.ImageChooserConfig;
import com.selronor.component.imagechooser.api.ImageChooserListener;
import com.selronor.component.imagechooser.api.ImageChooserManager;
import com.selronor.component.util.ToastUtils;
import com.selronor.component.views.CommonListItemView;
import com.selronor.passenger.R;
import com.selronor.passenger.api.MessageApi;
import com.selronor.passenger.user.bean.DriverBean;
import com.selronor.passenger.util.AppUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apmem.tools.layouts.FlowLayout;

public class ProposalFragment extends BaseFragment implements View.OnClickListener, ImageChooserListener {

    private FlowLayout picContainer;
    private ImageView addPicButton;
    private Button submitButton;
    private EditText feedbackEdit;
    private CommonListItemView driverItem;
    private LinearLayout driverLayout;
    private ImageChooserManager imageSelector;
    /**
     * Tag returned by choose; kept so that a freshly built chooser can be reinitialised with it in
     * onActivityResult.
     */
    private String pickerTag;
    /**
     * Holds the same ImageItem objects as imageItems, and both lists are changed together; the
     * upload tasks are built from this list.
     */
    protected List<MediaItem> mediaItems = new ArrayList<>();
    private List<ImageItem> imageItems = new ArrayList<>();

    /**
     * Starts with the value that radio_proposal sets, so a submission made without touching the
     * radios uses it.
     */
    private String feedbackType = "3";
    private String content = "";
    /**
     * Stays empty unless a driver is picked. Switching away from the complaint radio only hides
     * the driver row, so an id chosen earlier is still sent.
     */
    private String driverId = "";

    public static void start(Context context) {

        Intent intent = TitleBarFragmentActivity.createIntentWithTitle(context, "建议与投诉", null, ProposalFragment.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Chosen images are stored in a cache subdirectory, and this path is set before any
        // chooser is created.
        ImageChooserConfig.setStoragePath(FileUtil.getCacheDirectory(getActivity(), "user.tmp.images").getAbsolutePath());

        AppUtils.hideSoftInput(this);

        driverItem = findView(R.id.complaint_driver);
        driverLayout = findView(R.id.driver_layout);
        feedbackEdit = findView(R.id.feedback_issueedit);
        picContainer = (FlowLayout) view.findViewById(R.id.ll_pic_container);
        addPicButton = (ImageView) view.findViewById(R.id.iv_add_pic);
        submitButton = (Button) view.findViewById(R.id.btn_bringforward_ok);

        view.findViewById(R.id.radio_proposal).setOnClickListener(this);
        view.findViewById(R.id.radio_evaluate).setOnClickListener(this);
        view.findViewById(R.id.radio_complaint).setOnClickListener(this);

        submitButton.setOnClickListener(this);

        addPicButton.setOnClickListener(this);

        driverItem.setOnClickListener(this);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_proposal;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Each radio sets the type value sent by submitFeedback; only radio_complaint shows
            // the driver row.
            case R.id.radio_proposal:
                feedbackType = "3";
                driverLayout.setVisibility(View.GONE);
                break;
            case R.id.radio_evaluate:
                feedbackType = "2";
                driverLayout.setVisibility(View.GONE);
                break;
            case R.id.radio_complaint:
                feedbackType = "1";
                driverLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_add_pic:

                pickImages(REQUEST_PICKER);
                break;
            case R.id.btn_bringforward_ok:

                // The text is read into the field at tap time because submitFeedback later sends
                // this field, not the edit box.
                content = feedbackEdit.getText().toString();

                if (TextUtils.isEmpty(content)) {

                    ToastUtils.show("反馈内容不能为空！", getContext());
                } else {
                    //提交反馈数据
                    showLoading();
                    startSubmit();
                }

                break;
            case R.id.complaint_driver:

                // 18 is the request code matched in onActivityResult to read the chosen driver.
                DriverListFragment.start(this, 18);
                break;

        }
    }

    private static final int REQUEST_PICKER = 291;

    private void pickImages(int request) {

        imageSelector = new ImageChooserManager(this, request);
        imageSelector.setImageChooserListener(this);

        try {
            // at most 5 pictures in total
            int spaceCount = 5 - imageItems.size();
            // With five pictures already, spaceCount is 0 and nothing opens; with two, the chooser
            // is asked for up to three more.
            if (spaceCount > 0) {
                pickerTag = imageSelector.choose(spaceCount);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onImageChosen(ChosenImage chosenImage, boolean isOriginal) {

        String path = chosenImage.getFilePathOriginal();
        Logger.log("ProposalFragment", "onImageChosen:" + path);

        // All view changes are posted to the UI thread rather than made directly in this callback.
        getActivity().runOnUiThread(() -> addImage(chosenImage, path));
    }

    private void addImage(ChosenImage chosenImage, String path) {

        // An image without an original path is ignored.
        if (TextUtils.isEmpty(chosenImage.getFilePathOriginal())) {
            return;
        }

        ImageItem imageItem = new ImageItem();
        // The thumbnail path is used as both the local path and the display URL.
        imageItem.mLocalPath = chosenImage.getFileThumbnail();
        imageItem.mLocalUrl = imageItem.mLocalPath;
        // Width and height are given as strings; Integer.valueOf throws NumberFormatException if
        // either is not a number.
        imageItem.width = Integer.valueOf(chosenImage.getMediaWidth());
        imageItem.height = Integer.valueOf(chosenImage.getMediaHeight());
        imageItems.add(imageItem);
        mediaItems.add(imageItem);

        // The add button is hidden once the fifth picture is added; with the spaceCount check,
        // this keeps the total at five.
        if (mediaItems.size() == 5) {
            addPicButton.setVisibility(View.GONE);
        }

        ImageView imageView = createImageView(imageItem);
        Glide.with(getActivity()).load(imageItem.mLocalUrl).into(imageView);

        Logger.d("ProposalFragment", path);
    }

    @Override
    public void onImageChooseError(String reason) {
        Logger.d("ProposalFragment", "reason:" + reason);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker or driver list leaves all state unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_PICKER:

                // When the chooser field is null, a new manager is built, given this listener and
                // reinitialised with the saved pickerTag before the result data is handed to it.
                if (imageSelector == null) {
                    imageSelector = new ImageChooserManager(this, requestCode, false);
                    imageSelector.setImageChooserListener(this);
                    imageSelector.reinitialize(pickerTag);
                }
                imageSelector.submit(requestCode, data);
                break;

            case 18:

                // A result without a driverbean ends handling without changing the row or
                // driverId.
                DriverBean driverbean = data.getExtras().getParcelable("driverbean");
                if(driverbean == null) {
                    return;
                }

                driverItem.setTextWithColor(AppUtils.formatName(driverbean.name), "#000000");
                // The id is turned into a string by concatenation, so an id of 42 is sent as "42".
                driverId = driverbean.id + "";

                break;
        }
    }

    private ImageView createImageView(ImageItem imageItem) {
        RelativeLayout labelContainer = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_post_repair_pic, null);
        ImageView img = (ImageView) labelContainer.findViewById(R.id.iv_repair_pic);
        ImageView ivDel = (ImageView) labelContainer.findViewById(R.id.iv_del_repair_pic);
        // Each thumbnail is a square whose side is the ic_1 dimension, with list padding on the
        // right and top.
        int iSize = getResources().getDimensionPixelSize(R.dimen.ic_1);
        FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(iSize, iSize);
        lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.item_list_padding);
        lp.topMargin = getResources().getDimensionPixelSize(R.dimen.item_list_padding);
        // insert before the trailing "add picture" button
        picContainer.addView(labelContainer, picContainer.getChildCount() - 1, lp);
        ivDel.setVisibility(View.VISIBLE);
        ivDel.setTag(imageItem);
        // The delete handler captures this item and its container, so a tap removes exactly this
        // picture.
        ivDel.setOnClickListener(v -> removeImage(imageItem, labelContainer, v));
        return img;
    }

    private void removeImage(ImageItem imageItem, RelativeLayout labelContainer, View v) {

        imageItems.remove(imageItem);
        mediaItems.remove(imageItem);

        picContainer.removeView(labelContainer);

        // Removing any picture frees a slot, so the add button is shown again.
        addPicButton.setVisibility(View.VISIBLE);
    }

    private ObservableSource submitFeedback(List items) {
        // Each item is one upload's list of addresses. A feedback without pictures has only the
        // placeholder, so no addresses are sent.
        List<Object> urls = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof List) {
                urls.addAll((List) item);
            }
        }
        // Addresses from all uploads are joined into one JSON array; two uploads returning ["a"]
        // and ["b"] give ["a","b"].
        String uploadedUrls = urls.isEmpty() ? null : JsonConverter.getInstance().toJson(urls);
        return NetworkClient.getInstance().create(MessageApi.class).postFeedback(feedbackType, content, driverId, uploadedUrls);
    }

    private void startSubmit() {
        List<Observable<Object>> taskList = buildUploadTasks();
        // zipIterable waits for one item from every upload task, nonEmptyItems turns the array
        // into a list, and flatMap posts the feedback once. If any upload fails, the zip fails, no
        // feedback is posted, and onSubmitError runs.
        Observable flow = Observable.zipIterable(taskList, this::nonEmptyItems, false, Observable.bufferSize())
                .flatMap(this::submitFeedback);

        subscribeResultWithHandler(flow, this::onSubmitSuccess, this::onSubmitError);
    }

    private void onSubmitSuccess(@NonNull Object result) {

        AppUtils.hideSoftInput(this);

        ToastUtils.show("提交成功", getContext());
        // After a successful post the screen closes, which drops the chosen pictures and text.
        getActivity().finish();
    }

    private List<Observable<Object>> buildUploadTasks() {
        List<Observable<Object>> tasks = new ArrayList<>();
        // With no pictures, a single placeholder is used because zipIterable over an empty list
        // would finish without emitting, and the feedback would never be posted.
        if (mediaItems.size() == 0) {
            tasks.add(Observable.just(new Object()));
            return tasks;
        }

        for (MediaItem mediaItem : mediaItems) {
            // For each picture: build its multipart parts, upload them, then turn the response
            // into its data or an error.
            Observable<Object> task = Observable.just(mediaItem)
                    .map(item -> buildParts(item))
                    .flatMap(list -> uploadFiles(list))
                    .flatMap(upload -> handleUpload((BaseResponse) upload));

            tasks.add(task);
        }
        return tasks;
    }

    /**
     * Each file becomes a part named "files", typed with the item's file type. The list holds only
     * the item's own file, so the result always has exactly one part.
     */
    private List buildParts(MediaItem item) {

        List<File> list = new ArrayList<>();
        final List<MultipartBody.Part> parts = new ArrayList<>();

        File file = item.getFile();

        list.add(file);

        for (File f : list) {
            RequestBody requestBody = RequestBody.create(MediaType.parse(item.getFileType()), f);
            MultipartBody.Part part = MultipartBody.Part.createFormData("files", f.getName(), requestBody);
            parts.add(part);
        }

        return parts;
    }

    private ObservableSource uploadFiles(List list) {

        AppUtils.hideSoftInput(this);
        return NetworkClient.getInstance().create(MessageApi.class).uploadImages(list);
    }

    private ObservableSource handleUpload(BaseResponse upload) {
        // A failed response, or one without data, becomes a TaskException that carries the server
        // code and message and fails the whole zip.
        if (!upload.isSuccess()) {
            return Observable.error(new TaskException(upload.code, upload.message));
        }

        if (upload.data == null) {
            return Observable.error(new TaskException(upload.code, upload.message));
        }

        // submitFeedback sends the addresses of every upload together.
        return Observable.just(upload.data);
    }

    /**
     * Drops results whose text form is empty. The placeholder Object's toString is not empty, so
     * it is kept here and later skipped by submitFeedback because it is not a List.
     */
    private List<Object> nonEmptyItems(Object[] results) {
        List<Object> items = new ArrayList<>();
        for (Object item : results) {
            if (!TextUtils.isEmpty(item.toString())) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Hides the keyboard and the loading indicator before passing the error to the base onError,
     * so the user can edit and submit again.
     */
    public void onSubmitError(Throwable e) {
        AppUtils.hideSoftInput(this);
        dismissProgress();
        onError(e);
    }

}
