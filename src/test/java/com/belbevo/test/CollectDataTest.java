/*
 * Presses the demo's create, login, level-up and logout role buttons after a login and a typed
 * role. Each press must produce a new role log at the backend with the right action, server, role
 * and level, and only create and login may reach MiCommplatform's RoleData. A second case swaps in
 * a RecordingChannel that asks for more game info and checks that the create time the backend
 * logged is the one handed to the channel. The @Before puts a plain Channel back into the SDK
 * singleton so that another case's replacement does not leak in.
 */
package com.belbevo.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.belbevo.miaoyou.demo.MainActivity;
import com.belbevo.miaoyou.demo.R;
import com.belbevo.sdk.channel.Channel;
import com.belbevo.sdk.core.SdkFacade;
import com.belbevo.sdk.open.CollectInfo;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.RoleData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/** The demo's four collect-data buttons through the SDK to the backend and Xiaomi stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CollectDataTest extends AppTestBase {

    @Before
    public void shippedChannel() {
        // A channel another case replaced does not carry over.
        ReflectionHelpers.setField(SdkFacade.getInstance(), "channel", new Channel());
    }

    @Test
    public void fourButtons() throws Exception {
        MainActivity main = StartDemo.startApp();
        login(main);
        typeRole(main);
        // button, event type, level the demo sends
        int[][] buttons = {{R.id.demo_collect_create_role_btn, 2, 1}, {R.id.demo_collect_login_role_btn, 1, 1},
                {R.id.demo_collect_lv_up_btn, 3, 2}, {R.id.demo_collect_logout_role_btn, 4, 2}};
        // Each row's event type must equal the log's action. The level is 1 for create and login,
        // 2 after level-up, and it stays 2 for logout.
        for (int[] b : buttons) {
            // A new log is detected by identity: the wait ends once getLastRoleLog returns a
            // different object than it did before the click.
            final JSONObject before = backend.getLastRoleLog();
            RoleData miBefore = MiCommplatform.getLastRoleData();
            main.findViewById(b[0]).performClick();
            waitUntil("role log " + b[1], () -> backend.getLastRoleLog() != before);
            JSONObject log = backend.getLastRoleLog();
            assertEquals(b[1], log.getInt("action"));
            assertEquals(Arrays.asList("s9", "r42", "Hero", String.valueOf(b[2])), Arrays.asList(
                    log.getString("serverId"), log.getString("roleId"), log.getString("roleName"), log.getString("level")));
            // With no channel asking for more info, the log has no requireInfo key; the second
            // case shows it set to 1.
            assertFalse(log.has("requireInfo"));
            // Xiaomi gets the role for create (2) and login (1) only.
            if (b[1] <= 2) {
                RoleData mi = MiCommplatform.getLastRoleData();
                assertNotSame(miBefore, mi);
                // The level is always "1" here, since only the create and login rows take this
                // branch.
                assertEquals(Arrays.asList("s9", "Server Nine", "r42", "Hero", "1"), fields(mi));
            } else {
                assertSame(miBefore, MiCommplatform.getLastRoleData());
            }
        }
    }

    @Test
    public void createTimeWhenTheChannelAsksForMore() throws Exception {
        final DemoButtonsTest.RecordingChannel channel = DemoButtonsTest.RecordingChannel.install();
        channel.moreInfo = true;
        MainActivity main = StartDemo.startApp();
        login(main);
        typeRole(main);
        main.findViewById(R.id.demo_collect_login_role_btn).performClick();
        // The channel gets the data only once the backend has answered.
        waitUntil("channel data", () -> channel.collected != null);
        JSONObject log = backend.getLastRoleLog();
        assertEquals(1, log.getInt("requireInfo"));
        // The createTime the backend logged must be the value found under KEY_ROLE_CREATE_TIME in
        // the CollectInfo the channel received.
        assertEquals(log.getString("createTime"), channel.collected.getExtraParam(CollectInfo.KEY_ROLE_CREATE_TIME));
        // RecordingChannel forwards collectData to the shipped Channel, so the role still reaches
        // MiCommplatform.
        assertEquals("r42", ReflectionHelpers.getField(MiCommplatform.getLastRoleData(), "roleId"));
    }

    /**
     * Reads the fields reflectively, in the same order as the expected list in fourButtons.
     */
    private static List<Object> fields(RoleData data) {
        return Arrays.asList(ReflectionHelpers.getField(data, "serverId"), ReflectionHelpers.getField(data, "serverName"),
                ReflectionHelpers.getField(data, "roleId"), ReflectionHelpers.getField(data, "roleName"),
                ReflectionHelpers.getField(data, "level"));
    }
}
