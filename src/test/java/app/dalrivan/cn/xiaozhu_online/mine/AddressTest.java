/*
 * Drives the address screens end to end under Robolectric, as a user would. Each test logs in,
 * builds an activity, taps its views and follows each started screen with next(). It then checks
 * both the rows on screen and what the server's get_address call returns. Region choice goes
 * through pickRegion, which runs SelectAddressActivity from the captured intent and hands its
 * result back with receiveResult. addAddress seeds server rows directly so list tests start from
 * known data. rows and onlyDefault reduce adapter and server state to short strings to compare.
 */
package app.dalrivan.cn.xiaozhu_online.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.dalrivan.cn.xiaozhu_online.AppTest;
import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.entity.Address;
import app.dalrivan.cn.xiaozhu_online.entity.UserInfo;
import app.dalrivan.cn.xiaozhu_online.home.ConfirmOrderActivity;
import app.dalrivan.cn.xiaozhu_online.home.FreeLandActivity;

/**
 * The address book (Settings → 地址管理) and the address picker of the card order.
 */
public class AddressTest extends AppTest {

    @Test
    public void addressBookAddsAnAddressWithTheRegionPicker() throws Exception {
        // The returned user's token is what addAddress and addresses pass to the server, so every
        // read and write targets this account's book.
        UserInfo user = logIn();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.rl_address_management).performClick();
        AddressManagementActivity book = next(setting);
        // An empty book shows the no-address layout, so waiting for it ensures the first load has
        // finished before adding.
        waitUntil(() -> book.findViewById(R.id.ll_have_no_address).getVisibility() == View.VISIBLE);

        book.findViewById(R.id.tv_add_new_address).performClick();
        AddNewAddressActivity add = next(book);
        // The region label is province, city and area joined with no spaces.
        fill(add, "张三", "13800000001", "广东省", "广州市", "天河区", "体育西路100号");
        assertEquals("广东省广州市天河区", text(add, R.id.tv_select_address));
        add.findViewById(R.id.tv_right_text).performClick();

        ListView list = book.findViewById(R.id.lv_address_management);
        // The save and the book's reload are asynchronous, so the list is polled until its single
        // row appears.
        waitUntil(() -> list.getChildCount() == 1);
        assertTrue(add.isFinishing());
        assertEquals(View.VISIBLE, book.findViewById(R.id.sv_address).getVisibility());
        View row = list.getChildAt(0);
        assertEquals("张三", text(row, R.id.tv_user_name));
        assertEquals("体育西路100号", text(row, R.id.tv_user_address));
        // On the server the region is split into three fields, and the only address comes back
        // with is_default 1.
        JSONObject saved = addresses(user).getJSONObject(0);
        assertEquals("广东省 广州市 天河区 1", saved.getString("user_province") + " " + saved.getString("user_city")
                + " " + saved.getString("user_area") + " " + saved.getInt("is_default"));
    }

    @Test
    public void editingTakesANewRegionAndKeepsTheDefault() throws Exception {
        UserInfo user = logIn();
        // Seeded as Beijing, Dongcheng with is_default "0", which the prefilled label checked
        // below reflects.
        addAddress(user, "张三");
        AddressManagementActivity book = Robolectric.buildActivity(AddressManagementActivity.class).setup().get();
        ListView list = book.findViewById(R.id.lv_address_management);
        waitUntil(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.tv_edit_address).performClick();
        EditAddressActivity edit = next(book);
        // The edit screen prefills the region label from the row's province, city and area.
        assertEquals("北京市北京市东城区", text(edit, R.id.tv_select_address));

        ((EditText) edit.findViewById(R.id.et_input_name)).setText("李四");
        pickRegion(edit, "浙江省", "杭州市", "西湖区");
        edit.findViewById(R.id.tv_right_text).performClick();

        // The adapter item holds the Address object, so this sees the reloaded data even before
        // the row view is redrawn.
        waitUntil(() -> ((Address) list.getAdapter().getItem(0)).getUserName().equals("李四"));
        JSONObject saved = addresses(user).getJSONObject(0);
        // The address was seeded with is_default 0, yet it reads back as 1 both before and after
        // the edit.
        assertEquals("浙江省杭州市西湖区 1", saved.getString("user_province") + saved.getString("user_city")
                + saved.getString("user_area") + " " + saved.getInt("is_default"));
    }

    @Test
    public void settingOrDeletingTheDefaultLeavesExactlyOne() throws Exception {
        UserInfo user = logIn();
        addAddress(user, "张三");
        addAddress(user, "李四");
        AddressManagementActivity book = Robolectric.buildActivity(AddressManagementActivity.class).setup().get();
        ListView list = book.findViewById(R.id.lv_address_management);
        waitUntil(() -> list.getChildCount() == 2);
        // Both were seeded with is_default 0, but the first added reads as the default and is
        // listed first.
        assertEquals("张三 1, 李四 0", rows(list.getAdapter()));

        list.getChildAt(1).findViewById(R.id.tv_is_default).performClick();
        // The toast marks the end of the server call, so the checks below see the updated list.
        waitForToast("设置成功");
        // The new default moves to the top, so 李四 and 张三 swap places.
        assertEquals("李四 1, 张三 0", rows(list.getAdapter()));
        assertEquals("李四", onlyDefault(user));
        // getView(1, null) builds 张三's row, and passing it back as the convertView for position 0
        // rebinds it to 李四, the default. performClick returns false when no click listener is set,
        // so rebinding must also drop the listener the non-default binding put on tv_is_default.
        View reused = list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list); // 张三's row shows 李四
        assertFalse(reused.findViewById(R.id.tv_is_default).performClick());

        // Position 0 is now the default 李四, and deleting it needs the confirm dialog's positive
        // button.
        list.getChildAt(0).findViewById(R.id.tv_delete_address).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_positive).performClick();
        waitUntil(() -> list.getChildCount() == 1);
        // Once the default is deleted, the remaining address becomes the default both in the list
        // and on the server.
        assertEquals("张三 1", rows(list.getAdapter()));
        assertEquals("张三", onlyDefault(user));
    }

    @Test
    public void theNewAddressFormTakesItsFieldsInAnyOrder() throws Exception {
        UserInfo user = logIn();
        // Detail is typed before the region and the name is changed after it, so save must turn on
        // whichever field is filled last. The last name typed must also be the one that is saved.
        AddNewAddressActivity add = Robolectric.buildActivity(AddNewAddressActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.et_input_address_detail)).setText("体育西路100号");
        ((EditText) add.findViewById(R.id.et_input_name)).setText("张三");
        ((EditText) add.findViewById(R.id.et_input_mobile)).setText("13800000001");
        pickRegion(add, "广东省", "广州市", "天河区");
        ((EditText) add.findViewById(R.id.et_input_name)).setText("张三丰");
        add.findViewById(R.id.tv_right_text).performClick();
        // The form closes only after a successful save.
        waitUntil(add::isFinishing);
        assertEquals("张三丰", addresses(user).getJSONObject(0).getString("user_name"));
    }

    @Test
    public void anEmptyFieldIsNotSaved() throws Exception {
        UserInfo user = logIn();
        AddNewAddressActivity add = Robolectric.buildActivity(AddNewAddressActivity.class).setup().get();
        // The name is left empty while the other fields are filled.
        fill(add, "", "13800000001", "北京市", "北京市", "东城区", "东直门大街1号");
        // The warning toast appears during filling, not on save.
        assertEquals(add.getString(R.string.text_input_consignee_name), ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.tv_right_text).performClick();
        // Draining the main looper runs any queued save work before checking that nothing closed
        // or was stored.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(add.isFinishing());
        assertEquals(0, addresses(user).length());

        // emptying the name turns save off; an edit sent so is refused by the server, and the screen says so
        addAddress(user, "张三");
        // These extras carry what the edit screen reads, and address_id ties the edit to the
        // seeded row.
        Intent intent = new Intent().putExtra("address_id", addresses(user).getJSONObject(0).getString("address_id"))
                .putExtra("consignee_name", "张三").putExtra("consignee_mobile", "13800000001")
                .putExtra("consignee_province", "北京市").putExtra("consignee_city", "北京市")
                .putExtra("consignee_area", "东城区").putExtra("consignee_address_detail", "东直门大街1号")
                .putExtra("is_default", 1);
        EditAddressActivity edit = Robolectric.buildActivity(EditAddressActivity.class, intent).setup().get();
        // With every field prefilled, save starts enabled.
        assertTrue(edit.findViewById(R.id.tv_right_text).isEnabled());
        ((EditText) edit.findViewById(R.id.et_input_name)).setText("");
        assertEquals(edit.getString(R.string.text_input_consignee_name), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.findViewById(R.id.tv_right_text).isEnabled());
        // performClick calls the listener even on a disabled view, so this sends the edit with an
        // empty name. The server's refusal then shows as the toast.
        edit.findViewById(R.id.tv_right_text).performClick();
        waitForToast("请填写完整的收货信息");
        assertFalse(edit.isFinishing());
        // The stored name is unchanged.
        assertEquals("张三", addresses(user).getJSONObject(0).getString("user_name"));
    }

    @Test
    public void theCardOrderTakesTheAddressChosenOrAdded() throws Exception {
        logIn();
        FreeLandActivity card = Robolectric.buildActivity(FreeLandActivity.class).setup().get();
        card.findViewById(R.id.tv_buy_card).performClick();
        // Buying opens the order screen asynchronously, so the test waits for a started activity
        // before following it.
        waitUntil(() -> shadowOf(card).peekNextStartedActivity() != null);
        ConfirmOrderActivity order = next(card);
        // With no address yet, the order shows the add-address prompt.
        assertEquals(View.VISIBLE, order.findViewById(R.id.tv_add_address).getVisibility());

        order.findViewById(R.id.rl_is_have_address).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(order).getNextStartedActivityForResult();
        // The chooser is started for a result with request code 700, the same code the region
        // picker uses.
        assertEquals(700, chooser.requestCode);
        // Robolectric does not launch started activities, so the chooser is built from the
        // captured intent.
        SelectAddressManagementActivity select = Robolectric.buildActivity(SelectAddressManagementActivity.class,
                chooser.intent).setup().get();
        waitUntil(() -> select.findViewById(R.id.ll_have_no_address).getVisibility() == View.VISIBLE);
        select.findViewById(R.id.tv_add_new_address).performClick();
        AddNewAddressActivity add = next(select);
        fill(add, "王五", "13800000002", "四川省", "成都市", "武侯区", "人民南路四段1号");
        add.findViewById(R.id.tv_right_text).performClick();

        ListView list = select.findViewById(R.id.lv_address_management);
        waitUntil(() -> list.getChildCount() == 1);
        // Choosing a row sets the chooser's result and finishes it.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(select.isFinishing());
        // The chooser's result goes back to the order screen against the captured request, as the
        // system would deliver it.
        shadowOf(order).receiveResult(chooser.intent, shadowOf(select).getResultCode(),
                shadowOf(select).getResultIntent());
        assertEquals(View.VISIBLE, order.findViewById(R.id.ll_have_address).getVisibility());
        assertEquals(View.GONE, order.findViewById(R.id.tv_add_address).getVisibility());
        assertEquals("王五", text(order, R.id.tv_user_name));
        // The address line is the label, a space, then province, city, area and detail run
        // together.
        assertEquals(order.getString(R.string.text_express_address) + " 四川省成都市武侯区人民南路四段1号",
                text(order, R.id.tv_user_address));
    }

    /**
     * Fills the new-address form as a user does: name, mobile, the region through the picker, then
     * the detail (whose watcher turns save on).
     */
    private static void fill(Activity add, String name, String mobile, String province, String city, String area,
                             String detail) {
        ((EditText) add.findViewById(R.id.et_input_name)).setText(name);
        ((EditText) add.findViewById(R.id.et_input_mobile)).setText(mobile);
        // The region is set before the detail, so the detail watcher, firing last, sees every
        // other field filled.
        pickRegion(add, province, city, area);
        ((EditText) add.findViewById(R.id.et_input_address_detail)).setText(detail);
    }

    /**
     * Taps 所在地区, chooses province, city and area in SelectAddressActivity and hands its result back.
     */
    private static void pickRegion(Activity form, String... names) {
        form.findViewById(R.id.rl_select_address).performClick();
        // The picker is expected as a started-for-result activity with request code 700.
        ShadowActivity.IntentForResult picker = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(700, picker.requestCode);
        SelectAddressActivity select = Robolectric.buildActivity(SelectAddressActivity.class, picker.intent)
                .setup().get();
        ListView regions = select.findViewById(R.id.lv_region);
        // Each pick moves the same list one level down, from province to city to area. The adapter
        // is therefore read afresh on every pass.
        for (String name : names) {
            int position = 0;
            // The search has no bound, so each name must exactly match an entry at its level.
            while (!regions.getAdapter().getItem(position).equals(name)) {
                position++;
            }
            // A null view is passed, so the item listener must rely only on the position.
            regions.performItemClick(null, position, position);
        }
        // Picking the area finishes the picker and sets its result.
        assertTrue(select.isFinishing());
        shadowOf(form).receiveResult(picker.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    /**
     * Every seeded address shares the mobile, the Beijing Dongcheng region, the detail and
     * is_default "0", and only the name differs.
     */
    private static void addAddress(UserInfo user, String name) {
        api("/api/Address/add_address", "token", user.getToken(), "user_name", name, "user_mobile", "13800000001",
                "user_province", "北京市", "user_city", "北京市", "user_area", "东城区", "user_address", "东直门大街1号",
                "is_default", "0");
    }

    private static JSONArray addresses(UserInfo user) throws Exception {
        // The address list comes back under "rep".
        return api("/api/Address/get_address", "token", user.getToken()).getJSONArray("rep");
    }

    /**
     * Returns the name of the single address with is_default 1, or null if there is none. A second
     * default fails the inner assertion.
     */
    private static String onlyDefault(UserInfo user) throws Exception {
        JSONArray all = addresses(user);
        String name = null;
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("is_default") == 1) {
                assertEquals(null, name);
                name = all.getJSONObject(i).getString("user_name");
            }
        }
        return name;
    }

    /**
     * Builds "name isDefault" pairs joined by ", " in adapter order, for example "张三 1, 李四 0".
     */
    private static String rows(ListAdapter adapter) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            Address a = (Address) adapter.getItem(i);
            rows.append(i == 0 ? "" : ", ").append(a.getUserName()).append(' ').append(a.getIsDefault());
        }
        return rows.toString();
    }

    /**
     * Reads the text of the TextView with this id in the activity.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
