/*
 * Shows the logged-in user's avatar, nickname and evaluation score. After binding the views,
 * onViewCreated starts two independent loads. The stored user from LoginManager fills the avatar
 * and name. ApiService.getEvaluateScore(0) returns the score as a string that sets both the rating
 * bar and the label. A loading indicator is shown before the score request and dismissed when the
 * score arrives.
 */
package com.selronor.passenger.user.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selronor.baselib.network.NetworkClient;
import com.selronor.commonlibrary.database.entity.DBUser;
import com.selronor.component.base.BaseFragment;
import com.selronor.component.base.TitleBarFragmentActivity;
import com.selronor.component.photoselector.loader.ImageLoader;
import com.selronor.passenger.R;
import com.selronor.passenger.api.ApiService;
import com.selronor.passenger.login.LoginManager;

public class MyEvaluateFragment extends BaseFragment  {

    private RatingBar ratingBar;
    private ImageView avatarView;
    private TextView nameView;
    private TextView evaluateView;

    public static void start(Context context) {

        Intent intent = TitleBarFragmentActivity.createIntentWithTitle(context, "我的评价", null, MyEvaluateFragment.class);
        context.startActivity(intent);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ratingBar = (RatingBar) view.findViewById(R.id.rb_grade);
        avatarView = (ImageView) view.findViewById(R.id.user_pic);
        nameView = (TextView) view.findViewById(R.id.user_name);
        evaluateView = (TextView) view.findViewById(R.id.tv_evaluate);

        showUserInfo();

        loadEvaluation();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_evaluate;
    }

    /**
     * Reads the stored user through queryUser and passes it to showUser.
     */
    private void showUserInfo() {

        subscribeWithHandler(this::queryUser, this::showUser, null);
    }

    private DBUser queryUser() {
        return LoginManager.getUser(getContext());
    }

    private void showUser(DBUser user) {

        // The image address is a fixed base joined with the user's pic value, so a pic of "a.png"
        // loads the base followed by a.png.
        ImageLoader.loadImage(getContext(),
                "https://images.example/passenger/imgs/" + user.getPic(), avatarView);

        nameView.setText(user.getNickName());
    }

    private void loadEvaluation() {

        showLoading();

        // The progress shown just above is dismissed in showScore.
        subscribeResult(NetworkClient.getInstance().create(ApiService.class).getEvaluateScore(0), this::showScore);
    }

    private void showScore(@NonNull String score) {

        dismissProgress();

        // The score string is parsed as a float, so "4" sets four stars and the label becomes "4.0
        // 分", and "4.5" gives "4.5  分".
        ratingBar.setRating(Float.parseFloat(score));
        evaluateView.setText(Float.parseFloat(score) + "  分");
    }
}
