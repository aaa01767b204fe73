package co.selrania.android.mobileservices.pushes.instanceid;

import android.content.Context;

import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The app instance's identity with the mobile services: its id and the tokens pushes are sent to.
 */
public interface IMSInstanceId {

    String getToken();

    /**
     * The token the push service delivers to.
     */
    String getPushToken();

    String getId();

    String getToken(String name, String scope) throws IOException;

    /**
     * Calls callback once, with the id and token, or with the exception that kept them from
     * being read.
     */
    void getInstanceId(Function2<? super MSInstanceIdResult, ? super Exception, Unit> callback);

    boolean deleteToken(String name, String scope);

    boolean deletePushToken(Context context);
}
