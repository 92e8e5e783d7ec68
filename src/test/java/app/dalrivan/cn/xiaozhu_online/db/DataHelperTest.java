/*
 * Robolectric tests of DataHelper's local user store: a saved user is updated as the profile
 * screens change it and read back by id, and a user saved with image bytes still loads and is
 * listed. Each test opens its own helper on the Robolectric application and closes it at the end.
 */
package app.dalrivan.cn.xiaozhu_online.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.dalrivan.cn.xiaozhu_online.entity.UserInfo;

@RunWith(RobolectricTestRunner.class)
public class DataHelperTest {

    @Test
    public void savedUserReadsBackAsTheProfileScreensChangeIt() {
        DataHelper dataHelper = new DataHelper(RuntimeEnvironment.getApplication());
        UserInfo user = new UserInfo();
        user.setUserId("10001");
        user.setToken("t1");
        user.setUserName("小王");
        user.setUserSex(2);
        dataHelper.SaveUserInfo(user);

        user.setUserName("老王");
        user.setUserSex(1);
        user.setUserProvince("浙江");
        // The update returns 1 for the one row it changed; the token was never set again, so
        // reading back "t1" shows the update kept the saved token.
        assertEquals(1, dataHelper.UpdateUserInfo(user));

        UserInfo read = dataHelper.GetUser("10001");
        assertEquals("老王", read.getUserName());
        assertEquals(1, read.getUserSex());
        assertEquals("浙江", read.getUserProvince());
        assertEquals("t1", read.getToken());
        // An id that was never saved reads back as null, not as an empty user.
        assertNull(dataHelper.GetUser("10002"));
        dataHelper.Close();
    }

    @Test
    public void aUserWhoseIconWasSavedAsImageBytesStillLoads() {
        DataHelper dataHelper = new DataHelper(RuntimeEnvironment.getApplication());
        UserInfo user = new UserInfo();
        user.setUserId("10003");
        // The overload taking a byte array stores the icon as bytes; the row must still read back
        // by id and appear in the list.
        dataHelper.SaveUserInfo(user, new byte[] {1, 2, 3});
        assertEquals("10003", dataHelper.GetUser("10003").getUserId());
        // A size of 1 relies on the database starting empty for this test, so the user saved in
        // the other test is not counted.
        assertEquals(1, dataHelper.GetUserList().size());
        dataHelper.Close();
    }
}
