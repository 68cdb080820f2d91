/*
 * Walks through the stored account of a logged-in user. It writes the row through the UserDao and
 * the token and user through AccountStore, then updates and saves the row, reads it back by id,
 * and finally clears the account.
 */
package com.selronor.commonlibrary.database.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.selronor.commonlibrary.account.AccountStore;
import com.selronor.commonlibrary.database.dao.UserDao;
import com.selronor.commonlibrary.database.entity.DBUser;
import com.selronor.commonlibrary.database.entity.UserInfoBean;
import com.selronor.commonlibrary.database.util.UserConverter;
import com.selronor.commonlibrary.database.util.UserFormatter;
import com.selronor.commonlibrary.user.UserInfoHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseManagerTest {

    @Test
    public void loggedInUserIsSavedUpdatedAndLoaded() {
        Context context = RuntimeEnvironment.getApplication();
        UserInfoBean bean = new UserInfoBean();
        bean.id = 7;
        bean.phone = "13812345678";
        bean.nickName = "Li";
        bean.gender = "2";
        bean.balance = 50.5;
        // what login does: store the row, the token and the user
        UserDao dao = DatabaseManager.getInstance(context).getUserDao();
        dao.insertOrReplace(UserConverter.toDBUser(bean));
        AccountStore.saveToken(context, "t-1");
        AccountStore.saveUser(context, bean);

        // The row is looked up by the id that UserInfoHelper reads from the saved user, which is
        // 7, so this ties the saved user to the database row.
        DBUser user = dao.load(UserInfoHelper.getUserInfo(context).id);
        assertEquals("Li", user.getNickName());
        // 13812345678 is shown as 138****5678, with the middle four digits hidden.
        assertEquals("138****5678", UserFormatter.formatPhone(user));
        user.setBalance(20.5);
        dao.update(user);
        // update and then save are applied to the same row, and both changes must persist: the
        // balance 20.5 from update, the password from save, and the gender "2" unchanged.
        user.setPayPassword("digest");
        DatabaseManager.getInstance(context).getUserDao().save(user);

        // The row is loaded by the literal id through a fresh getUserDao call, so the check does
        // not depend on the dao instance that wrote it.
        DBUser loaded = DatabaseManager.getInstance(context).getUserDao().load(7);
        assertEquals(20.5, loaded.getBalance(), 1e-9);
        assertEquals("digest", loaded.getPayPassword());
        assertEquals("2", loaded.getGender());
        assertEquals("t-1", AccountStore.getToken(context));

        // Clearing removes both the token and the saved user. toDBUser of null is expected to give
        // null rather than an empty row.
        AccountStore.clear(context);
        assertNull(AccountStore.getToken(context));
        assertNull(UserInfoHelper.getUserInfo(context));
        assertNull(UserConverter.toDBUser(null));
    }
}
