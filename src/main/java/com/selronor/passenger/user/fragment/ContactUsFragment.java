/*
 * Shows contact details taken from a ContactUsBean passed in the arguments and dials the phone
 * number when its row is tapped. start stores the bean under the "contactusbean" key and
 * onViewCreated reads it back with the same key, so the two must match. The bean's weixinName,
 * telephone and position fields fill three rows.
 */
package com.selronor.passenger.user.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.selronor.component.base.BaseFragment;
import com.selronor.component.base.TitleBarFragmentActivity;
import com.selronor.component.views.CommonListItemView;
import com.selronor.passenger.R;
import com.selronor.passenger.user.bean.ContactUsBean;
import com.selronor.passenger.util.AppUtils;

public class ContactUsFragment extends BaseFragment  implements View.OnClickListener {

    private CommonListItemView weixinItem;
    private CommonListItemView phoneItem;
    private CommonListItemView addressItem;
    private ContactUsBean contactBean;
    public static void start(Context context, ContactUsBean bean) {

        Bundle args = new Bundle();
        // putParcelable requires ContactUsBean to implement Parcelable.
        args.putParcelable("contactusbean", bean);
        Intent intent = TitleBarFragmentActivity.createIntentWithTitle(context, "联系我们", args, ContactUsFragment.class);
        context.startActivity(intent);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        weixinItem = findView(R.id.wx_public);
        phoneItem = findView(R.id.contactus_phone);
        addressItem = findView(R.id.contactus_address);

        Bundle args = getArguments();
        // With no arguments the rows keep their layout text, and the phone row still gets its
        // click listener.
        if (args != null) {
            contactBean = args.getParcelable("contactusbean");

            weixinItem.setText(contactBean.weixinName);
            phoneItem.setText(contactBean.telephone);
            addressItem.setText(contactBean.position);

        }

        phoneItem.setOnClickListener(this);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_contactus;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.contactus_phone:

                // Dials whatever text the phone row shows; when arguments were given, that is the
                // bean's telephone.
                AppUtils.callPhone(getContext(), phoneItem.getText().toString());

                break;
        }

    }


}
