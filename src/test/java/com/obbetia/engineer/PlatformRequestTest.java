/*
 * Calls UserLogic directly and reads the messages it broadcasts, awaited by their code. A good
 * login must carry retcode 0 and a non-empty access_token inside the "data" item, and a wrong
 * password a non-zero retcode with the server's own text. The user-info load is run twice, first
 * with no token and then with an unknown one, and each run must produce its own codes.
 */
package com.obbetia.engineer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.hysd.android.platform.net.base.ResultItem;
import com.obbetia.engineer.api.base.dyna.DynaCommonResult;
import com.obbetia.engineer.common.UserContext;
import com.obbetia.engineer.logic.user.UserLogic;

import org.junit.Test;

/** The request layer as the logics use it: the server's code and text, and the codes every screen reacts to. */
public class PlatformRequestTest extends AppTestBase {

    @Test
    public void loginBroadcastsTheTokenOrTheServersText() {
        new UserLogic(null).login("zhangwei", "123456", null);
        DynaCommonResult result = (DynaCommonResult) awaitMessage(1073741825).obj;
        assertEquals(0, result.retcode);
        String token = ((ResultItem) result.data.get("data")).getString("access_token");
        assertFalse(token.isEmpty());

        // Clears the captured messages so the second await cannot pick up the first login's
        // broadcast.
        messages.clear();
        new UserLogic(null).login("zhangwei", "wrong", null);
        result = (DynaCommonResult) awaitMessage(1073741825).obj;
        assertNotEquals(0, result.retcode);
        assertEquals("用户名或密码错误", result.msg);
    }

    @Test
    public void codeOneAndTwoAskEveryScreenToLogInAgain() {
        new UserLogic(null).loadUserInfo();
        awaitMessage(268435459);
        DynaCommonResult result = (DynaCommonResult) awaitMessage(1073741833).obj;
        assertEquals(1, result.retcode);

        // A token the server does not know; the same load must now send a different code than the
        // tokenless call did.
        UserContext.setAuthToken("expired-token");
        new UserLogic(null).loadUserInfo();
        awaitMessage(268435460);
    }
}
